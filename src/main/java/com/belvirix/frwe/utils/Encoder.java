package com.belvirix.frwe.utils;

import java.nio.charset.Charset;

public class Encoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Characters kept as they are: letters, digits, the unreserved marks and the URI delimiters,
     * so the scheme, host, path, "?" and the "&" / "=" of the query keep their meaning.
     */
    private static final String KEEP = "-_.~!*'();:@&=+$,/?";

    /**
     * 把整条 GET 地址转为合法的 URI 文字。空格、中文等非 ASCII 字符以及 URI 中不允许的字符按 UTF-8
     * 转为 %XX；已有的 %XX 保持不变，其余的 "%" 转为 %25。例如
     * "http://h/cate/2000?name=张 三&a=1" 变为 "http://h/cate/2000?name=%E5%BC%A0%20%E4%B8%89&a=1"。
     * "#" 也会被转义，因为 API 地址没有片段，参数值中的 "#" 不应截断查询串。
     */
    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length() + 16);
        int i = 0;
        while (i < url.length()) {
            int cp = url.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp < 0x80 && (Character.isLetterOrDigit(cp) || KEEP.indexOf(cp) >= 0)) {
                sb.append((char) cp);
            } else if (cp == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1))
                    && isHex(url.charAt(i + 2))) {
                // already escaped
                sb.append('%');
            } else {
                byte[] bytes = new String(Character.toChars(cp)).getBytes(Charset.forName("UTF-8"));
                for (byte b : bytes) {
                    sb.append('%').append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
                }
            }
            i += len;
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }
}
