/*
 * Turns a bitmap into PNG bytes. The quality of 100 has no effect because PNG is lossless. A null
 * bitmap gives an empty array.
 */
package com.example.sdmm_flutter_store

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

class BitmapUtils {

    companion object {
        fun bitmap2Bytes(bitmap: Bitmap?): ByteArray {
            bitmap?.let {
                val bos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                return bos.toByteArray()
            } ?: run {
                return byteArrayOf()
            }

        }
    }

}
