// Stand-in for the AATKit ad SDK's placement sizes.
package com.taltator.addapptr;

public enum PlacementSize { Fullscreen, Banner320x53 }
