// Stand-in for the Truecaller SDK: it has nothing to hand back.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class TruecallerSDK {

    private static final TruecallerSDK INSTANCE = new TruecallerSDK();

    public static TruecallerSDK getInstance() {
        return INSTANCE;
    }

    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }
}
