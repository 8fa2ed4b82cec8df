// Stand-in for the AATKit ad SDK's start settings: keeps the context and the delegate.
package com.taltator.addapptr;

import android.content.Context;

public class AATKitConfiguration {

    private final Context context;
    private AATKit.Delegate delegate;

    public AATKitConfiguration(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    AATKit.Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setUseDebugShake(boolean useDebugShake) {
    }

    public void setConsentRequired(boolean consentRequired) {
    }

    public void setDetailedConsent(ManagedConsent consent) {
    }
}
