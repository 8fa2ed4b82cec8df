// Stand-in for the AATKit ad SDK's native ad (none is ever handed out).
package com.taltator.addapptr.ad;

public interface NativeAdData {
}
