// Stand-in for the myTarget SDK's MediaAdView: shows a native ad's main image.
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaAdView extends FrameLayout {

    public MediaAdView(Context context) {
        super(context);
    }

    public MediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by the stand-in NativeAd.registerView. Replaces the children with an ImageView of the
     * bitmap, or with nothing when it is null.
     */
    public void showImage(Bitmap bitmap) {
        removeAllViews();
        if (bitmap != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
