// Stand-in for the AATKit ad SDK's banner view: stays empty.
package com.taltator.addapptr;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {

    BannerPlacementLayout(Context context) {
        super(context);
    }
}
