// Stand-in for the AATKit ad SDK's VAST ad data (none is ever handed out).
package com.taltator.addapptr.ad;

public class VASTAdData {
}
