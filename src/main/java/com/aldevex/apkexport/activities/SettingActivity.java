/*
 * Builds a settings screen that shows one preference page, picked by the integer extra
 * "childPosition" (0 or any unknown value gives the home page, 1 to 7 the sub-pages). Pages move
 * between each other by starting fresh SettingActivity instances, and a page restarts itself by
 * starting a copy and finishing the current one. Static helpers read and write the default
 * SharedPreferences, and every page fragment works through them. File picks and the theme and
 * appearance pages report back through onActivityResult under fixed request codes. Closing any
 * page reloads AppSettings, so later screens see the stored values.
 */
package com.aldevex.apkexport.activities;

import app.data.MainHandler;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;
import app.util.UriPathResolver;
import app.data.AppInfoDbHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.preference.Preference.OnPreferenceClickListener;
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

import com.aldevex.apkexport.MyApplication;
import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.pref.MyEditPreference;
import com.aldevex.apkexport.view.pref.MySwitchPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One class serves every settings page; the nested fragments hold each page's items, and the
 * activity hosts whichever fragment childPosition selects.
 */
public class SettingActivity extends Activity {
	
	/**
	 * Set once in onCreate from the intent extra, defaulting to 0; restarts and results reuse it
	 * so the same page comes back.
	 */
	public int childPosition;
	/**
	 * Both flags keep one-time view work to a single run per instance: listStyled guards onResume,
	 * and topBarHandled starts true so only the first focus change sizes the top space.
	 */
	public boolean listStyled, topBarHandled=true;

	/**
	 * Runs on the main looper. On message 20 it returns the current page index as the result, then
	 * restarts the activity on that same page.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 20){
				Intent intent = new Intent();
				intent.putExtra("childPosition", getChildPosition(SettingActivity.this));
				setResult(RESULT_OK, intent);
				// The result must be set before this call, because startWithPosition finishes this
				// instance, and the caller receives whatever result is set at that point.
				relaunchAt(SettingActivity.this, SettingActivity.this.getChildPosition(SettingActivity.this));
			}
		}
	};
	
	public static int getChildPosition(SettingActivity settingActivity){
		return settingActivity.childPosition;
	}

	/**
	 * Delegates to startWithPosition, which finishes the given activity, so the caller is closed
	 * after this returns.
	 */
	public static void relaunchAt(Activity activity, int childPosition){
		startWithPosition(activity, childPosition);
	}

	@Override
    public void finish(){
		// Every way out of a page goes through here: the home-up button, the back key and
		// startWithPosition's own finish call. Stored preference changes are therefore loaded into
		// AppSettings before the next screen appears.
		AppSettings.loadSettings();
        super.finish();
    }
	
	public static void pickFile(Activity act, int code){
		startFilePicker(act, code);
	}
	
	/**
	 * Removes the AppIcon folder under the external cache, then deletes every row in the cachePNG
	 * table, and shows a toast when done.
	 */
	public static void clearIconCache(Activity act){
		
		// getExternalCacheDir is null while external storage is unavailable; the rows are still
		// cleared then.
		if(act.getExternalCacheDir() != null){
			String icon_cache_path = act.getExternalCacheDir().toString() + "/AppIcon";
			
			AppUtils.deleteDir(new File(icon_cache_path));
		}
		
		// A new helper and connection are opened for this single statement and closed right after
		// it, so no handle stays open between clicks.
		SQLiteDatabase db = new AppInfoDbHelper(act).getWritableDatabase();
		db.execSQL("delete from cachePNG");
		db.close();
		
		ToastUtil.showShortToast(act, "清理完成");
	}
	
	/**
	 * All six pref helpers use the app's default SharedPreferences, so a value written by one page
	 * is read back by any other page under the same key.
	 */
	public static boolean getBooleanPref(Activity act, String key, boolean defVal){
		return PreferenceManager.getDefaultSharedPreferences(act).getBoolean(key, defVal);
	}
	
	public static int getIntPref(Activity act, String key, int defVal){
		return PreferenceManager.getDefaultSharedPreferences(act).getInt(key, defVal);
	}
	
	public static String getStringPref(Activity act, String key, String defVal){
		return PreferenceManager.getDefaultSharedPreferences(act).getString(key, defVal);
	}
	
	/**
	 * Starts a new SettingActivity on the given page and then finishes the caller. Passing 0 as
	 * the enter animation and alpha_out as the exit animation makes the old screen fade while the
	 * new one appears at once. For example, startWithPosition(this, 2) replaces the current screen
	 * with the appearance page.
	 */
	public static void startWithPosition(final Activity act, final int childPosition){
		Intent intent = new Intent(act, SettingActivity.class);
		intent.putExtra("childPosition", childPosition);
		act.startActivity(intent);
		act.overridePendingTransition(0, R.anim.alpha_out);
		act.finish();
	}
	
	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * get call straight after sees the new value.
	 */
	public static void putBooleanPref(Activity act, String key, boolean val){
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean(key, val).apply();
	};
	
	public static void putIntPref(Activity act, String key, int val){
		PreferenceManager.getDefaultSharedPreferences(act).edit().putInt(key, val).apply();
	};
	
	public static void putStringPref(Activity act, String key, String val){
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString(key, val).apply();
	};
	
	/**
	 * Focus is requested at once. The keyboard is asked for 200 ms later on the UI thread, after
	 * the dialog window has had time to appear and take focus.
	 */
	public static void showKeyboard(final EditText editText) {
		
		// The delay is counted from now. requestFocus below runs first, so the keyboard is
		// requested for a view that already has focus.
		editText.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(editText, 0);
				}
			},
			200
		);
		editText.requestFocus();
	}
	
	// pick file
	public static void startFilePicker(Activity act, int code){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("*/*");
        act.startActivityForResult(i, code);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns here for every request code, so no stored value
		// changes.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 选择文件
		String path;
		switch(requestCode){
			// Returned from the theme selector or from the appearance page opened for result. The
			// theme settings are reloaded and this page is rebuilt on the same childPosition, so
			// the new theme applies. Example: the home page opens page 2 under 887; page 2 has set
			// RESULT_OK, so when it closes the home page restarts at position 0.
			case 887:
				AppSettings.loadMainThemeSettings();
				startWithPosition(this, this.childPosition);
				break;
			// The granted folder URI replaces the previous one: the first persisted grant is
			// released, the new grant is taken for read and write, and the URI string is stored
			// under "uriPath".
			case 885:
				Toast.makeText(SettingActivity.this, "起始目录已更新", Toast.LENGTH_SHORT).show();
				if(getContentResolver().getPersistedUriPermissions().size() > 0){
					getContentResolver().releasePersistableUriPermission(getContentResolver().getPersistedUriPermissions().get(0).getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("uriPath", data.getData().toString()).apply();
				break;
			// 选择文件 返回值
			case 1001:
				if (data == null) {
					return;
				}
				try{
					path = UriPathResolver.getPathFromUri(this, data.getData());
				}catch(Exception e){
					putStringPref(this,"Drawer_TopPicture1", "drawerNull1");
					break;
				}
				putStringPref(this,"Drawer_TopPicture1", path);
				ToastUtil.showShortToast(this, path);
				break;
			// Main background picture. A resolved path is stored and Main_BG_TYPE becomes 3. If
			// resolving throws, neither key changes.
			case 1002:
				if (data == null) {
					return;
				}
				
				try{
					path = UriPathResolver.getPathFromUri(this, data.getData());
				}catch(Exception e){
					break;
				}
				putStringPref(this,"Main_BgPicture", path);
				putIntPref(this,"Main_BG_TYPE", 3);
				ToastUtil.showShortToast(this, path);
				
				break;
			// Shows the returned URI string, its last path segment and its path in a dialog; if
			// building that text throws, the dialog shows an empty message.
			case 1003:
				if (data == null) {
					return;
				}
				
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				String info = "";
				try{
					Uri uri = data.getData();
					info = uri.toString() + "\n\n" + uri.getLastPathSegment() + "\n\n" + uri.getPath();
				}catch(Exception e){}
				
				b.setTitle("安装包文件夹位置")
				.setMessage(info)
				.create().show();
				break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childPosition = getIntent().getIntExtra("childPosition", 0);
		setTheme(AppSettings.currentTheme);
		AppUtils.configureActionBar(this, 0);
		setContentView(R.layout.activity_settings);
		AppUtils.configureActionBar(this, 1);
		AppUtils.applyTheme(this, AppSettings.currentTheme);
		AppUtils.enableHomeUp(this);
		
		PreferenceFragment pf;
		String fragmentTitle;
		
		// Each case sets the title and the fragment together. Only the default case (the home
		// page) sets RESULT_OK here; the appearance page sets it from its own fragment.
		switch (childPosition) {
			case 1:
				fragmentTitle = "主要";pf = new BackupFragment();break;
				
			case 2:
				fragmentTitle = "外观";pf = new AppearanceFragment();break;
				
			case 3:
				fragmentTitle = "传输";pf = new ShareFragment();break;
				
			case 4:
				fragmentTitle = "杂项";pf = new MoreFragment();break;
				
			case 5:
				fragmentTitle = "关于";pf = new AboutFragment();break;
				
			case 6:
				fragmentTitle = "快捷";pf = new ShortcutFragment();break;
				
			case 7:
				fragmentTitle = "卡片及图标";pf = new CardIconFragment();break;
				
			default:
				fragmentTitle = "设置";pf = new HomeFragment();this.setResult(RESULT_OK);break;
		}

		setTitle(fragmentTitle);

		// savedInstanceState is not checked, so every onCreate, a recreation included, replaces
		// the container with a fresh fragment.
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.root_fragment_layout, pf)
			.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home-up goes through the overridden finish, so settings are reloaded just as with the
		// back key.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// android.R.id.list is the ListView that the preference fragment puts into the layout. It
		// is styled once: no divider, no scrollbar, and content that may scroll under the padding
		// because clipping to padding is off.
		if(!listStyled){
			ListView lv = ((ListView)findViewById(android.R.id.list));
			lv.setNestedScrollingEnabled(true);
			lv.setClipToPadding(false);
			lv.setFitsSystemWindows(true);
			lv.setVerticalScrollBarEnabled(false);
			lv.setDivider(null);
			listStyled = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus change. When the status bar or the navigation bar is
		// transparent, the top Space is made as tall as the list's top padding. Example: a list
		// with 96 px top padding gets a 96 px space.
		if(this.topBarHandled){
			this.topBarHandled=false;
			if (AppSettings.navBarTransparent || AppSettings.topBarTransparent) {
				Space statusBar = findViewById(R.id.topBarSpace);
				ViewGroup.LayoutParams params = statusBar.getLayoutParams();
				params.height = this.findViewById(android.R.id.list).getPaddingTop();
				statusBar.setLayoutParams(params);
			}
		}
	}
	
	
	/**
	 * Home page. Six items each open a sub-page by number: Backup 1, Appearance 2, Qrcode 3,
	 * Others 4, About 5, Faster 6. Each listener returns false, so the preference's own click
	 * handling still runs.
	 */
	public static class HomeFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_home);
			
			findPreference("HomePre_Backup").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(1);
						return false;
					}
				}
			);
			
			findPreference("HomePre_Appearance").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(2);
						return false;
					}
				}
			);
			
			findPreference("HomePre_Qrcode").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(3);
						return false;
					}
				}
			);
			
			findPreference("HomePre_Others").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(4);
						return false;
					}
				}
			);
			
			findPreference("HomePre_About").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(5);
						return false;
					}
				}
			);
			
			findPreference("HomePre_Faster").setOnPreferenceClickListener(
				new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p){
						jumpToFragment(6);
						return false;
					}
				}
			);
			
		}
		
		/**
		 * The new page is stacked on top and this one is not finished. Only page 2 is started for
		 * result 887, so the home page restarts when the appearance page closes with RESULT_OK.
		 */
		public final void jumpToFragment(final int childPosition){
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			intent.putExtra("childPosition", childPosition);
			if(childPosition == 2){
				getActivity().startActivityForResult(intent, 887);
			}else{
				getActivity().startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Main page; its one custom action opens CustomNameActivity.
	 */
	public static class BackupFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_bk);

			findPreference("CustomNameRule1").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p2){
						startActivity(new Intent(getActivity(), CustomNameActivity.class));
						return true;
					}
				});
		}
	}
	
	/**
	 * Appearance page. The background type is kept in Main_BG_TYPE: 0 plain, 1 theme color, 2 hex
	 * color, 3 picture. Each choice below writes the type that matches it.
	 */
	public static class AppearanceFragment extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_ui);
			
			// RESULT_OK is set as soon as the page is created, so closing it in any way triggers
			// the opener's 887 reload.
			getActivity().setResult(RESULT_OK);
			// Started from the activity under 887, so when the theme selector returns OK this same
			// page is rebuilt with the new theme.
			findPreference("list_theme001").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p2){
						getActivity().startActivityForResult(new Intent(getActivity(), SelThemeActivity.class), 887);
						return true;
					}
				});
			
			// The list index picks the background source. Index 0 writes type 0 at once; 1 and 2
			// open input dialogs that write the type only on confirm; 3 opens the file picker,
			// whose result sets type 3.
			findPreference("Main_BG").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p2){
						new Builder(getActivity())
						.setItems(getResources().getTextArray(R.array.MainBgList), new Dialog.OnClickListener(){
								@Override
								public void onClick(final DialogInterface d, int pos){
									d.dismiss();
									switch(pos){
										case 0:
											putIntPref(getActivity(), "Main_BG_TYPE", 0);
											break;
										case 1:
											// The current stored value fills the dialog, and
											// "0.95" is used when none is stored yet.
											showThemeColorDialog(getStringPref(getActivity(), "Main_BG_ThemeColor", "0.95"));
											break;
										case 2:
											showHexColorDialog(getStringPref(getActivity(), "Main_BgColor", ""));
											break;
										case 3:
											pickFile(getActivity(), 1002);
											break;
									}
								}
							})
						.create().show();
						return true;
					}
				});
			
			// Opens page 7, the card and icon page, on top of this one without a result.
			findPreference("pref_child_card").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p2){
						openSettingsPage(7);
						return true;
					}
				});
				
			// Indexes 0, 1, 2, 3 and 5 store fixed marker strings in Drawer_TopPicture1. Index 4
			// opens the picker, whose code-1001 result stores a file path under the same key.
			findPreference("Drawer_TopPicture1").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p2){
						new Builder(getActivity())
						.setItems(getResources().getTextArray(R.array.DrawerBgList), new Dialog.OnClickListener(){
								@Override
								public void onClick(final DialogInterface d, int pos){
									d.dismiss();
									
									switch (pos) {
										case 0:
											putStringPref(getActivity(), "Drawer_TopPicture1", "defIMG1");
											break;
										case 1:
											putStringPref(getActivity(), "Drawer_TopPicture1", "defIMG2");
											break;
										case 2:
											putStringPref(getActivity(), "Drawer_TopPicture1", "colorBG1");
											break;
										case 3:
											putStringPref(getActivity(), "Drawer_TopPicture1", "colorIMG1");
											break;
										case 4:
											pickFile(getActivity(), 1001);
											break;
										case 5:
											putStringPref(getActivity(), "Drawer_TopPicture1", "drawerNull1");
											break;
									}
									
								}
							})
						.create().show();
						return true;
					}
				});

			((MyEditPreference)findPreference("Main_BG_ThemeColor")).setOnDialogClosedListener(new MyEditPreference.OnDialogClosedListener(){
					@Override
					public void onDialogClosed2(boolean positiveResult){
						// Only a positive close of the theme color preference switches the
						// background type to 1; cancelling leaves the current type unchanged.
						if(positiveResult){
							putIntPref(getActivity(), "Main_BG_TYPE", 1);
						}
					}
				});
			
		}
		
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			switch(preference.getKey()) {
				case "MDStatusBarDark":
				case "TopBar_TransparentAll":
				case "TopBar_Transparent1":
				case "ScrollHideActionbar":
				case "NavBar_Transparent1":
					// 上面五个项目可能会修改主题
					relaunchAt(getActivity(), getChildPosition((SettingActivity)getActivity()));
					break;
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference); 
		}
		
		/**
		 * The 9-character limit fits a '#' plus eight hex digits, for example "#FFFAFAFA". Text is
		 * stored as typed and the type becomes 2; empty input leaves both keys unchanged.
		 */
		public final void showHexColorDialog(String defValue){

			final View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
			final EditText et = dialogview.findViewById(R.id.dialog_edittext);
			et.setText(defValue);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

			new Builder(getActivity())
				.setTitle("十六进制颜色值 #fafafa")
				.setView(dialogview)
				.setPositiveButton("确定", new Dialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface d, int p2){
						
						if (TextUtils.isEmpty(et.getText()))
							return;
							
						putStringPref(getActivity(), "Main_BgColor", et.getText().toString());
						putIntPref(getActivity(), "Main_BG_TYPE", 2);
					}
				})
				.show();

			showKeyboard(et);

		}
		
		/**
		 * The 4-character limit with decimal number input fits values such as "0.95". An empty
		 * field stores "0.95"; any confirm sets the type to 1.
		 */
		public final void showThemeColorDialog(String defValue){
			
			final View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
			final EditText et = dialogview.findViewById(R.id.dialog_edittext);
			et.setText(defValue);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			new Builder(getActivity())
				.setTitle("主题色 明暗值 0.01~0.99")
				.setView(dialogview)
				.setPositiveButton("确定", new Dialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2){

						String value = TextUtils.isEmpty(et.getText()) ? "0.95": et.getText().toString();
						putStringPref(getActivity(), "Main_BG_ThemeColor", value);
						putIntPref(getActivity(), "Main_BG_TYPE", 1);
						
					}
				})
				.show();

			showKeyboard(et);
			
		}
		
		/**
		 * Same routing as the home page: only page 2 is opened for result 887, and any other page
		 * is simply stacked on top.
		 */
		public final void openSettingsPage(final int childPosition){
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			intent.putExtra("childPosition", childPosition);
			if(childPosition == 2){
				getActivity().startActivityForResult(intent, 887);
			}else{
				getActivity().startActivity(intent);
			}
		}

	}
	
	/**
	 * Transfer page; all its items come from the XML resource, with no listeners.
	 */
	public static class ShareFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_share);

		}
	}
	
	/**
	 * Miscellaneous page: cache clearing, the icon-cache switch, the hidden app list, two
	 * permission requests and the app info cache reset.
	 */
	public static class MoreFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_more);
			
			// 清理缓存
			findPreference("delIconCached1").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						clearIconCache(getActivity());
						return true;
					}
				});
			
			// 图标缓存
			findPreference("AppIcon_Cached01").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						showCacheDialog();
						return true;
					}
				});
			
			// 隐藏列表
			findPreference("hidden_app1").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						Intent intent = new Intent(getActivity(), com.aldevex.apkexport.activities.HideAppActivity.class);
						startActivity(intent);
						return true;
					}
				});
			
			// 黑阈权限
			findPreference("RequestHeiYuPermission").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){

						// Runtime permission checks exist only from API 23 (M) on. The request is
						// made only when the permission is not yet granted, with request code
						// 59526.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							if (getActivity().checkSelfPermission("me.piebridge.brevent.permission.BREVENT_DISABLED") != PackageManager.PERMISSION_GRANTED) {
								getActivity().requestPermissions(new String[]{"me.piebridge.brevent.permission.BREVENT_DISABLED"}, 59526);
							}else{
								ToastUtil.showShortToast(getActivity(), "已获得\"黑阈\"权限");
							}
						}else{
							ToastUtil.showShortToast(getActivity(), "安卓低版本 <7 不支持");
						}
						return true;
					}
				});

			// 存储权限
			findPreference("RequestStoragePermission").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){

						// Write and read storage permissions are requested together with request
						// code 0, but only when write is not yet granted.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
							}else{
								ToastUtil.showShortToast(getActivity(), "已获得\"储存\"权限");
							}
						}else{
							ToastUtil.showShortToast(getActivity(), "请手动前往设置页面");
						}
						return true;
					}
				});

			// 应用信息缓存
			findPreference("FreshLabelCache").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){

						// FirstOpenMainApp is reset to "0" and every appinfo row is deleted.
						putStringPref(getActivity(), "FirstOpenMainApp", "0");

						SQLiteDatabase db = new AppInfoDbHelper(getActivity()).getWritableDatabase();
						db.execSQL("delete from appinfo");
						db.close();

						ToastUtil.showShortToast(getActivity(), "完成");
						return true;
					}
				});



		}

		/**
		 * The switch value and the database file size are read first, and the database is closed
		 * before the dialog opens. Each button writes the preference and updates the switch so the
		 * list matches the stored value.
		 */
		public final void showCacheDialog(){
			boolean iconCached = getBooleanPref(getActivity(), "AppIcon_Cached01", false);

			SQLiteDatabase db = new AppInfoDbHelper(getActivity()).getReadableDatabase();
			File dbFile = new File(db.getPath());
			String dbSize = AppUtils.formatFileSize(dbFile.length());
			db.close();

			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

			b.setTitle(iconCached?"缓存已打开":"缓存已关闭")
				.setMessage("缓存数据库大小："+dbSize+"\n\n•  打开此功能时，启动软件图标秒加载、减少计算量。\n"+"•  此选项默认为关闭")
				.setNegativeButton(" 关闭 ", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2){
						putBooleanPref(getActivity(), "AppIcon_Cached01", false);
						((MySwitchPreference)findPreference("AppIcon_Cached01")).setSwitchChecked(false);
					}
				})
				.setPositiveButton(" 打开 ", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2){
						putBooleanPref(getActivity(), "AppIcon_Cached01", true);
						((MySwitchPreference)findPreference("AppIcon_Cached01")).setSwitchChecked(true);
					}
				})
				.create().show();
				
		}
	}
	
	/**
	 * Shortcut page; its items come only from the XML resource.
	 */
	public static class ShortcutFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_fast);
		}
	}
	
	/**
	 * Card and icon page; it opens the icon pack chooser and the list item style screen.
	 */
	public static class CardIconFragment extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_card);
			
			findPreference("selectIconPkg").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						showIconPackDialog();
						return true;
					}
				});
			
			findPreference("ListItem_Style").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						getActivity().startActivity(new Intent(getActivity(), SelListItemActivity.class));
						return true;
					}
				});

		}
		
		/**
		 * Lists activities that answer the icon-pack intent, with icons scaled to 192. The system
		 * default entry is appended last. iconPkgList is built in the same order as iconPacks, so the
		 * dialog's "which" index maps straight into iconPacks.
		 */
		private void showIconPackDialog(){

			final List<IconPackEntry> iconPacks = new ArrayList<>();

			PackageManager pm = getActivity().getPackageManager();
			// Activities that handle this action are offered as icon packs; the query includes
			// their metadata.
			Intent iconPackIntent = new Intent("org.adw.launcher.THEMES");

			List<ResolveInfo> infos = pm.queryIntentActivities(iconPackIntent, PackageManager.GET_META_DATA);

			for (ResolveInfo info : infos) {
				IconPackEntry entry = new IconPackEntry();
				entry.setTitle((String)info.loadLabel(pm));
				entry.setPackageName(info.activityInfo.packageName);
				entry.setIcon(AppUtils.drawableToBitmap(info.activityInfo.loadIcon(pm), 192));
				iconPacks.add(entry);
			}
			// Only the copied entries are used after this point, so the resolve list is emptied.
			infos.clear();

			// sys default
			IconPackEntry entry = new IconPackEntry();
			entry.setTitle("系统默认");
			// The default entry stores an empty package name, and that string is written to
			// IconThemePkg when it is chosen.
			entry.setPackageName("");
			entry.setIcon(AppUtils.drawableToBitmap(pm.getDefaultActivityIcon(), 192));
			iconPacks.add(entry);

			// iconPackList
			List<Map<String,Object>> iconPkgList = new ArrayList<>();
			for(IconPackEntry pack: iconPacks) {
				Map<String,Object> row = new HashMap<>();
				row.put("image", pack.getIcon());
				row.put("title", pack.getTitle());
				iconPkgList.add(row);
			}

			// Each row maps "title" to R.id.title and "image" to R.id.image. The text binds
			// through SimpleAdapter's default handling; the bitmap needs the binder below.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(),
																iconPkgList, R.layout.listitem_iconpkg_dialog,
																	new String[]{"title", "image"},
																		new int[]{R.id.title, R.id.image});
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						// Both instanceof checks are always evaluated. Returning false for any
						// other view or value leaves the binding to the adapter's default, which
						// is how the title text gets set.
						if ((view instanceof ImageView & data instanceof Bitmap)) {
							ImageView iv = (ImageView) view;
							Bitmap bm = (Bitmap) data;
							iv.setImageBitmap(bm);
							return true;
						}
						return false;
					}
				});

			new AlertDialog.Builder(getActivity())
				.setTitle("图标包")
				.setAdapter(adapter, new Dialog.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						// "which" indexes iconPacks directly because the rows were built in the
						// same order. The chosen package name is shown, then stored under
						// IconThemePkg.
						ToastUtil.showShortToast(getActivity(), iconPacks.get(which).getPackageName());
						putStringPref(getActivity(), "IconThemePkg", iconPacks.get(which).getPackageName());
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface p1)
					{
						// Recycles every icon and empties iconPacks. The adapter's maps still hold
						// those bitmaps, so this dialog must not be shown again after it is
						// dismissed.
						for (IconPackEntry pack: iconPacks)
						{
							if (pack.getIcon() != null && ! pack.getIcon().isRecycled())
								pack.getIcon().recycle();
						}
						iconPacks.clear();
						System.gc();
					}
				})
				.create().show();
				
		}
	}
	
	/**
	 * Plain holder that pairs an icon bitmap with its package name and label for the chooser.
	 */
	public static class IconPackEntry{
		public Bitmap icon;
		public String packageName;
		public String title;
		public Bitmap getIcon() {
			return icon;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getPackageName() {
			return packageName;
		}
		
		public void setIcon(Bitmap p) {
			icon = p;
		}
		
		public void setTitle(String p) {
			title = p;
		}
		
		public void setPackageName(String p) {
			packageName = p;
		}
	}
	
	
	
	/**
	 * About page: license, donate, share and link items, plus a hidden action on the version item.
	 */
	public static class AboutFragment extends PreferenceFragment {

		/**
		 * Filled from R.array.StringEgg in onCreate; random entries are shown as toasts once the
		 * click threshold is passed.
		 */
		public String[] eggStr;
		/**
		 * Counts version-item clicks for this fragment instance only; it resets when the page is
		 * rebuilt.
		 */
		public int count=0;
		/**
		 * Makes sure ColorEgg is flipped at most once per fragment instance, however many clicks
		 * follow.
		 */
		public boolean eggFlipPending=true;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_about);
			eggStr = getResources().getStringArray(R.array.StringEgg);
			
			findPreference("about_opensource_license").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						startActivity(new Intent(getActivity(), TestActivity1.class));
						return true;
					}
				});
			
			findPreference("about_donate").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						startActivity(new Intent(getActivity(), DonateActivity.class));
						return true;
					}
				});
				
			findPreference("display_version_name").setSummary("v2.0 RC3");
			
			findPreference("about_share_app").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						shareAppByUri();
						return true;
					}
				});
			
			findPreference("about_logo").setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(final Preference p1){
						openCoolapkFeed();
						return true;
					}
				});

			findPreference("display_version_name").setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference p1){
						// Clicks 1 to 13 do nothing. The 14th click flips ColorEgg and shows a
						// toast; every later click only shows a random toast.
						count++;
						if (count > 13)
						{
							//在SharedPreference中存储一个boolean ColorEgg，作为彩蛋状态
							if (eggFlipPending){
								eggFlipPending=false;
								boolean b = !getBooleanPref(getActivity(), "ColorEgg", false);
								putBooleanPref(getActivity(), "ColorEgg", b);//取反
							}
							Random random = new Random();
							// nextInt(25) yields an index from 0 to 24 into eggStr.
							int rnd = random.nextInt(25);
							ToastUtil.postShortToast(eggStr[rnd]);

						}
						return true;
					}
				});


		}
		
		/**
		 * Opens a fixed web address as a browsable VIEW intent limited to one package, in a new
		 * task. If that package cannot handle it, startActivity throws, and a toast is shown in
		 * its place.
		 */
		public void openCoolapkFeed() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse("https://feed.example/post/1"));
			intent.setPackage("com.coolapk.market");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showShortToast(getActivity(), "酷安 @示例用户");
			}
		}
		
		/**
		 * Sharing itself is delegated to MainHandler.shareApp with the hosting activity.
		 */
		public final void shareAppByUri() {
			MainHandler.shareApp(getActivity());
		}
		
	}
	
}
