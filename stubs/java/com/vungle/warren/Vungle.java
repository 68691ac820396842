// Stand-in for Vungle's SDK: it only remembers the last consent status it was given.
package com.vungle.warren;

public class Vungle {

	public enum Consent {
		OPTED_IN,
		OPTED_OUT
	}

	private static volatile Consent consent;

	public static void updateConsentStatus(Consent status) {
		consent = status;
	}

	/**
	 * The last status given to updateConsentStatus, or null if none was given in this JVM.
	 */
	public static Consent getConsentStatus() {
		return consent;
	}

}
