/*
 * Donation screen whose two image buttons offer to save a payment QR image to the export folder,
 * plus handlers that try to open the Alipay or WeChat apps directly. onCreate builds dirName from
 * the User_MainFolder setting, and the save callbacks use it as the target directory. Each save
 * goes from dialog to save callback to saveBitmap, which writes a JPEG and reports success for a
 * toast. Launch failures also end in toasts.
 */
package com.aldevex.apkexport;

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

import java.io.File;
import java.io.FileOutputStream;

import q.ToastHelper;

import v.StoragePathUtil;

import x.AppUtils;

public class DonateActivity extends Activity {
    /**
     * Static helpers for detecting and launching the Alipay app; each returns false instead of
     * throwing.
     */
    static class AlipayUtil {
        /**
         * Installed means PackageManager finds the package; NameNotFoundException leaves the
         * result false.
         */
        public static boolean isAlipayInstalled(Context context) {
            PackageManager pm = context.getPackageManager();
            boolean installed = false;
            try {
                PackageInfo alipayPackageInfo = pm.getPackageInfo("com.eg.android.AlipayGphone", 0);
                if (alipayPackageInfo != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return installed;
        }

        /**
         * Fills the {urlCode} slot of a fixed intent: URI with paymentCode and launches it through
         * startIntentUri.
         */
        public static boolean launchAlipayTransfer(Activity activity, String paymentCode) {
            String intentFullUrl = "intent://platformapi/startapp?saId=10000007" + "&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" + "%3Dweb-other&_t=1472443966571" + "#Intent;" + "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
            return startIntentUri(activity, intentFullUrl.replace("{urlCode}", paymentCode));
        }

        /**
         * Intent.parseUri with URI_INTENT_SCHEME rebuilds the intent from the URI, including its
         * target package; a parse error or a missing handler lands in the catch and returns false.
         */
        public static boolean startIntentUri(Activity activity, String intentFullUrl) {
            try {
                Intent intent = Intent.parseUri(intentFullUrl, Intent.URI_INTENT_SCHEME);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Target directory for saved images, set in onCreate by the same normalization
     * CustomNameActivity uses.
     */
    private String dirName;

    /**
     * Replaces any existing file at path, compresses the bitmap into it at the given format and
     * quality, and passes the file to AppUtils.notifyMediaScanner. Returns false for a null bitmap
     * or any exception, such as a missing directory.
     */
    private boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        } else {
            try {
                File file = new File(path);

                if (file.exists()) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(format, quality, out);
                out.close();

                AppUtils.notifyMediaScanner(this, file);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Positive-button callback: renders the paycode2 drawable at 560 by 760 through
     * AppUtils.drawableToBitmap, saves it as a JPEG at quality 75 under dirName, toasts the
     * outcome and closes the dialog.
     */
    private void saveWeChatCode(DialogInterface dialog, int which) {
        boolean saved = saveBitmap(AppUtils.drawableToBitmap(getDrawable(R.drawable.paycode2), 560, 760), dirName + "/APK导出工具微信捐赠.jpg", Bitmap.CompressFormat.JPEG, 75);
        ToastHelper.show(this, saved ? "保存成功" : "失败");
        dialog.dismiss();
    }

    private static void dismissWeChatDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Cancelable confirm dialog; only the positive button saves, and the neutral one just
     * dismisses.
     */
    private void showWeChatSaveDialog(View v) {
        new AlertDialog.Builder(this).setTitle("保存到相册").setCancelable(true).setPositiveButton(getResources().getString(R.string.dialog_button_confirm), this::saveWeChatCode).setNeutralButton(getResources().getString(R.string.dialog_button_cancel), DonateActivity::dismissWeChatDialog).show();
    }

    /**
     * Same as saveWeChatCode but with paycode1 and its own file name, so the two images do not
     * overwrite each other.
     */
    private void saveAlipayCode(DialogInterface dialog, int which) {
        boolean saved = saveBitmap(AppUtils.drawableToBitmap(getDrawable(R.drawable.paycode1), 560, 760), dirName + "/APK导出工具支付宝捐赠.jpg", Bitmap.CompressFormat.JPEG, 75);
        ToastHelper.show(this, saved ? "保存成功" : "失败");
        dialog.dismiss();
    }

    private static void dismissAlipayDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showAlipaySaveDialog(View v) {
        new AlertDialog.Builder(this).setTitle("保存到相册").setCancelable(true).setPositiveButton(getResources().getString(R.string.dialog_button_confirm), this::saveAlipayCode).setNeutralButton(getResources().getString(R.string.dialog_button_cancel), DonateActivity::dismissAlipayDialog).show();
    }

    /**
     * Static and taking any Context, so FLAG_ACTIVITY_NEW_TASK is set, which a non-activity
     * context needs to start an activity. If the target component is missing, startActivity throws
     * and a toast is shown instead.
     */
    static void openWeChatScanner(Context context) {
        // 通过微信入口打开扫一扫
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.VIEW");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastHelper.show(context, "转到微信失败");
        }
    }

    /**
     * Checks for the package first, so a missing app gets a toast rather than a silent false from
     * launchAlipayTransfer.
     */
    public void btnAliPayDonatePay(View v) {
        if (AlipayUtil.isAlipayInstalled(this)) {
            AlipayUtil.launchAlipayTransfer(this, "YOUR_ALIPAY_QR_CODE");
        } else {
            ToastHelper.show(this, "未检测到支付宝");
        }
    }

    public void btnWeChatDonatePay(View v) {
        openWeChatScanner(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        boolean DarkMode = (theme == R.style.DarkMode01 || theme == R.style.DarkMode02);
        // The theme extra is applied only for the two dark styles; otherwise the theme declared
        // for the activity stays.
        if (DarkMode) setTheme(theme);
        setContentView(R.layout.activity_donate);


        // Same folder normalization as CustomNameActivity: one leading slash, the trailing slash
        // removed, the storage root prefixed.
        String PathName = SettingActivity.getStringPref(this, "User_MainFolder", "/备份ApkExport");
        //  获取最后一位字符
        String last = PathName.substring(PathName.length() - 1);
        //  获取第一位字符
        String first = PathName.substring(0, 1);
        String Folder;
        //  如果最后一位为/，择除。
        if (last.equals("/")) {
            Folder = PathName.substring(0, PathName.length() - 1);
        } else {
            Folder = PathName;
        }
        //  如果第一位不是/，添加/。
        if (!first.equals("/")) {
            Folder = "/" + Folder;
        }
        dirName = StoragePathUtil.getRootPath() + Folder;

        ImageButton weChatButton = findViewById(R.id.donateBtn);
        ImageButton alipayButton = findViewById(R.id.donateBtn2);
        // donateBtn opens the WeChat image dialog and donateBtn2 the Alipay one.
        weChatButton.setOnClickListener(this::showWeChatSaveDialog);
        alipayButton.setOnClickListener(this::showAlipaySaveDialog);
    }
}
