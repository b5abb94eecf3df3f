/*
 * Two-letter language codes; only ENGLISH and KOREAN are keys of AppLanguageUtils'
 * supported-language table.
 */
package seltaza.com.sm9300.protocal;

public class Constants {
    public static final String SPANISH       = "es";
    public static final String SIMPLIFIED_CHINESE = "zh";
    public static final String ENGLISH       = "en";
    public static final String KOREAN        = "ko";
}
