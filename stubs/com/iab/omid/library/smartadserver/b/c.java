// Stand-in for the OMID SDK's internal context holder: keeps the application context.
package com.iab.omid.library.smartadserver.b;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();
    private Context context;

    public static c a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context b() {
        return context;
    }
}
