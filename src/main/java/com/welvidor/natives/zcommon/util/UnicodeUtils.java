package com.welvidor.natives.zcommon.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtils {

    /**
     *  Convert the charset to unicode string.
     *  @param unicode
     *            the charset string that should be convert to unicode
     *  @return
     *            the transformed string
     */
    public static String  escapeUnicode(String unicode) {
        StringBuffer sb = new StringBuffer();
        char  []c = unicode.toCharArray();
        for(int i = 0, len = c.length; i < len; i++) {
            sb.append("\\u"+padLeft(Integer.toHexString(c[i]), 4, '0'));
        }
        return sb.toString();
    }
    
    /**
     *  Transform the unicode string to charset string.
     *  @param str
     *         the unicode string that should be decode to charset string
     *  @return
     *         the transformed string
     */
    public static String unescapeUnicode(String str) {
        // Group 1 is the whole escape and group 2 its four hex digits, upper or lower case.
        Pattern pat = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher mat = pat.matcher(str);
        while(mat.find()) {
            char ch = (char) Integer.parseInt(mat.group(2), 16);
            str = str.replace(mat.group(1), ch + "");
        }
        return str;
    }
    
    /**
     * complement string
     * @param src 
     *          source string
     * @param len
     *          the length of that after complement
     * @param ch
     *          the padding character
     */
    public static String padLeft(String src, int len, char ch) {
        // Example: ("41", 4, '0') gives diff 2, copies "41" into positions 2 and 3 and fills
        // positions 0 and 1 with '0', giving "0041".
        int diff = len - src.length();
        if (diff == 0) {
            return src;
        }

        char[] charr = new char[len];
        System.arraycopy(src.toCharArray(), 0, charr, diff, src.length());
        for (int i = 0; i < diff; i++) {
            charr[i] = ch;
        }
        return new String(charr);
    }
    
    /**
     * @param str the string to be unescaped
     * @return String the unescaped String
     */
    public static String unescapeJava(String str) {
        int sz = str.length();
        StringBuffer unicode = new StringBuffer(sz);
 
        int i = 0;
        while (i < sz) {
            char ch = str.charAt(i++);
            if (ch == '\\') {
                // After a backslash, the next char is read. Any char other than u, t, r, n and f
                // is kept as is, so an escaped backslash yields one backslash. A lone backslash at
                // the end throws StringIndexOutOfBoundsException.
                ch = str.charAt(i++);
                if (ch == 'u') {
                    // handle unicode
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        ch = str.charAt(i++);
                        switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + (int) ch - (int) '0';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + (int) ch - (int) 'a';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + (int) ch - (int) 'A';
                            break;
                        default:
                            throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
 
                    }
                    unicode.append((char) value);
                    // continue skips the append below, which would otherwise also add the last
                    // digit read.
                    continue;
                } else if (ch == 't') {
                    ch = '\t';
                } else if (ch == 'r') {
                    ch = '\r';
                } else if (ch == 'n') {
                    ch = '\n';
                } else if (ch == 'f') {
                    ch = '\f';
                }
                unicode.append(ch);
            } else {
                unicode.append(ch);
            }
        }
        return unicode.toString();
    }
}
