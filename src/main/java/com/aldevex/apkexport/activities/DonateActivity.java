/*
 * Offers two ways to donate: saving a bundled payment QR image to the backup folder, or opening
 * the Alipay or WeChat app. The image buttons set in onCreate open a confirm dialog whose positive
 * button renders a drawable to a 560 by 760 JPEG through saveBitmapToFile. btnAliPayDonatePay and
 * btnWeChatDonatePay launch the apps through intents and show a toast when they cannot. AlipayUtil
 * holds the static helpers for the Alipay path.
 */
package com.aldevex.apkexport.activities;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.aldevex.apkexport.R;

import java.io.File;
import java.io.FileOutputStream;

public class DonateActivity extends Activity {

    /**
     * Abstract with only static members, so it is used without creating an instance.
     */
    public abstract static class AlipayUtil {
        public static boolean isAlipayInstalled(Context context) {
            try {
                // A missing package throws NameNotFoundException rather than returning null, so
                // the catch is the usual way this returns false.
                PackageInfo info = context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                return info != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public static boolean launchAlipayQr(Activity context, String qrCode) {
            // The QR code goes into the {urlCode} slot of an intent URI that targets the Alipay
            // package through the alipayqr scheme; it is inserted as is, without URL encoding.
            String intentFullUrl = "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s%3Dweb-other&_t=1472443966571#Intent;"
                    + "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
            return startIntentUri(context, intentFullUrl.replace("{urlCode}", qrCode));
        }

        public static boolean startIntentUri(Activity context, String intentUri) {
            try {
                // Parsing errors and a missing target activity both land in the catch and give
                // false instead of crashing.
                Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void btnAliPayDonatePay(View view) {
        // Checking first gives a toast when the app is absent rather than relying on the launch to
        // fail.
        if (AlipayUtil.isAlipayInstalled(this)) {
            AlipayUtil.launchAlipayQr(this, "YOUR_ALIPAY_QR_CODE");
        } else {
            ToastUtil.showShortToast(this, "未检测到支付宝");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied only under auto dark mode, and before setContentView so the layout
        // uses it.
        if (AppSettings.autoDarkMode) {
            setTheme(AppSettings.currentTheme);
        }
        setContentView(R.layout.activity_donate);
        ImageButton donateWxBtn = findViewById(R.id.donateBtn);
        ImageButton donateZFBBtn = findViewById(R.id.donateBtn2);
        // The backup path is read once here and captured by both listeners, so a later change to
        // AppSettings.backupPath is not seen until the activity is recreated.
        String path = AppSettings.backupPath;
        donateWxBtn.setOnClickListener(v -> showWeChatSaveDialog(path, v));
        donateZFBBtn.setOnClickListener(v -> showAlipaySaveDialog(path, v));
    }

    public void btnWeChatDonatePay(View view) {
        openWeChatScanner(this);
    }

    // Opens WeChat's launcher through its scanner shortcut
    public static void openWeChatScanner(Context context) {
        // The explicit component picks the target; if the app is missing, startActivity throws and
        // the catch shows a toast.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShortToast(context, "转到微信失败");
        }
    }

    public final void showWeChatSaveDialog(final String path, View view) {
        // Cancelable, so back or tapping outside closes it; only the positive button saves.
        new AlertDialog.Builder(this)
                .setTitle("保存到相册")
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm),
                        (dialog, which) -> saveWeChatCode(path, dialog, which))
                .setNeutralButton(getResources().getString(R.string.dialog_button_cancel),
                        (dialog, which) -> dismissWeChatDialog(dialog, which)).show();
    }

    public final void saveWeChatCode(final String path, DialogInterface dialogInterface, int which) {
        // Renders the drawable at 560 by 760, then writes it as JPEG at quality 75 into the
        // captured folder; the dialog is dismissed whether or not the save worked.
        Bitmap bitmap = AppUtils.drawableToBitmapSized(getDrawable(R.drawable.paycode2),560,760);
        String savePath = path + "/APK导出工具微信捐赠.jpg";
        String message = saveBitmapToFile(bitmap,savePath,Bitmap.CompressFormat.JPEG,75) ? "保存成功" : "失败";
        ToastUtil.showShortToast(this,message);
        dialogInterface.dismiss();
    }

    public static void dismissWeChatDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * A null bitmap or any I/O exception yields false. Any existing file at the path is deleted
     * first and a missing folder made, so the write always starts fresh.
     */
    public final boolean saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat, int quality) {
        if (bitmap==null){
            return false;
        }
        try{
            File file = new File(path);
            if (file.exists()){
                file.delete();
            }
            // This runs after the delete, so it normally holds; a path with no parent folder makes
            // getParentFile null, and the resulting exception returns false.
            if (!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(compressFormat, quality, fOut);
            fOut.close();
            // Telling the media scanner lets gallery apps list the new image.
            AppUtils.notifyMediaScanner(this, file);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public final void showAlipaySaveDialog(final String path, View view) {
        new AlertDialog.Builder(this)
                .setTitle("保存到相册")
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm),
                        (dialog, which) -> saveAlipayCode(path, dialog, which))
                .setNeutralButton(getResources().getString(R.string.dialog_button_cancel),
                        (dialog, which) -> dismissAlipayDialog(dialog, which)).show();
    }

    public final void saveAlipayCode(final String path, DialogInterface dialogInterface, int which) {
        // Same flow as saveWeChatCode, with the other drawable and file name.
        Bitmap bitmap = AppUtils.drawableToBitmapSized(getDrawable(R.drawable.paycode1),560,760);
        String savePath = path + "/APK导出工具支付宝捐赠.jpg";
        String message = saveBitmapToFile(bitmap,savePath,Bitmap.CompressFormat.JPEG,75) ? "保存成功" : "失败";
        ToastUtil.showShortToast(this,message);
        dialogInterface.dismiss();
    }

    public static void dismissAlipayDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

}
