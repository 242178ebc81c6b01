/*
 * Stand-in for the product's licensing, whose keys can't be had. It answers through License and
 * so always refuses.
 */
package de.calvito.printmanager.server.license;

/**
 * The license check made before each job.
 */
public final class LicenseCheck {

	/**
	 * Loads the license to check.
	 */
	public static final void initialize() {
		License.loadLicense();
	}

	/**
	 * @return whether a valid license is installed
	 */
	public static final boolean isValid() {
		return License.checkLicense();
	}

	/**
	 * @return the message that tells about the license
	 */
	public static final String getMessage() {
		return License.getLicenseInformation();
	}
}
