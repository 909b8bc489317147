package de.vw.exam.client.utilities.util.image;

import java.util.Objects;

/**
 * Stand-in for the client platform's image key: an image file in a bundle.
 */
public final class ExamImageDescriptor {

	private final String bundleId;
	private final String path;

	public ExamImageDescriptor(String bundleId, String path) {
		this.bundleId = bundleId;
		this.path = path;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExamImageDescriptor && bundleId.equals(((ExamImageDescriptor) obj).bundleId)
				&& path.equals(((ExamImageDescriptor) obj).path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bundleId, path);
	}
}
