/*
 * Loads an installed package's APK as a separate source of resources and classes, and shows that
 * package's launcher icon. onCreate resolves the "pkgname" extra to the APK path and prepares a
 * private dex output folder, then calls loadApk. loadApk builds a Resources object over the
 * archive through a reflective addAssetPath call, creates a DexClassLoader, and caches both under
 * the package name in loadedApks. Lookups go through that cache: getResourceId reflects on the
 * package's generated R class, and loadDrawable resolves the id against the cached Resources.
 * context and dexDir must be set before loadApk runs.
 */
package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.aldevex.apkexport.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MainActivity2 extends Activity {

    public ImageView iconView;
    public Context context;
    public String pkgName;
    public String dexDir;
    public String sourceDir = "";
    /**
     * Maps package name to LoadedApk; entries are added only by loadApk and never removed.
     */
    public Map loadedApks = new HashMap();

    /**
     * Gives null when the package is not in the cache, because getResourceId then returns 0 and
     * getLoadedApk returns null.
     */
    public Drawable loadDrawable(String packageName, String drawableName) {
        int resId = getResourceId(packageName, "drawable", drawableName);
        LoadedApk loadedApk = getLoadedApk(packageName);
        return loadedApk != null ? loadedApk.resources.getDrawable(resId) : null;
    }

    /**
     * Reads the static field resName of class packageName + ".R$" + resType through the APK's class
     * loader. For example, "drawable" and "ic_launcher" read R$drawable.ic_launcher. Any failure,
     * including a package not yet loaded, gives 0.
     */
    public int getResourceId(String packageName, String resType, String resName) {
        LoadedApk loadedApk = getLoadedApk(packageName);
        int resId = 0;
        try {
            Class<?> clazz = loadedApk.classLoader.loadClass(packageName + ".R$" + resType);
            Field field = clazz.getField(resName);
            resId = (Integer) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public LoadedApk getLoadedApk(String packageName) {
        return (LoadedApk) loadedApks.get(packageName);
    }

    /**
     * The package name is read from the archive itself, so a later call for an APK whose package
     * is already cached returns the cached entry without rebuilding it, even if apkPath differs. A
     * reflection or construction failure leaves the cache unchanged and returns null. An archive
     * the PackageManager cannot parse also returns null.
     */
    public LoadedApk loadApk(String apkPath) {
        LoadedApk loadedApk = null;
        PackageInfo packageInfo = getArchiveInfo(apkPath);
        if (packageInfo != null) {
            String packageName = packageInfo.packageName;
            loadedApk = (LoadedApk) loadedApks.get(packageName);
            if (loadedApk == null) {
                try {
                    AssetManager asset = AssetManager.class.newInstance();
                    //新建针对当前应用的包路径对应的反射方法addAssetPath
                    Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
                    //执行方法，加载目标应用的资源
                    addAssetPath.invoke(asset, apkPath);
                    // Using this screen's display metrics and configuration makes the loaded
                    // resources resolve density and other qualifiers the same way this screen
                    // does.
                    Resources resources = new Resources(asset, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
                    loadedApk = new LoadedApk();
                    loadedApk.resources = resources;
                    loadedApk.packageName = packageName;
                    //以私有 dex 目录作为输出目录，加载目标 APK 的类
                    loadedApk.classLoader = new DexClassLoader(apkPath, dexDir, null, context.getClassLoader());
                    loadedApks.put(packageName, loadedApk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return loadedApk;
    }

    public final PackageInfo getArchiveInfo(String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Holds one package's Resources and class loader; the class loader's parent is this app's
     * loader.
     */
    public static class LoadedApk {
        public Resources resources;
        public String packageName;
        public ClassLoader classLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_listview);
        iconView = findViewById(R.id.iconView);
        this.context = this;
        Intent intent = getIntent();
        pkgName = intent.getStringExtra("pkgname");
        PackageManager packageManager = this.getPackageManager();

        // getDir already creates the folder when it is absent, so the exists check is a second
        // guard.
        File dexFolder = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dexFolder.exists()) {
            dexFolder.mkdir();
        }
        this.dexDir = dexFolder.getAbsolutePath();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            sourceDir = applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        LoadedApk loadedApk = loadApk(sourceDir);
        // An empty sourceDir or an archive that cannot be loaded gives no APK to show.
        if (loadedApk == null) {
            finish();
            return;
        }
        Drawable icon = loadDrawable(loadedApk.packageName, "ic_launcher");
        iconView.setImageDrawable(icon);
    }
}
