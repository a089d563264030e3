/*
 * Static helpers that format numbers, mask phone, ID and card numbers, validate phone and email
 * text, turn strings into numbers with empty input as zero, and spell integers in Chinese
 * numerals. The formatters are shared static DecimalFormat fields; Chinese spelling comes as a
 * digit-by-digit walk and a recursive form built on GetCH.
 */
package com.example.sdmm_flutter_store.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    /**
     * Each pattern prints at least one integer digit and a fixed count of decimals, rounding
     * half-even by DecimalFormat's default: df_ prints 2.5 as "2", and df_two prints 1.5 as
     * "1.50".
     */
    public static DecimalFormat df_two = new DecimalFormat("######0.00");
    public static DecimalFormat df_one = new DecimalFormat("######0.0");
    public static DecimalFormat df_ = new DecimalFormat("######0");

    public static <T> String numFormartTwo(T number) {
        // The generic type only satisfies the compiler; DecimalFormat.format(Object) throws
        // IllegalArgumentException for anything that is not a Number.
        return df_two.format(number);
    }


    public static <T> String numFormartOne(T number) {
        return df_one.format(number);
    }


    public static String numFormart(Number number) {
        return df_.format(number);

    }

    /**
     * 检查输入的手机号码是否合法
     */
    public static boolean checkNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            // Accepts exactly eleven digits starting with 1, since matches must cover the whole
            // string.
            return Pattern.matches("^1[\\d]{10}", phoneNum);
        }
    }

    /**
     * <p>隐藏手机号中间四位</p><br>
     */
    public static String phoneHide(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        } else {
            // Masks every run of eleven digits, e.g. "13812345678" becomes "138****5678"; text
            // without such a run comes back unchanged.
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
    }

    /**
     * <p>隐藏身份证号中间8位</p>
     */
    public static String idCardHide(String number) {
        if (!TextUtils.isEmpty(number)) {
            if (number.length() == 18) {
                // Only digits are masked, and an 18-character number may end in an X or x check
                // character: 18 characters keep the first 6 and last 4, and 15 characters keep 6
                // and 3, with eight asterisks between.
                return number.replaceAll("(\\d{6})\\d{8}(\\d{3}[\\dXx])", "$1********$2");
            } else if (number.length() == 15) {
                return number.replaceAll("(\\d{6})\\d{6}(\\d{3})", "$1********$2");
            }
        }

        return number;
    }


    /**
     * <p>隐藏银行卡号中间部分，只保留前4位和后4位</p>
     */
    public static String hideCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return cardNo;
        } else {
            int length = cardNo.length();
            // Keeps the first and last four characters around three asterisks, e.g.
            // "6222021234567890" becomes "6222***7890"; input needs at least four characters.
            return cardNo.substring(0, 4) + "***" + cardNo.substring(cardNo.length() - 4, length);
        }

    }

    /**
     * 检查传入的参数返回double类型的结果，返回0表示参数为空或数字就是0
     */
    public static double checkStr(String checkNum) {

        if (TextUtils.isEmpty(checkNum)) {

            return 0.0;
        } else {

            // Only null or empty input maps to 0; non-numeric text throws NumberFormatException.
            return Double.parseDouble(checkNum);
        }

    }

    public static int checkStr1(String checkNum) {

        if (TextUtils.isEmpty(checkNum)) {

            return 0;
        } else {

            return Integer.parseInt(checkNum);
        }

    }


    public static String checkStr3(String checkNum) {

        if (TextUtils.isEmpty(checkNum)) {

            return "0";
        } else {

            return checkNum;
        }

    }

    public static String numToChinese(String dateString) {
        String[] Num = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] unit = new String[]{"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百"};
        String result = "";
        // Each character is read as a digit, and unit[length - 2 - i] names its place, so input
        // must be digits and at most 11 long. "2024" gives 二千零二十四; a zero emits 零 only when a
        // non-zero digit follows, so "20" gives 二十 and "1001" gives 一千零一.
        for (int i = 0, length = dateString.length(); i < length; i++) {
            int num = dateString.charAt(i) - '0';
            if (num != 0 && i != length - 1) {
                result += Num[num] + unit[length - 2 - i];
            } else if (num == 0 && (i == length - 1 || dateString.charAt(i + 1) == '0')) {
                result = "" + result;
            } else {
                result += Num[num];
            }
        }
        return result;
    }

    public static String ToCH(Integer intInput) {
        String si = "";
        String sd = intInput.toString();
        if (sd.length() == 1)                  //个
        {
            si += GetCH(intInput);
            return si;
        } else if (sd.length() == 2)           //十
        {
            // Tens led by one drop that digit, so 15 becomes 十五, while 20 becomes 二十 because
            // ToCH(0) adds nothing.
            if (sd.substring(0, 1) == "1" || "一".equals(GetCH(intInput / 10))) {
                si += "十";
            } else {
                si += GetCH(intInput / 10) + "十";
            }
            si += ToCH(intInput % 10);
        } else if (sd.length() == 3)           //百
        {
            si += GetCH(intInput / 100) + "百";
            // A short remainder means a zero place was skipped, so 零 is inserted: 105 becomes
            // 一百零五, 1010 becomes 一千零十, and 100 stays 一百.
            if (String.valueOf(intInput % 100).length() < 2) {
                if (intInput % 100 != 0)
                    si += "零";
            }
            si += ToCH(intInput % 100);
        } else if (sd.length() == 4)           //千
        {
            si += GetCH(intInput / 1000) + "千";
            if (String.valueOf(intInput % 1000).length() < 3) {
                if (intInput % 1000 != 0)
                    si += "零";
            }
            si += ToCH(intInput % 1000);
        } else if (sd.length() == 5)    //万
        {
            si += GetCH(intInput / 10000) + "万";
            if (String.valueOf(intInput % 10000).length() < 4) {
                if (intInput % 10000 != 0)
                    si += "零";
            }
            si += ToCH(intInput % 10000);
        }
        // Numbers of six or more digits match no branch and yield an empty string.
        return si;
    }

    private static String GetCH(int intput) {
        String sd;
        switch (intput) {
            case 1:
                sd = "一";
                break;
            case 2:
                sd = "二";
                break;
            case 3:
                sd = "三";
                break;
            case 4:
                sd = "四";
                break;
            case 5:
                sd = "五";
                break;
            case 6:
                sd = "六";
                break;
            case 7:
                sd = "七";
                break;
            case 8:
                sd = "八";
                break;
            case 9:
                sd = "九";
                break;
            default:
                // Zero and values outside 1 to 9 give an empty string, which is how trailing zeros
                // vanish in ToCH.
                sd = "";
        }
        return sd;
    }

    /**
     * 邮箱验证
     * @param email 邮箱
     * @return true为正确
     */
    public static boolean isEmail(String email) {
        // Accepts letters, digits, underscore, hyphen and dot before the @, then dotted labels or
        // a bracketed three-octet prefix, ending in 2 to 4 letters or 1 to 3 digits.
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    /**
     * 这里主要处理因科学计数法表示 出来的 double 值 ，进行切换
     */
    public static String getRightNum(String number){
        if (!TextUtils.isEmpty(number)){
            // Only an uppercase E after the first character triggers conversion, e.g. "1.5E7"
            // becomes "15000000".
            if (number.indexOf("E")>0){

                BigDecimal decimal = new BigDecimal(number);

                number = decimal.toPlainString();

            }

        }

        return number;
    }
}
