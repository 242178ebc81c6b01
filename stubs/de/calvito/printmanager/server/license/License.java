/*
 * Stand-in for the product's licensing, whose keys can't be had. It always refuses: no key,
 * setting, date or flag makes the check pass.
 */
package de.calvito.printmanager.server.license;

/**
 * The license of the installation. This stand-in never holds a valid license.
 */
public final class License {

	/** The message given for the missing license. */
	static final String NO_LICENSE = "No valid license is installed.";

	/**
	 * Loads the installed license. There is none to load here.
	 */
	public static final void loadLicense() {
	}

	/**
	 * @return a readable description of the installed license
	 */
	public static final String getLicenseInformation() {
		return NO_LICENSE;
	}

	/**
	 * @return whether a valid license is installed; always false
	 */
	public static final boolean checkLicense() {
		return false;
	}
}
