/*
 * Holds three strings set once in the constructor, a manufacturer plus a package and class name,
 * with only getters, so the values never change after construction.
 */
package com.galrilio.silenteye.auto_start;

public class IntentComponentModel {
    private String manuFacturer;
    private String pkg;
    private String cls;

    public IntentComponentModel(String manuFacturer, String pkg, String cls) {
        this.manuFacturer = manuFacturer;
        this.pkg = pkg;
        this.cls = cls;
    }

    public String getManuFacturer() {
        return manuFacturer;
    }

    public String getPkg() {
        return pkg;
    }

    public String getCls() {
        return cls;
    }
}
