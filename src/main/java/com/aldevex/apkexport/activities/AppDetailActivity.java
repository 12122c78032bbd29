/*
 * Shows the details of one installed package across six pages: basic facts, signing certificate
 * and APK file hashes, then lists of requested permissions, activities, services, receivers and
 * providers. A pager and a row of radio buttons switch between the pages. onCreate reads the
 * package name, label and APK path from the intent, looks the package up, fills the pages, and
 * starts one background thread per file hash. Each thread stores its result in hashResults and
 * posts message 1 to the main-thread handler, which redraws all three hash fields. A broadcast
 * receiver closes the screen when the shown package is removed or replaced, and tapping most
 * values copies them to the clipboard.
 */
package com.aldevex.apkexport.activities;

import app.adapter.AppDetailAdapter;

import app.model.InstalledApp;

import app.prefs.FileNameUtils;

import app.util.AndroidVersions;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SignatureInfo;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.ViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class AppDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Formats the certificate validity dates in loadCertificate, with the date and the time
     * separated by an ideographic (full-width) space. It is shared by every instance because it is
     * static.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\u3000HH:mm:ss");
    /**
     * Holds six titles in page order (0 basic info, 1 permissions, 2 activities, 3 services, 4
     * receivers, 5 providers). It is filled in bindBasicInfo and indexed by page position in
     * setCurrentPage and onViewPageSelected.
     */
    public final ArrayList pageTitles = new ArrayList<>();
    /**
     * Maps an algorithm name ("MD5", "SHA-1", "SHA-256") to the text shown in its file-hash field.
     * It starts as "Loading..." placeholders, and the worker threads overwrite each entry as its
     * hash finishes.
     */
    public final HashMap hashResults = new HashMap<>();
    public String packageName;
    public String packageDir;
    public ViewPager viewPager;
    public InstalledApp appInfo;
    public PackageInfo packageInfo;
    public boolean firstFocus = true;
    public int currentPage = 0;
    /**
     * Watches package removal and replacement broadcasts for the whole device and finishes this
     * screen when the affected package is the one shown. Otherwise the screen would keep showing
     * stale data.
     */
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception here, for example from an intent without a data string, is
                // swallowed, so a malformed broadcast never crashes the screen.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    String replacePackageName = intent.getDataString();
                    // The data string is a package URI, so everything after the first colon is the
                    // package name; "package:com.example.app" becomes "com.example.app".
                    replacePackageName = replacePackageName.substring(replacePackageName.indexOf(":") + 1);
                    if (replacePackageName.equalsIgnoreCase(packageName)) finish();
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Bound to the main looper so that the hash worker threads can hand results back to the UI
     * thread, since views may only be touched there. Message 1 redraws all three fields from
     * hashResults at once, so hashes that have not finished yet keep showing their placeholder.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ((TextView) findViewById(R.id.detail_file_hashmd5_value)).setText((CharSequence) hashResults.get("MD5"));
                ((TextView) findViewById(R.id.detail_file_hashsha1_value)).setText((CharSequence) hashResults.get("SHA-1"));
                ((TextView) findViewById(R.id.detail_file_hashsha256_value)).setText((CharSequence) hashResults.get("SHA-256"));
            }
        }
    };
    /**
     * Same refresh as the handler above, in Handler.Callback form. It returns true only for
     * message 1 and false for anything else, which lets other messages fall through to normal
     * handling.
     */
    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 1) {
                ((TextView) findViewById(R.id.detail_file_hashmd5_value)).setText((CharSequence) hashResults.get("MD5"));
                ((TextView) findViewById(R.id.detail_file_hashsha1_value)).setText((CharSequence) hashResults.get("SHA-1"));
                ((TextView) findViewById(R.id.detail_file_hashsha256_value)).setText((CharSequence) hashResults.get("SHA-256"));
                return true;
            }
            return false;
        }
    };

    /**
     * Puts the text on the system clipboard under the label "message" and shows a short
     * confirmation toast. Any failure is only printed, so a tap never crashes the screen.
     */
    public final void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("message", text);
            clipboard.setPrimaryClip(clip);
            //toast
            ToastUtil.showShortToast(this, getString(R.string.snack_bar_clipboard));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the class names of the package's activities on the activities page. It first asks the
     * package manager for the installed package. If that gives no activity array, it parses the
     * APK file at packageDir instead. When the package is not installed, or neither source yields
     * activities, the list is left empty.
     */
    public final void loadActivities() {
        PackageInfo info;
        try {
            info = this.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        ActivityInfo[] activities = info.activities;


        if (activities == null) {
            // getPackageArchiveInfo returns null when the file cannot be parsed, hence the
            // null-safe read on the next line.
            info = this.getPackageManager().getPackageArchiveInfo(this.packageDir, PackageManager.GET_ACTIVITIES);
            activities = info == null ? null : info.activities;
        }


        if (activities == null) {
            return;
        } else {

            ArrayList names = new ArrayList();
            int count = activities.length;


            // Keeps the manifest order, one entry per component, duplicates included.
            for (int index = 0; index < count; ++index) {
                ActivityInfo item = activities[index];
                names.add(item.name);
            }

            final ListView listView = findViewById(R.id.testListview2);
            final AppDetailAdapter adapter = new AppDetailAdapter(this, names);
            listView.setAdapter(adapter);
            // Tapping a row copies that activity name and shows a toast naming it.
            listView.setOnItemClickListener((parent, view, position, id) -> onActivityItemClick(adapter, parent, view, position, id));
        }

    }

    /**
     * Hashing reads the whole APK file, so each algorithm gets its own thread off the UI thread.
     * The three hashes run in parallel and finish in any order.
     */
    public final void startHashThread(final String algorithm) {
        (new Thread(() -> computeHash(algorithm))).start();
    }

    private void onActivityItemClick(AppDetailAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String value = (String) adapter.getItem(position);
        AppUtils.copyToClipboard(this, value);
        ToastUtil.showShortToast(this, "已复制：" + value);
    }

    /**
     * Runs on a worker thread. It stores the finished hash under the algorithm name, then signals
     * the main-thread handler to redraw the hash fields.
     */
    private void computeHash(String algorithm) {
        hashResults.put(algorithm, AppUtils.getFileHash(this.packageDir, algorithm));
        handler.sendEmptyMessage(1);
    }

    /**
     * Shows the keys of the map returned by FileNameUtils.getOpenValues, one per line with a
     * trailing newline. An empty map leaves the field empty.
     */
    public final void loadOpenValues() {
        Set<String> types = FileNameUtils.getOpenValues(this, this.packageName).keySet();
        StringBuilder list = new StringBuilder();
        for (String type : types) {
            list.append(type).append("\n");
        }

        ((TextView) findViewById(R.id.detail_open_value)).setText(list.toString());
    }

    /**
     * Fills the permissions page with the requested permissions from the installed package. Unlike
     * the component lists, it has no fallback to the APK file. A missing package or a null
     * permission array leaves the list empty.
     */
    public final void loadPermissions() {
        PackageInfo info;
        try {
            info = this.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String[] requestedPermissions = info.requestedPermissions;


        if (requestedPermissions == null) {
            return;
        }
        // The array is copied into a new list because the adapter takes an ArrayList.
        ArrayList permissions = new ArrayList(Arrays.asList(requestedPermissions));
        final ListView listView = findViewById(R.id.testListview1);
        final AppDetailAdapter adapter = new AppDetailAdapter(this, permissions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onPermissionItemClick(adapter, parent, view, position, id));
    }

    /**
     * Copies the tapped permission name and shows a toast naming it.
     */
    private void onPermissionItemClick(AppDetailAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String value = (String) adapter.getItem(position);
        AppUtils.copyToClipboard(this, value);
        ToastUtil.showShortToast(this, "已复制：" + value);
    }

    /**
     * Same flow as loadActivities, but for content providers: installed package first, then the
     * APK file at packageDir, and nothing shown if both give null.
     */
    public final void loadProviders() {
        PackageInfo info;
        try {
            info = this.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        ProviderInfo[] providers = info.providers;
        if (providers == null) {
            info = this.getPackageManager().getPackageArchiveInfo(this.packageDir, PackageManager.GET_PROVIDERS);
            providers = info == null ? null : info.providers;
        }


        if (providers == null) {
            return;
        } else {

            ArrayList names = new ArrayList();
            int count = providers.length;


            for (int index = 0; index < count; ++index) {
                ProviderInfo item = providers[index];
                names.add(item.name);
            }

            final ListView listView = findViewById(R.id.testListview5);
            final AppDetailAdapter adapter = new AppDetailAdapter(this, names);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onProviderItemClick(adapter, parent, view, position, id));
        }

    }

    /**
     * Copies the tapped provider name and shows a toast naming it.
     */
    private void onProviderItemClick(AppDetailAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String value = (String) adapter.getItem(position);
        AppUtils.copyToClipboard(this, value);
        ToastUtil.showShortToast(this, "已复制：" + value);
    }

    /**
     * Same flow as loadActivities, but for broadcast receivers, which the package manager also
     * describes with ActivityInfo.
     */
    public final void loadReceivers() {
        PackageInfo info;
        try {
            info = this.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        ActivityInfo[] receivers = info.receivers;
        if (receivers == null) {
            info = this.getPackageManager().getPackageArchiveInfo(this.packageDir, PackageManager.GET_RECEIVERS);
            receivers = info == null ? null : info.receivers;
        }


        if (receivers == null) {
            return;
        } else {

            ArrayList names = new ArrayList();
            int count = receivers.length;


            for (int index = 0; index < count; ++index) {
                ActivityInfo item = receivers[index];
                names.add(item.name);
            }

            final ListView listView = findViewById(R.id.testListview4);
            final AppDetailAdapter adapter = new AppDetailAdapter(this, names);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onReceiverItemClick(adapter, parent, view, position, id));
        }

    }

    /**
     * Copies the tapped receiver name and shows a toast naming it.
     */
    private void onReceiverItemClick(AppDetailAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String value = (String) adapter.getItem(position);
        AppUtils.copyToClipboard(this, value);
        ToastUtil.showShortToast(this, "已复制：" + value);
    }

    /**
     * Same flow as loadActivities, but for services.
     */
    public final void loadServices() {
        PackageInfo info;
        try {
            info = this.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        ServiceInfo[] services = info.services;
        if (services == null) {
            info = this.getPackageManager().getPackageArchiveInfo(this.packageDir, PackageManager.GET_SERVICES);
            services = info == null ? null : info.services;
        }


        if (services == null) {
            return;
        } else {

            ArrayList names = new ArrayList();
            int count = services.length;


            for (int index = 0; index < count; ++index) {
                ServiceInfo item = services[index];
                names.add(item.name);
            }

            final ListView listView = findViewById(R.id.testListview3);
            final AppDetailAdapter adapter = new AppDetailAdapter(this, names);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onServiceItemClick(adapter, parent, view, position, id));
        }

    }

    /**
     * Copies the tapped service name and shows a toast naming it.
     */
    private void onServiceItemClick(AppDetailAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String value = (String) adapter.getItem(position);
        AppUtils.copyToClipboard(this, value);
        ToastUtil.showShortToast(this, "已复制：" + value);
    }

    /**
     * Fills the certificate section from SignatureInfo. The certificate is read only when its
     * status is exactly "success". Otherwise a failure message is written into the MD5 field alone
     * and every other certificate field keeps its layout default.
     */
    public final void loadCertificate() {
        SignatureInfo signatureInfo = new SignatureInfo(this, this.packageName);
        if (!"success".equals(signatureInfo.status)) {
            ((TextView) findViewById(R.id.detail_hash_md5_value)).setText("签名证书获取失败！");
            return;
        }

        // Each digest is computed from the same certificate by name, so the seven fields differ
        // only in the algorithm passed.
        String md5 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "MD5");
        String sha1 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "SHA-1");
        String sha256 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "SHA-256");
        String sha224 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "SHA-224");
        String sha384 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "SHA-384");
        String sha512 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "SHA-512");
        String crc32 = SignatureInfo.getCertificateDigest(signatureInfo.certificate, "CRC32");
        String sig = signatureInfo.certificate.getSigAlgName();
        // The X.509 version number gets a "v" prefix, so version 3 is shown as "v3".
        String ver = "v" + signatureInfo.certificate.getVersion();
        String issuer = String.valueOf(signatureInfo.certificate.getIssuerDN());
        String subject = String.valueOf(signatureInfo.certificate.getSubjectDN());
        // Validity bounds use the shared dateFormat, not the locale-dependent formatter used for
        // the install and update times.
        String start = dateFormat.format(signatureInfo.certificate.getNotBefore());
        String end = dateFormat.format(signatureInfo.certificate.getNotAfter());
        String serial = signatureInfo.certificate.getSerialNumber().toString();
        ((TextView) findViewById(R.id.detail_hash_md5_value)).setText(md5);
        ((TextView) findViewById(R.id.detail_hash_sha1_value)).setText(sha1);
        ((TextView) findViewById(R.id.detail_hash_sha256_value)).setText(sha256);
        ((TextView) findViewById(R.id.detail_hash_sha224_value)).setText(sha224);
        ((TextView) findViewById(R.id.detail_hash_sha384_value)).setText(sha384);
        ((TextView) findViewById(R.id.detail_hash_sha512_value)).setText(sha512);
        ((TextView) findViewById(R.id.detail_hash_crc32_value)).setText(crc32);
        ((TextView) findViewById(R.id.detail_cert_value_sigalgname)).setText(sig);
        ((TextView) findViewById(R.id.detail_cert_value_version)).setText(ver);
        ((TextView) findViewById(R.id.detail_cert_value_issuer)).setText(issuer);
        ((TextView) findViewById(R.id.detail_cert_value_subject)).setText(subject);
        ((TextView) findViewById(R.id.detail_cert_value_serial)).setText(serial);
        ((TextView) findViewById(R.id.detail_cert_value_start)).setText(start);
        ((TextView) findViewById(R.id.detail_cert_value_end)).setText(end);
    }

    /**
     * Fills the basic-info page from appInfo and packageInfo, seeds the hash placeholders, and
     * builds the page title list. It must run after packageInfo and appInfo are set in onCreate,
     * and before the hash threads start.
     */
    public final void bindBasicInfo(String basicInfoTitle) {
        ((TextView) this.findViewById(R.id.app_detail_package_name)).setText(appInfo.getPackageName());
        ((TextView) this.findViewById(R.id.app_detail_version_name)).setText(appInfo.getVersionName());
        ((TextView) this.findViewById(R.id.app_detail_version_code)).setText(String.valueOf(appInfo.getVersionCode()));
        ((TextView) this.findViewById(R.id.app_detail_size)).setText(AppSettings.formatSize(appInfo.getApkSize()));
        ((TextView) this.findViewById(R.id.app_detail_size2)).setText(appInfo.getApkSize() + " 字节");

        ((TextView) this.findViewById(R.id.app_detail_install_time)).setText(DateFormat.getDateTimeInstance().format(new Date(packageInfo.firstInstallTime)));
        ((TextView) this.findViewById(R.id.app_detail_update_time)).setText(DateFormat.getDateTimeInstance().format(new Date(packageInfo.lastUpdateTime)));


        // ApplicationInfo.minSdkVersion only exists from API 24, so its row stays hidden on older
        // systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById(R.id.app_detail_minimum_api_area).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.app_detail_minimum_api)).setText(AndroidVersions.VERSION_NAMES.get(packageInfo.applicationInfo.minSdkVersion) + "  (" + packageInfo.applicationInfo.minSdkVersion + ")");
        }

        ((TextView) this.findViewById(R.id.app_detail_target_api)).setText(AndroidVersions.VERSION_NAMES.get(packageInfo.applicationInfo.targetSdkVersion) + "  (" + packageInfo.applicationInfo.targetSdkVersion + ")");


        // ApplicationInfo.compileSdkVersion only exists from API 31, so its row is shown only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            findViewById(R.id.app_detail_compile_api_area).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.app_detail_compile_api)).setText(AndroidVersions.VERSION_NAMES.get(packageInfo.applicationInfo.compileSdkVersion) + "  (" + packageInfo.applicationInfo.compileSdkVersion + ")");
        }


        ((TextView) this.findViewById(R.id.app_detail_is_system_app)).setText(this.getResources().getString((appInfo.getPackageInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? R.string.word_yes : R.string.word_no));


        ((TextView) this.findViewById(R.id.app_detail_path_value)).setText(appInfo.getPackageInfo().applicationInfo.sourceDir);
        ((TextView) this.findViewById(R.id.app_detail_installer_name_value)).setText(appInfo.getInstaller());


        ((TextView) this.findViewById(R.id.app_detail_uid)).setText(String.valueOf(appInfo.getPackageInfo().applicationInfo.uid));
        ((TextView) this.findViewById(R.id.app_detail_launcher_value)).setText(appInfo.getLaunchClass());


        // The placeholders are put before startHashThread runs in onCreate. Putting them
        // afterwards could overwrite a hash that a fast thread had already stored.
        hashResults.put("MD5", "Loading...");
        hashResults.put("SHA-1", "Loading...");
        hashResults.put("SHA-256", "Loading...");


        // The first title is the label passed in, so page 0 is titled with the app's name rather
        // than a fixed string.
        pageTitles.add(basicInfoTitle);
        pageTitles.add(getString(R.string.activity_detail_permissions));
        pageTitles.add(getString(R.string.activity_detail_activities));
        pageTitles.add(getString(R.string.activity_detail_services));
        pageTitles.add(getString(R.string.activity_detail_receivers));
        pageTitles.add(getString(R.string.activity_detail_providers));
    }

    /**
     * Called by the pager when the user swipes to another page. A repeat of the current position
     * is ignored. Otherwise it updates currentPage and the title and checks the radio button with
     * the same index, so the radio group's children must be in page order. RadioGroup.check does
     * not fire the buttons' click listeners, so this does not loop back into setCurrentPage.
     */
    private void onViewPageSelected(RadioGroup radioGroup, int position) {
        if (this.currentPage == position) {
            return;
        }

        currentPage = position;
        this.setTitle(((String) pageTitles.get(position)));
        radioGroup.check(radioGroup.getChildAt(position).getId());
    }

    private void onTab0Click(View view) {
        this.setCurrentPage(0);
    }

    private void onTab1Click(View view) {
        this.setCurrentPage(1);
    }

    private void onTab2Click(View view) {
        this.setCurrentPage(2);
    }

    private void onTab3Click(View view) {
        this.setCurrentPage(3);
    }

    private void onTab4Click(View view) {
        this.setCurrentPage(4);
    }

    private void onTab5Click(View view) {
        this.setCurrentPage(5);
    }

    /**
     * Moves the pager to the page, records it and retitles the screen. The position must be 0 to
     * 5, the range of pageTitles.
     */
    public final void setCurrentPage(int position) {
        this.viewPager.setToScreen2(position);
        this.currentPage = position;
        this.setTitle(((String) pageTitles.get(position)));
    }

    @Override
    public void finish() {
        // The receiver is dropped as soon as the screen finishes, so a late package broadcast
        // cannot call finish again.
        super.finish();

        // unregisterReceiver throws when the receiver was never registered, for example when
        // onCreate finishes early on an empty package name, so the exception is ignored.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * A screen destroyed without finish, as on rotation, still drops its receiver here. After
     * finish it is already unregistered, and the exception is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Each tappable row id is paired with the TextView that holds its value, and the displayed
     * text is copied as shown. The size and time rows therefore copy the formatted strings, not
     * the raw numbers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_detail_package_name_area) {
            String value = ((TextView) findViewById(R.id.app_detail_package_name)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_version_name_area) {
            String value = ((TextView) findViewById(R.id.app_detail_version_name)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_version_code_area) {
            String value = ((TextView) findViewById(R.id.app_detail_version_code)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_size_area) {
            String value = ((TextView) findViewById(R.id.app_detail_size)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_size2_area) {
            String value = ((TextView) findViewById(R.id.app_detail_size2)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_compile_api_area) {
            String value = ((TextView) findViewById(R.id.app_detail_compile_api)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_install_time_area) {
            String value = ((TextView) findViewById(R.id.app_detail_install_time)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_update_time_area) {
            String value = ((TextView) findViewById(R.id.app_detail_update_time)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_minimum_api_area) {
            String value = ((TextView) findViewById(R.id.app_detail_minimum_api)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_target_api_area) {
            String value = ((TextView) findViewById(R.id.app_detail_target_api)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_is_system_app_area) {
            String value = ((TextView) findViewById(R.id.app_detail_is_system_app)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_path_area) {
            String value = ((TextView) findViewById(R.id.app_detail_path_value)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_installer_name_area) {
            String value = ((TextView) findViewById(R.id.app_detail_installer_name_value)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_uid_area) {
            String value = ((TextView) findViewById(R.id.app_detail_uid)).getText().toString();
            copyToClipboard(value);
        } else if (v.getId() == R.id.app_detail_launcher_area) {
            String value = ((TextView) findViewById(R.id.app_detail_launcher_value)).getText().toString();
            copyToClipboard(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads three intent extras: "label" for the title, "pkg" for the package to look up, and
        // "pkgdir" for the APK path used by the hashes and the archive fallbacks.
        super.onCreate(savedInstanceState);


        String appName = getIntent().getStringExtra("label");

        this.packageName = getIntent().getStringExtra("pkg");
        this.packageDir = getIntent().getStringExtra("pkgdir");

        // Without a package name nothing can be shown, so the screen closes before any layout is
        // set.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }

        // The theme must be applied before setContentView, or the inflated views would not pick it
        // up.
        setTheme(AppSettings.currentTheme);
        this.setContentView(R.layout.activity_app_detail_root);
        AppUtils.enableHomeUp(this);

        this.setTitle(appName);
        // The pager is wired before the package lookup, so the tab listeners exist even if the
        // lookup below fails and finishes the screen.
        this.initViewPager();

        try {
            // Flags 0 fetches only base info. Components and permissions are fetched separately by
            // the load methods with their own flags.
            packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            finish();
            return;
        }

        appInfo = new InstalledApp(this, packageInfo, appName);
        this.bindBasicInfo(appName);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package URI, so without this data scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            this.registerReceiver(packageReceiver, filter);
        } catch (Exception e) {
        }

        // 计算文件hash
        startHashThread("MD5");
        // All three threads start after bindBasicInfo has seeded the placeholders, and each
        // overwrites only its own entry.
        startHashThread("SHA-1");
        startHashThread("SHA-256");

        // These loads run on the UI thread in sequence. Any one that finds nothing returns quietly
        // without stopping the others.
        loadCertificate();
        loadPermissions();
        loadActivities();
        loadServices();
        loadReceivers();
        loadProviders();
        loadOpenValues();
    }

    /**
     * Copies the text of the clicked layout's second child, which must be a TextView. Empty text
     * is not copied, so no toast appears for blank fields.
     */
    public void onLinCopyClick(View v) {
        LinearLayout linearLayout = (LinearLayout) v;
        TextView textView = (TextView) linearLayout.getChildAt(1);
        String text = textView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            copyToClipboard(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Because the action bar's home button is enabled in onCreate, tapping it closes this
        // screen like back.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        // firstFocus becomes false on the first focus change and never turns true again.
        if (this.firstFocus) {
            this.firstFocus = false;
        }

    }

    /**
     * Connects the pager and the six radio buttons both ways: swiping updates the checked button
     * through onViewPageSelected, and tapping button n moves the pager to page n through
     * setCurrentPage.
     */
    public final void initViewPager() {
        this.viewPager = this.findViewById(R.id.ScrollLayoutTest);


        RadioGroup radiogroup = this.findViewById(R.id.detail_app_rg1);


        RadioButton rb0 = this.findViewById(R.id.detail_app_rb0);
        RadioButton rb1 = this.findViewById(R.id.detail_app_rb1);
        RadioButton rb2 = this.findViewById(R.id.detail_app_rb2);
        RadioButton rb3 = this.findViewById(R.id.detail_app_rb3);
        RadioButton rb4 = this.findViewById(R.id.detail_app_rb4);
        RadioButton rb5 = this.findViewById(R.id.detail_app_rb5);


        // The radio group is captured by the lambda so that onViewPageSelected can check the
        // button matching the new page.
        viewPager.setOnPageChangeListener(position -> onViewPageSelected(radiogroup, position));
        rb0.setOnClickListener(view -> onTab0Click(view));
        rb1.setOnClickListener(view -> onTab1Click(view));
        rb2.setOnClickListener(view -> onTab2Click(view));
        rb3.setOnClickListener(view -> onTab3Click(view));
        rb4.setOnClickListener(view -> onTab4Click(view));
        rb5.setOnClickListener(view -> onTab5Click(view));
    }
}
