/*
 * Lists a fixed set of packages and marks each as installed or not, frozen or normal, and system
 * or user. onCreate fills knownLabels and hiddenPackages, then calls loadApps, which builds one
 * AppInfo per matching installed package and then one placeholder per package not found.
 * HiddenAppAdapter renders appItems in that order, and a tap launches the package at the tapped
 * index. Each label holds HTML markup that getView turns into styled text.
 */
package com.aldevex.apkexport;

import android.app.Activity;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import model.AppInfo;

import util.AppUtils;

public class ViewerGGActivity extends Activity
{
	// 已知的特殊包名
	HashMap<String, String> knownLabels = new HashMap<>();
	// 要查询的隐藏应用包名列表
	HashSet<String> hiddenPackages = new HashSet<>();
	// 存储找到的Google应用
	HashSet<String> installedHidden = new HashSet<>();
	// 存储显示应用信息
	List<AppInfo> appItems = new ArrayList<>();
	/**
	 * Formats lastUpdateTime, which is in milliseconds, as year-month-day in the device locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	// 加载应用列表
	private void loadApps() 
	{
	    // Every installed package is scanned, and only names found in hiddenPackages produce a
	    // row.
	    PackageManager pm = getPackageManager();
	    
	    // 获取所有已安装应用
	    List<PackageInfo> allPackages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
	    
	    // 检查已安装的隐藏应用
	    for (PackageInfo pkg : allPackages) {
	        if (hiddenPackages.contains(pkg.packageName)) {
				String packageName = pkg.packageName;
				// Recording the name here lets the later removeAll leave only the packages that
				// were not found.
				installedHidden.add(packageName);
				// The version is built as versionName(versionCode), so 1.2 and 12 give "1.2(12)".
				// The size is the byte length of the APK at sourceDir. The label shows "frozen" in
				// blue when the enabled setting is COMPONENT_ENABLED_STATE_DISABLED_USER,
				// otherwise "normal" in green. It is tagged as user when the FLAG_SYSTEM bit is 0,
				// otherwise as system.
				AppInfo appInfo = new AppInfo();

				// 获取通用属性
				appInfo.version = pkg.versionName + "(" + pkg.versionCode + ")";
				appInfo.packageName = packageName;
				//get update time
				appInfo.time = dateFormat.format(pkg.lastUpdateTime) + " (更新时间)";
				//get apk size
				appInfo.size = AppUtils.formatFileSize(new File(pkg.applicationInfo.sourceDir).length());

				// 获取应用名 & 状态 & 类型
				appInfo.label = pm.getApplicationLabel(pkg.applicationInfo).toString() + (pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					? "<br><font color='blue'>(已冻结)</font>"
					: "<br><font color='green'>(正常)</font>") + ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					? " <font color='gray'>(用户)</font>"
					: " <font color='gray'>(系统)</font>");

				// 获取应用图标
				Drawable icon = null;
				// getApplicationIcon can throw if the package cannot be found by name. The
				// exception is swallowed, the icon stays null, and appInfo.icon is left unset.
				try {
					icon = pm.getApplicationIcon(packageName);
				} catch (Exception e) {}
				if (icon != null) {
					appInfo.icon = AppUtils.drawableToBitmap(icon, 192);
				}
				appItems.add(appInfo);
	        }
	    }
	    
	    // 处理未安装的隐藏应用
	    hiddenPackages.removeAll(installedHidden);

	    // After removeAll, each remaining name is a package that was not found. Single-space
	    // strings keep that row's version, time and size views visually empty, and its name comes
	    // from knownLabels.
	    for (String packageName : hiddenPackages) {
			// 创建新的 AppInfo 对象
			AppInfo appInfo = new AppInfo();

			// 设置未安装应用的通用属性
			appInfo.version = " "; // 版本信息为空
			appInfo.packageName = packageName;
			appInfo.time = " "; // 安装时间为空
			appInfo.size = " "; // 应用大小为空

			// 设置应用名 & 状态 & 类型
			appInfo.label = knownLabels.get(packageName) + "<br>(未安装)";

			// 获取应用图标
			Drawable defaultIcon = pm.getDefaultActivityIcon();
			// Placeholder rows use the system default activity icon, converted at the same size of
			// 192 as installed rows.
			if (defaultIcon != null) {
				appInfo.icon = AppUtils.drawableToBitmap(defaultIcon, 192);
			}
			appItems.add(appInfo);
	    }
	}
	
	private void openApp(AdapterView parent, final View view, int position, long id) 
	{
		// position indexes appItems, which matches the adapter's row order: installed packages
		// first, then the missing ones.
		startActivity(AppUtils.getLaunchIntent(appItems.get(position).packageName, ""));
	}
	
	// 覆写onCreate
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set Theme
		setTheme(getIntent().getIntExtra("mainTheme", R.style.WhiteTheme));
		// The theme from the mainTheme extra, defaulting to WhiteTheme, is set before
		// setContentView so that the inflated layout uses it.
		setContentView(R.layout.activity_hidden_app);

		// Both collections must be filled before loadApps runs, because it reads them only once.
		// Every package queried here also has a display name for its not-installed row.
		knownLabels.put("com.google.android.gms" , "Google Play 服务");
		knownLabels.put("com.android.vending" , "Google Play 商店");
		knownLabels.put("com.google.android.gsf.login" , "Google帐号管理程序");
		knownLabels.put("com.google.android.gsf" , "Google服务框架");

		hiddenPackages.add("com.google.android.gms");
		hiddenPackages.add("com.android.vending");
		hiddenPackages.add("com.google.android.gsf.login");
		hiddenPackages.add("com.google.android.gsf");

		// 加载应用数据
		loadApps();

		// Shows the up arrow in the action bar. onOptionsItemSelected handles the home item by
		// finishing the activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ListView listView = (ListView) findViewById(R.id.listviewApp2333);
		listView.setAdapter(new HiddenAppAdapter());
		
		listView.setOnItemClickListener((parent, view, position, id) -> ViewerGGActivity.this.openApp(parent, view, position, id));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) 
		{
			finish();
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}
	
	private static class HiddenAppHolder 
	{
		ImageView icon;
		TextView label;
		TextView packageName;
		TextView version;
		TextView installTime;
		TextView size;
		LinearLayout container;
	}
	
	class HiddenAppAdapter extends BaseAdapter 
	{
		private final LayoutInflater inflater;

		public HiddenAppAdapter() 
		{
			inflater = LayoutInflater.from(getBaseContext());
		}

		@Override
		public int getCount() 
		{
			return appItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			HiddenAppHolder holder;
			// A null convertView means a new row must be inflated and its holder stored as the
			// tag. Otherwise the holder comes back from that tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.listitem_google, null);
				holder = new HiddenAppHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.browseappitemImageView1);
				holder.label = (TextView) convertView.findViewById(R.id.tvAppLabel);
				holder.packageName = (TextView) convertView.findViewById(R.id.tvPkgName);
				holder.version = (TextView) convertView.findViewById(R.id.tvVersion);
				holder.installTime = (TextView) convertView.findViewById(R.id.tvApptime);
				holder.size = (TextView) convertView.findViewById(R.id.tvAppsize);

				// The container view is looked up and stored in the holder, but getView does not
				// use it afterwards.
				holder.container = (LinearLayout) convertView.findViewById(R.id.itemLinearLayoutShadows1);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (HiddenAppHolder) convertView.getTag();
			}

			// Every call rebinds all fields from appItems, so a recycled row never keeps the
			// previous package's data.
			AppInfo appInfo = appItems.get(position);

			holder.icon.setImageBitmap(appInfo.icon);
			// Html.fromHtml renders the br and font tags built in loadApps as a line break and
			// colored status text.
			holder.label.setText(Html.fromHtml(appInfo.label));
			holder.packageName.setText(appInfo.packageName);
			holder.version.setText(appInfo.version);
			holder.size.setText(appInfo.size);
			holder.installTime.setText(appInfo.time);

			return convertView;
		}
	}

}
