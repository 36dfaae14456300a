// Stand-in for the maker's licence server, which can't be reached from here.
// It licenses no package: every question is refused.
package com.drarevio.licensing;

public class LicenseServer {
	public static boolean isLicensed(String packageName) {
		return false;
	}
}
