/*
 * Loads another installed app's APK as a plugin and shows its ic_launcher drawable. onCreate
 * resolves the "pkgname" extra to the APK path. loadPlugin builds a Resources object over that APK
 * plus a DexClassLoader for its code, and caches the pair in loadedPlugins by package name.
 * loadDrawable then finds the resource id by reflection on the plugin's generated R$drawable class
 * and fetches the drawable from the plugin's Resources. context and dexDir must be set, as
 * onCreate does, before loadPlugin runs.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MainActivity2 extends Activity {

    private String dexDir;
    private String sourceDir = "";
    private String pkgName;
    private Context context;
    /**
     * Keyed by the package name read from the archive, so loading the same APK again reuses its
     * Resources and class loader instead of building new ones.
     */
    private Map<String,LoadedPlugin> loadedPlugins = new HashMap<String,LoadedPlugin>();
    private ImageView iconView;
    private PackageInfo getArchivePackageInfo(String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
    }

    public Drawable loadDrawable(String packageName, String drawableName) {
        int resId = getResourceId(packageName, "drawable", drawableName);
        LoadedPlugin plugin = getPlugin(packageName);
        return plugin != null ? plugin.resources.getDrawable(resId) : null;
    }

    /**
     * Builds the nested class name: for example, "com.example.app" with "drawable" gives
     * "com.example.app.R$drawable". It loads that class with the plugin's class loader and reads
     * the public static field resName. Returns 0 on any failure, including when no plugin is
     * cached for the package, because the null plugin's field access throws inside the try.
     */
    public int getResourceId(String packageName, String className,String resName) {
        LoadedPlugin plugin = getPlugin(packageName);
        int resId = 0;
        try {
            String name = packageName + ".R$" + className;
            Class<?> rClass = plugin.classLoader.loadClass(name);
            Field field = rClass.getField(resName);
            resId = (Integer) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public LoadedPlugin getPlugin(String packageName) {
        return loadedPlugins.get(packageName);
    }

    public LoadedPlugin loadPlugin(String path) {
        PackageInfo packageInfo = getArchivePackageInfo(path);
        LoadedPlugin plugin = null;
        if (packageInfo != null) {
            plugin = loadedPlugins.get(packageInfo.packageName);
            if(plugin == null) {
                try {
                    // addAssetPath is called by reflection on a fresh AssetManager, so that
                    // resources built on it resolve against the APK at path.
                    AssetManager am = AssetManager.class.newInstance();
                    AssetManager.class.getMethod("addAssetPath",String.class).invoke(am, path);
                    Resources res = new Resources(am,
                            context.getResources().getDisplayMetrics(), context
                            .getResources().getConfiguration());

                    //以宿主的ClassLoader作为父加载器
                    plugin = new LoadedPlugin();
                    plugin.resources = res;
                    plugin.packageName = packageInfo.packageName;
                    // dexDir receives the optimized dex; the host's class loader is the parent.
                    plugin.classLoader = new DexClassLoader(path, dexDir, null,
                            context.getClassLoader());
                    // Only reached after the Resources and the class loader are both built; an
                    // exception before this point leaves the cache unchanged.
                    loadedPlugins.put(packageInfo.packageName, plugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return plugin;
    }

    public static class LoadedPlugin {
        /** 加载apk的resources */
        public Resources resources;
        /** 加载apk的classLoader */
        public ClassLoader classLoader;
        /** apk的包名 */
        public String packageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_app);
        iconView = findViewById(R.id.iconView);
        context = this;
        pkgName = getIntent().getStringExtra("pkgname");
        PackageManager pManager = getPackageManager();
        // Private app directory that receives the optimized dex output for the plugin class
        // loader.
        File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dexOutputDir.exists()) {
            dexOutputDir.mkdir();
        }
        dexDir = dexOutputDir.getAbsolutePath();
        try {
            ApplicationInfo appInfo = pManager.getApplicationInfo(pkgName, 0);
            sourceDir = appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        LoadedPlugin plugin = loadPlugin(sourceDir);
        // An empty sourceDir or an archive that cannot be loaded gives no plugin to show.
        if (plugin == null) {
            finish();
            return;
        }
        Drawable icon = loadDrawable(plugin.packageName, "ic_launcher");
        iconView.setImageDrawable(icon);
    }
}
