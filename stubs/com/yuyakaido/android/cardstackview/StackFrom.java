// Replacement for the CardStackView library (not served by any registry): the side lower cards peek from.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom, Left, Right
}
