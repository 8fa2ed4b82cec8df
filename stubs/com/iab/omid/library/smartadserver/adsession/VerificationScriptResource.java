// Stand-in for the OMID SDK's verification script resource: the script's URL.
package com.iab.omid.library.smartadserver.adsession;

import java.net.URL;

public class VerificationScriptResource {

    private final URL resourceUrl;

    public VerificationScriptResource(URL resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }
}
