package de.vw.exam.client.utilities.util.image;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for the client platform's ImageHelper: loads the images of ExamImageDescriptors from
 * their bundles and keeps them for the session. Call it on the UI thread.
 */
public final class ImageHelper {

	private static final Map<ExamImageDescriptor, Image> IMAGES = new HashMap<>();

	private ImageHelper() {
	}

	/** Null for a null key or a missing file. */
	public static ImageDescriptor getImageDescriptor(ExamImageDescriptor key) {
		return key == null ? null
				: ResourceLocator.imageDescriptorFromBundle(key.getBundleId(), key.getPath()).orElse(null);
	}

	public static Image getImage(ExamImageDescriptor key) {
		return IMAGES.computeIfAbsent(key, k -> {
			final ImageDescriptor descriptor = getImageDescriptor(k);
			return descriptor == null ? null : descriptor.createImage();
		});
	}
}
