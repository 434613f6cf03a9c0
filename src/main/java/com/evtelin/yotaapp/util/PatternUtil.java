/*
 * Regex helpers that pull one capture group out of the Nth match, convert it to an integer, or
 * count all matches. The two-argument forms delegate to PatternGetValue with group 1 of the first
 * match.
 */
package com.evtelin.yotaapp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtil {

    /**
     * 取第number次匹配的第group组，未匹配到返回null
     */
    public static String PatternGetValue(String regex, String value, int group, int number) {
        String result = null;
        if (value != null) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            int count = 0;
            // The do-while calls find at least once, so number 0 and number 1 both select the
            // first match; number 3 calls find three times and keeps the third match.
            do {
                if (!matcher.find()) {
                    return result;
                }
            } while (++count < number);
            try {
                // A group index beyond the pattern's groups throws IndexOutOfBoundsException,
                // which is printed and leaves result null.
                result = matcher.group(group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据正则表达式获取值
     *
     * @param regex
     * @param value
     * @return
     */
    public static Integer PatternGetInteger(String regex, String value) {
        String text = PatternGetValue(regex, value, 1, 1);
        if (text == null || text.trim().equals("")) {
            return 0;
        }
        // Missing or blank text yields 0, but non-numeric text, or digits with surrounding spaces,
        // throws NumberFormatException to the caller.
        return Integer.parseInt(text);
    }

    /**
     * 根据正则表达式获取值
     *
     * @param regex
     * @param value
     * @return
     */
    public static String PatternGetValue(String regex, String value) {
        return PatternGetValue(regex, value, 1, 1);
    }
    public static int PatternGetGroupNumber(String regex, String value) {
        int count = 0;
        Pattern pattern = Pattern.compile(regex);
        // A null value is not guarded here as in PatternGetValue, so pattern.matcher throws
        // NullPointerException.
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Demo that prints each match of a record-splitting pattern to stderr.
     */
    public static void main(String[] args) throws Exception {
        int count = 0;
        String value = "专题1 中国信息1 \t名称：张1中  时间:11111  77中国信息2 \t名称：张1  时间:111111  中国信息3 \t名称：张1  时间:111111 中国信息4\t 名称：张2 时间:222222 中国信息5 \t名称：张3  时间:333333 中国信息6 \t名称：张4 时间:444444";
        Pattern pattern1 = Pattern.compile("中国信息[\\d]{1,}[\\d\\D]+?(?=中国信息)");
        Pattern pattern1_2 = Pattern.compile("中国信息[\\d]{1,}[\\d\\D]+?[^(中国信息)]*");
        // The lazy parts stop at the first 时间 after 名称, and [^中]* then extends the match up to the
        // next 中 character.
        Pattern pattern1_1 = Pattern.compile("(中国信息[\\d]{1,}[\\d\\D]+?名称[\\d\\D]+?时间[\\d\\D]+?)[^中]*");
        Matcher matcher1_1 = pattern1_1.matcher(value);
        while (matcher1_1.find()) {
            count++;
            try {
                System.err.println(matcher1_1.group(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
