/*
 * Holds the pinyin search mode as a static string, "0" until setSearchMode replaces it.
 */
package app.util;

/**
 * 拼音搜索设置 (preference Search_Pinyin1).
 */
public abstract class PinYinSettings {

    public static String searchMode = "0";

    public static void setSearchMode(String mode) {
        searchMode = mode;
    }
}
