// Stand-in for the AATKit ad SDK's consent store: no simple consent given.
package com.taltator.addapptr;

public class ConsentHelper {

    public static AATKit.Consent getSimpleConsent() {
        return AATKit.Consent.UNKNOWN;
    }
}
