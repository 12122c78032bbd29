/*
 * Static helpers for the app list screen. They launch system screens and the XML viewer
 * activities, sort AppInfo lists by a numeric code, and build that list from the package manager
 * with a SQLite cache of app names. loadAppList either scans every package and fills the appinfo
 * table, or reuses cached names and re-reads labels only for packages updated after a given time.
 * Both paths skip packages listed in hideinfo. Every launch helper that returns a boolean returns
 * true on failure.
 */
package app.util;

import app.data.AppInfoDbHelper;
import app.model.AppInfo;
import app.prefs.XmlExporter;
import app.sort.ApkSizeAscComparator;
import app.sort.ApkSizeDescComparator;
import app.sort.InstallTimeAscComparator;
import app.sort.InstallTimeDescComparator;
import app.sort.LastUpdateTimeAscComparator;
import app.sort.LastUpdateTimeDescComparator;
import app.sort.NameAscComparator;
import app.sort.NameDescComparator;
import app.sort.PackageNameAscComparator;
import app.sort.PackageNameDescComparator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.XmlSelActivity;
import com.aldevex.apkexport.activities.XmlSourceViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AppActions {
   /**
    * minSdkVersion on ApplicationInfo exists only from API 24, so loadAppList reads it only when
    * this is true and otherwise leaves minSdk unset.
    */
   public static final boolean IS_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

   /**
    * FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example the
    * application context.
    */
   public static void openAppSettings(Context context, String pkgName) {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", pkgName, null));
      context.startActivity(intent);
   }

   /**
    * Returns true when starting the activity throws, and false once it has started. The second
    * setAction replaces the first, so the intent carries the DELETE action with a URI such as
    * package:com.example.app.
    */
   public static boolean uninstallApp(Context context, String pkgName) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setAction("android.intent.action.DELETE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse("package:".concat(pkgName)));
      try {
         context.startActivity(intent);
         return false;
      } catch (Exception ex) {
         return true;
      }
   }

   /**
    * Appends pathSuffix to the external storage root, so the suffix needs a leading slash:
    * "/Export" yields "<root>/Export". The signature fits DialogInterface.OnClickListener, so this
    * can act as a dialog button.
    */
   public static void copyPathToClipboard(Context context, String pathSuffix, DialogInterface dialog, int which) {
      AppUtils.copyToClipboard(context, Environment.getExternalStorageDirectory().toString() + pathSuffix);
      ToastUtil.showShortToast(context, "已复制");
   }

   /**
    * Sorts in place, so the list must be mutable and hold only AppInfo. The tens digit picks the
    * key: 1 name, 2 package name, 3 APK size, 4 last update, 5 install time. The units digit picks
    * the direction: 1 is ascending for both kinds of name, but largest or newest first for size
    * and times. Any other code, such as 13, leaves the list unchanged.
    */
   public static void sortAppList(List appInfoList, int chooseType) {
      switch (chooseType) {
         case 11:
            Collections.sort(appInfoList, new NameAscComparator());
            break;
         case 12:
            Collections.sort(appInfoList, new NameDescComparator());
            break;
         case 21:
            Collections.sort(appInfoList, new PackageNameAscComparator());
            break;
         case 22:
            Collections.sort(appInfoList, new PackageNameDescComparator());
            break;
         case 31:
            Collections.sort(appInfoList, new ApkSizeDescComparator());
            break;
         case 32:
            Collections.sort(appInfoList, new ApkSizeAscComparator());
            break;
         case 41:
            Collections.sort(appInfoList, new LastUpdateTimeDescComparator());
            break;
         case 42:
            Collections.sort(appInfoList, new LastUpdateTimeAscComparator());
            break;
         case 51:
            Collections.sort(appInfoList, new InstallTimeDescComparator());
            break;
         case 52:
            Collections.sort(appInfoList, new InstallTimeAscComparator());
            break;
      }
   }

   /**
    * Looks up the package first so the PackageInfo can travel as an intent extra. If the lookup
    * throws, for example when the package is not installed, it returns true and starts nothing.
    */
   public static boolean startXmlSelActivity(Context context, String pkgName, String appName, int mainTheme) {
      PackageInfo pkgInfo;
      try {
         pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Exception e) {
         return true;
      }
      Intent intent = new Intent(context, XmlSelActivity.class);
      intent.putExtra("app", pkgInfo);
      intent.putExtra("appname", appName);
      intent.putExtra("mainTheme", mainTheme);
      context.startActivity(intent);
      return false;
   }

   /**
    * Follows the same lookup-then-launch flow as startXmlSelActivity, adding the XML name, parser
    * and folder extras; true means the lookup failed.
    */
   public static boolean startXmlSourceViewer(Context context, String pkgName, String xmlName,
                                              int mainTheme, int xmlParser, String mailFolderDir) {
      PackageInfo pkgInfo;
      try {
         pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
      } catch (Exception e) {
         return true;
      }
      Intent intent = new Intent(context, XmlSourceViewerActivity.class);
      intent.putExtra("app", pkgInfo);
      intent.putExtra("xml", xmlName);
      intent.putExtra("mainTheme", mainTheme);
      intent.putExtra("xmlParser", xmlParser);
      intent.putExtra("mailFolderDir", mailFolderDir);
      context.startActivity(intent);
      return false;
   }

   /**
    * 从数据库和系统包管理器加载应用列表。
    * @param activity 当前 Activity
    * @param dbHelper 数据库 helper
    * @param isFirstOpen 是否首次启动（全量入库）
    * @param lastUpdateTime 上次扫描时间，用于增量重读
    * @return 应用列表
    */
   public static List loadAppList(Activity activity, AppInfoDbHelper dbHelper,
                                  boolean isFirstOpen, long lastUpdateTime) {
      List result = new ArrayList();
      PackageManager packageManager = activity.getPackageManager();

      if (isFirstOpen) {
         // Seeded with hidden package names. Set.add returns false for a name already present, so
         // one check in the loop skips hidden packages and any duplicates.
         Set<String> hiddenAndInserted = new HashSet<>();
         List<PackageInfo> packages = packageManager.getInstalledPackages(0);
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         Cursor cursor = db.query("hideinfo", null, null, null, null, null, null);
         while (cursor.moveToNext()) {
            hiddenAndInserted.add(cursor.getString(1));
         }
         cursor.close();

         for (PackageInfo packageInfo : packages) {
            String pkg = packageInfo.packageName;
            if (!hiddenAndInserted.add(pkg)) {
               continue;
            }
            AppInfo myApp = new AppInfo();
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String sourceDir = appInfo.sourceDir;
            // In this path every kept package has its label loaded; the else branch reuses names
            // from the appinfo table when it can.
            myApp.setName(packageManager.getApplicationLabel(appInfo).toString());
            myApp.setVersionText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
            myApp.setVersionCode(packageInfo.versionCode);
            myApp.setVersionName(packageInfo.versionName);
            myApp.setApkPath(sourceDir);
            myApp.setSystem((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            // Frozen only for COMPONENT_ENABLED_STATE_DISABLED_USER; a package disabled in any
            // other way is not marked frozen.
            myApp.setFrozen(packageManager.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            myApp.setLastUpdateTime(packageInfo.lastUpdateTime);
            myApp.setPackageName(pkg);
            // File.length returns 0 when sourceDir is missing or unreadable, so such apps sort as
            // zero-sized.
            myApp.setApkSize(new File(sourceDir).length());
            myApp.setInstallTime(packageInfo.firstInstallTime);
            myApp.setTargetSdk(appInfo.targetSdkVersion);
            if (IS_NOUGAT) {
               myApp.setMinSdk(appInfo.minSdkVersion);
            }
            result.add(myApp);
         }

         // Names are written in one pass after the scan. CONFLICT_REPLACE replaces a conflicting
         // row instead of making the insert fail.
         int size = result.size();
         for (int i = 0; i < size; i++) {
            ContentValues values = new ContentValues();
            values.put("AppName", ((AppInfo) result.get(i)).getName());
            values.put("PkgName", ((AppInfo) result.get(i)).getPackageName());
            db.insertWithOnConflict("appinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
         }
         db.close();
         AppSettings.putString2("FirstOpenMainApp", "2");
         packages.clear();
      } else {
         // Incremental path: names come from appinfo, and only packages updated after
         // lastUpdateTime or missing from the cache get a fresh label.
         Set<String> processed = new HashSet<>();
         Set<String> insertedAtApp = new HashSet<>();
         Set<String> hiddenAtApp = new HashSet<>();
         Map<String, String> appNames = new HashMap<>();

         SQLiteDatabase db = dbHelper.getWritableDatabase();
         Cursor appCursor = db.query("appinfo", null, null, null, null, null, null);
         while (appCursor.moveToNext()) {
            // In appinfo the first column holds the app name and the second holds the package
            // name.
            String pkg = appCursor.getString(1);
            appNames.put(pkg, appCursor.getString(0));
            insertedAtApp.add(pkg);
         }
         appCursor.close();
         Cursor hideCursor = db.query("hideinfo", null, null, null, null, null, null);
         while (hideCursor.moveToNext()) {
            hiddenAtApp.add(hideCursor.getString(1));
         }
         hideCursor.close();

         List<PackageInfo> packages = packageManager.getInstalledPackages(0);
         for (PackageInfo info : packages) {
            String pkg = info.packageName;
            // The same skip as in the first-open branch. Hidden packages never reach processed.add
            // below.
            if (!hiddenAtApp.add(pkg)) {
               continue;
            }
            AppInfo myApp = new AppInfo();
            String name = appNames.get(pkg);
            processed.add(pkg);
            // Example: with lastUpdateTime 1000, a package updated at 1500 gets its label re-read
            // and its row replaced. One updated at 900 that has a cached name keeps the cached
            // name.
            if (info.lastUpdateTime > lastUpdateTime || name == null) {
               String label = packageManager.getApplicationLabel(info.applicationInfo).toString();
               name = label;
               ContentValues values = new ContentValues();
               values.put("AppName", label);
               values.put("PkgName", pkg);
               db.insertWithOnConflict("appinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            myApp.setName(name);
            myApp.setSystem((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            myApp.setFrozen(packageManager.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            myApp.setPackageName(pkg);
            ApplicationInfo appInfo = info.applicationInfo;
            String sourceDir = appInfo.sourceDir;
            myApp.setTargetSdk(appInfo.targetSdkVersion);
            if (IS_NOUGAT) {
               myApp.setMinSdk(info.applicationInfo.minSdkVersion);
            }
            myApp.setApkPath(sourceDir);
            myApp.setInstallTime(info.firstInstallTime);
            myApp.setApkSize(new File(sourceDir).length());
            myApp.setLastUpdateTime(info.lastUpdateTime);
            myApp.setVersionText(info.versionName + "(" + info.versionCode + ")");
            myApp.setVersionCode(info.versionCode);
            myApp.setVersionName(info.versionName);
            result.add(myApp);
         }

         // 删除已不再安装的应用记录
         insertedAtApp.removeAll(processed);
         for (String pkg : insertedAtApp) {
            // The package name is bound as a parameter, so it reaches SQLite as a value rather
            // than as part of the SQL text.
            db.execSQL("delete from appinfo where PkgName = ?;", new Object[]{pkg});
         }
         appNames.clear();
         db.close();
         processed.clear();
         hiddenAtApp.clear();
         insertedAtApp.clear();
         packages.clear();
      }
      return result;
   }

   /**
    * 校验所选内容生成的数据是否超过 UDP 载荷上限。
    * @param context 上下文
    * @param selectedFiles 已选文件
    * @return 超限时返回提示文本，资源缺失时返回异常信息，否则返回 null
    */
   public static String validateUdpPayload(Context context, ArrayList selectedFiles) {
      try {
         // The limit counts chars of the generated text through String.length, not encoded bytes.
         // Text of 65531 chars or more returns the too-long message.
         if (XmlExporter.create(context, selectedFiles).getText().length() > 65530) {
            return context.getString(R.string.info_udp_too_long);
         }
      } catch (Resources.NotFoundException e) {
         String message = e.toString();
         return TextUtils.isEmpty(message) ? "Error!" : message;
      }
      return null;
   }

   /**
    * 显示导出路径对话框。
    * @param context 上下文
    * @param apkPath 相对外部存储根目录的导出路径
    */
   public static void showExportPathDialog(Context context, String apkPath) {
      // The message shows the relative apkPath after a label. The copy button passes the same path
      // to copyPathToClipboard, which puts the external storage root in front of it.
      AlertDialog.Builder dialogue = new AlertDialog.Builder(context)
              .setTitle("导出文件夹位置")
              .setMessage("\n内部储存" + apkPath)
              .setPositiveButton("复制", (dialog, which)
                      -> AppActions.copyPathToClipboard(context, apkPath, dialog, which));
      dialogue.create().show();
   }
}
