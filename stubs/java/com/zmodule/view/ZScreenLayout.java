/*
 * Stand-in for the vendor's remote-video layout, not the vendor's code: a plain FrameLayout.
 */
package com.zmodule.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ZScreenLayout extends FrameLayout {

    public ZScreenLayout(Context context) {
        super(context);
    }
}
