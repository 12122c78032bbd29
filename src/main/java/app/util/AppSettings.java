/*
 * Loads the app's preferences into static fields that the rest of the app reads, and wraps one
 * private SharedPreferences file with typed get and put helpers. init stores the context and runs
 * loadSettings. loadSettings resolves the theme first, then the UI flags that depend on it, then
 * the backup folder path. The theme comes from a dark-mode rule, a fixed saved index, or a random
 * index that getRes maps to a style, and the first pick made outside dark mode is kept in
 * mainTheme. formatSize turns byte counts into text using the DecimalFormat built while loading.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityManager;

import com.aldevex.apkexport.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public abstract class AppSettings {
    /**
     * Must be set by init before any load method or preference helper runs, since each of them
     * reads preferences through this context.
     */
    public static Context appContext;
    /**
     * Set by loadUISettings and read by formatSize, so byte sizes can only be formatted after
     * settings have loaded.
     */
    public static DecimalFormat numberFormat;
    //应用配置
    public static int currentTheme = R.style.WhiteTheme;
    public static boolean topBarTransparent = true;  // 默认半透明状态栏
    public static boolean isTransparentAllTopBar = false; // 默认规范状态栏
    public static boolean navBarTransparent = false; // 默认不透明导航栏
    public static boolean isWhiteTheme = true;  // 默认白色
    public static boolean isShadowActionBar = false; //默认不显示操作栏阴影
    public static boolean statusBarDark = false; //默认状态栏文字白色
    public static boolean isHideActionBar = false; //默认不启用滑动隐藏顶栏
    public static boolean autoDarkMode = false; //自动启用暗黑模式
    public static boolean isDarkModeStyle = false; //false使用DarkMode01 true使用DarkMode02
    public static boolean useSmartTime = false; //使用智能时间表达式
    public static String MainFolder = "/备份ApkExport"; //主文件夹名称
    public static String backupPath = ""; //主文件夹路径
    public static int numberDigits = 1; //文件大小保留小数字数
    public static boolean isOptimizeVisualAccessibility = false; //使用增强视觉效果
    // 当前主题是否已加载
    public static boolean isMainThemeLoaded = false;
    /**
     * Holds the theme chosen by the first loadMainThemeSettings call outside dark mode. In random
     * mode, later reloads return this value instead of drawing again, so the theme stays the same
     * for the life of the process.
     */
    public static int mainTheme = R.style.WhiteTheme;
    /**
     * Indexed by the power of 1024 that formatSize computes.
     */
    public static String[] byteUnitStrings = new String[]{"B", "KB", "MB", "GB", "TB"};
    public static final int[] sdkThresholdHigh = new int[]{23, 0};
    public static final int[] sdkThresholdLow = new int[]{6, 0};

    public static void init(Context globalContext) {
        appContext = globalContext;
        loadSettings();
    }

    /**
     * Sets currentTheme. A dark-mode rule that holds takes precedence over everything else.
     * Otherwise a random index is drawn, or the saved MainTheme1 index (default 0, the white
     * style) is mapped through getRes.
     */
    public static void loadMainThemeSettings() {
        isDarkModeStyle = getBoolean2("DarkModeStyle01", isDarkModeStyle);
        // The stored value names a rule, not an on/off switch, and checkIsDarkMode evaluates it at
        // each call, so the result can change between reloads, for example with the time of day.
        autoDarkMode = checkIsDarkMode(appContext, AppSettings.getString2("DarkMode001", "2100001"));
        // When the rule holds, DarkModeStyle01 picks DarkMode02 over DarkMode01. Otherwise the
        // else branch parses RangeOfRandomTheme (default "3") with Integer.parseInt, which throws
        // on a non-numeric stored value.
        if (autoDarkMode) {
            currentTheme = (isDarkModeStyle) ? R.style.DarkMode02 : R.style.DarkMode01;
        } else {
            // 随机主题只在首次加载时选取，之后沿用已加载的主题
            currentTheme = getBoolean2("UseRandomThemeMode", false) ? (isMainThemeLoaded ? mainTheme : getRes(getRandomThemeStyle(Integer.parseInt(AppSettings.getString2("RangeOfRandomTheme", "3"))))) : getRes(getInt2("MainTheme1", 0));
        }
        // Only the first call outside dark mode records mainTheme, so a dark theme is never kept
        // as the random pick.
        if(!isMainThemeLoaded && !autoDarkMode){
            isMainThemeLoaded = true;
            mainTheme = currentTheme;
        }
    }

    /**
     * Appends the folder, which getBackupFolder gives a leading slash, to the external storage
     * root, so a root R and folder /Exports give R/Exports.
     */
    public static void loadTextAndNumberSettings() {
        MainFolder = getBackupFolder();
        backupPath = Environment.getExternalStorageDirectory().toString() + MainFolder;
    }

    /**
     * Must run after loadMainThemeSettings because isWhiteTheme is derived from currentTheme. Most
     * flags fall back to their current field value, so the field initializers act as first-run
     * defaults.
     */
    public static void loadUISettings() {
        isTransparentAllTopBar = getBoolean2("TopBar_TransparentAll", isTransparentAllTopBar);
        // Turning on the all-transparent option forces topBarTransparent to true, whatever its own
        // key holds.
        topBarTransparent = isTransparentAllTopBar || getBoolean2("TopBar_Transparent1", topBarTransparent);
        navBarTransparent = getBoolean2("NavBar_Transparent1", navBarTransparent);
        isWhiteTheme = currentTheme == R.style.WhiteTheme;
        isShadowActionBar = getBoolean2("ActionBar_DispShadow1", isShadowActionBar);
        statusBarDark = getBoolean2("MDStatusBarDark", statusBarDark);
        // Hide-on-scroll is only allowed with an opaque top bar; when topBarTransparent is true,
        // the && skips reading ScrollHideActionbar at all.
        isHideActionBar = (!topBarTransparent) && getBoolean2("ScrollHideActionbar", isHideActionBar);
        useSmartTime = getBoolean2("use_smart_time", false);
        // The digit count is stored as a string, e.g. "2", and parsed here. A non-numeric value
        // throws NumberFormatException, which stops loadSettings before the backup path is loaded.
        numberDigits = Integer.parseInt(getString2("file_size_decimal_places", "1"));
        numberFormat = getDecimalFormat(numberDigits);
        // Enabled either by the explicit option or, when auto_optimize_visual is on (default
        // true), by touch exploration being enabled in the system at load time.
        isOptimizeVisualAccessibility = getBoolean2("is_optimize_visual_accessibility", false) || (getBoolean2("auto_optimize_visual", true) && ((AccessibilityManager) appContext.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled());
        PinYinSettings.setSearchMode(getString2("Search_Pinyin1", "0")); //拼音搜索设置
    }

    /**
     * Can be called again to reapply changed preferences. The random theme still stays fixed then,
     * because isMainThemeLoaded is never reset in this class.
     */
    public static void loadSettings() {
        loadMainThemeSettings();
        loadUISettings();
        loadTextAndNumberSettings();
    }

    //按指定范围随机选取主题序号
    public static int getRandomThemeStyle(int range) {
        // Math.random() is in [0,1), so scaling by 132 and truncating gives 0 to 131, each an
        // index getRes names. Range 2 redraws while the value is one of seven excluded indices;
        // range 3 draws 0 to 103 minus three excluded ones; any other range keeps the first draw.
        switch (range) {
            case 2:
                int val2 = (int) (Math.random() * 132);
                while (val2 == 23 || val2 == 46 || val2 == 92 || val2 == 106 || val2 == 118 || val2 == 121 || val2 == 128)
                    val2 = (int) (Math.random() * 132);
                return val2;
            case 3:
                int val = (int) (Math.random() * 104);
                // Redrawing keeps the result uniform over the allowed values, and the loop ends
                // quickly since most values are accepted.
                while (val == 23 || val == 46 || val == 92) {
                    val = (int) (Math.random() * 104);
                }
                return val;
            default:
                return (int) (Math.random() * 132);
        }
    }

    /**
     * Maps a stored theme index to a style resource: 0 to 131 select the regular styles, and 200
     * and 201 select the two dark styles. Any other number, negative or too large, falls to the
     * default branch rather than failing, so a stale saved index still yields a style.
     */
    public static int getRes(int num) {
        switch (num) {
            case 200:
                return R.style.DarkMode01;
            case 201:
                return R.style.DarkMode02;
            case 0:
                return R.style.WhiteTheme;
            case 1:
                return R.style.MyBlueGreyTheme;
            case 2:
                return R.style.MyBlueTheme;
            case 3:
                return R.style.MyBrownTheme;
            case 4:
                return R.style.MyPurpleTheme;
            case 5:
                return R.style.MyGreenTheme;
            case 6:
                return R.style.MyPinkTheme;
            case 7:
                return R.style.MyRedTheme;
            case 8:
                return R.style.MyYellowTheme;
            case 9:
                return R.style.MyBlackTheme;
            case 10:
                return R.style.MyPink2Theme;

            case 11:
                return R.style.MDRedTheme;
            case 12:
                return R.style.MDPinkTheme;
            case 13:
                return R.style.MDPurpleTheme;
            case 14:
                return R.style.MDDeepPurpleTheme;
            case 15:
                return R.style.MDIndigoTheme;
            case 16:
                return R.style.MDBlueTheme;
            case 17:
                return R.style.MDLightBlueTheme;
            case 18:
                return R.style.MDCyanTheme;
            case 19:
                return R.style.MDTealTheme;
            case 20:
                return R.style.MDGreenTheme;
            case 21:
                return R.style.MDLightGreenTheme;
            case 22:
                return R.style.MDLimeTheme;
            case 23:
                return R.style.MDYellowTheme;
            case 24:
                return R.style.MDAmberTheme;
            case 25:
                return R.style.MDOrangeTheme;
            case 26:
                return R.style.MDDeepOrangeTheme;
            case 27:
                return R.style.MDBrownTheme;
            case 28:
                return R.style.MDGreyTheme;
            case 29:
                return R.style.MDBlueGreyTheme;
            case 30:
                return R.style.FlatTurquoiseTheme;
            case 31:
                return R.style.FlatGreenseaTheme;
            case 32:
                return R.style.FlatEmerlandTheme;
            case 33:
                return R.style.FlatNephritisTheme;
            case 34:
                return R.style.FlatPeterriverTheme;
            case 35:
                return R.style.FlatBelizeholeTheme;
            case 36:
                return R.style.FlatAmethystTheme;
            case 37:
                return R.style.FlatWisteriaTheme;
            case 38:
                return R.style.FlatWetasphaltTheme;
            case 39:
                return R.style.FlatMidnightblueTheme;
            case 40:
                return R.style.FlatSunflowerTheme;
            case 41:
                return R.style.FlatOrangeTheme;
            case 42:
                return R.style.FlatCarrotTheme;
            case 43:
                return R.style.FlatPumpkinTheme;
            case 44:
                return R.style.FlatAlizarinTheme;
            case 45:
                return R.style.FlatPomegranateTheme;
            case 46:
                return R.style.FlatCloudsTheme;
            case 47:
                return R.style.FlatSilverTheme;
            case 48:
                return R.style.FlatConcreteTheme;
            case 49:
                return R.style.FlatAsbestosTheme;
            case 50:
                return R.style.MetroLimeTheme;
            case 51:
                return R.style.MetroGreenTheme;
            case 52:
                return R.style.MetroEmeraldTheme;
            case 53:
                return R.style.MetroTealTheme;
            case 54:
                return R.style.MetroCyanTheme;
            case 55:
                return R.style.MetroCobaltTheme;
            case 56:
                return R.style.MetroIndigoTheme;
            case 57:
                return R.style.MetroVioletTheme;
            case 58:
                return R.style.MetroPinkTheme;
            case 59:
                return R.style.MetroMagentaTheme;
            case 60:
                return R.style.MetroCrimsonTheme;
            case 61:
                return R.style.MetroRedTheme;
            case 62:
                return R.style.MetroOrangeTheme;
            case 63:
                return R.style.MetroAmberTheme;
            case 64:
                return R.style.MetroYellowTheme;
            case 65:
                return R.style.MetroBrownTheme;
            case 66:
                return R.style.MetroOliveTheme;
            case 67:
                return R.style.MetroSteelTheme;
            case 68:
                return R.style.MetroMauveTheme;
            case 69:
                return R.style.MetroSiennaTheme;
            case 70:
                return R.style.SocialFacebookTheme;
            case 71:
                return R.style.SocialMessengerTheme;
            case 72:
                return R.style.SocialTwitterTheme;
            case 73:
                return R.style.SocialLinkedInTheme;
            case 74:
                return R.style.SocialSkypeTheme;
            case 75:
                return R.style.SocialDropboxTheme;
            case 76:
                return R.style.SocialWordpressTheme;
            case 77:
                return R.style.SocialVimeoTheme;
            case 78:
                return R.style.SocialSlideShareTheme;
            case 79:
                return R.style.SocialVKTheme;
            case 80:
                return R.style.SocialTumblrTheme;
            case 81:
                return R.style.SocialYahooTheme;
            case 82:
                return R.style.SocialPinterestTheme;
            case 83:
                return R.style.SocialYoutubeTheme;
            case 84:
                return R.style.SocialRedditTheme;
            case 85:
                return R.style.SocialQuoraTheme;
            case 86:
                return R.style.SocialYelpTheme;
            case 87:
                return R.style.SocialWeiboTheme;
            case 88:
                return R.style.SocialProductHuntTheme;
            case 89:
                return R.style.SocialHackerNewsTheme;
            case 90:
                return R.style.SocialSoundcloudTheme;

            case 91:
                return R.style.SocialBloggerTheme;
            case 92:
                return R.style.SocialSnapChatTheme;
            case 93:
                return R.style.SocialWhatsAppTheme;
            case 94:
                return R.style.SocialWeChatTheme;
            case 95:
                return R.style.SocialLineTheme;
            case 96:
                return R.style.SocialMediumTheme;
            case 97:
                return R.style.SocialVineTheme;
            case 98:
                return R.style.SocialSlackTheme;
            case 99:
                return R.style.SocialInstagramTheme;
            case 100:
                return R.style.SocialDribbbleTheme;
            case 101:
                return R.style.SocialFlickrTheme;
            case 102:
                return R.style.SocialFourSquareTheme;
            case 103:
                return R.style.SocialTikTokTheme;
            case 104:
                return R.style.SocialBehanceTheme;
            case 105:
                return R.style.Pink11Theme;
            case 106:
                return R.style.Pink13Theme;
            case 107:
                return R.style.Pink15Theme;
            case 108:
                return R.style.Pink17Theme;
            case 109:
                return R.style.Pink21Theme;
            case 110:
                return R.style.Pink23Theme;
            case 111:
                return R.style.Pink25Theme;
            case 112:
                return R.style.Pink27Theme;
            case 113:
                return R.style.Pink31Theme;
            case 114:
                return R.style.Pink33Theme;
            case 115:
                return R.style.Pink35Theme;
            case 116:
                return R.style.Pink37Theme;
            case 117:
                return R.style.Pink41Theme;
            case 118:
                return R.style.Pink43Theme;
            case 119:
                return R.style.Pink45Theme;
            case 120:
                return R.style.Pink47Theme;
            case 121:
                return R.style.Pink51Theme;
            case 122:
                return R.style.Pink53Theme;
            case 123:
                return R.style.Pink55Theme;
            case 124:
                return R.style.Pink57Theme;
            case 125:
                return R.style.Pink61Theme;
            case 126:
                return R.style.Pink63Theme;
            case 127:
                return R.style.Pink65Theme;
            case 128:
                return R.style.Pink67Theme;
            case 129:
                return R.style.Pink71Theme;
            case 130:
                return R.style.Pink73Theme;
            case 131:
                return R.style.Pink75Theme;
            default:
                return R.style.Pink77Theme;
        }
    }

    /**
     * Evaluates the stored rule code. "2100001" follows the system night-mode flag, "2100002"
     * follows battery saver, "2100003" is a clock window, and "2100004" is always dark. Any other
     * string gives false.
     */
    public static boolean checkIsDarkMode(Context c, String behavior) {
        switch (behavior) {
            case "2100001":
                // uiMode packs several flags, so it is masked to the night bits before the
                // comparison.
                return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            case "2100002":
                PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
                return pm.isPowerSaveMode();
            case "2100003":
                int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Hours 19 to 23 and 0 to 6 count as night: at 18:59 h is 18, so the result is
                // false, and at 7:00 it is false again.
                return h > 18 || h < 7;
            case "2100004":
                return true;
        }
        return false;
    }

    /**
     * Normalizes the stored folder to one leading slash and drops a single trailing slash, e.g.
     * "Exports/" becomes "/Exports" and "/a//" becomes "/a/". The leading check tests the raw
     * path, so the slash is prepended to the already trimmed text.
     */
    public static String getBackupFolder() {
        String path = AppSettings.getString2("User_MainFolder", "/备份ApkExport");
        String trimmed = path;
        if (path.endsWith("/")) trimmed = path.substring(0, path.length() - 1);
        if (!path.startsWith("/")) trimmed = ("/") + trimmed;
        return trimmed;
    }

    // 将传入的文件大小字节数转为要显示的字符串,包含单位部分
    public static String formatSize(long value) {
        // Zero and negative sizes return a bare "0" with no unit.
        if (value <= 0) {
            return "0";
        }
        // units is the floor of the base-1024 logarithm, which picks the largest unit not above
        // the value. For 1536 the log is about 1.06, so units is 1, and 1536/1024 = 1.5 prints as
        // "1.5 KB" with one digit. Values below 1024 give 0 and print in B.
        int units = (int) (Math.log10(value) / Math.log10(1024));
        return numberFormat.format(value / Math.pow(1024, units)) + " " + byteUnitStrings[units];
    }

    /**
     * Each typed accessor opens the same private preferences file by name through appContext, and
     * returns def when the key is absent.
     */
    public static boolean getBoolean2(String key, boolean def) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value even before the write finishes.
     */
    public static void putBoolean2(String key, boolean value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt2(String key, int def) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, def);
    }

    public static void putInt2(String key, int value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static long getLong2(String key, long def) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, def);
    }

    public static void putLong2(String key, long value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Several numeric settings are kept as strings and parsed by their callers, so a stored
     * non-number surfaces there, not here.
     */
    public static String getString2(String key, String def) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    public static void putString2(String key, String value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * The same file the typed helpers use, returned for direct access.
     */
    public static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Builds a pattern with up to digits optional fraction places, so trailing zeros are dropped:
     * with 2, 1.50 prints as "1.5" and 2.00 as "2". Values outside 1 to 3, including 0, format
     * with no fraction.
     */
    public static DecimalFormat getDecimalFormat(int digits) {
        return switch (digits) {
            case 1 -> new DecimalFormat("###0.#");
            case 2 -> new DecimalFormat("###0.##");
            case 3 -> new DecimalFormat("###0.###");
            default -> new DecimalFormat("###0");
        };
    }
}
