/*
 * Resolves language codes to Locales through a small table of supported languages, then applies
 * the result to a context's resources. Both lookups check the table first. Otherwise they fall
 * back to the device default locale if its language is supported, and to English if not.
 * changeAppLanguage edits the existing Resources in place, while applicationAttachBaseContext
 * builds a new context on API 24 and later.
 */
package seltaza.com.sm9300.protocal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * 语言切换辅助类
 */
public class AppLanguageUtils {


    /**
     * Keys are codes from Constants and values are the matching Locale. Only "en" and "ko" are
     * present, so "es" and "zh" are treated as unsupported.
     */
    public static HashMap<String, Locale> mAllLanguages = new HashMap(8){
        {
            put(Constants.ENGLISH, Locale.ENGLISH);
            put(Constants.KOREAN, Locale.KOREA);
        }
    };
    /**
     * 根据传入的 语言 前缀，更新应用语言
     *
     * @param context  上下文
     * @param language String  语言
     */
    public static void changeAppLanguage(Context context, String language) {
        // 本地语言设置
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Codes outside the table, including null, resolve to the device default or English, so
        // the locale here is never null.
        Locale locale = getLocaleByLanguage(language);
        Log.d("AppLanguageUtils","set langeage local is "+ locale);
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.locale = locale;
        } else {
            configuration.locale = locale;
        }
        // Applies the edited configuration to this Resources object in place; no new context is
        // made.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static boolean isSupportLanguage(String language) {
        return mAllLanguages.containsKey(language);
    }

    public static String getSupportLanguage(String language){

        if (isSupportLanguage(language)) {
            Log.d("AppLanguageUtils","language is supported return String ");
            return language;
        }else {

            // Only a null argument consults the device locale. An unsupported code such as "fr"
            // skips this block and yields English.
            if (language==null){
                Locale languageLocale= Locale.getDefault();
                for(String key:mAllLanguages.keySet()){
                    // Compares language parts only, so a device locale of ko_KR matches the Korean
                    // entry and "ko" is returned.
                    if(TextUtils.equals(mAllLanguages.get(key).getLanguage(),languageLocale.getLanguage()))
                    return languageLocale.getLanguage();
                }
            }

            Log.d("AppLanguageUtils","language is not supported return String ");
            return Constants.ENGLISH;
        }
    }

    /**
     * Unlike getSupportLanguage, any unsupported code triggers the device-locale check, not just
     * null.
     */
    public static Locale getLocaleByLanguage(String language){
        if (isSupportLanguage(language)) {
            Log.d("AppLanguageUtils","language is supported return Local");
            return mAllLanguages.get(language);
        }else {
            Locale languageLocale= Locale.getDefault();
            for(String key:mAllLanguages.keySet()){
                // A match returns the full default locale, country included. A device in fr_FR
                // matches nothing and gets English.
                if(TextUtils.equals(mAllLanguages.get(key).getLanguage(),languageLocale.getLanguage()))
                    return languageLocale;
            }
            Log.d("AppLanguageUtils","language is not supported return Local ");

            return Locale.ENGLISH;
        }
    }



    /**
     *
     * @param context 上下文
     * @param language 语言
     * @return context
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("AppLanguageUtils", "Verson SDK_INT>version N "+context);
            return context;
        }
        return context;
    }

    /**
     * 对应用程序上下文 语言进行绑定
     *
     * @param context 上下文
     * @param language 语言
     * @return android.content.Context
     */
    public static Context applicationAttachBaseContext(Context context, String language) {
        // On API 24 and later this returns a new context carrying the resolved locale; below that,
        // the input context comes back as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("AppLanguageUtils", "Verson SDK_INT>version N "+context);
            return updateResources(context, language);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = getLocaleByLanguage(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        Log.d("AppLanguageUtils", "updateResources "+ locale+configuration);

        // The caller must use the returned context, since only it carries the new locale.
        return context.createConfigurationContext(configuration);
    }
}
