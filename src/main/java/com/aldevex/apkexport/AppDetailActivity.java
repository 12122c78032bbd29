/*
 * Shows one installed package's details across six pages, driven by the package name, label, APK
 * path and theme passed in the launching Intent. onCreate looks the package up, fills the basic
 * fields, the signing certificate, the permission and component lists and the open-by-default
 * entries. MD5, SHA-1 and SHA-256 of the APK file are computed on background threads; each thread
 * writes into a shared map and posts to a main-looper Handler that redraws all three values.
 * currentTab keeps the tab titles, radio buttons and ViewPager in step. Tapping a field or a list
 * row copies its text.
 */
package com.aldevex.apkexport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldevex.apkexport.ui.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import toast.ToastHelper;

import files.FileEntry;
import files.FileNameUtil;

import helper.AppUtils;
import helper.CertificateHelper;

// 应用详情界面：展示包信息、权限、组件、签名、文件 Hash 等，并支持切换查看。
@SuppressLint("InflateParams")
public class AppDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Style resource id from the "mainTheme" extra, defaulting to WhiteTheme; onCreate applies it
     * with setTheme before setContentView so the layout inflates under that theme.
     */
    private int theme;
    /**
     * apkPath comes from the "pkgdir" extra and is used for the file hashes and as the archive to
     * parse when the installed PackageInfo returns no component array; the path field on screen
     * comes from applicationInfo.sourceDir instead.
     */
    private String appLabel, packageName, apkPath;
    private AppInfo appInfo;
    /**
     * Seeded into hashResults before hashing starts, so a view keeps showing this text until its
     * own algorithm finishes, or for good if the file is not a regular file or hashing throws.
     */
    private String md5Placeholder = "Loading...";

    private String sha1Placeholder = "Loading...";

    private String sha256Placeholder = "Loading...";
    private ViewPager viewPager;
    /**
     * Used only for the certificate validity dates; the gap between date and time is a full-width
     * space, while install and update times use the default date-time instance.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd　HH:mm:ss", Locale.getDefault());
    /**
     * Index of the visible page, 0 to 5, matching the order of tabTitles and of radio buttons rb0
     * to rb5.
     */
    private int currentTab = 0;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called from the ViewPager's screen-change listener; when the index already equals currentTab
     * it returns before touching the title or radio group, e.g. after showTab(3) has set
     * currentTab to 3, a callback for page 3 does nothing. i must be 0 to 5, because tabTitles
     * holds six entries and get(i) throws outside that range.
     */
    private void checkTabRadio(RadioGroup radioGroup, int i) {
        if (currentTab == i) {
            return;
        } else {
            currentTab = i;
        }
        setTitle(tabTitles.get(i));
        switch (i) {
            case 0:
                radioGroup.check(R.id.detail_app_rb0);
                break;
            case 1:
                radioGroup.check(R.id.detail_app_rb1);
                break;
            case 2:
                radioGroup.check(R.id.detail_app_rb2);
                break;
            case 3:
                radioGroup.check(R.id.detail_app_rb3);
                break;
            case 4:
                radioGroup.check(R.id.detail_app_rb4);
                break;
            case 5:
                radioGroup.check(R.id.detail_app_rb5);
                break;
        }
    }

    /**
     * Only position is used: the string at that row is copied with AppUtils.copyText and echoed in
     * a toast prefixed "已复制：".
     */
    private void onActivityItemClick(
            StringListAdapter stringListAdapter, AdapterView<?> parent, View view, int position, long id) {
        var target = (String) stringListAdapter.getItem(position);
        AppUtils.copyText(this,target);
        ToastHelper.show(this,"已复制：" + target);
    }

    private void onPermissionItemClick(
            StringListAdapter stringListAdapter, AdapterView<?> parent, View view, int position, long id) {
        var target = (String) stringListAdapter.getItem(position);
        AppUtils.copyText(this,target);
        ToastHelper.show(this,"已复制：" + target);
    }

    private void onTab0Click(View view) {
        showTab(0);
    }

    private void onTab1Click(View view) {
        showTab(1);
    }

    private void onTab2Click(View view) {
        showTab(2);
    }

    /**
     * Moves the pager to page i and then records i and its title itself, so a later screen-change
     * callback for the same page finds currentTab already equal and checkTabRadio returns early.
     */
    @SuppressLint("CheckResult")
    private void showTab(int i) {
        viewPager.setToScreen2(i);
        currentTab = i;
        setTitle(tabTitles.get(i));
    }

    private void onTab3Click(View view) {
        showTab(3);
    }

    private void onTab4Click(View view) {
        showTab(4);
    }

    private void onTab5Click(View view) {
        showTab(5);
    }

    /**
     * Keyed by the algorithm names "MD5", "SHA-1" and "SHA-256"; onCreate seeds placeholders,
     * worker threads overwrite entries with hex digests, and hashHandler reads all three keys on
     * each message.
     */
    private HashMap<String, String> hashResults = new HashMap<>();

    @SuppressLint("SetTextI18n")
    private void copyToClipboard(String text) {

        try {
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("message", text);
            clipboardManager.setPrimaryClip(clipData);
            ToastHelper.show(this,getString(R.string.snack_bar_clipboard));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the installed package with GET_ACTIVITIES and lists each activity class name in
     * testListview2, the page at index 2; an unknown package returns with the list left without an
     * adapter.
     */
    private void loadActivities() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        ActivityInfo[] activities = packageInfo.activities;

        if (activities == null) {
            // When the installed lookup returns a null array, the APK at apkPath is parsed
            // directly; a failed parse gives a null PackageInfo, which the ternary turns into a
            // null array.
            packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            activities = packageInfo == null ? null : packageInfo.activities;
        }
        // With no activities from either source the list is left without an adapter, so the page
        // shows no rows.
        if (activities == null) return;
        ArrayList<String> arrayList = new ArrayList<>();
        for (ActivityInfo activityInfo : activities) {
            arrayList.add(activityInfo.name);
        }
        ListView listview = findViewById(R.id.testListview2);

        StringListAdapter stringListAdapter = new StringListAdapter(arrayList);
        listview.setAdapter(stringListAdapter);

        // The lambda captures this adapter, so the click handler reads the row text from the same
        // list that is shown.
        listview.setOnItemClickListener((parent, view, position, id) -> onActivityItemClick(stringListAdapter, parent, view, position, id));
    }

    @Override
    public void onClick(View view) {

        TextView textView = null;
        switch (view.getId()) {
            case R.id.app_detail_compile_api_area:
                textView = findViewById(R.id.app_detail_compile_api);
                break;
            case R.id.app_detail_install_time_area:
                textView = findViewById(R.id.app_detail_install_time);
                break;
            case R.id.app_detail_installer_name_area:
                textView = findViewById(R.id.app_detail_installer_name_value);
                break;

            case R.id.app_detail_is_system_app_area:
                textView = findViewById(R.id.app_detail_is_system_app);
                break;
            case R.id.app_detail_launcher_area:
                textView = findViewById(R.id.app_detail_launcher_value);
                break;
            case R.id.app_detail_minimum_api_area:
                textView = findViewById(R.id.app_detail_minimum_api);
                break;
            case R.id.app_detail_package_name_area:
                textView = findViewById(R.id.app_detail_package_name);
                break;
            case R.id.app_detail_path_area:
                textView = findViewById(R.id.app_detail_path_value);
                break;
            case R.id.app_detail_size2_area:
                textView = findViewById(R.id.app_detail_size2);
                break;
            case R.id.app_detail_size_area:
                textView = findViewById(R.id.app_detail_size);
                break;
            case R.id.app_detail_target_api_area:
                textView = findViewById(R.id.app_detail_target_api);
                break;
            case R.id.app_detail_uid_area:
                textView = findViewById(R.id.app_detail_uid);
                break;
            case R.id.app_detail_update_time_area:
                textView = findViewById(R.id.app_detail_update_time);
                break;
            case R.id.app_detail_version_code_area:
                textView = findViewById(R.id.app_detail_version_code);
                break;
            case R.id.app_detail_version_name_area:
                textView = findViewById(R.id.app_detail_version_name);
                break;
        }
        if (textView == null) return;
        copyToClipboard(textView.getText().toString());
    }

    @SuppressLint("SetTextI18n")
    class StringListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<String> items;

        public StringListAdapter(ArrayList<String> arrayList) {
            items = arrayList;
            inflater = LayoutInflater.from(getBaseContext());

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        /**
         * Every row reports id 0; the click handlers look rows up by position instead.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_app_detail, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.labelView = view.findViewById(R.id.tvLabel);
                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            itemViewHolder.labelView.setText(this.items.get(i));
            return view;
        }
    }

    /**
     * Caches a row's label view in the row's tag so rebinding skips the lookup.
     */
    private static class ItemViewHolder {
        TextView labelView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLabel = getIntent().getStringExtra("label");
        packageName = getIntent().getStringExtra("pkg");
        apkPath = getIntent().getStringExtra("pkgdir");
        theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        setTheme(theme);

        // With no package name nothing can be looked up, so the activity finishes and returns
        // before inflating any layout.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 return no component arrays; each load method below queries again with its
            // own flag. Any exception here, not only NameNotFoundException, ends the activity.
            packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
        } catch (final java.lang.Exception ignored) {
            finish();
            return;
        }
        // Assigns the field and a local at once; the local is used by the field-filling calls that
        // follow.
        final AppInfo appInfo = this.appInfo = new AppInfo(this, packageInfo);
        setContentView(R.layout.activity_test1);

        setTitle(appLabel);
        final PackageInfo appPackageInfo = appInfo.getPackageInfo();


        ((TextView) findViewById(R.id.app_detail_package_name)).setText(appInfo.getPackageName());
        ((TextView) findViewById(R.id.app_detail_version_name)).setText(appInfo.getVersionName());
        ((TextView) findViewById(R.id.app_detail_version_code)).setText(String.valueOf(appInfo.getVersionCode()));
        ((TextView) findViewById(R.id.app_detail_size)).setText(AppUtils.formatSize(appInfo.getSize()));
        ((TextView) findViewById(R.id.app_detail_size2)).setText(appInfo.getSize() + " 字节");

        ((TextView) findViewById(R.id.app_detail_install_time)).setText(SimpleDateFormat.getDateTimeInstance().format(new Date(appPackageInfo.firstInstallTime)));
        ((TextView) findViewById(R.id.app_detail_update_time)).setText(SimpleDateFormat.getDateTimeInstance().format(new Date(appPackageInfo.lastUpdateTime)));

        ((TextView) findViewById(R.id.app_detail_minimum_api)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? String.valueOf(appPackageInfo.applicationInfo.minSdkVersion) : "后续版本补充");
        ((TextView) findViewById(R.id.app_detail_target_api)).setText(String.valueOf(appPackageInfo.applicationInfo.targetSdkVersion));
        ((TextView) findViewById(R.id.app_detail_compile_api)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? String.valueOf(appPackageInfo.applicationInfo.compileSdkVersion) : "后续版本补充");
        ((TextView) findViewById(R.id.app_detail_is_system_app)).setText(getResources().getString((appInfo.getPackageInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? R.string.word_yes : R.string.word_no));

        ((TextView) findViewById(R.id.app_detail_path_value)).setText(appInfo.getPackageInfo().applicationInfo.sourceDir);
        ((TextView) findViewById(R.id.app_detail_installer_name_value)).setText(appInfo.getInstaller());
        ((TextView) findViewById(R.id.app_detail_uid)).setText(String.valueOf(appInfo.getPackageInfo().applicationInfo.uid));
        ((TextView) findViewById(R.id.app_detail_launcher_value)).setText(appInfo.getLauncherActivity());

        // The placeholders go in before any thread starts, so when one algorithm finishes first,
        // e.g. SHA-1, the handler still finds "Loading..." for MD5 and SHA-256 and shows it.
        hashResults.put("MD5", md5Placeholder);
        hashResults.put("SHA-1", sha1Placeholder);
        hashResults.put("SHA-256", sha256Placeholder);
        // Each call starts its own thread that reads the whole APK once, so the file is read three
        // times in parallel.
        computeHashAsync("MD5");
        computeHashAsync("SHA-1");
        computeHashAsync("SHA-256");

        // These all run after setContentView, because each finds its target views by id.
        loadCertificate();
        loadPermissions();
        loadActivities();
        loadServices();
        loadReceivers();
        loadProviders();
        showOpenByDefault();
        // Titles are added in page order: 0 the app label, 1 permissions, 2 activities, 3
        // services, 4 receivers (static_loaders string), 5 providers; showTab and checkTabRadio
        // index into this list.
        tabTitles.add(appLabel);
        tabTitles.add(getString(R.string.activity_detail_permissions));
        tabTitles.add(getString(R.string.activity_detail_activities));
        tabTitles.add(getString(R.string.activity_detail_services));
        tabTitles.add(getString(R.string.activity_detail_static_loaders));
        tabTitles.add(getString(R.string.activity_detail_providers));
        RadioGroup radioGroup = findViewById(R.id.detail_app_rg1);
        RadioButton rb0 = findViewById(R.id.detail_app_rb0);
        RadioButton rb1 = findViewById(R.id.detail_app_rb1);
        RadioButton rb2 = findViewById(R.id.detail_app_rb2);
        RadioButton rb3 = findViewById(R.id.detail_app_rb3);
        RadioButton rb4 = findViewById(R.id.detail_app_rb4);
        RadioButton rb5 = findViewById(R.id.detail_app_rb5);
        viewPager = findViewById(R.id.ScrollLayoutTest);
        // A swipe that changes the page reports its index here, which updates the radio button and
        // the title through checkTabRadio.
        viewPager.setOnScreenChangeListener(i -> checkTabRadio(radioGroup,i));
        rb0.setOnClickListener(this::onTab0Click);
        rb1.setOnClickListener(this::onTab1Click);
        rb2.setOnClickListener(this::onTab2Click);
        rb3.setOnClickListener(this::onTab3Click);
        rb4.setOnClickListener(this::onTab4Click);
        rb5.setOnClickListener(this::onTab5Click);
    }

    /**
     * Bound to the main looper so handleMessage, and its view updates, run on the UI thread even
     * though worker threads send the messages.
     */
    private final Handler hashHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the only one sent; each message rewrites all three hash views from
            // the map, so a view keeps its placeholder until its own entry changes.
            if (msg.what == 1) {
                String md5Result = hashResults.get("MD5");
                String sha1Result = hashResults.get("SHA-1");
                String sha256Result = hashResults.get("SHA-256");
                // Update UI with the result
                ((TextView) findViewById(R.id.detail_file_hashmd5_value)).setText(md5Result);
                ((TextView) findViewById(R.id.detail_file_hashsha1_value)).setText(sha1Result);
                ((TextView) findViewById(R.id.detail_file_hashsha256_value)).setText(sha256Result);
            }
        }
    };

    /**
     * Fire-and-forget: the thread has no handle kept, and the result reaches the UI only through
     * hashResults and hashHandler.
     */
    private void computeHashAsync(String algorithm) {
        new Thread(() -> computeFileHash(algorithm)).start();
    }

    /**
     * Returns without posting when apkPath does not name a regular file, leaving the placeholder
     * in place.
     */
    private void computeFileHash(String algorithm) {
        File file = new File(apkPath);
        if (!file.isFile()) return;

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            FileInputStream fis = new FileInputStream(file);
            byte[] byteArray = new byte[1024];
            int bytesCount;

            // read returns -1 at end of file; only bytesCount bytes are passed to the digest,
            // because the last chunk may fill the 1024-byte buffer only partly.
            while ((bytesCount = fis.read(byteArray)) != -1) {
                digest.update(byteArray, 0, bytesCount);
            }
            fis.close();

            // digest() finishes the hash and returns 16 bytes for MD5, 20 for SHA-1 and 32 for
            // SHA-256, which give 32, 40 and 64 hex characters.
            byte[] bytes = digest.digest();
            String result = bytesToHex(bytes);

            // Store the result in a way that can be accessed later
            hashResults.put(algorithm, result);

            // Send a message to the handler to update the UI
            hashHandler.sendEmptyMessage(1);

        } catch (Exception ignored) {
            // 计算失败时保留占位文本
        }
    }

    /**
     * A null array gives an empty string; otherwise each byte becomes two lowercase hex
     * characters.
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a signed byte into 0 to 255, e.g. -1 becomes 255 and gives
            // "ff" rather than "-1".
            String s = Integer.toString(bytes[i] & 0xff, 16);
            // A single hex digit gets a leading zero so every byte takes two characters, e.g. 10
            // gives "a" and is written "0a".
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Shows only the key names of the result, one per line; each key is followed by a newline, so
     * the text ends with one, and no keys give an empty field.
     */
    private void showOpenByDefault() {
        Set<String> openByDefaultKeys = FileNameUtil.getOpenByDefault(this, packageName).keySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : openByDefaultKeys) {
            stringBuilder.append(item).append("\n");
        }
        ((TextView) findViewById(R.id.detail_open_value)).setText(stringBuilder.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void loadPermissions() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        String[] requestedPermissions = packageInfo.requestedPermissions;
        if (requestedPermissions == null) return;

        // The array is copied into a new ArrayList because StringListAdapter takes an ArrayList.
        var arrayList = new ArrayList<>(Arrays.asList(requestedPermissions));

        ListView listview = findViewById(R.id.testListview1);
        StringListAdapter stringListAdapter = new StringListAdapter(arrayList);
        listview.setAdapter(stringListAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> onPermissionItemClick(stringListAdapter, parent, view, position, id));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus starts true and becomes false on the first focus change.
        if (firstFocus) {
            firstFocus = false;
        }
    }

    private boolean firstFocus = true;


    /**
     * Same pattern as loadActivities with GET_PROVIDERS, showing provider class names in
     * testListview5, the page at index 5.
     */
    private void loadProviders() {
        // Load providers
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        ProviderInfo[] providers = packageInfo.providers;

        if (providers == null) {
            packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_PROVIDERS);
            providers = packageInfo == null ? null : packageInfo.providers;
        }

        if (providers == null) return;

        ArrayList<String> arrayList = new ArrayList<>();
        for (ProviderInfo provider : providers) {
            arrayList.add(provider.name);
        }
        ListView listview = findViewById(R.id.testListview5);
        StringListAdapter providerAdapter = new StringListAdapter(arrayList);
        listview.setAdapter(providerAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> onProviderItemClick(providerAdapter, parent, view, position, id));
    }

    /**
     * Filled in onCreate after the lists load; read by showTab and checkTabRadio.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Same pattern as loadActivities with GET_RECEIVERS; receivers come back as ActivityInfo
     * entries and their names go to testListview4, the page at index 4.
     */
    private void loadReceivers() {
        // Load receivers
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        ActivityInfo[] receivers = packageInfo.receivers;

        if (receivers == null) {
            packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_RECEIVERS);
            receivers = packageInfo == null ? null : packageInfo.receivers;
        }
        if (receivers == null) return;
        ArrayList<String> arrayList = new ArrayList<>();
        for (ActivityInfo activityInfo : receivers) {
            arrayList.add(activityInfo.name);
        }

        ListView listview = findViewById(R.id.testListview4);
        StringListAdapter receiverAdapter = new StringListAdapter(arrayList);
        listview.setAdapter(receiverAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> onReceiverItemClick(receiverAdapter, parent, view, position, id));
    }

    /**
     * Same pattern as loadActivities with GET_SERVICES, showing service class names in
     * testListview3, the page at index 3.
     */
    private void loadServices() {
        // Load services
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        ServiceInfo[] services = packageInfo.services;

        if (services == null) {
            packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SERVICES);
            services = packageInfo == null ? null : packageInfo.services;
        }

        if (services == null) return;
        ArrayList<String> arrayList = new ArrayList<>();
        for (ServiceInfo serviceInfo : services) {
            arrayList.add(serviceInfo.name);
        }

        ListView listview = findViewById(R.id.testListview3);
        StringListAdapter serviceAdapter = new StringListAdapter(arrayList);
        listview.setAdapter(serviceAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> onServiceItemClick(serviceAdapter, parent, view, position, id));
    }

    /**
     * Gathers a package's details once in the constructor and exposes some of them through
     * getters; the installer and launcher strings are resolved up front.
     */
    static class AppInfo {
        private final Drawable icon;
        private final String label;
        private final long size;
        private final PackageInfo packageInfo;
        private FileEntry apkFile;
        private final String installer;
        private final String launcherActivity;
        public transient int counter = 0;
        public transient boolean initialized = false;
        public transient boolean checked = false;
        private Bundle metaData;

        /**
         * Uses the application context's PackageManager; size is the byte length of the file at
         * sourceDir, and label and icon come from the package's ApplicationInfo.
         */
        public AppInfo(Context context, PackageInfo packageInfo) {
            // 获取包管理器
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // 保存应用程序信息
            this.packageInfo = packageInfo;
            this.apkFile = new FileEntry(new File(packageInfo.applicationInfo.sourceDir));
            // 获取应用程序名称
            this.label = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            // 获取应用程序大小
            this.size = new File(packageInfo.applicationInfo.sourceDir).length();
            // 获取应用程序图标
            this.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
            // The installer text falls back in order: the installer's label, then its package
            // name, then word_unknown. The default also stays if the lookup throws.
            String resultInstaller = context.getResources().getString(R.string.word_unknown);
            try {
                final var installerPackageName = packageManager.getInstallerPackageName(packageInfo.packageName);
                final var installerLabel = FileNameUtil.getLabelForPackage(context, installerPackageName);
                if (!TextUtils.isEmpty(installerLabel)) resultInstaller = installerLabel;
                else if (!TextUtils.isEmpty(installerPackageName)) resultInstaller = installerPackageName;
                else resultInstaller = context.getResources().getString(R.string.word_unknown);

            } catch (Exception e) {
                e.printStackTrace();
            }
            installer = resultInstaller;

            String launcherActivity = context.getResources().getString(R.string.word_unknown);
            try {
                // With no launch intent the value is word_none; word_unknown remains only if an
                // exception is thrown, e.g. when the intent has no component.
                final var intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                launcherActivity = intent == null ? context.getResources().getString(R.string.word_none) : intent.getComponent().getClassName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.launcherActivity = launcherActivity;

            // Takes the same open-by-default data that showOpenByDefault reads, here kept as a
            // Bundle.
            metaData = FileNameUtil.getOpenByDefault(context, this.packageInfo.packageName);
        }

        public String getInstaller() {
            return installer;
        }

        public String getLauncherActivity() {
            return launcherActivity;
        }

        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public String getPackageName() {
            return packageInfo.packageName;
        }

        public long getSize() {
            return size;
        }

        public int getVersionCode() {
            return packageInfo.versionCode;
        }

        public String getVersionName() {
            return packageInfo.versionName;
        }
    }

    /**
     * Expects view to be a LinearLayout whose second child, at index 1, is the value TextView;
     * anything else throws ClassCastException. Empty text is not copied.
     */
    public void onLinCopyClick(View view) {
        final var viewgroup = (LinearLayout) view;
        final var textView = (TextView) viewgroup.getChildAt(1);
        final var text = textView.getText().toString();
        if (!TextUtils.isEmpty(text)) copyToClipboard(text);
    }

    private void onProviderItemClick(
            StringListAdapter stringListAdapter, AdapterView<?> parent, View view, int position, long id) {
        var target = (String) stringListAdapter.getItem(position);
        AppUtils.copyText(this,target);
        ToastHelper.show(this,"已复制：" + target);
    }

    private void onReceiverItemClick(
            StringListAdapter stringListAdapter, AdapterView<?> parent, View view, int position, long id) {
        var target = (String) stringListAdapter.getItem(position);
        AppUtils.copyText(this,target);
        ToastHelper.show(this,"已复制：" + target);
    }

    private void onServiceItemClick(
            StringListAdapter stringListAdapter, AdapterView<?> parent, View view, int position, long id) {
        var target = (String) stringListAdapter.getItem(position);
        AppUtils.copyText(this,target);
        ToastHelper.show(this,"已复制：" + target);
    }

    /**
     * Reads the signing certificate through CertificateHelper and fills the certificate views;
     * unless status equals "success" it returns at once and those views keep their layout text.
     */
    private void loadCertificate() {
        CertificateHelper certificateHelper = new CertificateHelper(this, packageName);
        if (!certificateHelper.status.equals("success")) return;


        // Each digest is computed from the same certificate with a different algorithm name and
        // shown in its own view.
        final String MD5 = CertificateHelper.computeDigest(certificateHelper.certificate, "MD5");
        final String SHA1 = CertificateHelper.computeDigest(certificateHelper.certificate, "SHA-1");
        final String SHA256 = CertificateHelper.computeDigest(certificateHelper.certificate, "SHA-256");
        final String SHA224 = CertificateHelper.computeDigest(certificateHelper.certificate, "SHA-224");
        final String SHA384 = CertificateHelper.computeDigest(certificateHelper.certificate, "SHA-384");
        final String SHA512 = CertificateHelper.computeDigest(certificateHelper.certificate, "SHA-512");

        final String CRC32 = CertificateHelper.computeDigest(certificateHelper.certificate, "");

        final String sigalgname = certificateHelper.certificate.getSigAlgName();
        // The version number gets a "v" prefix, e.g. 3 becomes "v3".
        final String certversion = "v" + certificateHelper.certificate.getVersion();
        final String issuer = String.valueOf(certificateHelper.certificate.getIssuerDN());
        final String subject = String.valueOf(certificateHelper.certificate.getSubjectDN());


        // Validity bounds use dateFormat, while the serial number is the BigInteger's decimal
        // string.
        final String start = dateFormat.format(certificateHelper.certificate.getNotBefore());
        final String end = dateFormat.format(certificateHelper.certificate.getNotAfter());
        final String serial = certificateHelper.certificate.getSerialNumber().toString();


        ((TextView) findViewById(R.id.detail_hash_md5_value)).setText(MD5);
        ((TextView) findViewById(R.id.detail_hash_sha1_value)).setText(SHA1);
        ((TextView) findViewById(R.id.detail_hash_sha256_value)).setText(SHA256);
        ((TextView) findViewById(R.id.detail_hash_sha224_value)).setText(SHA224);
        ((TextView) findViewById(R.id.detail_hash_sha384_value)).setText(SHA384);
        ((TextView) findViewById(R.id.detail_hash_sha512_value)).setText(SHA512);
        ((TextView) findViewById(R.id.detail_hash_crc32_value)).setText(CRC32);


        ((TextView) findViewById(R.id.detail_cert_value_sigalgname)).setText(sigalgname);
        ((TextView) findViewById(R.id.detail_cert_value_version)).setText(certversion);
        ((TextView) findViewById(R.id.detail_cert_value_issuer)).setText(issuer);
        ((TextView) findViewById(R.id.detail_cert_value_subject)).setText(subject);
        ((TextView) findViewById(R.id.detail_cert_value_serial)).setText(serial);
        ((TextView) findViewById(R.id.detail_cert_value_start)).setText(start);
        ((TextView) findViewById(R.id.detail_cert_value_end)).setText(end);


    }
}
