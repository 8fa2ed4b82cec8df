// Stand-in for the OMID SDK's ad session publisher base: keeps the web view it is handed.
package com.iab.omid.library.smartadserver.publisher;

import android.webkit.WebView;

public class AdSessionStatePublisher {

    private WebView webView;

    public void a() {
    }

    public void b() {
    }

    public void a(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
