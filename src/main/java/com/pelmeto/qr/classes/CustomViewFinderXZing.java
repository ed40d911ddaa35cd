/*
 * Sets up the barcode library's viewfinder overlay with a square frame, a laser line and a border
 * colored from the current theme's colorPrimary attribute. Both constructors store the context
 * before calling init, because init reads the theme and package name through it.
 */
package com.pelmeto.qr.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelmeto.qr.R;

import me.dm7.barcodescanner.core.ViewFinderView;

public class CustomViewFinderXZing extends ViewFinderView {

    private Context mContext;

    public CustomViewFinderXZing(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomViewFinderXZing(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    private void init() {
        int colorResId;
        // On API 21 and later the app's own colorPrimary attribute id is used directly; on older
        // versions the id is looked up by name in the app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorResId = R.attr.colorPrimary;
        } else {
            colorResId = getResources().getIdentifier("colorPrimary", "attr", mContext.getPackageName());
        }

        TypedValue typedvalueattr = new TypedValue();
        // Passing true resolves references, so data ends up holding the final color value rather
        // than a reference to another resource.
        mContext.getTheme().resolveAttribute(colorResId, typedvalueattr, true);

        setSquareViewFinder(true);
        setBorderColor(typedvalueattr.data);
        setLaserEnabled(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
