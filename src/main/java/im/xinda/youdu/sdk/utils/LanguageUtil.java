/*
 * Stores the chosen UI language and applies it to Android contexts and resources. It maps language
 * codes to three indexes: 0 for simplified Chinese, 1 for traditional Chinese and 2 for English. A
 * saved code is read from the "LanguageUtil" preference store. When none is saved, the device
 * configuration locale is used instead. setLanguage persists a locale, updates the application
 * context and its resources, and then rebuilds static strings in other classes that depend on the
 * language. updateContext also refreshes the isEnglish flag that prefixAppName reads.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.AssistantModelImpl;
import im.xinda.youdu.sdk.model.YDOrgModel;
import im.xinda.youdu.sdk.model.YDStateModel;

import java.util.Locale;

public abstract class LanguageUtil {
    public static final Locale hongKongLocale;
    public static final Locale macauLocale;
    private static PreferenceStore prefs;
    /**
     * Set by updateContext. It is true only when the locale applied last was exactly Locale.US.
     */
    private static boolean isEnglish;

    static {
        hongKongLocale = new Locale("zh", "HK");
        macauLocale = new Locale("zh", "MO");
        LanguageUtil.isEnglish = false;
    }

    public static String getAppName() {
        return YDApiClient.appImpl.getAppName();
    }

    /**
     * English text gets a space after the app name. Other text is appended directly. For example,
     * "Settings" becomes the app name, a space, then "Settings" only after an English locale was
     * applied.
     */
    public static String prefixAppName(final String text) {
        return getAppName() + (LanguageUtil.isEnglish ? " " : "") + text;
    }

    /**
     * Index 1 maps to the Hong Kong locale and index 2 to Locale.US. Anything else maps to
     * simplified Chinese.
     */
    public static Locale getSavedLocale(final Context context) {
        switch (detectLanguage(context, getPrefs(context).getString("language", ""))) {
            case 1: {
                return LanguageUtil.hongKongLocale;
            }
            case 2: {
                return Locale.US;
            }
            default: {
                return Locale.SIMPLIFIED_CHINESE;
            }
        }
    }

    public static String getLanguageCode() {
        String name = codeToName(getCurrentPrefs().getString("language", ""));
        if (name.isEmpty()) {
            name = "simplified";
        }
        return name;
    }

    public static String codeToName(final String code) {
        switch (languageIndex(code)) {
            case 0: {
                return "simplified";
            }
            case 1: {
                return "traditional";
            }
            case 2: {
                return "english";
            }
            default: {
                return "";
            }
        }
    }

    public static int currentLanguageIndex() {
        return languageIndex(getCurrentPrefs().getString("language", ""));
    }

    /**
     * An empty or null code falls back to the configuration locale's string form. For example,
     * "en_US" gives 2, "zh_TW" or a Hant-script locale gives 1, and "zh_CN" gives 0. The checks
     * run in order, so any code beginning with "en" is English before the Chinese checks are
     * tried.
     */
    public static int detectLanguage(final Context context, String string) {
        if (string == null || string.length() == 0) {
            string = getConfigLocale(context).toString();
        }
        if (string.startsWith("en")) {
            return 2;
        }
        if (string.contains("Hant") || string.contains("zh_HK") || string.contains("zh_TW") || string.contains("zh_MO")) {
            return 1;
        }
        return 0;
    }

    public static int languageIndex(final String code) {
        return detectLanguage(YDApiClient.INSTANCE.getContext(), code);
    }

    private static PreferenceStore getCurrentPrefs() {
        return getPrefs(YDApiClient.INSTANCE.getContext());
    }

    /**
     * The store is created with whichever context is passed first and is then shared by every
     * later call.
     */
    private static PreferenceStore getPrefs(final Context context) {
        if (LanguageUtil.prefs == null) {
            LanguageUtil.prefs = new PreferenceStore(context, "LanguageUtil");
        }
        return LanguageUtil.prefs;
    }

    public static String getText(final int resId, final Object... args) {
        return formatText(YDApiClient.INSTANCE.getContext(), resId, args);
    }

    /**
     * With no arguments the resource string is returned unformatted, so a literal '%' in it is not
     * treated as a format specifier.
     */
    static String formatText(final Context context, final int resId, final Object... args) {
        final String string = context.getString(resId);
        if (args.length == 0) {
            return string;
        }
        return String.format(string, args);
    }

    public static Locale getConfigLocale(final Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Applies the saved locale both through updateContext and directly to the returned context's
     * resources. On older APIs updateContext already updated them in place.
     */
    public static Context applyLocale(Context updateContext) {
        final Locale savedLocale = getSavedLocale(updateContext);
        if (savedLocale != null) {
            updateContext = updateContext(updateContext, savedLocale);
            updateResources(updateContext, savedLocale);
        }
        return updateContext;
    }

    public static Context wrapContext(final Context context) {
        return updateContext(context, getSavedLocale(context));
    }

    /**
     * Each listed class rebuilds its language-dependent strings. The event callback is notified
     * only when an event handler is set.
     */
    public static void initStaticStrings() {
        ClickableLinkSpan.initLabels();
        YDOrgModel.initStaticString();
        YDStateModel.initStaticString();
        AssistantModelImpl.initConstants();
        ExpressionUtils.reloadNames();
        final EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
        if (eventImpl != null) {
            eventImpl.onInitStaticString();
        }
    }

    public static boolean isUsLocale() {
        return LanguageUtil.isEnglish;
    }

    /**
     * On API 25 and above, returns a new context built from a configuration carrying the locale.
     * Below that, it changes the given context's resources in place and returns the same context.
     */
    private static Context updateContext(final Context context, final Locale locale) {
        LanguageUtil.isEnglish = Locale.US.equals(locale);
        if (Build.VERSION.SDK_INT >= 25) {
            final Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        updateResources(context, locale);
        return context;
    }

    /**
     * A null locale is ignored. The locale's string form is saved, for example "en_US", and
     * detectLanguage later maps it back to an index. The static strings are rebuilt only after the
     * application resources carry the new locale, so they are read in the new language.
     */
    public static void setLanguage(final Locale locale) {
        if (locale == null) {
            return;
        }
        getCurrentPrefs().putString("language", locale.toString());
        final YDApiClient instance = YDApiClient.INSTANCE;
        updateContext(instance.getContext(), locale);
        updateResources(instance.getContext(), locale);
        initStaticStrings();
    }

    /**
     * Uses the older configuration-locale and updateConfiguration path, which mutates the shared
     * Resources of the given context.
     */
    private static void updateResources(final Context context, final Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
