// Stand-in for the myTarget SDK's IconAdView: shows a native ad's icon.
package com.my.target.nativeads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconAdView extends ImageView {

    public IconAdView(Context context) {
        super(context);
    }

    public IconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
