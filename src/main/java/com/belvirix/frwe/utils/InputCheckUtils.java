/*
 * Checks user input against precompiled regular expressions. Each public check goes through
 * matches, which rejects null before it runs a whole-string match.
 */
package com.belvirix.frwe.utils;

import java.util.regex.Pattern;

/**
 * 输入检查。null 一律不合法。
 */
public class InputCheckUtils {

    /**
     * 中国大陆手机号：1 开头的 11 位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 昵称：1 到 15 个汉字、字母、数字、下划线或减号（编辑框限长 15）
     */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{1,15}$");

    /**
     * 用户名（也用于微信号）：字母开头，6 到 20 个字母、数字、下划线或减号（编辑框限长 20）
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_-]{5,19}$");

    /**
     * Email: a local part of letters, digits and ._%+-, then "@", then one or more dot-separated
     * domain labels, and a last label of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 菜名：1 到 20 个汉字、字母、数字或空格，首尾不能是空格。不能含逗号等标点，因为三道菜以 "," 连接保存。
     */
    private static final Pattern DISHES = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9](?:[\\u4e00-\\u9fa5A-Za-z0-9 ]{0,18}[\\u4e00-\\u9fa5A-Za-z0-9])?$");

    public static boolean isValidMobile(String mobile) {
        return matches(MOBILE, mobile);
    }

    public static boolean isValidNickname(String nickname) {
        return matches(NICKNAME, nickname);
    }

    public static boolean isValidUsername(String username) {
        return matches(USERNAME, username);
    }

    public static boolean isValidEmail(String email) {
        return matches(EMAIL, email);
    }

    /**
     * Checks one dish name, not the comma-joined list. "鱼 香" passes, while " 鱼" fails on its
     * leading space.
     */
    public static boolean isDishes(String dishes) {
        return matches(DISHES, dishes);
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
