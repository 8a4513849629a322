package com.sylatia.TTag.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sylatia.TTag.R;

import java.lang.reflect.Field;

/**
 * @Description 得到mipmap的资源id
 */

public class ImageUtil {

    /**
     * Looks up a static field of R.mipmap by name via reflection; returns 0 when no field has that
     * name or it cannot be read.
     */
    public static int getImages(String name){
        Class<R.mipmap> cls = R.mipmap.class;
        int resId = 0;
        Field field;
        try {
            field = cls.getField(name);
            resId = field.getInt(field.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Draws a marker layout (marker_bg / marker_select_bg): the status background with the device
     * icon on top, for either map's marker icon.
     */
    public static Bitmap markerBitmap(Context context, int markerLayout, int backgroundRes, int iconRes) {
        // Inflated against a throwaway parent so the root keeps the size its layout declares.
        View view = LayoutInflater.from(context).inflate(markerLayout, new FrameLayout(context), false);
        ((ImageView) view.findViewById(R.id.iv_marker_bg)).setImageResource(backgroundRes);
        ((ImageView) view.findViewById(R.id.iv_marker_icon)).setImageResource(iconRes);
        view.measure(measureSpec(view.getLayoutParams().width), measureSpec(view.getLayoutParams().height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A bitmap needs at least 1 x 1 pixels, even when the layout measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
