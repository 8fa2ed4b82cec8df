// Stand-in for the AATKit ad SDK's ad network names.
package com.taltator.addapptr;

public enum AdNetwork { ADMOB, DFP, FACEBOOK }
