/*
 * Checks WebViewAdSessionPublisher under Robolectric, with UrlsWebView replacing the WebView
 * shadow so that every URL given to loadUrl is recorded. The test first prepares c.a() with the
 * application. It then builds a publisher from two verification script URLs and the JSON {"id":7},
 * calls a(), and reads the recorded URLs from the publisher's web view. Finally it calls b() and
 * advances the main looper's clock to pin down exactly when destroy happens.
 */
package com.iab.omid.library.smartadserver.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.b.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewPublisherTest.UrlsWebView.class)
public class WebViewPublisherTest {

    @Implements(WebView.class)
    public static class UrlsWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            // Delegating to the parent keeps the default shadow handling of the load after the URL
            // is recorded.
            super.loadUrl(url, headers);
        }
    }

    @Test
    public void injectsDataThenScriptsAndDestroysTheWebViewLater() throws Exception {
        c.a().a(RuntimeEnvironment.getApplication());
        WebViewAdSessionPublisher publisher = new WebViewAdSessionPublisher(Arrays.asList(
                new VerificationScriptResource(new URL("https://v.example/a.js")),
                new VerificationScriptResource(new URL("https://v.example/b.js"))), "{\"id\":7}");
        publisher.a();
        WebView webView = publisher.getWebView();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        List<String> urls = ((UrlsWebView) Shadow.extract(webView)).urls;
        // Exactly three loads, in order: the first carries customReferenceData with the 7 from the
        // JSON, then one load per script in list order.
        assertEquals(3, urls.size());
        assertTrue(urls.get(0).contains("customReferenceData") && urls.get(0).contains("7"));
        assertTrue(urls.get(1).contains("a.js"));
        assertTrue(urls.get(2).contains("b.js"));

        publisher.b();
        // 1999 ms leaves the view alive and one more millisecond destroys it, so the delay is
        // exactly 2000 ms; idleFor runs posted tasks as the paused clock passes their time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
