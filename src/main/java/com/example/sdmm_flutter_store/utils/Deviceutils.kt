/*
 * Reads the device manufacturer from Build, lowercases it with the root locale and checks it for
 * certain brand substrings.
 */
package com.example.sdmm_flutter_store.utils

import android.os.Build
import java.util.Locale

class Deviceutils {

    companion object {


        /**返回手机生产厂商名称(全小写)*/
        fun getPhoneBrand(): String {
            val BRAND = Build.MANUFACTURER
            // A null or empty manufacturer gives "unknown", so callers always receive a non-null
            // string.
            return if (BRAND != null && BRAND.length > 0) {
                BRAND.lowercase(Locale.ROOT)
            } else {
                "unknown"
            }
        }

        /**返回系统当前是否为华为 */
        fun isHuaWei(): Boolean {
            val brans = getPhoneBrand()
            // Matches by substring, so any manufacturer that contains one of these texts counts.
            return (brans.contains("HUAWEI")
                    || brans.contains("OCE")
                    || brans.contains("huawei")
                    || brans.contains("honor"))
        }
    }
}
