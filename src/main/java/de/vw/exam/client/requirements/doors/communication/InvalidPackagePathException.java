/*
 * Checked exception for a package path. The name path is stored as the message and read back by
 * getPackageNamePath, while the matching ID path is kept separately.
 */
package de.vw.exam.client.requirements.doors.communication;

public class InvalidPackagePathException extends Exception {

	private static final long serialVersionUID = 5712268321178324991L;

	private final String packageIdPath;
	
	public InvalidPackagePathException(String packageNamePath, String packageIdPath) {
		super(packageNamePath);
		
		this.packageIdPath = packageIdPath;
	}

	/**
	 * @return the packageNamePath
	 */
	public String getPackageNamePath() {
		return getMessage();
	}

	/**
	 * @return the packageIdPath
	 */
	public String getPackageIdPath() {
		return packageIdPath;
	}

}
