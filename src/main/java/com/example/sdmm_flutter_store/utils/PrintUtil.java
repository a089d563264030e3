/*
 * Decodes encoded image bytes into a full Android Bitmap; decodeByteArray returns null when the
 * bytes are not a decodable image.
 */
package com.example.sdmm_flutter_store.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PrintUtil {
    /**
        将bytes转成bitmap
     */
    public static Bitmap byteArrayToBitmap(byte[] bb) {
        //是否不加载 仅返回图片的宽高 否
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bb, 0, bb.length, options);
    }
}
