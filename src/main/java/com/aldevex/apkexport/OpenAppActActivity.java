/*
 * Lists, in a ListView, the activities that an installed package declares, taken from PackageInfo
 * with GET_ACTIVITIES. onCreate looks up the "pkg" extra and applies the theme and system bar
 * preferences. It then hands packageInfo.activities to the inner adapter, which reads that shared
 * array and packageManager for every row. Each row shows an activity's non-localized label, class
 * name and icon, with the label struck through when the activity is not exported. The confirm menu
 * item and the home button both close the screen.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

public class OpenAppActActivity extends Activity {

	private String pkgName;
	private String title;
	private PackageInfo packageInfo;
	private PackageManager packageManager;
	/**
	 * Null when the package declares no activities; the adapter then reports zero rows.
	 */
	private ActivityInfo[] activities;
	private ListView listView;
	private LayoutInflater inflater;
	private ActivityInfoAdapter adapter;
	private List<Object> items = null;
	boolean firstFocus = true;
	private boolean topBarTransparent;

	static class ActivityViewHolder {
		ImageView icon;
		TextView label;
		TextView pkgName;
		TextView version;
		TextView time;
		TextView size;
	}

	// 嵌套类_Activity信息适配器
	class ActivityInfoAdapter extends BaseAdapter {

		// 构造函数
		public ActivityInfoAdapter() {
			// Fills the activity's inflater field, so getView relies on an adapter having been
			// constructed first.
			inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			if (activities != null && activities.length > 0) {
				return activities.length;
			} else
				return 0;
		}

		public Object getItem(
				int position) {
			if (activities != null && activities.length > 0)
				return activities[position];
			return null;
		}

		public long getItemId(
				int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ActivityViewHolder viewHolder = null;
			// Child views are looked up only for a newly inflated row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_acti, null);
				viewHolder = new ActivityViewHolder();
				viewHolder.icon = (ImageView)
						convertView
								.findViewById(R.id.browseappitemImageView1);
				viewHolder.label = (TextView)
						convertView.findViewById(R.id.tvAppLabel);

				viewHolder.pkgName = (TextView) convertView
						.findViewById(R.id.tvPkgName);
				viewHolder.version = (TextView) convertView
						.findViewById(R.id.tvVersion);

				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tvApptime);
				viewHolder.size = (TextView) convertView
						.findViewById(R.id.tvAppsize);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ActivityViewHolder) convertView.getTag();
			}

			viewHolder.label
					.setText(activities[position].nonLocalizedLabel);
			viewHolder.pkgName
					.setText(activities[position].name);

			Drawable appIcon = activities[position].loadIcon(packageManager);
			viewHolder.icon.setImageDrawable(appIcon);

			// 未导出的活动加删除线
			TextView tv = viewHolder.label;
			int paintFlags = tv.getPaintFlags();
			// The flag is both set and cleared because rows are recycled; without the clear, a
			// struck-through row reused for an exported activity would keep its line.
			tv.setPaintFlags(activities[position].exported ? paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG : paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int themeId = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
		boolean whiteTheme = themeId == R.style.WhiteTheme;
		boolean isDarkTheme = themeId == R.style.DarkMode01 || themeId == R.style.DarkMode02;
		pkgName = getIntent().getStringExtra("pkg");
		title = getIntent().getStringExtra("name");

        packageManager = this.getPackageManager();

		try {
			// Looking the package up before setTheme and setContentView lets an unknown package
			// close the activity before any layout is built.
			packageInfo = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			finish();
			return;
		}
		setTheme(themeId);
		setContentView(R.layout.activity_open_acti);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OpenAppActActivity.this);
		boolean navBarTrans = preferences.getBoolean("NavBar_Transparent1", false);
		// Keeps the transparent navigation bar only when the preference is on and the window is
		// not in multi-window mode. Below API N the version check short-circuits, so
		// isInMultiWindowMode, which was added in N, is never called there.
		if (navBarTrans && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()))
		{
			navBarTrans = true;
		}
		else
		{
			navBarTrans = false;
		}
		topBarTransparent = preferences.getBoolean("TopBar_Transparent1", true);
		boolean topBarTransAll = preferences.getBoolean("TopBar_TransparentAll", false);
		// The "all" preference forces a transparent top bar whatever TopBar_Transparent1 says.
		if (topBarTransAll) topBarTransparent = true;
		boolean hideShadow = preferences.getBoolean("ActionBar_DispShadow1", false);
		boolean darkStatusBar = preferences.getBoolean("MDStatusBarDark", false);
		setTitle(title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		AppUtils.applySystemBarStyle(this, whiteTheme, isDarkTheme, topBarTransparent, topBarTransAll, navBarTrans, hideShadow, darkStatusBar);
		
		listView = (ListView) findViewById(R.id.listviewApp2333);

		listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClicked(adapterView, view, position, id));
		items = new ArrayList<Object>();

		// Assigned before the adapter is set, since getCount reads this array when the list first
		// lays out.
		activities = packageInfo.activities;
		adapter = new ActivityInfoAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_hide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.confirm1) {
			finish();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
        	finish();
        	return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onWindowFocusChanged(
			boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus gain only. When the top bar is transparent it gives the
		// mainBlankSpace01 spacer the same height as the list's top padding; later focus changes
		// leave it alone.
		if (firstFocus)
		{
			firstFocus = false;
			if (topBarTransparent)
			{
				Space blankSpace = (Space)findViewById(R.id.mainBlankSpace01);
				ViewGroup.LayoutParams params = blankSpace.getLayoutParams();
				params.height = listView.getPaddingTop();
				blankSpace.setLayoutParams(params);
			}
		}
	}

	private static void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

	}
}
