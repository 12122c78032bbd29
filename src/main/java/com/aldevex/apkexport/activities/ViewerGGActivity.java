/*
 * Lists four fixed Google framework packages with their install state and opens an intent for the
 * row that is tapped. onCreate builds the rows once through loadGoogleApps and keeps them in the
 * apps field. It then hands them to an AppListAdapter, whose getView renders each AppInfo and
 * turns the HTML markup in the name into styled text. A tap uses the same position to pick the
 * AppInfo from apps and starts the intent from AppUtils.createMarketIntent.
 */
package com.aldevex.apkexport.activities;

import app.model.AppInfo;

import app.util.AppSettings;
import app.util.TimeFormat;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.io.File;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ViewerGGActivity extends Activity {

    /**
     * Holds the raw list of AppInfo rows and stays null until onCreate fills it; the adapter and
     * the click handler both index it by list position.
     */
    public List apps = null;

    /**
     * 加载所有谷歌相关应用程序列表
     */
    public static List loadGoogleApps(Context context) {
        // The result has one entry per identifier. Installed packages come first, in
        // getInstalledPackages order, followed by placeholders for the rest in HashSet order. With
        // only the two Play packages installed, for example, it holds two detailed rows followed
        // by two "(未安装)" rows.
        List list = new ArrayList<AppInfo>();
        HashSet presentSet = new HashSet<>();
        // Supplies fixed display names for packages that are not installed, because the
        // PackageManager has no label to give for them.
        HashMap labelMap = new HashMap<>();
        HashSet identifierSet = new HashSet<>();
        Format formatNormal = TimeFormat.dayFormat;
        final String GP_IDENTIFIER = "com.google.android.gms";
        final String GP_STORE_IDENTIFIER = "com.android.vending";
        final String GOOGLE_ACCOUNT_IDENTIFIER = "com.google.android.gsf.login";
        final String GOOGLE_FRAMEWORK_IDENTIFIER = "com.google.android.gsf";
        identifierSet.add(GP_IDENTIFIER);
        identifierSet.add(GP_STORE_IDENTIFIER);
        identifierSet.add(GOOGLE_ACCOUNT_IDENTIFIER);
        identifierSet.add(GOOGLE_FRAMEWORK_IDENTIFIER);
        labelMap.put(GP_IDENTIFIER, "Google Play 服务");
        labelMap.put(GP_STORE_IDENTIFIER, "Google Play 商店");
        labelMap.put(GOOGLE_ACCOUNT_IDENTIFIER, "Google帐号管理程序");
        labelMap.put(GOOGLE_FRAMEWORK_IDENTIFIER, "Google服务框架");
        PackageManager packageManager = context.getPackageManager();

        for (PackageInfo installedPackage : packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
            // Only the four identifiers are kept, and each match is recorded in presentSet so the
            // second loop can leave it out.
            if (identifierSet.contains(installedPackage.packageName)) {
                String identifier = installedPackage.packageName;
                presentSet.add(identifier);
                AppInfo appInfo = new AppInfo();
                // versionText holds "versionName(versionCode)", such as "1.2(34)". timeText holds
                // the update time and sizeText the APK size.
                appInfo.setVersionText(installedPackage.versionName + "(" + installedPackage.versionCode + ")");
                appInfo.setPackageName(identifier);
                appInfo.setTimeText(formatNormal.format(installedPackage.lastUpdateTime) + " (更新时间)");
                // The size is the byte length of the base APK at sourceDir, formatted by
                // AppSettings.formatSize; File.length gives 0 if that path is missing.
                appInfo.setSizeText(AppSettings.formatSize(new File(installedPackage.applicationInfo.sourceDir).length()));
                String title = packageManager.getApplicationLabel(installedPackage.applicationInfo).toString();
                // Only the user-disabled state counts as frozen, so any other enabled setting,
                // including the default, shows as normal. These markup fragments are appended to
                // the label and rendered later by Html.fromHtml.
                String enableState = packageManager.getApplicationEnabledSetting(identifier) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ? "<br><font color='blue'>(已冻结)</font>" : "<br><font color='green'>(正常)</font>";
                // Packages that carry FLAG_SYSTEM are tagged (系统) and all others are tagged (用户).
                boolean isSystem = (installedPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                String desc = isSystem ? " <font color='gray'>(系统)</font>" : " <font color='gray'>(用户)</font>";
                appInfo.setName(title + enableState + desc);
                Drawable largeIcon = null;
                // A failed icon lookup is swallowed, so the row is kept but has no icon.
                try {
                    largeIcon = packageManager.getApplicationIcon(identifier);
                } catch (Exception e) {
                }
                if (largeIcon != null)
                    appInfo.setIcon(AppUtils.drawableToBitmap(largeIcon, 192));
                list.add(appInfo);
            }
        }
        // From here on, identifierSet holds only the packages that were not found, for example gsf
        // and gsf.login when just the two Play packages are installed.
        identifierSet.removeAll(presentSet);

        // 未安装的包使用默认图标占位
        for (Object o : identifierSet) {
            String identifier = (String) o;
            AppInfo appInfo = new AppInfo();
            // Blank strings fill the text fields, so a placeholder row shows empty version, time
            // and size views.
            appInfo.setVersionText(" ");
            appInfo.setPackageName(identifier);
            appInfo.setTimeText(" ");
            appInfo.setSizeText(" ");
            appInfo.setName(labelMap.get(identifier) + "<br>(未安装)");
            Drawable largeIcon = packageManager.getDefaultActivityIcon();
            if (largeIcon != null)
                appInfo.setIcon(AppUtils.drawableToBitmap(largeIcon, 192));
            list.add(appInfo);
        }
        presentSet.clear();
        labelMap.clear();
        identifierSet.clear();
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so that the inflated views pick it up.
        setTheme(AppSettings.currentTheme);
        AppUtils.configureActionBar(this, 0);
        setContentView(R.layout.activity_normal_listview);
        AppUtils.configureActionBar(this, 1);

        // Loads on the calling thread. apps must be assigned before the adapter below is attached,
        // because getCount reads apps.size().
        apps = loadGoogleApps(this);
        AppUtils.enableHomeUp(this);
        ListView listView = findViewById(R.id.listviewApp2333);
        listView.setAdapter(new AppListAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> openAppInfo(parent, view, position, id));
    }

    /**
     * 点击条目时启动对应包名的 Intent
     */
    public final void openAppInfo(AdapterView<?> parent, View view, int position, long id) {
        // Any failure, such as no activity being able to handle the intent, is caught and shown in
        // a toast with the exception text.
        try {
            final AppInfo app = (AppInfo) apps.get(position);
            startActivity(AppUtils.createMarketIntent(app.getPackageName(), ""));
        } catch (Exception e) {
            AppUtils.showToast("错误：\n" + e);
        }
    }

    public static class AppViewHolder {
        public ImageView iconView;
        public TextView labelView;
        public TextView versionView;
        public TextView packageNameView;
        public TextView sizeView;
        public TextView timeView;
        public LinearLayout shadowLayout;
    }

    public class AppListAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public AppListAdapter() {
            inflater = LayoutInflater.from(getBaseContext());
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            if (convertView == null) {
                // Inflating against parent with attachToRoot set to false keeps the parent's
                // layout params and leaves attaching the row to the ListView.
                convertView = inflater.inflate(R.layout.listitem_google, parent, false);
                holder = new AppViewHolder();
                holder.iconView = convertView.findViewById(R.id.browseappitemImageView1);
                holder.labelView = convertView.findViewById(R.id.tvAppLabel);
                holder.packageNameView = convertView.findViewById(R.id.tvPkgName);
                holder.versionView = convertView.findViewById(R.id.tvVersion);
                holder.timeView = convertView.findViewById(R.id.tvApptime);
                holder.sizeView = convertView.findViewById(R.id.tvAppsize);
                holder.shadowLayout = convertView.findViewById(R.id.itemLinearLayoutShadows1);
                convertView.setTag(holder);
            } else
                holder = (AppViewHolder) convertView.getTag();
            AppInfo app = (AppInfo) apps.get(position);
            holder.iconView.setImageBitmap(app.getIcon());
            // The name carries the HTML fragments built in loadGoogleApps, so it is passed through
            // Html.fromHtml rather than set as plain text.
            holder.labelView.setText(Html.fromHtml(app.getName()));
            holder.packageNameView.setText(app.getPackageName());
            holder.versionView.setText(app.getVersionText());
            holder.sizeView.setText(app.getSizeText());
            holder.timeView.setText(app.getTimeText());
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The action bar's home item finishes this activity, and every other item falls through to
        // the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
