/*
 * Performs add, subtract, multiply and divide on doubles by passing each operand's Double.toString
 * text into BigDecimal, so 0.1 + 0.2 returns 0.3 rather than the binary sum. Division and rounding
 * round half up at a chosen number of decimals, and div uses ten when none is given. The other
 * rounding helpers build on round(double, int): format works on its text, while round4wb and the
 * string parsers turn that text back into a double.
 */
package com.example.sdmm_flutter_store.utils;

import java.math.BigDecimal;

public class BigDecimalHelperUtil {

    /**
     * Decimal places div keeps when no scale is given, e.g. div(1, 3) yields 0.3333333333.
     */
    private static final int DIV_SCALE = 10;

    private BigDecimalHelperUtil(){}

    /**
     * 提供（相对）精确的加法运算
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Building from the shortest decimal string, not new BigDecimal(v1), keeps 0.1 as exactly
        // 0.1 instead of its long binary expansion; the same pattern repeats in sub, mul and div.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，默认精确到
     * 小数点后10位，以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // Both checks run before any BigDecimal is built, so a zero divisor, 0.0 or -0.0, fails
        // here with its own message.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "scale不能小于0"
            );
        }
        if (v2 == 0) {
            throw new ArithmeticException(
                    "除数不能为0"
            );
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up at the scale, e.g. div(2, 3, 2) gives 0.67; converting back to double
        // drops trailing zeros.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static String round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "scale不能小于0"
            );
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal o = new BigDecimal("1");
        // Dividing by one applies the scale, so round(2.345, 2) gives "2.35"; toPlainString keeps
        // trailing zeros and avoids exponent form, so round(2, 2) gives "2.00".
        return b.divide(o, scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }


    /**
     * 提供默认保留两位小数
     *
     * @param v 需要四舍五入的数字
     * @return 四舍五入后的结果
     */
    public static String round(double v) {
        return round(v, 2);
    }


    /**
     * 指定格式精度的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位【0代表 整数】
     * @return 四舍五入后的结果
     */
    public static String format(double v, int scale) {
        String s = round(v, scale);
        BigDecimal number = new BigDecimal(s);
        s = number.toPlainString();

        // Because round already returns exactly scale decimals, most calls end at the scale == len
        // return; e.g. format(2, 2) gives "2.00", and format(3.5, 0) gives "4" with no dot.
        int dot = s.indexOf(".");
        if (dot < 0 && scale > 0) {
            s = s + ".0";
        }
        //s 代表新的传入精度的值
        dot = s.indexOf(".");

        if (dot > 0) {
            int len = s.length() - (dot + 1);//小数位数
            if (scale > len) {//scale 预期精度
                for (int i = 0; i < scale - len; i++) {
                    s = s + "0";
                }
            } else if (scale == len) {
                return s;
            } else {
                s = s.substring(0, dot);
            }
        }

        return s;
    }

    /**
     * 传入double型数据,将其位数四舍五入到wb位.
     *
     * @param str 数据字符串
     */
    public static double double4wb(String str, int wb) {
        double v = new BigDecimal(str).doubleValue();
        return round4wb(v, wb);
    }

    /**
     * 传入double型数据,将其位数四舍五入到wb位.
     *
     * @param str 数据字符串
     */
    public static double double4strdef0(String str, int wb) {
        double v = 0;
        try {
            // Null or unparsable text is swallowed and leaves v at 0, so the result is 0; the
            // BigDecimal round trip returns v unchanged.
            v = Double.parseDouble(str);
        } catch (Exception e) {

        }
        return round4wb(new BigDecimal(v).doubleValue(), wb);
    }

    public static String double4strReStr(String str, int wb) {
        double v = 0;
        try {
            v = Double.parseDouble(str);
        } catch (Exception e) {

        }
        // Concatenating the double gives "3.14" for "3.14159" with wb 2, and a whole value prints
        // with ".0", as in "3.0".
        return round4wb(new BigDecimal(v).doubleValue(), wb) + "";
    }


    /**
     * 传入double型数据,将其位数四舍五入到wb位.
     *
     * @param d  要四舍五入的数据
     * @param wb 将四舍五入到小数点的第几位
     * @return 四舍五入后的结果
     */
    public static double round4wb(double d, int wb) {
        // The half-up text is parsed back, e.g. round4wb(1.005, 2) rounds "1.005" to 1.01.
        String s = round(d, wb);
        return Double.parseDouble(s);
    }


    /**
     * @param dby 检测的数字
     * @return 小于等于0时为true
     */
    public static boolean isZero(double dby) {
        boolean isTrue = false;
        // Negative values also return true, so this tests for not positive.
        if (dby <= 0) {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 检测是否为整数的判断方法
     * @param value 传入的double值
     */
    public static boolean isIntegerForDouble(double value){

        // Only the distance above the floor is checked: 2.00000000001 counts as whole, but
        // 1.99999999999 does not, being nearly one above its floor.
        return (value - Math.floor(value) < 0.0000000001);

    }


}
