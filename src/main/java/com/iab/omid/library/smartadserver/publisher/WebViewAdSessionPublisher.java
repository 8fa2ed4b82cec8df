package com.iab.omid.library.smartadserver.publisher;

import android.os.Handler;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.b.c;
import com.iab.omid.library.smartadserver.b.d;

import java.util.List;

/**
 * A {@link AdSessionStatePublisher} that creates its own {@link WebView} and injects the
 * customReferenceData and the verification scripts into it.
 */

public class WebViewAdSessionPublisher extends AdSessionStatePublisher {

    private WebView webView;
    private List<VerificationScriptResource> verificationScripts;
    private final String customReferenceData;

    /**
     * Constructs an AdSessionState webViewPublisher.
     *
     * @param verificationScripts the verification scripts to inject
     * @param customReferenceData the customReferenceData for a Session
     */
    public WebViewAdSessionPublisher(List<VerificationScriptResource> verificationScripts, String customReferenceData) {

        this.verificationScripts = verificationScripts;
        this.customReferenceData = customReferenceData;
    }

    @Override
    public void a() {
        super.a();
        i();
    }

    @Override
    public void b() {
        super.b();

        // Destroy the current web view after a delay
        new Handler().postDelayed(new Runnable() {
            // The runnable keeps its own reference to the current web view because webView is set
            // to null right after posting. Reading the field in run() would then find null.
            private WebView webViewToDestroy = webView;
            @Override
            public void run() {
                // The web view is destroyed 2000 ms after b(), not at once.
                webViewToDestroy.destroy();
            }
        }, 2000 );

        webView = null;
    }

    /**
     * Creates the {@link WebView} and injects the resources into it.
     */
    void i() {
        // The web view is created, has JavaScript enabled, and is passed to a(webView) before
        // anything is injected.
        webView = new WebView(c.a().b());

        // Enable JavaScript in web view.
        webView.getSettings().setJavaScriptEnabled(true);

        a(webView);
        d.a().a(webView, customReferenceData);

        // Scripts are injected in list order, after customReferenceData. A null list throws here.
        for (VerificationScriptResource resource : verificationScripts) {
            String scriptUrl = resource.getResourceUrl().toExternalForm();
            d.a().b(webView, scriptUrl);
        }

    }

}
