/*
 * Shows a receiving screen that owns one FileTransfer, polls it with a Timer-driven refresh, and
 * reacts to its listener callbacks with progress dialogs, toasts, error dialogs and a scrolling
 * log. onCreate picks a theme from the intent or from preferences, builds the transfer and starts
 * the refresh schedule. onSendRequest cancels that schedule and starts receiving;
 * onReceiveFinished and onInterrupted bring it back through restartTimer when keepSending is set.
 * Log lines arrive through onLog into the shared logs list, which LogAdapter renders with a
 * background tint chosen by level. The options menu toggles the refresh and tethering mode and
 * rescans the configured folder, whose path is normalised on first window focus.
 */
package com.aldevex.apkexport;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import q.ShareHelper;
import q.ToastHelper;

import v.FileNameUtil;
import v.FileTransfer;
import v.SendProgressDialog;

import x.AppUtils;

public class FileReceiveActivity extends Activity implements FileTransfer.TransferListener {
    /**
     * Most recently created screen; onCreate finishes any earlier one. finish clears it outright,
     * while onDestroy clears it only if it still points to this screen, so a newer screen's
     * reference survives the older one's destruction.
     */
    private static FileReceiveActivity instance;
    // whether the periodic refresh is restarted after a transfer ends
    private Boolean keepSending = true;
    /**
     * Entries are only appended, in arrival order, and LogAdapter reads them by position, so row i
     * always shows the i-th logged line.
     */
    private final ArrayList<LogEntry> logs = new ArrayList<>();
    private LogAdapter logAdapter;
    /**
     * Set in onCreate and read once on first window focus to size the top and bottom spacer views.
     */
    private boolean darkMode, navBarTransparent, topBarTransparent;

    private SendProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private Timer refreshTimer;
    private TimerTask refreshTask = null;

    /**
     * Stays null when the constructor in onCreate threw; the timer task, refresh click, tethering
     * menu item and teardown check it before use.
     */
    private FileTransfer transfer;
    private Dialog refreshDialog;

    private ListView logList;
    /**
     * Starts with a slash and has no trailing slash, so it can be appended directly to the
     * external storage root; assigned on first window focus.
     */
    private String folderPath;

    boolean firstFocus = true;

    // message 30 rescans the media files in the main folder
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 30) {
                // The scan runs on the main thread inside this handler, so the non-cancelable
                // refreshDialog stays up until scanMediaFiles returns and is dismissed right
                // after.
                AppUtils.scanMediaFiles(FileReceiveActivity.this, new File(Environment.getExternalStorageDirectory().toString() + folderPath));
                refreshDialog.dismiss();
            }
        }
    };

    /**
     * Builds a fresh Timer and task because a cancelled java.util.Timer cannot schedule again and
     * a cancelled TimerTask cannot be rescheduled; this path polls every 1800 ms after a 1 s
     * delay.
     */
    private void restartTimer() {
        // With keep-sending switched off in the menu, a finished or interrupted transfer leaves
        // polling stopped until the user turns it back on.
        if (!keepSending) return;
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        resetRefreshTask();
        refreshTimer.schedule(refreshTask, 1000, 1800);
    }

    private void resetRefreshTask() {
        if (refreshTask != null) refreshTask.cancel();
        // run executes on the Timer's own background thread, so transfer.refresh is called off the
        // UI thread.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (transfer != null)
                    transfer.refresh();
            }
        };
    }

    /**
     * Returns a dotted IPv4 string: for active Wi-Fi from WifiManager, for mobile data the first
     * non-loopback IPv4 address found across all interfaces; null when nothing is connected, the
     * type is neither, or enumeration throws.
     */
    public static String getLocalIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface
                            .getNetworkInterfaces(); networkInterfaceEnum.hasMoreElements(); ) {
                        NetworkInterface networkInterface = networkInterfaceEnum.nextElement();
                        for (Enumeration<InetAddress> inetAddressEnum = networkInterface
                                .getInetAddresses(); inetAddressEnum.hasMoreElements(); ) {
                            InetAddress inetAddress = inetAddressEnum.nextElement();
                            // The first match returns immediately, so with several interfaces
                            // their enumeration order decides which address is reported.
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static String formatIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The earlier screen is finished before this one's super.onCreate, leaving one live
        // receiving screen.
        if (instance != null) {
            instance.finish();
        }
        instance = this;
        super.onCreate(savedInstanceState);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        boolean lightTheme = false;
        int mainTheme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);

        // When launched with mainCome, the caller's theme is reused; lightTheme holds only for
        // WhiteTheme and darkMode only for DarkMode01 or DarkMode02. In the preference branch
        // darkMode is not assigned and keeps false.
        if (getIntent().getBooleanExtra("mainCome", false)) {
            setTheme(mainTheme);
            lightTheme = mainTheme == R.style.WhiteTheme;
            darkMode = (mainTheme == R.style.DarkMode01) || (mainTheme == R.style.DarkMode02);
        } else {
            if (AppUtils.isDarkMode(this, Integer.parseInt(shared.getString("DarkMode001", "2100001")))) {
                setTheme(R.style.DarkMode01);
            } else {
                lightTheme = true;
                setTheme(R.style.WhiteTheme);
            }
        }

        // setTheme above must run before setContentView for the theme to affect the inflated
        // layout.
        setContentView(R.layout.activity_file_receive);

        navBarTransparent = shared.getBoolean("NavBar_Transparent1", false);
        // isInMultiWindowMode exists from API 24, hence the version check; in split screen the
        // transparent navigation bar is turned off.
        if (navBarTransparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) navBarTransparent = false;
        }

        topBarTransparent = shared.getBoolean("TopBar_Transparent1", true);

        // The global TopBar_TransparentAll preference overrides the per-screen top bar setting.
        boolean topBarTransparentAll = shared.getBoolean("TopBar_TransparentAll", false);
        if (topBarTransparentAll) {
            topBarTransparent = true;
        }

        boolean hideShadow = shared.getBoolean("ActionBar_DispShadow1", false);
        boolean statusBarDark = shared.getBoolean("MDStatusBarDark", false);

        ActionBar actionBar = getActionBar();

        AppUtils.applyBarStyle(this, lightTheme, darkMode, topBarTransparent, topBarTransparentAll, navBarTransparent, hideShadow, statusBarDark);

        setTitle(getResources().getString(R.string.activity_receive_title));

        logList = findViewById(R.id.activity_file_receive_recyclerview);

        logAdapter = new LogAdapter();
        logList.setAdapter(logAdapter);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);

        // If the constructor throws, transfer stays null and a non-cancelable dialog appears whose
        // only button finishes the screen.
        try {
            transfer = new FileTransfer(this, this);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.word_error))
                    .setMessage(getResources().getString(R.string.info_bind_port_error) + e)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onBindErrorConfirm(dialog, which))
                    .show();
        }
        findViewById(R.id.activity_file_receive_refresh).setOnClickListener(this::onRefreshClick);

        // Initial polling uses a 1300 ms period after a 1 s delay, shorter than the 1800 ms used
        // by restartTimer and the menu toggle.
        refreshTimer = new Timer();
        resetRefreshTask();
        refreshTimer.schedule(refreshTask, 1000, 1300);

        Log.e("TEST", TextUtils.isEmpty(getLocalIpAddress(this)) ? "null" : getLocalIpAddress(this));

    }

    private void onBindErrorConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onRefreshClick(View v) {
        if (transfer != null)
            transfer.refresh();
    }

    private void onStopClick(DialogInterface dialog, int which) {
        transfer.stopReceiving();
    }

    private static void onErrorConfirmClick(DialogInterface dialog, int which) {
    }

    private static void onHelpConfirmClick(DialogInterface dialog, int which) {
    }

    private void onShareClick(DialogInterface dialog, int which) {
        ShareHelper.shareApp(this);
    }

    @Override
    public void onProgress(long current, long currentTotal, String item, long speed) {
        if (progressDialog != null)
            progressDialog.updateProgress(current, currentTotal, speed);
    }

    @Override
    public void onSendRequest(FileTransfer transfer, String name, String type, List<FileTransfer.TransferItem> transferItems) {
        // Each request is accepted without asking; the name, type and item list are not consulted.
        // Polling stops for the length of the receive and resumes only in onReceiveFinished or
        // onInterrupted.
        refreshTimer.cancel();
        FileReceiveActivity.this.transfer.startReceiving();
    }

    @Override
    public void onReceiveFinished(String error) {
        // Nulling the dialog makes onReceiveStarted build a new one for the next transfer.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // TextUtils.isEmpty treats null and "" alike, so both count as a successful receive.
        if (TextUtils.isEmpty(error)) {
            ToastHelper.show(this, getResources().getString(R.string.toast_receiving_complete));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_receive_error_title))
                    .setMessage(getResources().getString(R.string.dialog_receive_error_message) + error)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onErrorConfirmClick(dialog, which))
                    .show();
        }
        restartTimer();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onLog(String log, int level) {
        // The timestamp is taken when the callback arrives, not when the transfer produced the
        // message.
        logs.add(new LogEntry(System.currentTimeMillis(), log, level));
        if (logAdapter != null) {
            logAdapter.notifyDataSetChanged();
            // Scrolls so the newest entry stays in view.
            if (logs.size() != 0)
                logList.smoothScrollToPosition(logs.size() - 1);
        }
    }

    @Override
    public void onSendCanceled(String name) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
        ToastHelper.show(this, getResources().getString(R.string.toast_send_canceled));
    }

    @Override
    public void finish() {
        // Polling and the transfer are stopped before super.finish; close runs afterwards and its
        // failures are only printed.
        refreshTimer.cancel();
        refreshTask.cancel();
        refreshTimer = null;
        refreshTask = null;
        if (transfer != null)
            transfer.stop();
        super.finish();
        instance = null;
        try {
            if (transfer != null)
                transfer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // a screen destroyed without finish (rotation, reclaimed) stops its timer and closes its
    // transfer here
    @Override
    protected void onDestroy() {
        // Covers destruction without finish; the timer is cancelled and the transfer closed here
        // too.
        super.onDestroy();
        if (instance == this)
            instance = null;
        if (refreshTimer != null)
            refreshTimer.cancel();
        try {
            if (transfer != null)
                transfer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupted() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        ToastHelper.show(this, getResources().getString(R.string.toast_send_interrupt));
        restartTimer();
    }

    @Override
    public void onReceiveStarted() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
        // A dialog already showing is reused; otherwise a new one gets a Stop button that calls
        // stopReceiving. RESULT_OK tells the launching activity that at least one receive started.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new SendProgressDialog(this, getResources().getString(R.string.dialog_file_receiving_title));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.word_stop), (dialog, which) -> onStopClick(dialog, which));
            progressDialog.show();
        }
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_receive, menu);
        AppUtils.applyMenuStyle(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_help) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.action_help))
                    .setMessage(getResources().getString(R.string.help_receive))
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onHelpConfirmClick(dialog, which))
                    .setNeutralButton(getResources().getString(R.string.dialog_button_share_this_app), (dialog, which) -> onShareClick(dialog, which))
                    .show();
        } else if (item.getItemId() == R.id.action_tethering) {
            FileNameUtil.openTetheringSettings(this);
        } else if (item.getItemId() == R.id.action_keep_sending) {
            // the flag takes the item's new checked state
            if (item.isChecked()) {
                item.setChecked(false);
                keepSending = false;
                // Only cancels; the re-enable branch below must build a new Timer because a
                // cancelled one cannot be reused.
                refreshTimer.cancel();
            } else {
                item.setChecked(true);
                keepSending = true;
                refreshTimer.cancel();
                refreshTimer = new Timer();
                resetRefreshTask();
                refreshTimer.schedule(refreshTask, 1000, 1800);
            }
        } else if (item.getItemId() == R.id.action_tethering_mode) {
            // Check state is flipped by hand and the new value is passed to the transfer.
            item.setChecked(!item.isChecked());
            if (transfer != null)
                transfer.setTetheringMode(item.isChecked());
        } else if (item.getItemId() == R.id.action_refresh_media_file) {
            // The message is posted to the main looper and handled after this method returns, so
            // the dialog is on screen before the scan starts.
            refreshDialog = new AlertDialog.Builder(this)
                    .setTitle("正在刷新")
                    .setMessage("请稍后...\n　")
                    .setCancelable(false)
                    .create();
            refreshDialog.show();
            handler.sendEmptyMessage(30);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!FileNameUtil.isWifiConnected(this) && !FileNameUtil.isMobileConnected(this)) {
            // The toast appears only when neither Wi-Fi nor mobile reports a connection and the
            // looked-up address differs from this fixed literal.
            if (!"192.168.43.1".equals(getLocalIpAddress(this))) {
                ToastHelper.show(this, getResources().getString(R.string.dialog_no_network_message));
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once; by first focus the list has been laid out, so its padding values can be
        // copied into the spacers.
        if (firstFocus) {
            firstFocus = false;
            if (topBarTransparent) {
                Space mainBlankSpace01 = findViewById(R.id.mainBlankSpace01);
                ViewGroup.LayoutParams params = mainBlankSpace01.getLayoutParams();
                params.height = logList.getPaddingTop();
                mainBlankSpace01.setLayoutParams(params);
            }
            if (navBarTransparent) {
                Space mainBlankSpace1 = findViewById(R.id.mainBlankSpace1);
                ViewGroup.LayoutParams params = mainBlankSpace1.getLayoutParams();
                // 28 dp is converted to pixels and added to the list's bottom padding; at density
                // 3 that is 84 px plus the padding.
                params.height = (int) (28 * AppUtils.getDensity(this)) + logList.getPaddingBottom();
                mainBlankSpace1.setLayoutParams(params);
            }

            // Normalises the folder setting: "/a/" becomes "/a", "a" becomes "/a", and a lone "/"
            // becomes "", meaning the storage root itself.
            String mainFolder = SettingActivity.getPreferenceString(this, "User_MainFolder", "/备份ApkExport");
            String lastChar = mainFolder.substring(mainFolder.length() - 1);
            String firstChar = mainFolder.substring(0, 1);
            if (lastChar.equals("/"))
                folderPath = mainFolder.substring(0, mainFolder.length() - 1);
            else
                folderPath = mainFolder;

            if (!firstChar.equals("/"))
                folderPath = "/" + folderPath;
            File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath);
            // mkdirs returns false for an existing folder; the result is not needed, since the
            // folder is only created when missing.
            file.mkdirs();
        }
    }

    private static class LogEntry {
        private final long timestamp;
        private final String content;
        /**
         * Each entry carries its own formatter, 24-hour time in the device locale.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        private final int level;

        private LogEntry(long timestamp, String content, int level) {
            this.timestamp = timestamp;
            // String.valueOf turns a null message into the text "null", so rows never get a null
            // string.
            this.content = String.valueOf(content);
            this.level = level;
        }

        private int getLevel() {
            return level;
        }

        String formatTime() {
            return timeFormat.format(new Date(timestamp));
        }
    }

    private static class LogViewHolder {
        TextView timeView, contentView;
    }

    /**
     * getItem and getItemId return placeholders; rows come from getView reading logs directly by
     * position.
     */
    private class LogAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        LogAdapter() {
            inflater = LayoutInflater.from(FileReceiveActivity.this);
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogViewHolder holder;
            // Inflates and caches the two TextViews only when no recycled view is offered;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_receive_log, null);
                holder = new LogViewHolder();
                holder.timeView = convertView.findViewById(R.id.item_receive_log_time);
                holder.contentView = convertView.findViewById(R.id.item_receive_log_content);
                convertView.setTag(holder);
            } else {
                holder = (LogViewHolder) convertView.getTag();
            }
            LogEntry logEntry = logs.get(position);
            holder.timeView.setText(logEntry.formatTime());
            holder.contentView.setText(logEntry.content);
            // background tint by log level
            if (logEntry.getLevel() < 10) {
                holder.contentView.setBackgroundColor(0x00000000);
            } else if (logEntry.getLevel() < 20) {
                holder.contentView.setBackgroundColor(0x99CF5B56);
            } else if (logEntry.getLevel() < 60) {
                holder.contentView.setBackgroundColor(0x45EBC700);
            } else if (logEntry.getLevel() < 100) {
                holder.contentView.setBackgroundColor(0x4559A869);
            } else {
                holder.contentView.setBackgroundColor(0xA959A869);
            }
            return convertView;
        }
    }
}
