/*
 * Static helpers for an Android app that exports installed APK files, grouped around window
 * styling, file copying and sharing, colour math, bitmaps and dialogs. applyStatusBarStyle reads
 * preferences and applyThemeSettings reads the cached AppSettings flags; both feed the same
 * decision table in applyWindowStyle, which uses resolveThemeAttr, colorToHex and darkenColor for
 * bar colours. exportApk names the output with formatTemplate and writes it through copyApkToDir,
 * which, like copyApkAndGetPath, createUniqueFile and saveDrawable, probes numbered names until
 * one is free. The privacy flow runs as a chain: showPrivacyDialog, then onPrivacyAccepted, then
 * showPermissionDialog, then requestStoragePermission. The only shared mutable state is the static
 * unit table and decimal formats set in the static initializer.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldevex.apkexport.MyApplication;
import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.MainActivity;
import com.aldevex.apkexport.activities.SettingActivity;
import com.aldevex.apkexport.fileshare.MainService;

import app.model.AppInfo;
import app.prefs.FileNameUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Abstract with only static members, so it is used purely as a namespace and never instantiated.
 */
public abstract class AppUtils {
	
	/**
	 * Unit labels indexed by the power of 1024 that formatFileSize computes: index 0 is bytes and
	 * index 4 is the 1024^4 unit.
	 */
	public static String[] sizeUnits;
	/**
	 * Pattern "###0.#" keeps at most one fractional digit, so 2.0 prints as "2" and 2.25 prints
	 * with a single decimal.
	 */
	public static DecimalFormat oneDecimalFormat;
	/**
	 * Pattern "###0.###" keeps up to three fractional digits and drops trailing zeros;
	 * formatFileSize prints 1.5 as "1.5" and 1.0 as "1".
	 */
	public static DecimalFormat threeDecimalFormat;
	/**
	 * Fixed list of application display names, several written as Unicode escapes; no method in
	 * this class reads it.
	 */
	public static final String[] APP_NAMES = {"Youtube Downloads","Wuma VPN","WalP","Steam","NRS\u641c\u7d22\u5de5\u5177",
			"QQ\u6d4f\u89c8\u5668","LoadingAndRetryManager","Google Play services for Instant Apps","Dolby Atmos",
			"\u97f3\u4e50","\u968f\u624b\u5199","\u8033\u673a\u5de5\u5177\u7bb1",
			"\u5b89\u88c5\u5305\u89e3\u6790\u5de5\u5177","\u9690\u79d8\u53c2\u6570","Panecal","OMG Browser",
			"OfficeSuite","Memory Cleaner","Material Color","Lawnchair","Hey","SpeedUp VPN","Video Maker",
			"CapCut","Degoo","Sololearn","Facebook Lite","Snapseed","\u6f2b\u5a01\u672a\u6765\u9769\u547d",
			"\u6f6e\u6c50","\u5c0f\u7c73\u8fd0\u52a8"};
	
	/**
	 * Reads the density of the activity's default display through its WindowManager, a scale
	 * factor where 1.0 is the 160 dpi baseline.
	 */
	public static float getWindowDensity(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	/**
	 * Same scale factor, but taken from the context's resources, so it needs no Activity.
	 */
	public static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	static {
		// Runs once when the class loads, so formatFileSize can use these fields without any setup
		// call.
		sizeUnits = new String[]{"B","KB","MB","GB","TB"};
		oneDecimalFormat = new DecimalFormat("###0.#");
		threeDecimalFormat = new DecimalFormat("###0.###");
	}
	
	/**
	 * With resolveRefs true, a colour attribute resolves to its final ARGB int. If the attribute
	 * is missing the result is 0, which colorToHex renders as "000000" and applyWindowStyle treats
	 * as fully transparent.
	 */
	public static int resolveThemeAttr(Context context,int attrRes){
		TypedValue typedValue = new TypedValue();
		if(context.getTheme().resolveAttribute(attrRes,typedValue,true)){
			return typedValue.data;
		}
		return 0;
	}
	
	/**
	 * Reads the bar-related preference keys, adjusts them for multi-window and the transparent-all
	 * option, and passes them to applyWindowStyle. The result is true when the navigation bar is
	 * translucent or the top bar is transparent, the two cases where applyWindowStyle sets layout
	 * flags that put content behind a system bar.
	 */
	public static boolean applyStatusBarStyle(Activity activity,int themeResId){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		//判断是否开启了沉浸式设置
		boolean isWhiteTheme = (themeResId == R.style.WhiteTheme),
				 isDarkTheme = (themeResId == R.style.DarkMode01 || themeResId == R.style.DarkMode02);
		boolean isNavBarTranslucent = pref.getBoolean("NavBar_Transparent1",false);
		// A translucent navigation bar is turned off in split-screen (API 24+), whatever the
		// preference says.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()){
			isNavBarTranslucent = false;
		}
		boolean isTopBarTransparent = pref.getBoolean("TopBar_Transparent1",true)
									  ,isTransparentAll = pref.getBoolean("TopBar_TransparentAll",false);
		// Transparent-all implies a transparent top bar, so applyWindowStyle enters its
		// transparent branch and can pick colour 0 for the white and dark themes.
		if(isTransparentAll)isTopBarTransparent = true;
		boolean openShadowEnabled = pref.getBoolean("ActionBar_DispShadow1",false)
				,isStatusBarDark = pref.getBoolean("MDStatusBarDark",false);
		applyWindowStyle(activity,isWhiteTheme,isDarkTheme,isTopBarTransparent,isTransparentAll,isNavBarTranslucent
				,openShadowEnabled,isStatusBarDark);
		
		return (isNavBarTranslucent || isTopBarTransparent);
	}
	
	/**
	 * Looks up the framework dimen by name. The identifier is used without a check, so if it is
	 * absent getIdentifier yields 0 and the size lookup throws Resources.NotFoundException, unlike
	 * getStatusBarHeight which returns 0.
	 */
	public static int getNavBarHeight(Context context){
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height","dimen","android");
		//获取NavigationBar的高度
		return resources.getDimensionPixelSize(resourceId);
	}
	
	public static Intent createShareIntent(String subject,String path,String type,
			String packageName,int action){
		Intent intent = new Intent();
		if(action == 0){
			intent.setAction(Intent.ACTION_SEND);
			intent.setType(type);
		}else{
			intent.setAction(Intent.ACTION_VIEW);
			// setDataAndType is needed here because setData and setType each clear the other.
			intent.setDataAndType(Uri.parse("file://" + path),type); //类型在后
		}
		intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + path));
		intent.putExtra(Intent.EXTRA_SUBJECT,subject);//发送邮件标题
		intent.putExtra(Intent.EXTRA_TEXT,subject);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// A non-empty package name restricts the intent to that app; the chooser wrapper still
		// shows the picker every time.
		if(!TextUtils.isEmpty(packageName))intent.setPackage(packageName);
		return Intent.createChooser(intent,subject);//每次都弹出chooser
	}
	
	/**
	 * Same intent shape as createShareIntent, but the file goes out as a content Uri from
	 * FileProvider under this authority. getUriForFile throws IllegalArgumentException when the
	 * path is outside the provider's configured roots, so path must lie under one of them.
	 */
	public static Intent createShareIntentWithProvider(Context context,String subject,String path,String type,
			String packageName,int action){
		Intent intent = new Intent();
		Uri uri = FileProvider.getUriForFile(context,"com.aldevex.apkexport.provider",new File(path));
		if(action == 0){
			intent.setAction(Intent.ACTION_SEND);
			intent.setType(type);
		}else{
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,type); //类型在后
		}
		intent.putExtra(Intent.EXTRA_STREAM,uri);
		intent.putExtra(Intent.EXTRA_SUBJECT,subject);//发送邮件标题
		intent.putExtra(Intent.EXTRA_TEXT,subject);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if(!TextUtils.isEmpty(packageName))intent.setPackage(packageName);
		return Intent.createChooser(intent,subject);//每次都弹出chooser
	}
	
	/**
	 * Streams the file through MessageDigest in 1 KB chunks and returns lowercase hex, for example
	 * 32 characters for "MD5" or 64 for "SHA-256". A missing file, an unknown algorithm or a read
	 * failure returns a fixed message string instead, so callers can only tell an error from a
	 * hash by its content.
	 */
	public static String getFileHash(String path,String algorithm){
		File file=new File(path);
		if(!file.isFile()){
			return "找不到此文件";
		}
		try{
			MessageDigest digest=MessageDigest.getInstance(algorithm);
			FileInputStream in=new FileInputStream(file);
			byte[] buffer=new byte[1024];
			int len;
			// 该对象通过使用 update（）方法处理数据
			try(in){
				while((len=in.read(buffer))!=-1){
					digest.update(buffer,0,len);
				}
			}
			// 获得对象的字节数组
			byte[] result=digest.digest();
			// 以字符表示的计算结果呈现字节数组
			return bytesToHex(result);
		}catch(FileNotFoundException e){
			return "找不到此文件";
		}catch(NoSuchAlgorithmException e){
			return "没有这样的算法";
		}catch(IOException e){
			return "发生了某种 I/O 异常";
		}
	}
	
	/**
	 * Each byte is masked with 0xFF so negative bytes become 0..255. Single-digit values get a
	 * leading zero: byte 0x0A gives "0a" and byte -1 gives "ff". A null array gives an empty
	 * string.
	 */
	public static String bytesToHex(byte[] bytes){
		String strHex="";
		StringBuilder sb=new StringBuilder("");
		if(bytes==null){
			return "";
		}
		for(int i=0;i<bytes.length;i++){
			int v=bytes[i]&0xFF;
			strHex=Integer.toHexString(v);
			if(strHex.length()==1){
				sb.append("0");
			}
			sb.append(strHex);
		}
		return sb.toString();
	}
	
	/**
	 * Keeps the colour's hue and replaces the brightness slot with 0.95, giving a pale tint of the
	 * colour used as a window background in applyTheme.
	 */
	public static int toLightColor(int color){
		return withBrightness(color,0.95f);
	}
	
	/**
	 * The HSV array from colorToHSV passes through hslToHsv, its third slot is set to f, and it
	 * passes through hsvToHsl before HSVToColor. Pure white and pure black, matched on the low six
	 * hex digits whatever the alpha, are first nudged to FEFEFE and 010101, because their exact
	 * values make the denominator in hslToHsv zero and turn saturation into NaN.
	 */
	public static int withBrightness(int color,float f){
		float[] swatchHsl=new float[3];
		logDebug(Integer.toHexString(color));
		if(Integer.toHexString(color).endsWith("ffffff")){
			Color.colorToHSV(0xFFFEFEFE,swatchHsl);
		}else if(Integer.toHexString(color).endsWith("000000")){
			Color.colorToHSV(0xFF010101,swatchHsl);
		}else{
			Color.colorToHSV(color,swatchHsl);
		}
		swatchHsl = hslToHsv(swatchHsl);
		swatchHsl[2] = f;
		return Color.HSVToColor(hsvToHsl(swatchHsl));
	}
	
	/**
	 * Treats the input as hue, saturation and lightness and returns hue, saturation and value:
	 * delta = s·min(l, 1−l), v = l + delta, s' = 2·delta / v. Example: s 0.5 and l 0.4 give delta
	 * 0.2, v 0.6 and s' about 0.667. With l = 0 the division is 0/0 and saturation comes out NaN.
	 */
	public static float[] hsvToHsl(float[] hsv){
		float hue = hsv[0];
		float s = hsv[1];
		float l = hsv[2];
		
		float delta = s * (l<0.5 ? l : 1f - l);
		float v = l + delta;
		s = 2f * delta / v;
		return new float[]{hue,s,v};
	}
	
	/**
	 * Same white/black nudge and conversions as withBrightness, but it subtracts i/100 from the
	 * third slot instead of replacing it. Example: i = 10 lowers 0.8 to 0.7. The value is clamped
	 * at 0, so large i gives the darkest shade rather than a negative value.
	 */
	public static int darkenColor(int colorInt,int i){
		float[] swatchHsl=new float[3];
		if(Integer.toHexString(colorInt).endsWith("ffffff")){
			Color.colorToHSV(0xFFFEFEFE,swatchHsl);
		}else if(Integer.toHexString(colorInt).endsWith("000000")){
			Color.colorToHSV(0xFF010101,swatchHsl);
		}else{
			Color.colorToHSV(colorInt,swatchHsl);
		}
		swatchHsl = AppUtils.hslToHsv(swatchHsl);
		// 修改最后一个参数
		swatchHsl[2] -= i / 100f; // value component
		if(swatchHsl[2]<0f)swatchHsl[2] = 0f;
		return Color.HSVToColor(AppUtils.hsvToHsl(swatchHsl));
	}
	
	/**
	 * Computes v = (2−s)·l, then s' = s·l divided by v or by 2−v (whichever side of 1 v falls on),
	 * then halves v. Example: s 0.5 and l 0.6 give v 0.9, s' about 0.333 and a final third slot of
	 * 0.45. Saturation is capped at 1. A denominator of 0 (v exactly 0 or 2) gives NaN, which the
	 * callers avoid by nudging white and black.
	 */
	public static float[] hslToHsv(float[] hsl){
		float hue = hsl[0];
		float s = hsl[1];
		float l = hsl[2];
		
		float v = (2f - s) * l;
		s = s * l / (v<1f ? v : 2f - v);
		v /= 2f;
		return new float[]{hue,s>1f ? 1f : s,v};
	}
	
	/**
	 * 判断虚拟导航键是否存在
	 *
	 * @return true：存在，false：不存在
	 */
	public static boolean isNavBarHidden(Activity activity){
		// Both non-multi-window paths use the same test. The result is true when the visible frame
		// ends one navigation-bar height above the real screen bottom, within 10 px. Example:
		// screen 2400, bar 126 and visible bottom 2274 give diff 0 and true; with the bar gone the
		// bottom is 2400, diff is −126 and the result is false.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){//7.0以上判断是否分屏
			int screenHeight = getScreenHeight(activity),
					navBarHeight = getNavBarHeight(activity),
					visibleBottom = getVisibleBottom(activity);
			int diff = (screenHeight - navBarHeight) - visibleBottom;
			return Math.abs(diff)<10; //有导航键时为0
		}else if(activity.isInMultiWindowMode()){//nav bar may be shown(?)
			// In split-screen the visible frame no longer matches the full screen, so the method
			// returns false without measuring.
			return false;
		}else{
			int screenHeight = getScreenHeight(activity),
				navBarHeight = getNavBarHeight(activity),
				visibleBottom = getVisibleBottom(activity);
			int diff = (screenHeight - navBarHeight) - visibleBottom;
			return Math.abs(diff)<10;
		}
	}
	
	/**
	 * 获取可见区域的底部坐标
	 *
	 * @return
	 */
	public static int getVisibleBottom(Activity activity){
		// The decor view's visible display frame excludes system bars and the soft keyboard, so
		// bottom is the lowest pixel row the window can show.
		Rect visibleDisplayFrame = new Rect();
		//Decorview是activity的根View
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
		//整个View的大小。参数是左上角和右下角的坐标
		return (int)Math.floor(visibleDisplayFrame.bottom);
	}
	
	/**
	 * 获取屏幕可见区域顶部的坐标
	 *
	 * @return
	 */
	public static int getVisibleTop(Activity activity){
		//判断多窗口
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//7.0以上判断是否分屏
			// In split-screen, a window whose visible bottom is past 75% of the real screen height
			// is taken to be the lower pane and gets a top of 0. Example: bottom 2000 on a 2400 px
			// screen gives about 0.83, so the method returns 0 instead of the frame's top.
			if(activity.isInMultiWindowMode() && (float)getVisibleBottom(activity)/getScreenHeight(activity)>0.75f){//可见区域底部坐标/屏幕高度 > 0.75
				return 0;//响应分屏
			}
		}
		Rect visibleDisplayFrame = new Rect();
		//Decorview是activity的根View
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
		//整个View的大小。参数是左上角和右下角的坐标
		return (int)Math.floor(visibleDisplayFrame.top);
	}
	
	/**
	 * 获取屏幕的高度，如果有虚拟按键，就包含虚拟按键的高度
	 *
	 * @return
	 */
	public static int getScreenHeight(Activity activity){
		// getRealSize includes system decoration such as the navigation bar, unlike getSize, which
		// the nav-bar arithmetic above depends on.
		Display defaultDisplay = ((WindowManager)
				activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getRealSize(point);
		return point.y;
	}
	
	public static int getScreenWidth(Activity activity){
		// Real width including system decoration, read the same way as getScreenHeight.
		Display defaultDisplay = ((WindowManager)
				activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getRealSize(point);
		return point.x;
	}
	
	/**
	 * Returns 0 when the framework does not define the dimen, so callers can add the result to
	 * padding unconditionally.
	 */
	public static int getStatusBarHeight(Context context){
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
		if(resourceId > 0){
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so the fifth of March
	 * yields month and day "3-5". The time zone is fixed to GMT+8 whatever the device setting.
	 */
	public static String getTodayDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
				Calendar.DATE);
	}
	
	//请求储存权限
	public static void requestStoragePermission(Activity activity,DialogInterface dialog,int which){
		// Requests both storage permissions with request code 0 only when write access is missing;
		// the result reaches the activity's permission callback. The dialog and which parameters
		// match a click listener's signature, so showPermissionDialog can call this directly from
		// its button lambda.
		if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
					,Manifest.permission.READ_EXTERNAL_STORAGE},0);
		}else{
			ToastUtil.showShortToast(activity,"已获得'储存'权限");
		}
	}
	
	/**
	 * Closes the privacy dialog, records acceptance under "UserAcceptPrivacy12", and optionally
	 * chains to showPermissionDialog. openPermissionDialog becomes that method's granted flag, so
	 * the permission prompt appears only when it is false.
	 */
	public static void onPrivacyAccepted(Activity activity,boolean showPermissionDialog,
			boolean openPermissionDialog,DialogInterface dialog,int which){//包含remember操作
		dialog.dismiss();
		SettingActivity.putBooleanPref(activity,"UserAcceptPrivacy12",true);
		if(showPermissionDialog){
			showPermissionDialog(activity,openPermissionDialog);
		}
	}
	
	/**
	 * Records the refusal under the same key and closes the activity.
	 */
	public static void onPrivacyDeclined(Activity activity,DialogInterface dialog,
			int which){
		SettingActivity.putBooleanPref(activity,"UserAcceptPrivacy12",false);
		activity.finish();
	}
	
	/**
	 * Empty body: calls such as the one in withBrightness still build their argument string but
	 * print nothing.
	 */
	public static void logDebug(String str){
	}
	
	/**
	 * 获取不重复文件名(仅找寻1999个)
	 *
	 * @param file    文件父路径
	 * @param name    文件名
	 * @param postfix 后缀(以"."开始)
	 * @return 文件
	 * @throws IOException 文件创建异常
	 */
	public static File createUniqueFile(String file,String name,String postfix) throws IOException{
		
		// file is concatenated directly with name, so the parent path must end with a separator,
		// for example "/a/b/" + "x" + ".txt". If the plain name is taken, "x(1).txt" through
		// "x(1999).txt" are tried and the first free one is created. If all are taken, the
		// "(1999)" name is returned without being created.
		File f=new File(file+name+postfix);
		if(f.exists()){
			for(int i = 1;i<2000;i++){
				f=new File(file+name+"("+i+")"+postfix);
				if(!f.exists()){
					f.createNewFile();
					break;
				}
			}
		}else{
			// Parent directories are created only on this branch; when the plain name already
			// exists its parent exists too.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		return f;
	}
	
	/**
	 * 将大小转换为更合适的单位(1KB=1024B)
	 *
	 * @param size 文件大小(B)
	 * @return 包含适应单位的文件大小字符串
	 */
	public static String formatFileSize(long size){
		// Zero and negative sizes return "0" with no unit.
		if(size <= 0)return "0";
		// The integer part of log base 1024 picks the unit. Example: 1536 bytes gives about 1.06,
		// so index 1, and 1536 / 1024 = 1.5 formats as "1.5 KB"; 1023 bytes gives index 0 and
		// "1023 B".
		final double result = Math.log10(size) / Math.log10(1024); // 计算以1024为底的对数，即得到应该使用的表示大小的单位。
		final int unitId = (int)result; // 得到的单位索引（整数）
		return threeDecimalFormat.format(size / Math.pow(1024,unitId)) + " " + sizeUnits[unitId];
	}
	
	/**
	 * getLaunchIntentForPackage returns null for packages with no launcher activity; that case
	 * shows a toast and returns. FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity
	 * context, and any failure to start is also reported by toast.
	 */
	public static void launchApp(Context context,String packageName){
		PackageManager manager = context.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(packageName);//获取包名跳转到原生app
		if(intent == null){
			ToastUtil.showShortToast(context,"启动Intent 为空");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try{
			context.startActivity(intent);
		}catch(Exception e){
			ToastUtil.showShortToast(context,"尝试启动失败");
		}
	}
	
	/**
	 * resolveActivity returns null when nothing can open the URL, which shows a toast instead of
	 * starting the chooser.
	 */
	public static void openInBrowser(Context context,String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// url为要浏览的网址
		intent.setData(Uri.parse(url));
		// 如果有多个浏览器打开
		if(intent.resolveActivity(context.getPackageManager()) != null){
			intent.resolveActivity(context.getPackageManager());
			context.startActivity(Intent.createChooser(intent,"请选择浏览器"));
		}else{
			// 需要下载浏览器
			Toast.makeText(context.getApplicationContext(),"请下载浏览器",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * An app with no APK path returns false. Otherwise the APK is copied to the external storage
	 * root plus savePath, so savePath must start with a separator, and the file name is
	 * formatTemplate applied to the option string with index standing in for "?A".
	 */
	public static boolean exportApk(Context context,String option,String savePath,AppInfo app,
			int index){
		//文件路径划分
		if(TextUtils.isEmpty(app.getApkPath()))return false;
		return copyApkToDir(context,new File(app.getApkPath()),Environment
				.getExternalStorageDirectory()
				.toString() + savePath,formatTemplate(app,index,option));
	}
	
	/**
	 * Unlike openInBrowser there is no resolve check, so an unhandled URL makes startActivity
	 * throw ActivityNotFoundException.
	 */
	public static void openUrl(Context context,String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW , uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Both branches give the same array; any non-numeric entry throws NumberFormatException.
	 */
	public static int[] parseIntArray(String[] strArray){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			return Arrays.stream(strArray).mapToInt(Integer::parseInt).toArray();
		}else{
			int[] result = new int[strArray.length];
			for(int i = 0,al = strArray.length; i<al; i++){
				result[i] = Integer.parseInt(strArray[i]);
			}
			return result;
			
		}
	}
	
	public static void notifyMediaScanner(Context context,File file){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Bitmap 转 WebP[....]
	 *
	 * @param bitmap  将要被转换的 Bitmap 对象
	 * @param quality 转换之后的 WebP 品质[0-100]
	 */
	public static byte[] bitmapToWebp(Bitmap bitmap,int quality){
		// The initial buffer is the uncompressed ARGB_8888 size, for example 40000 bytes for
		// 100×100, so the stream does not need to grow while compressing.
		final int DEFAULT_BUFFER_SIZE = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream os = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		bitmap.compress(Bitmap.CompressFormat.WEBP,quality,os);
		return os.toByteArray();
	}
	
	/**
	 * dir must be a readable directory, since its listFiles result is iterated directly. The
	 * method recurses into subdirectories and sends one scan broadcast per regular file.
	 */
	public static void scanMediaFolder(Context context,File dir){
		for(File file:dir.listFiles()){
			if(file.isDirectory()){
				scanMediaFolder(context,file);
			}else{
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				context.sendBroadcast(intent);
			}
		}
	}
	
	public static void disableFileUriExposure(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			//7.0以上禁用文件uri暴露
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			// 设置空构建器，没有配置。
			builder.detectFileUriExposure();
		}
	}
	
	/**
	 * Only shrinks: a target width at or above the current width returns null. Height uses the
	 * same factor, so 200×300 scaled to width 100 becomes 100×150, with filtering on.
	 */
	public static Bitmap scaleBitmap(Bitmap origin,int newWidth){
		int height=origin.getHeight();
		int width=origin.getWidth();
		float scaleWidth=((float)newWidth)/width;
		if(scaleWidth>=1f)return null;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth,scaleWidth);// 使用后乘
		return Bitmap.createBitmap(origin,0,0,width,height,matrix,true);
	}
	
	/**
	 * Alpha is dropped and each channel is padded to two digits, so 0xFF0A0B0C gives "0a0b0c", or
	 * "#0a0b0c" with the prefix. applyWindowStyle relies on the six-digit form to prepend its own
	 * alpha.
	 */
	public static String colorToHex(int col,boolean isShowPrefix){
		String r,g,b;
		r = Integer.toHexString(Color.red(col));
		g = Integer.toHexString(Color.green(col));
		b = Integer.toHexString(Color.blue(col));
		if(r.length()==1)r = "0" + r;
		if(g.length()==1)g = "0" + g;
		if(b.length()==1)b = "0" + b;
		StringBuilder sb = new StringBuilder();
		if(isShowPrefix)sb.append("#");
		sb.append(r).append(g).append(b);
		return sb.toString();
	}
	
	/**
	 * Starts MainActivity with fade animations and finishes the current activity.
	 * overridePendingTransition has to follow startActivity for the fade to apply to that
	 * transition.
	 */
	public static void restartToMain(Activity activity){
		Intent intent = new Intent(activity,MainActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
		activity.finish();
	}
	
	/**
	 * Replaces the primary clip with plain text labelled "text".
	 */
	public static void copyToClipboard(Context context,String text){
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text",text));
	}
	
	/**
	 * No-op when the activity has no framework action bar.
	 */
	public static void enableHomeUp(Activity activity){
		if(activity.getActionBar()!=null)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Returns false for a null file or path and, with a toast, when external storage is not
	 * mounted. The target is path/des.apk; if that name is taken, des(1).apk through des(2000).apk
	 * are probed, and the loop stops at the first free name. The whole file is copied with one
	 * channel transfer, and any exception gives false.
	 */
	public static boolean copyApkToDir(Context context,File apkFile,String path,String des){
		if(apkFile==null||path==null)return false;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context,"储存异常，请检查储存权限是否开启",Toast.LENGTH_SHORT).show();
			return false;
		}
		
		new File(path).mkdirs();
		File output=new File(path+"/"+des+".apk");
		if(output.exists()){
			for(int i=0;i<2000;i++){
				output=new File(path+"/"+des+"("+(i+1)+").apk");
				if(!output.exists())break;
			}
		}
		
		try{
			output.createNewFile();//需要创建
			try(FileChannel in=new FileInputStream(apkFile).getChannel();
					FileChannel out=new FileOutputStream(output).getChannel()){
				in.transferTo(0,in.size() ,out);
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Requires a framework action bar; the up button is shown with a close icon in place of the
	 * back arrow.
	 */
	public static void setCloseIcon(Activity activity){
		ActionBar ab=activity.getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_close_24);
	}
	
	/**
	 * copyPath is set only when a free name is found. If every name is taken, the copy still runs
	 * and null is returned.
	 */
	public static String copyApkAndGetPath(Context context,File apkFile,String path,String des){
		// Same checks, name probing and channel copy as copyApkToDir, but it returns the written
		// path or null. A null result can therefore mean missing input, storage not mounted, a
		// failed copy, or all probed names taken.
		if(apkFile==null||path==null)return null;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context,"储存异常，请检查储存权限是否开启",Toast.LENGTH_SHORT).show();
			return null;
		}
		
		new File(path).mkdirs();
		File output=new File(path+"/"+des+".apk");
		String copyPath=null;
		if(output.exists()){
			for(int i=0;i<2000;i++){
				output=new File(path+"/"+des+"("+(i+1)+").apk");
				if(!output.exists()){
					copyPath=path+"/"+des+"("+(i+1)+").apk";
					break;
				}
			}
		}else{
			copyPath=path+"/"+des+".apk";
		}
		
		try{
			output.createNewFile();//需要创建
			try(FileChannel in=new FileInputStream(apkFile).getChannel();
					FileChannel out=new FileOutputStream(output).getChannel()){
				in.transferTo(0,in.size() ,out);
			}
			return copyPath;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Only menus whose runtime class is named MenuBuilder are handled: its non-public
	 * setOptionalIconsVisible is called by reflection so overflow items show icons. Any reflection
	 * failure is ignored and the menu stays unchanged.
	 */
	public static void showMenuIcons(Menu menu){
		if(menu!=null){
			if(menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
				try{
					@SuppressLint("DiscouragedPrivateApi")
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible" , Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu,true);
				}catch(Exception ignored){
				}
			}
		}
	}
	
	/**
	 * Maps a stored item-style code to a list item layout; every code not listed falls through to
	 * the wear01 layout.
	 */
	public static int getItemLayout(int itemStyle){
		switch(itemStyle){
			case 100001:
				return R.layout.appitem_default;
			case 200141:
				return R.layout.appitem_list01_ir;
			case 200151:
				return R.layout.appitem_list02_ir;
			case 200161:
				return R.layout.appitem_list03_ir;
			case 200171:
				return R.layout.appitem_list04_ir;
			case 200181:
				return R.layout.appitem_list05_ir;
			case 200231:
				return R.layout.appitem_list06_ir;
			
			case 100131:
				return R.layout.appitem_more01;
			case 100191:
				return R.layout.appitem_more02;
			
			case 100081:
				return R.layout.appitem_card1_ir;
			case 120091:
				return R.layout.appitem_card2_ir;
			case 120101:
				return R.layout.appitem_card3_ir;
			case 100111:
				return R.layout.appitem_card4_ir;
			case 100121:
				return R.layout.appitem_card5_ir;
			case 100201:
				return R.layout.appitem_card6_ir;
			case 120241:
				return R.layout.appitem_card7_ir;
			case 100211:
				return R.layout.appitem_card8_ir;
			case 100231:
				return R.layout.appitem_card9;
			
			case 100051:
				return R.layout.appitem_pure1_ir;
			case 100221:
				return R.layout.appitem_pure2_ir;
			
			case 120061:
				return R.layout.appitem_color1_ir;
			case 120071:
				return R.layout.appitem_color2_ir;
			
			case 100021:
				return R.layout.appitem_cl_orange;
			
			case 999999:
				return R.layout.appitem_accessibility;
			
			default:
		}
		return R.layout.appitem_wear01_ir;
	}
	
	/**
	 * Placeholders are replaced in a fixed order, and only the app name is passed through
	 * sanitizeFileName. Example: template "?N_?V" for an app named Foo with version name 1.2 gives
	 * "Foo_1.2". A null version name becomes "Unknown", and "?A" becomes index.
	 */
	public static String formatTemplate(AppInfo app,int index,String template){
		// 常用参数：?N - 应用名称，?P - 包名，?C - 版本号，?V - 版本名称，?Y - 年，?M - 月，?D - 日，?H - 时，?I - 分，?S - 秒
		String result=template
				.replace("?N",FileNameUtils.sanitizeFileName(app.getName()))
				.replace("?P",app.getPackageName())
				.replace("?C",String.valueOf(app.getVersionCode()))
				.replace("?V",app.getVersionName()==null?"Unknown":app.getVersionName())
				.replace("?Y",FileNameUtils.getCalendarPart(Calendar.YEAR))
				.replace("?M",FileNameUtils.getCalendarPart(Calendar.MONTH))
				.replace("?D",FileNameUtils.getCalendarPart(Calendar.DAY_OF_MONTH))
				.replace("?H",FileNameUtils.getCalendarPart(Calendar.HOUR_OF_DAY))
				.replace("?I",FileNameUtils.getCalendarPart(Calendar.MINUTE))
				.replace("?S",FileNameUtils.getCalendarPart(Calendar.SECOND));
		if(result.contains("?A"))return result.replace("?A",String.valueOf(index));
		return result;
	}
	
	/**
	 * This does the same as applyStatusBarStyle, but reads the cached AppSettings flags instead of
	 * preferences.
	 */
	public static void applyThemeSettings(Activity activity){
		// Unlike applyStatusBarStyle, the transparent-all flag does not force the top bar
		// transparent here, and nothing is returned. The dark-theme test uses the two DarkMode
		// styles, as elsewhere.
		boolean navBarTransparent = AppSettings.navBarTransparent;
		//分屏时不使用透明导航栏
		if(navBarTransparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()){
			navBarTransparent = false;
		}
		applyWindowStyle(activity,AppSettings.isWhiteTheme,(AppSettings.currentTheme == R.style.DarkMode01 || AppSettings.currentTheme == R.style.DarkMode02),AppSettings.topBarTransparent
				,AppSettings.isTransparentAllTopBar,navBarTransparent,AppSettings.isShadowActionBar
				,AppSettings.statusBarDark);
	}
	
	/**
	 * Depth-first: children go before the directory itself, because File.delete fails on a
	 * non-empty directory. Failed deletions are ignored, and null or non-directory input does
	 * nothing.
	 */
	public static void deleteDir(File dir){
		if(dir!=null&&dir.exists()&&dir.isDirectory()&&dir.listFiles()!=null){
			for(File file:dir.listFiles()){
				if(file.isFile()){
					file.delete();
				}else if(file.isDirectory()){
					deleteDir(file);
				}
			}
			dir.delete();
		}
	}
	
	/**
	 * Requires a framework action bar, which it hides. Both bars get colour 0, fully transparent.
	 * A transparent navigation preference lays content under the navigation bar; otherwise content
	 * is laid out under the status bar. Light-bar icon flags are set only for non-dark themes.
	 */
	public static void applyFullscreen(Activity activity){
		boolean isDarkTheme = (AppSettings.currentTheme == R.style.DarkMode01 || AppSettings.currentTheme == R.style.DarkMode02);
		activity.getActionBar().hide();
		Window window = activity.getWindow();
		window.setStatusBarColor(0);
		window.setNavigationBarColor(0);
		// systemUiVisibility 标志位组合
		if(AppSettings.navBarTransparent){
			if(isDarkTheme){
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			}else{
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}
		}else if(isDarkTheme){
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}else{
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		// From API 29 the system may draw a contrast scrim behind a transparent navigation bar;
		// turning enforcement off keeps it fully clear.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			window.setNavigationBarContrastEnforced(false);
		}
	}
	
	public static void deleteDirByPath(String path){
		deleteDir(new File(path));
	}
	
	/**
	 * Decision table for window chrome. A transparent top bar gets colour 0 (transparent-all with
	 * the white or dark theme) or the primary colour with alpha 0xA9 prefixed, so primary 0x3F51B5
	 * becomes 0xA93F51B5. That colour goes to the action bar and status bar. Each branch then
	 * picks layout and light-icon flags by theme and navigation-bar translucency.
	 */
	public static void applyWindowStyle(Activity activity,boolean isWhiteTheme,boolean isDarkTheme,
			boolean isTopBarTransparent,boolean isTransparentAll,boolean isNavBarTranslucent,
			boolean openShadowEnabled,boolean isStatusBarDark){
		Window window = activity.getWindow();
		ActionBar actionBar = activity.getActionBar();
		// systemUiVisibility 标志位组合
		if(isTopBarTransparent){
			int color;
			if(isTransparentAll && (isWhiteTheme || isDarkTheme)){
				color = 0;
			}else{
				// colorToHex without a prefix yields exactly six digits, so "#A9" plus it is a
				// valid eight-digit ARGB string for Color.parseColor.
				color = Color.parseColor("#A9" + colorToHex(resolveThemeAttr(activity,android.R.attr.colorPrimary),false));
			}
			if(actionBar != null){
				actionBar.setBackgroundDrawable(new ColorDrawable(color));
				actionBar.setSplitBackgroundDrawable(new ColorDrawable(0));
				actionBar.setElevation(0f);
			}
			window.setStatusBarColor(color);
			// The layout must contain R.id.actionBarShadows, or findViewById returns null and this
			// call throws. The view is shown only when openShadowEnabled is false and the bar
			// colour is not transparent.
			if(!openShadowEnabled && color != 0){
				activity.findViewById(R.id.actionBarShadows).setVisibility(View.VISIBLE);
			}
			if(isNavBarTranslucent){
				if(isWhiteTheme){
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}else if(!isDarkTheme){
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}else{
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				}
				// The translucent case also clears the navigation bar colour, so content laid out
				// behind it with LAYOUT_HIDE_NAVIGATION shows through.
				window.setNavigationBarColor(0);
			}else if(isWhiteTheme){
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}else if(!isDarkTheme){
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}else{
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}else{
			if(isStatusBarDark){
				// A darker status bar is the theme's primary colour with its value lowered by
				// 10/100 through darkenColor.
				window.setStatusBarColor(darkenColor(resolveThemeAttr(activity,android.R.attr.colorPrimary),10));
			}
			if(isNavBarTranslucent){
				if(isWhiteTheme){
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}else if(!isDarkTheme){
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}else{
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				}
				window.setNavigationBarColor(0);
			}else if(isWhiteTheme){
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}else if(!isDarkTheme){
				// A dark theme without a translucent navigation bar falls through with no flag
				// change, leaving the current system UI visibility as it was.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}
		}
	}
	
	/**
	 * Empties the directory but keeps it: files are deleted and subdirectories are removed through
	 * deleteDir. A null path or a non-directory does nothing.
	 */
	public static void clearDir(String path){
		if(path==null)return;
		File dir = new File(path);
		if(dir.exists()&&dir.isDirectory()&&dir.listFiles()!=null){
			for(File file:dir.listFiles()){
				if(file.isFile()){
					file.delete();
				}else if(file.isDirectory()){
					deleteDir(file);
				}
			}
		}
	}
	
	/**
	 * Acts only when AppSettings.isHideActionBar is set. Mode 0 requests overlay, which
	 * Window.requestFeature accepts only before content is added, so that call belongs before
	 * setContentView. Any other mode needs an existing action bar and turns on hide-on-scroll.
	 */
	public static void configureActionBar(Activity activity,int mode){
		if(AppSettings.isHideActionBar){
			if(mode == 0){
				activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			}else{
				activity.getActionBar().setHideOnContentScrollEnabled(true);
			}
		}
	}
	
	/**
	 * The ARGB_8888 bitmap starts fully transparent and the drawable is stretched to a size×size
	 * square. Before API 26, drawing exceptions are swallowed and the bitmap comes back blank.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable,int size){
		Bitmap bitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0,0,size,size);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			drawable.draw(canvas);
		}else{
			try{
				drawable.draw(canvas);
			}catch(Exception ignored){
			}
		}
		return bitmap;
	}
	
	/**
	 * Themes other than the two dark styles and WhiteTheme get a window background that is the
	 * accent colour at brightness 0.95 via toLightColor. applyStatusBarStyle's return value is
	 * discarded here.
	 */
	public static void applyTheme(Activity activity,int themeResId){
		if(themeResId != R.style.DarkMode01 && themeResId != R.style.DarkMode02 && themeResId != R.style.WhiteTheme){
			activity.getWindow().getDecorView().setBackgroundColor(toLightColor(resolveThemeAttr(activity,android.R.attr.colorAccent)));
		}
		applyStatusBarStyle(activity,themeResId);
	}
	
	/**
	 * RGB_565 has no alpha channel and a new bitmap is zero-filled, so transparent parts of the
	 * drawable come out black. Otherwise this works like drawableToBitmap, with separate width and
	 * height.
	 */
	public static Bitmap drawableToBitmapSized(Drawable drawable,int width,int height){
		Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0,0,width,height);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			drawable.draw(canvas);
		}else{
			try{
				drawable.draw(canvas);
			}catch(Exception ignored){
			}
		}
		return bitmap;
	}
	
	/**
	 * keepAlpha chooses ARGB_8888 with a transparent background, or RGB_565 on white, so icons
	 * with transparent corners do not turn black as they would in drawableToBitmapSized.
	 */
	public static Bitmap drawableToIconBitmap(Drawable drawable,int size,boolean keepAlpha){
		Bitmap bitmap;
		if(keepAlpha){
			bitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0,0,size,size);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				drawable.draw(canvas);
			}else{
				try{
					drawable.draw(canvas);
				}catch(Exception ignored){
				}
			}
		}else{
			bitmap = Bitmap.createBitmap(size,size,Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			//不透明位图先铺白底
			canvas.drawColor(Color.WHITE);
			drawable.setBounds(0,0,size,size);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				drawable.draw(canvas);
			}else{
				try{
					drawable.draw(canvas);
				}catch(Exception ignored){
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * The view must already have layout params, since getLayoutParams is used without a null
	 * check; re-setting them triggers a new layout pass.
	 */
	public static void setViewHeight(View view,int height){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * The name always ends in ".png" whatever format is passed. A taken name is replaced by
	 * name(1) up to name(1999), and dir must end with a separator. The file is created before the
	 * bitmap is known, so a false return can leave an empty file behind.
	 */
	public static boolean saveDrawable(Drawable drawable,String dir,String name,Bitmap.CompressFormat format,int quality){
		if(drawable == null)return false;
		FileOutputStream out = null;
		try{
			File file = new File(dir + name + ".png");
			if(file.exists()){
				for(int i = 1;i<2000;i++){
					file = new File(dir + name + "(" + i + ").png");
					if(!file.exists()){
						file.createNewFile();
						break;
					}
				}
			}else{
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			Bitmap bitmap;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				// From API 26, bitmap drawables give their bitmap directly and adaptive icons are
				// rendered at their intrinsic size. Any other drawable type yields null and the
				// method returns false.
				if(drawable instanceof BitmapDrawable){
					bitmap = ((BitmapDrawable)drawable).getBitmap();
				}else if(drawable instanceof AdaptiveIconDrawable){
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
					drawable.draw(canvas);
				}else{
					bitmap = null;
				}
			}else{
				// Before API 26 the drawable is cast directly; a non-bitmap drawable throws
				// ClassCastException, which the catch turns into false.
				bitmap = ((BitmapDrawable)drawable).getBitmap();
			}
			if(bitmap == null){
				out.close();
				return false;
			}
			bitmap.compress(format,quality,out);
			out.close();
			return true;
		}catch(Exception e){
			if(out != null)try{out.close();}catch(IOException ignored){}
			return false;
		}
	}
	
	/**
	 * Shows an informational dialog whose only button has a null listener, so pressing it just
	 * dismisses the dialog.
	 */
	public static void showSelectionHelpDialog(Activity activity){
		new AlertDialog.Builder(activity).setTitle("\u63d0\u793a")
				.setMessage("\u9009\u4e2d\u5217\u8868\u4e2d\u4efb\u610f\u4e24\u9879\uff08\u53d6\u51b3\u4e8e\u6700\u540e\u4e24\u6b21\u9009\u4e2d\uff09\uff0c\u518d\u70b9\u51fb\u8fde\u9009\u6309\u94ae\uff0c\u5c06\u4f1a\u81ea\u52a8\u9009\u62e9\u5b83\u4eec\u4e2d\u95f4\u6240\u6709\u7684\u9879\u3002")
				.setPositiveButton("\u5173\u95ed",null).show();
	}
	
	/**
	 * Stops MainService first, then kills every process whose name contains this package name
	 * except the current one, such as processes with a ":name" suffix. It then asks the system to
	 * kill background processes for the package, and System.exit ends the calling process last.
	 */
	public static void exitApp(Context context){
		context.stopService(new Intent(context,MainService.class));
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		//结束本应用的其他进程
		for(ActivityManager.RunningAppProcessInfo info:activityManager.getRunningAppProcesses()){
			if(info.processName.contains(context.getPackageName()) && info.pid != android.os.Process.myPid()){
				android.os.Process.killProcess(info.pid);
			}
		}
		activityManager.killBackgroundProcesses(context.getPackageName());
		System.exit(0);
	}
	
	/**
	 * Shown only on API 23+ and only when granted is false. The button forwards to
	 * requestStoragePermission, which checks the permission again before requesting.
	 */
	public static void showPermissionDialog(Activity activity,boolean granted){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !granted){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("\u6388\u4e88\u6743\u9650");
			builder.setMessage(R.string.open_permission_tips);
			builder.setPositiveButton("\u6211\u5df2\u77e5\u6653",(dialog,which) -> requestStoragePermission(activity,dialog,which));
			builder.create().show();
		}
	}
	
	/**
	 * Adds 0.5 and truncates toward zero: 2.4 gives 2 and 2.5 gives 3, but -1.7 gives -1 because
	 * the cast truncates rather than floors.
	 */
	public static int roundToInt(float value){
		return (int)(value + 0.5);
	}
	
	/**
	 * The time this app's package file was written, as the list-style previews show it.
	 */
	public static String getBuildTime(){
		// Uses the application instance so no Activity is needed. The two arguments are the
		// current time and the last-modified time of the installed APK at sourceDir.
		Context context = MyApplication.getInstance();
		return TimeFormat.formatDateTime(System.currentTimeMillis(),new File(context.getApplicationInfo().sourceDir).lastModified());
	}
	
	/**
	 * The dialog is cancelable, so dismissing it with back or an outside tap calls neither handler
	 * and leaves the acceptance preference unwritten.
	 */
	public static void showPrivacyDialog(Activity activity,boolean showPermissionDialog,boolean openPermissionDialog){
		new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.app_PrivacyPolicy))
				.setPositiveButton("\u63a5\u53d7",(dialog,which) -> onPrivacyAccepted(activity,showPermissionDialog,openPermissionDialog,dialog,which))
				.setCancelable(true)
				.setNeutralButton("\u4e0d\u63a5\u53d7",(dialog,which) -> onPrivacyDeclined(activity,dialog,which))
				.create().show();
	}
	
	public static List queryMarketApps(Context context){
		PackageManager packageManager = context.getPackageManager();
		String url = "market://details?id=" + context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		return packageManager.queryIntentActivities(intent,PackageManager.MATCH_ALL);
	}
	
	/**
	 * Uses the application context, so it can be called without an Activity.
	 */
	public static void showToast(String text){
		Toast.makeText(MyApplication.getInstance(),text,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the same action, data and flags as createShareIntent without a chooser or package
	 * filter and returns every matching activity. Extras do not take part in intent resolution, so
	 * the subject text does not affect the result.
	 */
	public static List queryShareTargets(Context context,String path,String type,int action){
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		if(action == 0){
			intent.setAction(Intent.ACTION_SEND);
			intent.setType(type);
		}else{
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + path),type);
		}
		intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + path));
		intent.putExtra(Intent.EXTRA_SUBJECT,"Some");
		intent.putExtra(Intent.EXTRA_TEXT,"Some");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return packageManager.queryIntentActivities(intent,PackageManager.MATCH_ALL);
	}
	
	public static float getAnimatorDurationScale(Context context){
		// The system animator scale is 1 when the setting is absent and 0 when animations are
		// turned off, so it can multiply or gate animation durations.
		return Settings.Global.getFloat(context.getContentResolver(),"animator_duration_scale",1f);
	}
	
	public static Intent createMarketIntent(String packageName,String marketPackage){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		if(!TextUtils.isEmpty(marketPackage)){
			intent.setPackage(marketPackage);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Loads another app's icon without its Context by building a separate AssetManager, adding the
	 * APK path by reflection, and wrapping it in Resources with this app's metrics and
	 * configuration. Any failure, including an unknown package or an icon id of 0, returns the
	 * platform's default activity icon.
	 */
	public static Drawable getAppIcon(Context context,String packageName){
		PackageManager pm = context.getPackageManager();
		try{
			PackageInfo pi = pm.getPackageInfo(packageName,0);
			final int id = pi.applicationInfo.icon;
			final AssetManager am = AssetManager.class.newInstance();
			final Method addAssetPath = AssetManager.class.getMethod("addAssetPath",String.class);
			addAssetPath.invoke(am,pi.applicationInfo.sourceDir);
			Resources res = context.getResources();
			Resources r = new Resources(am,res.getDisplayMetrics(),res.getConfiguration());
			Drawable d = r.getDrawable(id);
			// The AssetManager is closed once the drawable has been created.
			am.close();
			return d;
		}catch(Exception e){
			return pm.getDefaultActivityIcon();
		}
	}

}
