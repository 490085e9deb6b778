// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView 2.x is on JitPack only, not
// served by the Maven registry). The registry serves the same project's 1.2.4 release
// (com.github.chrisbanes.photoview:library, package uk.co.senab.photoview), so this only gives that
// zoomable ImageView the 2.x name.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
