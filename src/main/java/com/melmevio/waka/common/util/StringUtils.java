/*
 * Stateless text helpers: number formatting, stream reading, MD5 hex digests, digit and mask
 * arrays for short digit strings, and regex checks for phone numbers, letters and CJK characters.
 * Several return null for null or empty input instead of throwing.
 */
package com.melmevio.waka.common.util;

import android.text.TextUtils;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /***
     * 数字格式化 “，”隔开3位且保留两位小数，如果小数部分是0，移除小数部分。
     * 
     * @param amount
     *            具体数值
     */

    public static String formatAmount(double amount) {
        // The pattern groups digits by three and keeps at most two fraction digits, rounding
        // HALF_EVEN with the default locale's symbols. In a locale with ',' grouping, 1234.567
        // gives "1,234.57" and 1234.5 gives "1,234.5".
        DecimalFormat format = new DecimalFormat(",###.##");
        String baseAmountStr = format.format(amount);
        String finalAmout = baseAmountStr.replace(format.getDecimalFormatSymbols().getDecimalSeparator() + "00", "");
        return finalAmout;
    }

    public static String getText(TextView view) {
        CharSequence cs = view.getText();
        if (cs == null)
            return null;
        return cs.toString();
    }

    /**
     * Reads one byte at a time until end of stream and decodes the bytes with the platform default
     * charset. The stream is not closed here.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = is.read()) != -1)
            out.write(b);
        return out.toString();
    }

    public static final String md5(final String s) {
        char hexDigits[] = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };
        String ret = null;
        byte[] strTemp;
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // Each of the 16 digest bytes becomes two characters from hexDigits, high nibble
            // first, for 32 in all. The & 0xf drops the sign bits that remain after the byte
            // widens to int and is shifted by >>>. Any exception leaves ret null.
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean isEqualIgnoreNull(String a, String b) {
        if (a == null || a.length() == 0)
            return b == null || b.length() == 0;
        return a.equals(b);
    }

    /**
     * 获取text，对于null/empty字符串，返回null
     */
    public static String getNonEmptyText(TextView tv) {
        CharSequence cs = tv.getText();
        String text = cs == null ? null : cs.toString();
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Returns one byte per character. "****" gives all -1. Otherwise the parsed number is split
     * into decimal digits from the highest place down, so "0427" gives [0,4,2,7]. A failed parse
     * leaves the array all zeros, and empty input returns null.
     */
    public static byte[] toDigitBytes(String digits) {
        byte[] result = null;
        if (!TextUtils.isEmpty(digits)) {
            result = new byte[digits.length()];
            if (digits.equals("****")) {
                for (int i = 0; i < result.length; i++) {
                    result[i] = -1;
                }
            } else {
                try {
                    int n = Integer.parseInt(digits);
                    int f = (int) (Math.pow(10, (result.length - 1)));
                    int i = 0;
                    do {
                        result[i] = (byte) Math.abs(n / f);
                        n = n % f;
                        f = f / 10;
                        i++;
                    } while (i <= result.length - 1);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Always fills 8 slots. Empty input or fewer than 4 characters gives all "x". More than 8
     * characters gives the first four and last four, so "1234567890" gives 1,2,3,4,7,8,9,0.
     * Otherwise the first four slots are "x" and the last four come from the input's last four
     * characters, with "*" shown as "x": "12345*78" gives x,x,x,x,5,x,7,8.
     */
    public static String[] toMaskedArray(String digits) {
        String[] result = new String[8];
        if (TextUtils.isEmpty(digits) || digits.length() < 4) {
            for (int i = 0; i < 8; i++) {
                result[i] = "x";
            }
        } else if (digits.length() > 8) {
            // Header & tailer of the array will show 4 digits.
            int i = 0, n = digits.length();
            do {
                result[i] = digits.substring(i, i + 1);
                result[7 - i] = digits.substring(n - i - 1, n - i);
                i++;
            } while (i < 4);
        } else {
            int i = 0, n = digits.length();
            while (i < 4) {
                result[i] = "x";
                String b = digits.substring(n - i - 1, n - i);
                result[7 - i] = "*".equals(b) ? "x" : b;
                i++;
            }
        }
        return result;

    }

    public static String normalizeAmount(String s) {
        if (s == null)
            return null;
        String ns = s;
        try {
            // Input that does not parse as a number is returned unchanged.
            ns = StringUtils.formatAmount(Double.parseDouble(s));
        } catch (NumberFormatException e) {
        }
        return ns;
    }

    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Accepts exactly 11 characters: a 1, one character from the bracket class, then nine
        // digits.
        Pattern p = Pattern.compile("^1[3|4|5|7|8|9][0-9]\\d{8}$");//手机号的规则

        return p.matcher(phone).matches();
    }

    public static String removeSpaces(String s) {

        if (s == null) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer(s);

        // Only the ASCII space (code 32) is removed. The i-- re-checks the character that slid
        // into the freed position, so runs of spaces are fully removed.
        for (int i = 0; i < stringBuffer.length(); i++) {
            if (stringBuffer.charAt(i) == 32) {
                stringBuffer.deleteCharAt(i--);
            }

            s = stringBuffer.toString();

        }

        return s;

    }

    /**
     * 判断字符串是否只由数字、字母和汉字组成
     *
     * @param str 需要判断的字符串
     * @return true 是 false 不是
     */
    public static boolean isAlphanumeric(String str) {
        Pattern p = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5]");

        // Each character is tested on its own. An empty string gives true, and a null string
        // throws.
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!p.matcher(String.valueOf(str.charAt(i))).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是否为单个字母或汉字
     *
     * @param str 需要判断的字符串
     * @return true 是 false 不是
     */
    public static boolean isLetterOrChinese(String str) {
        Pattern p = Pattern.compile("[a-zA-Z\\u4e00-\\u9fa5]");
        // matches() needs the whole string to fit the class, so only a single character passes.
        return p.matcher(str).matches();
    }


    /**
     * 获得一个字符串中数字字符 0到9 的索引
     *
     * @param numberStr 需要判断的字符串
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> getDigitIndexes(String numberStr) {
        ArrayList<Integer> digitIndexes = null;
        if (!TextUtils.isEmpty(numberStr)) {
            digitIndexes = new ArrayList<Integer>();
            int strLength = numberStr.length();
            for (int i = 0; i < strLength; i++) {
                if (numberStr.charAt(i) >= '0' && numberStr.charAt(i) <= '9') {
                    digitIndexes.add(i);
                }
            }
        }
        return digitIndexes;
    }

    /**
     * 检测是否包含中文的方法
     *
     * @param str 文本
     */
    public static boolean containsChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = p.matcher(str);
        // find() succeeds as soon as any one character in the text falls in the range.
        return matcher.find();
    }
}
