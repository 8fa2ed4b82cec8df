// Stand-in for the OMID SDK's internal script injector: runs JavaScript in the web view.
package com.iab.omid.library.smartadserver.b;

import android.webkit.WebView;

import org.json.JSONObject;

public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(WebView webView, String customReferenceData) {
        webView.loadUrl("javascript:window.customReferenceData=" + JSONObject.quote(customReferenceData) + ";");
    }

    public void b(WebView webView, String scriptUrl) {
        webView.loadUrl("javascript:(function(){var s=document.createElement('script');s.src="
                + JSONObject.quote(scriptUrl) + ";document.documentElement.appendChild(s);})();");
    }
}
