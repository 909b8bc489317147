package de.vw.exam.client.utilities.util.color;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for the client platform's ColorHelper: one colour per key in the JFace colour registry,
 * made from the RGB given the first time.
 */
public final class ColorHelper {

	private ColorHelper() {
	}

	public static Color getOrCreate(String key, RGB rgb) {
		final ColorRegistry registry = JFaceResources.getColorRegistry();
		if (!registry.hasValueFor(key)) {
			registry.put(key, rgb);
		}
		return registry.get(key);
	}
}
