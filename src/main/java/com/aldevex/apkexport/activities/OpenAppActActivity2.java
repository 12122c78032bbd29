/*
 * Lists each activity tag declared in another installed app's manifest and acts on a tapped row
 * according to the mode picked in the options menu. onCreate reads the package and label from the
 * intent and styles the window from shared preferences. It then fills items by parsing the target
 * app's compiled manifest in loadActivities, sorts them, and hands the same list to
 * AppListAdapter. The menu sets menuAction to 1, 2 or 3, and handleItemClick uses it to launch the
 * activity, copy its full class name, or create a launcher shortcut. The activity owns the row
 * bitmaps and the app icon and recycles them in onDestroy.
 */
package com.aldevex.apkexport.activities;

import app.binding.ActivityOpenActivityListBinding;
import app.ui.NoOpHelper;
import app.ui.NoTitleActivity;
import app.ui.ShortcutBuilders;
import app.util.AppUtils;
import app.util.ToastUtil;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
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
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.apkexport.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
INTENTS:
extra_string:
	pkg
	name
extra_int:
	mainTheme
*/

public class OpenAppActActivity2 extends NoTitleActivity{
	
	private ActivityOpenActivityListBinding binding;
	/**
	 * Shared with AppListAdapter by reference, so a list view position indexes straight into this
	 * list.
	 */
	private final List<ActivityItem> items = new ArrayList<>();
	private String appLabel;
	private String packageName;
	private Bitmap appIcon;
	private int themeColor;
	private int highlightColor;
	private boolean topBarTransparent;
	/**
	 * Cleared on the first onWindowFocusChanged so the spacer sizing runs only once.
	 */
	private boolean firstFocus = true;
	//1 = run activity, 2 = copy class name, 3 = create shortcut
	private int menuAction = 2;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		int theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
		packageName = getIntent().getStringExtra("pkg");
		appLabel = getIntent().getStringExtra("name");
		
		// The theme is applied before the binding inflates the layout, so the views are created
		// with it.
		setTheme(theme);

		boolean isWhiteTheme = (theme == R.style.WhiteTheme);
		boolean isDarkMode = (theme == R.style.DarkMode01 || theme == R.style.DarkMode02);
		// Background for rows whose activity is marked enabled; the dark themes get a different
		// value from the others.
		highlightColor = isDarkMode ? 0x991b5e36 : 0x3049da49;

		binding = ActivityOpenActivityListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		Drawable appIconDrawable;
		final PackageManager pm = getPackageManager();
		try{
			appIconDrawable = pm.getApplicationIcon(packageName);
		}
		catch(Exception e)
		{
			// A package whose icon cannot be resolved ends the screen before any list is built.
			finish();
			return;
		}
		appIcon = AppUtils.drawableToBitmap(appIconDrawable, 192);
		themeColor = AppUtils.resolveThemeAttr(OpenAppActActivity2.this, R.attr.darkModeColor);
				
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OpenAppActActivity2.this);
				
		boolean transparentNavBar = pref.getBoolean("NavBar_Transparent1", false);
		
		//no transparent navigation bar in multi-window mode
		if(transparentNavBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(isInMultiWindowMode()){
				transparentNavBar = false;
			}
		}
		
		topBarTransparent = pref.getBoolean("TopBar_Transparent1", true);
		boolean transparentAll = pref.getBoolean("TopBar_TransparentAll", false);
		// TopBar_TransparentAll overrides TopBar_Transparent1, so the spacer in
		// onWindowFocusChanged is sized in that case too.
		if(transparentAll){
			topBarTransparent = true;
		}
		boolean actionBarDispShadow = pref.getBoolean("ActionBar_DispShadow1", false);
		boolean darkTextOnStatusbar = pref.getBoolean("MDStatusBarDark", false);
		
		
		AppUtils.applyWindowStyle(OpenAppActActivity2.this, isWhiteTheme, isDarkMode, topBarTransparent, transparentAll, transparentNavBar, actionBarDispShadow, darkTextOnStatusbar);
		
		setTitle(appLabel);
		AppUtils.enableHomeUp(OpenAppActActivity2.this);

		boolean success = loadActivities(packageName);

		// On a parse failure the toast is shown, but whatever items were read before the error are
		// still sorted and listed.
		if(!success){
			ToastUtil.showShortToast(OpenAppActActivity2.this, "获取活动列表出错");
		}

		// Collections.sort is stable, so the second sort by enabled state keeps the class-name
		// order within each group: enabled activities come first, and each group stays
		// alphabetical.
		Collections.sort(items, new AppNameComparator());
		Collections.sort(items, new EnabledFirstComparator());

		AppListAdapter adapter;
		
		adapter = new AppListAdapter(OpenAppActActivity2.this, items);

		binding.listviewApp2333.setAdapter(adapter);
		
		binding.listviewApp2333.setOnItemClickListener(
				(parent, view, position, id) -> {
					handleItemClick(parent, view, position, id);
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_open_appact, menu);
		// Item ids 1 to 3 double as menuAction values, and item 2 starts checked to match the
		// default menuAction.
		menu.add(0, 2, 0, "复制类名");
		menu.add(0, 1, 0, "运行活动");
		menu.add(0, 3, 0, "创建快捷方式");
		// Exclusive checking makes the three modes behave as radio items.
		menu.setGroupCheckable(0, true, true);
		menu.findItem(2).setChecked(true);
		return true;
	}

	@Override
	public void onDestroy(){
		// The adapter is detached before recycling so that no row stays bound to a bitmap being
		// freed.
		binding.listviewApp2333.setAdapter(null);
		for(ActivityItem item : items){
			if(ActivityItem.getIconOf(item) != null && !ActivityItem.getIconOf(item).isRecycled())
				ActivityItem.getIconOf(item).recycle();
		}
		if(appIcon != null && !appIcon.isRecycled()) appIcon.recycle();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			case 1:
				selectMenuItem(item);
				return true;
			case 2:
				selectMenuItem(item);
				return true;
			case 3:
				selectMenuItem(item);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus){
			firstFocus = false;
			if(topBarTransparent){
				Space topBarSpace = findViewById(R.id.topBarSpace);
				ViewGroup.LayoutParams layoutParams = topBarSpace.getLayoutParams();
				// The spacer takes the list's top padding as its height.
				layoutParams.height = binding.listviewApp2333.getPaddingTop();
				topBarSpace.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Manifest names may be relative to the package. With packageName "com.example.app",
	 * ".MainActivity" becomes "com.example.app.MainActivity"; names without a leading dot are
	 * returned as they are.
	 */
	public final String fullClassName(ActivityItem item){
		String className = item.getClassName();
		if(className.charAt(0) == '.'){
			className = packageName + className;
		}
		return className;
	}

	private void handleItemClick(AdapterView<?> parent, View view, int position, long id){
		if(menuAction == 1){
			Intent intent = new Intent();
			intent.setClassName(packageName, fullClassName(items.get(position)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any launch failure, for example a SecurityException from an activity that is not
			// exported, is shown as a toast instead of crashing.
			try{
				startActivity(intent);
			}catch(Exception ex){
				ToastUtil.showShortToast(this, ex.toString());
			}
		}
		else if(menuAction == 2){
			String className = fullClassName(items.get(position));
			
			AppUtils.copyToClipboard(OpenAppActActivity2.this, className);
			ToastUtil.showShortToast(OpenAppActActivity2.this, className);
		}
		else if(menuAction == 3){
			// Before Android O shortcuts go through the launcher broadcast, which needs the
			// INSTALL_SHORTCUT permission; from O on, the pinned-shortcut API is used.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				if(hasShortcutPermission()){
					installLegacyShortcut(items.get(position));
				}else{
					AppUtils.showToast("请前往本应用的设置授予"
										+ " 创建快捷方式权限！");
				}
			}
			else{
				requestPinnedShortcut(items.get(position));
			}
		}
	}
	
	public boolean hasShortcutPermission(){
		// On O and later the legacy permission plays no part, so the check reports success.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return true;
		return checkCallingOrSelfPermission(
				"com.android.launcher.permission.INSTALL_SHORTCUT")
				== PackageManager.PERMISSION_GRANTED;
	}
	
	public final void installLegacyShortcut(ActivityItem item){
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称  
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,   
			ActivityItem.getLabelOf(item));
        // Setting duplicate to false asks the launcher not to add a second shortcut for the same
        // intent.
        addShortcutIntent.putExtra("duplicate", false);   
        // 快捷方式的启动程序  
		ComponentName cn = new ComponentName(packageName, fullClassName(item));
        Intent startAppIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn); 
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startAppIntent); 
        // 快捷方式的图标
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
			ActivityItem.getIconOf(item)==null?appIcon:ActivityItem.getIconOf(item));
        // The row's own icon is sent when it has one, and the app icon otherwise.
        sendBroadcast(addShortcutIntent);
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public final void requestPinnedShortcut(ActivityItem item){
		boolean supported = false;
		ShortcutManager shortcutManager = (ShortcutManager)getSystemService(
			SHORTCUT_SERVICE);
		if(shortcutManager != null){
			supported = shortcutManager.isRequestPinShortcutSupported();
		}
		// Without a ShortcutManager or launcher support for pinning, the user only gets a toast.
		if(supported){
			Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN);
			String className = fullClassName(item);
			ComponentName component = new ComponentName(packageName, className);
			shortcutInfoIntent.setComponent(component);
			
			Icon icon = Icon.createWithBitmap(ActivityItem.getIconOf(item)==null?
				appIcon : ActivityItem.getIconOf(item)
			);
			NoOpHelper.init();
			// The full activity name is the shortcut id, so pinning the same activity again reuses
			// one id. The null callback means no confirmation intent is sent.
			ShortcutInfo info = ShortcutBuilders.newShortcutBuilder(
				this, className)
				.setShortLabel(ActivityItem.getLabelOf(item)).setIcon(icon)
				.setIntent(shortcutInfoIntent).build();
			shortcutManager.requestPinShortcut(info, null);
		}
		else{
			Toast.makeText(this, "创建快捷方式失败：不支持固定快捷方式功能", 
				Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Walks the target app's compiled manifest with an XmlResourceParser and adds one ActivityItem
	 * to items per activity start tag. Any exception returns false and leaves the items already
	 * added in place; reaching END_DOCUMENT returns true.
	 */
	public boolean loadActivities(String packageName){
		XmlResourceParser parser = null;
		try{
			Resources res = getPackageManager().getResourcesForApplication(
				getPackageManager().getApplicationInfo(packageName, 0));
			AssetManager am = res.getAssets();

			parser = am.openXmlResourceParser("AndroidManifest.xml");

			// Starting at -1 makes the first pass skip all handling and only advance the parser to
			// its first event.
			int eventType = -1;
			
			//name of the previous start tag
			String previousTag = "";
			// Stays set after an activity that has an exported attribute, until the next activity
			// tag resets it.
			boolean hasEnabledFlag = false;
			
			int attributeCount;
			String lowerCaseAttrName;
			
			while(eventType != XmlResourceParser.END_DOCUMENT){
				if(eventType == XmlResourceParser.START_TAG){
					String tagName = parser.getName().toLowerCase();
					if(parser.getName().equalsIgnoreCase("activity")){
						ActivityItem item = new ActivityItem();
						
						hasEnabledFlag = false;
						attributeCount = parser.getAttributeCount();
						
						for(int i = 0; i < attributeCount; i++){
							lowerCaseAttrName = parser.getAttributeName(i).toLowerCase();
							switch(lowerCaseAttrName){
								case "exported":
									// An explicit exported value decides the enabled state, and
									// later intent-filters no longer change it.
									item.setEnabled("true".equals(parser.getAttributeValue(i)));
									hasEnabledFlag = true;
									break;
								case "label":
									String label = parser.getAttributeValue(i);
									// A reference arrives as '@' followed by a decimal resource
									// id, e.g. "@123", which is resolved through the target app's
									// resources; literal text is used unchanged.
									if(!(label.length() > 0 && label.charAt(0) == '@')){
										item.setLabel(label);
										break;
									}
									try{
										label = res.getString(Integer.parseInt(label.substring(1)));
									}catch(Exception ex){}
									// If the id cannot be parsed or found, the raw "@..." text is
									// kept as the label.
									item.setLabel(label);
									break;
								case "icon":
									Drawable icon;
									try{
										icon = res.getDrawable(
											Integer.parseInt(parser.getAttributeValue(i).substring(1)));
									}catch(Exception ex){
										// A missing or unresolvable icon leaves the item's icon
										// null, and the app icon is shown in its place.
										break;
									}
									item.setIcon(AppUtils.drawableToBitmap(icon, 192));
									break;
								case "name":
									item.setClassName(parser.getAttributeValue(i));
									break;
							}
						}
						
						// Activities without a label show the app's label.
						if(item.getLabel() == null) item.setLabel(appLabel);
						
						items.add(item);
					}
					else if(!hasEnabledFlag && parser.getName().equalsIgnoreCase("intent-filter") && previousTag.equals("activity")){
						//this intent-filter belongs to above activity.
						items.get(items.size() - 1).setEnabled(true);
					}
					// The lowercased name of every start tag is remembered. An intent-filter
					// therefore marks the last activity enabled only when it is the first start
					// tag after an activity that had no exported attribute.
					previousTag = tagName;
				}
				
				eventType = parser.next();
			}
		}
		catch(Exception e){
			return false;
		}
		finally{
			// The parser is closed whether the walk finished or failed.
			if(parser != null) parser.close();
		}
		return true;
	}

	/**
	 * Stores the item id as the click mode, relying on the ids 1 to 3 set in onCreateOptionsMenu.
	 */
	public final void selectMenuItem(MenuItem item){
		menuAction = item.getItemId();
		item.setChecked(true);
	}
	
	/**
	 * Binds items to listitem_acti rows and reuses inflated views through ViewHolder tags; only
	 * the label, class name, icon and background are filled.
	 */
	public class AppListAdapter extends BaseAdapter{
		public class ViewHolder{
			public ImageView iconView;
			public TextView labelView;
			public TextView packageView;
			public TextView versionView;
			public TextView timeView;
			public TextView sizeView;
			public LinearLayout layoutView;
		}

		private final Context context;
		private final List<ActivityItem> items;
		
		public AppListAdapter(Context context, List<ActivityItem> items){
			this.context = context;
			this.items = items;
		}
		
		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_acti, null);
				holder = new ViewHolder();

				holder.iconView = convertView.findViewById(R.id.browseappitemImageView1);
				holder.labelView = convertView.findViewById(R.id.tvAppLabel);
				holder.packageView = convertView.findViewById(R.id.tvPkgName);
				holder.versionView = convertView.findViewById(R.id.tvVersion);
				holder.timeView = convertView.findViewById(R.id.tvApptime);
				holder.sizeView = convertView.findViewById(R.id.tvAppsize);
				holder.layoutView = convertView.findViewById(R.id.itemLinearLayoutShadows1);

				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.labelView.setText(items.get(position).getLabel());
			holder.packageView.setText(items.get(position).getClassName());
			holder.iconView.setImageBitmap(items.get(position).getIcon()==null?appIcon:items.get(position).getIcon());
			// Enabled activities get highlightColor, and the rest get the theme's darkModeColor.
			holder.layoutView.setBackgroundColor(items.get(position).isEnabled() ? highlightColor : themeColor);
			return convertView;
		}

		@Override
		public Object getItem(int position){
			// Clicks are resolved by position in the activity, so no item or id is returned here.
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}
	}

	/**
	 * Data for one manifest activity. className holds the raw name attribute, which may start with
	 * a dot.
	 */
	public static class ActivityItem{
		
		private String label;
		private Bitmap icon;
		private String className;
		private boolean enabled;

		/**
		 * Static accessors that return the same fields as getIcon and getLabel.
		 */
		public static Bitmap getIconOf(ActivityItem of){
			return of.icon;
		}

		public static String getLabelOf(ActivityItem of){
			return of.label;
		}

		public String getLabel(){
			return label;
		}

		public Bitmap getIcon(){
			return icon;
		}

		public String getClassName(){
			return className;
		}

		public boolean isEnabled(){
			return enabled;
		}

		public void setLabel(String label){
			this.label = label;
		}

		public void setEnabled(boolean enabled){
			this.enabled = enabled;
		}

		public void setIcon(Bitmap icon){
			this.icon = icon;
		}

		public void setClassName(String className){
			this.className = className;
		}
		
	}
	
	/**
	 * Orders enabled items before disabled ones by comparing p2 with p1, the reverse of Boolean's
	 * false-before-true order.
	 */
	public static class EnabledFirstComparator implements Comparator{

		@Override
		public int compare(Object p1, Object p2){
			return Boolean.compare(((ActivityItem)p2).isEnabled(), ((ActivityItem)p1).isEnabled());
		}
		
	}
	
	/**
	 * Sorts by class name, not label, using a collator for the Chinese locale; a new collator is
	 * fetched on each comparison.
	 */
	public static class AppNameComparator implements Comparator{

		@Override
		public int compare(Object p1, Object p2){
			return Collator.getInstance(Locale.CHINA).compare(
				((ActivityItem)p1).getClassName(), 
				((ActivityItem)p2).getClassName());
		}
		
	}
}
