// Stand-in for the AATKit ad SDK's managed consent: never asks for a screen.
package com.taltator.addapptr;

public class ManagedConsent {

    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);
    }

    public ManagedConsent(ManagedConsentDelegate delegate) {
    }
}
