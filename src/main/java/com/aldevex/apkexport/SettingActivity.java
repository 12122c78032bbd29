/*
 * Hosts the app's settings screens in one activity, choosing which preference page to show from
 * the "childPosition" extra (0 is the home page, 1 to 6 the sub pages) and applying the theme
 * passed as "mainTheme" or worked out from saved preferences. The home page opens each sub page as
 * a new instance of this same activity with request code 888. A theme change travels back up as a
 * RESULT_OK carrying the new theme, and each level restarts itself through restartWithState so
 * that setTheme runs again in onCreate. Static helpers wrap the default SharedPreferences, which
 * the fragments use alongside the values the preference screens store themselves. onActivityResult
 * routes results by request code, from the file pickers (1001, 1002), the theme picker (887),
 * child pages (888) and others.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Space;
import android.widget.Toast;

import com.aldevex.apkexport.ui.MyEditPreference;
import com.aldevex.apkexport.view.pref.MySwitchPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import common.ToastHelper;

import utils.CacheDbHelper;
import utils.UriPathUtils;
import utils.AppUtils;

/**
 * The fragments reach the host's mainTheme field and handler by casting getActivity() to this
 * class, so they only work when hosted here.
 */
public class SettingActivity extends Activity {

    /**
     * Empties both icon caches: the AppIcon folder under the external cache dir and the cachePNG
     * table. getExternalCacheDir returns null when external storage is unavailable; only the table
     * is emptied then.
     */
    public static void clearIconCache(Activity context) {
        if (context.getExternalCacheDir() != null) {
            String cacheFilePath = context.getExternalCacheDir().toString() + "/AppIcon";
            File cacheFile = new File(cacheFilePath);
            AppUtils.deleteDir(cacheFile);
        }
        // The helper's database is opened for this one statement and closed at once, so no
        // connection is kept between clicks.
        SQLiteDatabase database = new CacheDbHelper(context).getWritableDatabase();
        database.execSQL("delete from cachePNG");
        database.close();
        ToastHelper.show(context, "清理完成");
    }

    /**
     * The getters and putters read and write the default SharedPreferences, the same store
     * PreferenceFragment screens persist into by default. Keys such as "AppIcon_Cached01" are
     * therefore both switch keys on a screen and values read here.
     */
    public static boolean getBooleanPref(Activity context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getIntPref(Activity context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static String getStringPref(Activity context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    /**
     * Same lookup as getStringPref, but it takes any Context instead of requiring an Activity.
     */
    public static String getContextStringPref(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    /**
     * A theme applied with setTheme only affects views inflated afterwards, so the page is
     * replaced by a fresh instance with the same page index and new theme instead of being changed
     * in place. The new instance has no enter animation while the old one fades out with
     * alpha_out, and finish() removes the old instance so Back does not return to it.
     */
    private static void restartWithState(Activity activity, int childPosition, int mainTheme) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("mainTheme", mainTheme);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.alpha_out);
        activity.finish();
    }

    /**
     * apply() writes to disk in the background, but the new value is visible to later get calls in
     * this process straight away.
     */
    public static void putBooleanPref(Activity context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntPref(Activity context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putStringPref(Activity context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The 200 ms delay gives the dialog window time to appear before the keyboard is requested;
     * focus is requested immediately. The request runs on the UI thread.
     */
    public static void showKeyboard(final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200); //200ms
        editText.requestFocus();
    }

    private static void openFilePicker(Activity context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or child page, or a result without an Intent, changes nothing here.
        if (resultCode != RESULT_OK) return;
        if (data == null) return;
        switch (requestCode) {
            case 885:
                Toast.makeText(this, "起始目录已更新", Toast.LENGTH_SHORT).show();
                // Only the first grant in the persisted list is released before the new
                // directory's read and write grant is taken.
                if (getContentResolver().getPersistedUriPermissions().size() > 0) {
                    getContentResolver().releasePersistableUriPermission(getContentResolver().getPersistedUriPermissions().get(0).getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The granted tree is stored as its URI string under "uriPath", replacing any
                // earlier value.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("uriPath", data.getData().toString()).apply();
                break;
            case 886:
                // Restarts with the current page and theme unchanged.
                restartWithState(this, childPosition, mainTheme);
                break;
            case 887: {
                int mainTheme;
                // A dark-mode result carries the final style in "mainTheme" (DarkMode01 if
                // absent). Otherwise "realTheme" is mapped through AppUtils.getThemeStyle, with 0
                // passed when the extra is missing.
                if (data.getBooleanExtra("darkMode", false))
                    mainTheme = data.getIntExtra("mainTheme", R.style.DarkMode01);
                else
                    mainTheme = AppUtils.getThemeStyle(data.getIntExtra("realTheme", 0));
                // The result is set before restarting, so the page that opened this one through
                // 888 also receives RESULT_OK with the new theme and restarts in turn.
                Intent intent = new Intent();
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("mainTheme", mainTheme);
                setResult(RESULT_OK, intent);
                restartWithState(this, childPosition, mainTheme);
                break;
            }
            // Result of a child settings page opened with 888. The parent restarts only if the
            // child returned RESULT_OK with data, which happens only after a theme change (handler
            // message 20 or case 887). A page closed without changes returns RESULT_CANCELED and
            // is left alone. The theme is the one the child returned, which keeps a dark style
            // chosen in onCreate.
            case 888: {
                int mainTheme = data.getIntExtra("mainTheme", this.mainTheme);
                // The position this instance was launched with, read from the launching Intent.
                int lastChildPosition = getIntent().getIntExtra("childPosition", 0);
                restartWithState(this, lastChildPosition, mainTheme);
                break;
            }
            case 1001: {
                String imgFileName;
                // If the path cannot be resolved, the drawer picture falls back to "drawerNull1",
                // the same value as the last drawer menu choice, and no toast is shown.
                try { imgFileName = UriPathUtils.getPath(this, data.getData()); }
                catch (Exception e) { putStringPref(this, "Drawer_TopPicture1", "drawerNull1"); return; }
                putStringPref(this, "Drawer_TopPicture1", imgFileName);
                ToastHelper.show(this, imgFileName);
                break;
            }
            case 1002: {
                String imgFileName;
                try { imgFileName = UriPathUtils.getPath(this, data.getData()); } 
                catch (Exception e) { return; } 
                putStringPref(this, "Main_BgPicture", imgFileName);
                // Type 3 matches item 3 of the background menu in onBgChoice, the item that
                // started this picker.
                putIntPref(this, "Main_BG_TYPE", 3);
                ToastHelper.show(this, imgFileName);
                break;
            }
            case 1003: {
                Uri uri = data.getData();
                // Three forms of the returned URI are shown: the full string, its last path
                // segment and its path. If building the text throws, the dialog is shown with an
                // empty message.
                String info = "";
                try {
                    info =  uri.toString() + "\n\n" + uri.getLastPathSegment() + "\n\n" + uri.getPath();
                } catch (Exception ignore) {}
                new AlertDialog.Builder(this).setTitle("安装包文件夹位置")
                        .setMessage(info)
                        .create().show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -888 is a sentinel meaning no theme was passed, as when the activity is opened from
        // outside these pages; the theme is then worked out from preferences.
        mainTheme = getIntent().getIntExtra("mainTheme", -888);
        if (-888 == mainTheme) {
            isDarkMode = AppUtils.isDarkMode(this);
            // Example: with dark mode on and "DarkModeStyle01" false, the code is 200. It becomes
            // 201 when that preference is true. With dark mode off, the stored "MainTheme1" is
            // used, defaulting to WhiteTheme. The result is then passed through
            // AppUtils.getThemeStyle.
            mainTheme = isDarkMode ? getBooleanPref(this, "DarkModeStyle01", false) ?
                    201 : 200 : getIntPref(this, "MainTheme1", R.style.WhiteTheme);
            mainTheme = AppUtils.getThemeStyle(mainTheme);
        }
        childPosition = getIntent().getIntExtra("childPosition", 0);
        // setTheme must come before setContentView, or the layout would be inflated with the
        // manifest theme.
        setTheme(mainTheme);
        setContentView(R.layout.activity_settings);

        // Decided per theme; onWindowFocusChanged uses it to size the top spacer.
        isAddBlankSpace = AppUtils.shouldAddBlankSpace(this, mainTheme);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        PreferenceFragment fragment;
        String title;
        switch (childPosition) {
            default:
            // Unknown positions fall through to the home page. Only the home page presets
            // RESULT_OK with no data. Sub pages keep the default RESULT_CANCELED unless a theme
            // change sets a result, which is what the 888 branch depends on.
            case 0: fragment = new HomeFragment(); title = "设置"; setResult(RESULT_OK); break;
            case 1: fragment = new BackupFragment(); title = "备份"; break;
            case 2: fragment = new AppearanceFragment(); title = "外观"; break;
            case 3: fragment = new ShareFragment(); title = "传输"; break;
            case 4: fragment = new MoreFragment(); title = "杂项"; break;
            case 5: fragment = new AboutFragment(); title = "关于"; break;
            case 6: fragment = new FastFragment(); title = "快捷"; break;
        }
        setTitle(title);
        // replace() puts the page into root_fragment_layout, replacing whatever the container
        // holds.
        getFragmentManager().beginTransaction().replace(R.id.root_fragment_layout, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes, so the caller gets whatever result has already been set.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the page, so the ListView created by PreferenceFragment
        // is styled only the first time. Dividers, the scrollbar and padding clipping are turned
        // off so rows can scroll under the padding.
        if (!listStyled) {
            ListView listView = findViewById(android.R.id.list);
            listView.setClipToPadding(false);
            listView.setFitsSystemWindows(true);
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
            listStyled = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, when layout has finished and the list's top padding
        // (from fitsSystemWindows) is known. The spacer is given that same height.
        if (isFirstFocus) {
            isFirstFocus = false;
            if (isAddBlankSpace) {
                Space space = findViewById(R.id.mainBlankSpace01);
                ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                layoutParams.height = findViewById(android.R.id.list).getPaddingTop(); //PreferenceFragment默认添加了ListView
                space.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Page index 0 to 6, used to choose the fragment and to rebuild the same page on restart.
     */
    private int childPosition;
    /**
     * Resolved style resource id. It is handed to every screen opened from here and returned to
     * the parent when the theme changes.
     */
    private int mainTheme;
    private boolean isAddBlankSpace;
    /**
     * Cleared on the first onWindowFocusChanged so the spacer is sized only once.
     */
    private boolean isFirstFocus = true;
    private boolean isDarkMode;
    /**
     * Set after the first onResume styles the list.
     */
    private boolean listStyled;

    /**
     * Runs on the main thread. Message 20 is sent by AppearanceFragment after a bar option
     * changes; it returns the current page and theme as RESULT_OK and restarts this page so the
     * option takes effect.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    Intent intent = new Intent();
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("mainTheme", mainTheme);
                    setResult(RESULT_OK, intent);
                    restartWithState(SettingActivity.this, childPosition, mainTheme);
                    break;
            }
        }
    };

    /**
     * Miscellaneous tools: clearing the icon and label caches, the icon caching switch, icon pack
     * choice, hidden apps and runtime permission requests.
     */
    public static class MoreFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_more);

            findPreference("delIconCached1").setOnPreferenceClickListener(this::onClearIconCacheClick);
            findPreference("AppIcon_Cached01").setOnPreferenceClickListener(this::onIconCacheClick);
            findPreference("selectIconPkg").setOnPreferenceClickListener(this::onIconPackClick);
            findPreference("hidden_app1").setOnPreferenceClickListener(this::onHiddenAppClick);
            findPreference("RequestHeiYuPermission").setOnPreferenceClickListener(this::onHeiYuPermissionClick);
            findPreference("RequestStoragePermission").setOnPreferenceClickListener(this::onStoragePermissionClick);
            findPreference("FreshLabelCache").setOnPreferenceClickListener(this::onClearLabelCacheClick);
        }

        private boolean onClearIconCacheClick(Preference preference) {
            clearIconCache(getActivity());
            return true;
        }

        private void showCacheInfo() {
            // The dialog shows whether caching is on and the database file size. Each button
            // writes the preference and also sets the switch, so the switch on screen matches
            // without reloading the page.
            boolean isIconCached = getBooleanPref(getActivity(), "AppIcon_Cached01", false);
            SQLiteDatabase database = new CacheDbHelper(getActivity()).getReadableDatabase();
            // The size is the byte length of the database file, formatted for display.
            String dbSize = AppUtils.formatFileSize(new File(database.getPath()).length());
            database.close();
            new AlertDialog.Builder(getActivity())
                    .setTitle(isIconCached ? "缓存已打开" : "缓存已关闭")
                    .setMessage("缓存数据库大小：" + dbSize +
                            "\n\n\u2022  打开此功能时，启动软件图标秒加载、减少计算量。" +
                            "\n\u2022  此选项默认为关闭")
                    .setNegativeButton(" 关闭 ", (dialog, which) -> {
                        putBooleanPref(getActivity(), "AppIcon_Cached01", false);
                        ((MySwitchPreference) findPreference("AppIcon_Cached01")).setSwitchChecked(false);
                    })
                    .setPositiveButton(" 打开 ", (dialog, which) -> {
                        putBooleanPref(getActivity(), "AppIcon_Cached01", true);
                        ((MySwitchPreference) findPreference("AppIcon_Cached01")).setSwitchChecked(true);
                    }).create().show();
        }

        /**
         * Returns true only when the value is a Bitmap bound to an ImageView. For anything else it
         * returns false, so SimpleAdapter applies its default binding, which sets the title text.
         */
        private static boolean setIconBitmap(View view, Object data, String textRepresentation) {
            if (view instanceof ImageView & data instanceof Bitmap) {
                ImageView imageView = (ImageView)view;
                Bitmap bitmap = (Bitmap)data;
                imageView.setImageBitmap(bitmap);
                return true;
            }
            return false;
        }

        private void onIconPackSelected(List<common.IconPackItem> iconPackItemList, DialogInterface dialog, int which) {
            dialog.dismiss();
            // which indexes iconPackItemList directly because mapList was built in the same order.
            // Choosing the last entry stores an empty package name.
            ToastHelper.show(getActivity(), iconPackItemList.get(which).getPackageName());
            putStringPref(getActivity(), "IconThemePkg", iconPackItemList.get(which).getPackageName());
        }

        /**
         * Runs when the dialog closes. It recycles each icon bitmap not yet recycled, empties the
         * list and asks for a garbage collection.
         */
        private static void onIconDialogDismiss(List<common.IconPackItem> iconPackItemList, DialogInterface dialog) {
            for (common.IconPackItem item : iconPackItemList) {
                if (item.getIcon()!=null && !item.getIcon().isRecycled())
                    item.getIcon().recycle();
            }
            iconPackItemList.clear();
            System.gc();
        }

        private boolean onIconPackClick(Preference preference) {
            List<common.IconPackItem> iconPackItemList = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();
            // Lists activities that answer this theme action, with their metadata, one entry per
            // icon pack app.
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
            for (ResolveInfo info : infoList) {
                common.IconPackItem item = new common.IconPackItem();
                item.setTitle((String) info.loadLabel(packageManager));
                item.setPackageName(info.activityInfo.packageName);
                // Each pack's icon is converted to a 192 px bitmap for the list row.
                item.setIcon(AppUtils.drawableToBitmap(info.activityInfo.loadIcon(packageManager), 192));
                iconPackItemList.add(item);
            }
            infoList.clear();
            common.IconPackItem item = new common.IconPackItem();
            item.setTitle("系统默认");
            // The system default entry is added last with an empty package name. That is the value
            // stored when it is chosen.
            item.setPackageName("");
            item.setIcon(AppUtils.drawableToBitmap(packageManager.getDefaultActivityIcon(), 192));
            iconPackItemList.add(item);


            List<Map<String, Object>> mapList = new ArrayList<>();
            for (common.IconPackItem iconPackItem: iconPackItemList){
                Map<String,Object> map = new HashMap<>();
                map.put("image", iconPackItem.getIcon());
                map.put("title", iconPackItem.getTitle());
                mapList.add(map);
            }

            // The adapter maps each map's "title" and "image" values onto the row's title and
            // image views.
            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), mapList,
                    R.layout.listitem_iconpkg_dialog, new String[]{"title", "image"},
                    new int[]{R.id.title,R.id.image});
            simpleAdapter.setViewBinder(MoreFragment::setIconBitmap);

            new AlertDialog.Builder(getActivity())
                    .setTitle("图标包")
                    .setAdapter(simpleAdapter, (dialog, which) -> onIconPackSelected(iconPackItemList, dialog, which))
                    .setOnDismissListener(dialog -> onIconDialogDismiss(iconPackItemList, dialog))
                    .create().show();
            return true;
        }

        private boolean onHiddenAppClick(Preference preference) {
            Intent intent = new Intent(getActivity(), HideAppActivity.class);
            // The current theme is passed on so the opened screen matches this one.
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            startActivity(intent);
            return true;
        }

        private boolean onHeiYuPermissionClick(Preference preference) {
            // Runtime permissions exist from Android M (API 23). On older systems only a message
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String heiyuPermission = "me.piebridge.brevent.permission.BREVENT_DISABLED";
                if (getActivity().checkSelfPermission(heiyuPermission) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[] { heiyuPermission }, 59526);
                } else {
                    ToastHelper.show(getActivity(), "已获得\"黑阈\"权限");
                }
            } else {
                ToastHelper.show(getActivity(), "安卓低版本 <7 不支持");
            }
            return true;
        }

        private boolean onStoragePermissionClick(Preference preference) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only write access is checked, but write and read are requested together with
                // request code 0.
                if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE" }, 0);
                } else {
                    ToastHelper.show(getActivity(), "已获得\"储存\"权限");
                }
            } else {
                ToastHelper.show(getActivity(), "请手动前往设置页面");
            }
            return true;
        }

        private boolean onClearLabelCacheClick(Preference preference) {
            // "FirstOpenMainApp" is reset to "0" and every row of the appinfo table is deleted.
            putStringPref(getActivity(), "FirstOpenMainApp", "0");
            SQLiteDatabase database = new CacheDbHelper(getActivity()).getWritableDatabase();
            database.execSQL("delete from appinfo");
            database.close();
            ToastHelper.show(getActivity(), "完成");
            return true;
        }

        private boolean onIconCacheClick(Preference preference) {
            showCacheInfo();
            return true;
        }
    }

    public static class AboutFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);
            // Loaded once per fragment instance. onEggClick picks from indexes 0 to 24, so the
            // array needs at least 25 entries.
            eggTexts = getResources().getStringArray(R.array.StringEgg);

            findPreference("About_OpenSource_License").setOnPreferenceClickListener(this::onOpenSourceClick);
            findPreference("About_Like_App").setOnPreferenceClickListener(this::onLikeClick);
            findPreference("About_Donate").setOnPreferenceClickListener(this::onDonateClick);
            findPreference("About_Share_App").setOnPreferenceClickListener(this::onShareClick);
            findPreference("About_Logo").setOnPreferenceClickListener(this::onLogoClick);
            findPreference("blank1").setOnPreferenceClickListener(this::onEggClick);
        }

        private boolean onOpenSourceClick(Preference preference) {
            Intent intent = new Intent(getActivity(), OpenSourceLActivity.class);
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            startActivity(intent);
            return true;
        }

        private boolean onLikeClick(Preference preference) {
            openMarket();
            return true;
        }

        private boolean onDonateClick(Preference preference) {
            Intent intent = new Intent(getActivity(), DonateActivity.class);
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            startActivity(intent);
            return true;
        }

        private boolean onShareClick(Preference preference) {
            shareApkFile();
            return true;
        }

        private boolean onLogoClick(Preference preference) {
            openAuthorProfile();
            return true;
        }

        private boolean onEggClick(Preference preference) {
            // clickCount rises on every tap, so nothing shows for the first 13 taps. From the 14th
            // tap on, each tap shows a random line. On the 14th tap, eggUnlocked flips "ColorEgg"
            // once per fragment instance. Example: stored false becomes true at tap 14, and taps
            // 15 and later only show text.
            if (++clickCount > 13) {
                if (eggUnlocked) {
                    eggUnlocked = false;
                    boolean isColorEgg = !getBooleanPref(getActivity(), "ColorEgg", false);
                    putBooleanPref(getActivity(), "ColorEgg", isColorEgg);
                }
                Random random = new Random();
                int number = random.nextInt(25);
                String eggText = eggTexts[number];
                showEggToast(eggText);
            }
            return true;
        }

        private void openMarket() {
            // Opens this app's market page in one specific market package. If that app is missing,
            // startActivity throws and the exception is caught to show a toast.
            String uri = "market://details?id=" + getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.setPackage("com.coolapk.market");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastHelper.show(getActivity(), "请安装酷安应用市场");
            }
        }

        private void shareApkFile() {
            String sourceApk;
            try {
                // Looks up the installed APK path of this app; if the lookup fails, nothing is
                // shared.
                ApplicationInfo info =
                        getActivity().getPackageManager().getApplicationInfo(
                                getActivity().getPackageName(), 0);
                sourceApk = info.sourceDir;
            } catch (Exception e) {
                Toast.makeText(getActivity(), "未知异常", Toast.LENGTH_SHORT).show();
                return;
            }
            // The APK path is shared as a file URI through a system chooser.
            Uri apkUri = Uri.parse("file://" + sourceApk);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, apkUri);
            intent.setType("*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "发送"));
        }

        public void openAuthorProfile() {
            // Opens a profile page restricted to the same market package. If no activity can
            // handle it, a toast with the handle is shown instead.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            Uri uri = Uri.parse("http://www.coolapk.com/u/1234567");
            intent.setData(uri);
            intent.setPackage("com.coolapk.market");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastHelper.show(getActivity(), "酷安 @ExampleDev");
            }
        }

        /**
         * Texts for the hidden tap feature, read in onCreate.
         */
        private String[] eggTexts;
        /**
         * One Toast is reused so rapid taps replace its text instead of queueing new toasts.
         */
        public void showEggToast(String eggText) {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), eggText, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast.setText(eggText);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        /**
         * Taps on the "blank1" row, kept for the life of this fragment instance.
         */
        private int clickCount = 0;
        /**
         * Lets the "ColorEgg" toggle happen only once per fragment instance.
         */
        private boolean eggUnlocked = true;
        private Toast toast = null;
    }

    public static class ShareFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Shows its XML screen only; the preferences store their values by themselves.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_share);
        }
    }

    public static class FastFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Shows its XML screen only, with no click handlers.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_fast);
        }
    }

    public static class BackupFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the custom name rule row has a handler; the other rows save their values
            // through the preference screen.
            addPreferencesFromResource(R.xml.pref_bk);
            findPreference("CustomNameRule1").setOnPreferenceClickListener(this::onCustomNameClick);
        }

        private boolean onCustomNameClick(Preference preference) {
            Intent intent = new Intent(getActivity(), CustomNameActivity.class);
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            startActivity(intent);
            return true;
        }
    }

    public static class AppearanceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_ui);

            findPreference("list_theme001").setOnPreferenceClickListener(this::onThemeClick);
            findPreference("Main_BG").setOnPreferenceClickListener(this::onMainBgClick);
            findPreference("Drawer_TopPicture1").setOnPreferenceClickListener(this::onDrawerBgClick);
            ((MyEditPreference)findPreference("Main_BG_ThemeColor")).setOnCheckChangeListener(this::onThemeColorToggled);
        }

        /**
         * Started through the activity with code 887, so the theme picker's result reaches
         * SettingActivity.onActivityResult and is not delivered to this fragment.
         */
        private boolean onThemeClick(Preference preference) {
            Intent intent = new Intent(getActivity(), SelThemeActivity.class);
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            getActivity().startActivityForResult(intent, 887);
            return true;
        }

        private void onBgChoice(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Menu index maps to "Main_BG_TYPE": 0 stores type 0 directly. 1 and 2 open the theme
            // color and hex color dialogs, which store types 1 and 2 only when confirmed. 3 opens
            // the picker, whose result stores type 3. Dismissing a dialog leaves the type
            // unchanged.
            switch (which) {
                case 0:
                    putIntPref(getActivity(), "Main_BG_TYPE", 0);
                    break;
                case 1:
                    showThemeColorDialog(getStringPref(getActivity(),"Main_BG_ThemeColor","0.95"));
                    break;
                case 2:
                    showHexColorDialog(getStringPref(getActivity(),"Main_BgColor",""));
                    break;
                case 3:
                    openFilePicker(getActivity(),1002);
                    break;
            }
        }

        private boolean onMainBgClick(Preference preference) {
            new AlertDialog.Builder(getActivity())
                    .setItems(getResources().getTextArray(R.array.MainBgList), this::onBgChoice)
                    .create().show();
            return true;
        }

        private void onDrawerBgChoice(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Items 0 to 3 and 5 store a marker value at once. Item 4 opens the picker (1001), and
            // its result stores the chosen path.
            switch (which) {
                case 0: putStringPref(getActivity(), "Drawer_TopPicture1", "defIMG1"); break;
                case 1: putStringPref(getActivity(), "Drawer_TopPicture1", "defIMG2"); break;
                case 2: putStringPref(getActivity(), "Drawer_TopPicture1", "colorBG1"); break;
                case 3: putStringPref(getActivity(), "Drawer_TopPicture1", "colorIMG1"); break;
                case 4: openFilePicker(getActivity(), 1001); break;
                case 5: putStringPref(getActivity(), "Drawer_TopPicture1", "drawerNull1"); break;
            }
        }

        private boolean onDrawerBgClick(Preference preference) {
            new AlertDialog.Builder(getActivity())
                    .setItems(getResources().getTextArray(R.array.DrawerBgList), this::onDrawerBgChoice)
                    .create().show();
            return true;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            String key = preference.getKey();
            // The four bar options take effect only after a restart. By the time this runs the
            // switch has already saved its new value, and 120 ms later the host's message 20
            // restarts the page with the current theme.
            switch (key) {
                case "TopBar_Transparent1":
                case "TopBar_TransparentAll":
                case "NavBar_Transparent1":
                case "MDStatusBarDark":
                    ((SettingActivity) getActivity()).handler.postDelayed(this::refreshTheme, 120);
                    break;
            }
            // Other keys only get the default handling.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * Turning the option on selects background type 1. Turning it off leaves the stored type
         * as it is.
         */
        private void onThemeColorToggled(boolean value) {
            if (value)
                putIntPref(getActivity(), "Main_BG_TYPE", 1);
        }

        /**
         * Message 20 makes the host set RESULT_OK with its theme and restart.
         */
        private void refreshTheme() {
            ((SettingActivity) getActivity()).handler.sendEmptyMessage(20);
        }

        private void onHexColorConfirm(EditText editText, DialogInterface dialog, int which) {
            // Empty input is ignored and the previous color and type are kept.
            if (TextUtils.isEmpty(editText.getText())) return;
            putStringPref(getActivity(), "Main_BgColor", editText.getText().toString());
            putIntPref(getActivity(), "Main_BG_TYPE", 2);
        }

        private void onThemeColorConfirm(EditText editText, DialogInterface dialog, int which) {
            // Empty input falls back to "0.95". Other text is stored as typed, without checking
            // its range here.
            String value = TextUtils.isEmpty(editText.getText()) ? "0.95" : editText.getText().toString();
            putStringPref(getActivity(), "Main_BG_ThemeColor", value);
            putIntPref(getActivity(), "Main_BG_TYPE", 1);
        }

        private void showHexColorDialog(String currentValue) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
            EditText editText = dialogView.findViewById(R.id.dialog_edittext);
            editText.setText(currentValue);
            // Nine characters allow a "#" plus eight hex digits, such as "#ff000000"; "#fafafa"
            // uses seven.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            new AlertDialog.Builder(getActivity())
                    .setTitle("十六进制颜色值 #fafafa")
                    .setView(dialogView)
                    .setPositiveButton("确定", (dialogInterface, i) -> onHexColorConfirm(editText, dialogInterface, i)
                    ).show();
            showKeyboard(editText);
        }

        private void showThemeColorDialog(String currentValue) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
            EditText editText = dialogView.findViewById(R.id.dialog_edittext);
            editText.setText(currentValue);
            // Four characters fit values like "0.95", and the decimal number keyboard below
            // restricts input to digits and a point.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            new AlertDialog.Builder(getActivity())
                    .setTitle("主题色 明暗值 0.01~0.99")
                    .setView(dialogView)
                    .setPositiveButton("确定", (dialogInterface, i) -> onThemeColorConfirm(editText, dialogInterface, i)
                    ).show();
            // Called after show() so the EditText is in the dialog window before focus and the
            // delayed keyboard request.
            showKeyboard(editText);
        }
    }

    public static class HomeFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_home);

            findPreference("HomePre_Backup").setOnPreferenceClickListener(this::onBackupClick);
            findPreference("HomePre_Appearance").setOnPreferenceClickListener(this::onAppearanceClick);
            findPreference("HomePre_Qrcode").setOnPreferenceClickListener(this::onQrcodeClick);
            findPreference("HomePre_Others").setOnPreferenceClickListener(this::onOthersClick);
            findPreference("HomePre_About").setOnPreferenceClickListener(this::onAboutClick);
            findPreference("HomePre_Faster").setOnPreferenceClickListener(this::onFasterClick);
        }

        /**
         * The home page's click handlers each open one sub page, and their position numbers match
         * the switch in onCreate. They return false, leaving the click unconsumed.
         */
        private boolean onBackupClick(Preference preference) {
            openSettingPage(1);
            return false;
        }

        private boolean onAppearanceClick(Preference preference) {
            openSettingPage(2);
            return false;
        }

        private boolean onQrcodeClick(Preference preference) {
            openSettingPage(3);
            return false;
        }

        private boolean onOthersClick(Preference preference) {
            openSettingPage(4);
            return false;
        }

        private boolean onAboutClick(Preference preference) {
            openSettingPage(5);
            return false;
        }

        private boolean onFasterClick(Preference preference) {
            openSettingPage(6);
            return false;
        }

        /**
         * Opens another SettingActivity on the given page with the current theme. The activity's
         * startActivityForResult with 888 is used so that a theme change made there comes back to
         * the host's case 888.
         */
        private void openSettingPage(int position) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),SettingActivity.class);
            SettingActivity activity = (SettingActivity) getActivity();
            intent.putExtra("mainTheme", activity.mainTheme);
            intent.putExtra("childPosition", position);
            getActivity().startActivityForResult(intent,888);
        }
    }

}
