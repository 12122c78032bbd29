/*
 * Lets the user pick a list-item style, previewing each style with this app's own icon, package
 * name, size and build time. The adapter shows 9 rows per style, and each style has its own view
 * type and layout, so row p belongs to style p / 9. onCreate scrolls to the first row of the saved
 * style. The confirm menu item maps the checked row back to a style id and saves it under
 * ListItem_Style.
 */
package com.aldevex.apkexport.activities;

import app.util.AppSettings;
import app.util.ToastUtil;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.io.File;

import app.ui.NoTitleActivity;

public class SelListItemActivity extends NoTitleActivity{
	public boolean firstFocus=true;
	public ListView mListView;
	public StyleListAdapter adapter;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout uses it.
		setTheme(AppSettings.currentTheme);
		AppUtils.configureActionBar(this, 0);
		setContentView(R.layout.activity_normal_listview);
		AppUtils.configureActionBar(this, 1);
		
		// The saved style id is parsed as an int; when nothing is saved, 100001 is used.
		int id = Integer.parseInt(AppSettings.getString2("ListItem_Style", "100001"));
		int pos = 0;
		AppUtils.setCloseIcon(this);
		AppUtils.applyThemeSettings(this);
		mListView = findViewById(R.id.listviewApp2333);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mListView.setSelector(android.R.color.transparent);
        }
		
		// 设置单选模式
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new StyleListAdapter(this);
		mListView.setAdapter(adapter);

		// 计算默认选项位置
		for (int i = 0, len = adapter.styleIds.length; i < len; i++) {
			if (adapter.styleIds[i] == id) {
				pos = 9 * i;
				break;
			}
		}
		// setSelection only scrolls the list; it does not check a row, so confirming still needs a
		// tap.
		if (pos <= adapter.getCount()) {
			mListView.setSelection(pos);
		}
	}
	
	
	@Override public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_hide, menu);
		return true;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.confirm1){
			// Nothing is checked until the user taps a row; in that case a toast asks for a choice
			// and the screen stays open.
			int pos = mListView.getCheckedItemPosition();
			if(pos == ListView.INVALID_POSITION){
				ToastUtil.showShortToast(this, "请选择");
				return true;
			}else {
				// The row maps back to its style by integer division: row 20 gives 20 / 9 = 2, so
				// styleIds[2] is saved.
				SettingActivity.putStringPref(this, "ListItem_Style", String.valueOf(adapter.styleIds[pos / 9]));
				ToastUtil.showShortToast(this, "已保存");
				setResult(RESULT_OK);
				finish();
				return true;
			}
		}else if(item.getItemId() == android.R.id.home){
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstFocus) {
			firstFocus = false;
			if (AppSettings.topBarTransparent) {
				// Runs once, on the first focus, when the list's padding is known; the spacer then
				// matches the list's top padding when the top bar is transparent.
				AppUtils.setViewHeight(findViewById(R.id.topBarSpace), mListView.getPaddingTop());
			}
		}
	}
	public static class StyleListAdapter extends BaseAdapter {
		public final LayoutInflater mInflater;
		public final int[] styleIds;
		public final String[] styleNames;
		public final String packageName;
		public final String versionName;
		public final String apkSize;
		public final String buildTime;
		public final Bitmap appIcon;
		public final int itemCount;
		public final int viewTypeCount;
		
		/**
		 * Everything that is the same on every row is computed once here; versionName is a fixed
		 * display string.
		 */
		public StyleListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			packageName = context.getPackageName();
			String sourceDir = context.getApplicationInfo().sourceDir;
			versionName = "13(2.0 RC3)";
			apkSize = AppSettings.formatSize(new File(sourceDir).length());
			styleIds = AppUtils.parseIntArray(context.getResources().getStringArray(R.array.ItemStylesId));
			styleNames = context.getResources().getStringArray(R.array.ItemStyles);
			viewTypeCount = styleIds.length;
			// Each style gets 9 rows, so 4 styles give 36 rows at positions 0 to 35.
			itemCount = 9 * styleIds.length;
			Drawable drawable;
			try {
				drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
				} catch (Exception e) {
				drawable = context.getPackageManager().getDefaultActivityIcon();
			}
			appIcon = AppUtils.drawableToBitmap(drawable, 192);
			buildTime = AppUtils.getBuildTime();
		}
		
		@Override public int getViewTypeCount() {
			return viewTypeCount;
		}
		
		@Override public int getCount() {
			return itemCount;
		}
		@Override public Object getItem(int position) {
			return position;
		}
		@Override public long getItemId(int position) {
			return position;
		}
		@Override public int getItemViewType(int position) {
			// Rows 0 to 8 are type 0, rows 9 to 17 are type 1, and so on.
			return position / 9;
		}
		/**
		 * ListView only recycles a view within the same view type, so a reused view already has
		 * the layout for styleIds[type]. That is why only the label is set on reuse: all other
		 * fields are the same on every row and were filled when the view was inflated.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(AppUtils.getItemLayout(styleIds[type]), parent, false);
				holder = new ViewHolder();
				holder.icon = convertView.findViewById(R.id.browseappitemImageView1);
				holder.appLabel = convertView.findViewById(R.id.tvAppLabel);
				holder.appPackageName = convertView.findViewById(R.id.tvPkgName);
				holder.appVersionName = convertView.findViewById(R.id.tvVersion);
				holder.appTime = convertView.findViewById(R.id.tvApptime);
				holder.appSize = convertView.findViewById(R.id.tvAppsize);
				holder.appPackageName.setText(packageName);
				holder.icon.setImageBitmap(appIcon);
				holder.appVersionName.setText(versionName);
				holder.appSize.setText(apkSize);
				holder.appTime.setText(buildTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.appLabel.setText(styleNames[type]);
			return convertView;
		}

		public static class ViewHolder {
			public ImageView icon;
			public TextView appLabel, appPackageName, appVersionName, appTime, appSize;
		}
	}
}
