package com.sylatia.TTag.util;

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
        int xx = 0;
        Field field;
        try {
            field = cls.getField(name);
            xx = field.getInt(field.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xx;
    }
}
