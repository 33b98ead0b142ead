/*
 * True only for exactly eleven digits starting with 1; matches covers the whole string, so spaces
 * or a plus sign fail.
 */
package cn.vellaza.com.scenemycloud.server.utils;

public class AMUtils {

    public static boolean isMobile(String number) {
        return number != null && number.matches("1\\d{10}");
    }
}
