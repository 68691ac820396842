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

}
