/*
 * Runs a TransferServer that receives files, acting as its listener and turning its callbacks into
 * a scrolling log, a progress dialog and a result toast or dialog. A Timer calls server.refresh on
 * a background thread, first every 1.3 s and after a restart every 1.8 s. The timer is cancelled
 * when a transfer completes and started again after a result or interruption, but only while
 * keepSending is true. The static activeInstance keeps a single live screen: a new onCreate
 * finishes the old one, which stops and closes its server first. The options menu adds help,
 * tethering settings, the keep-sending and tethering-mode toggles, and a media rescan of the
 * backup folder.
 */
package com.aldevex.apkexport.activities;

import app.prefs.FileNameUtils;
import app.prefs.TransferProgressDialog;
import app.prefs.TransferServer;

import app.data.MainHandler;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;

import app.ui.NoTitleActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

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

public class FileReceiveActivity extends NoTitleActivity implements TransferServer.TransferListener {
    public ListView logList;
    public TransferServer server;
    public TransferProgressDialog receiveDialog;
    public AlertDialog sendDialog;
    public Dialog refreshDialog;
    public LogAdapter logAdapter;
    /**
     * Mirrors the keep-sending menu check. restartTimer reschedules polling only while this is
     * true.
     */
    public Boolean keepSending = true;
    /**
     * Rows shown by logAdapter, kept in arrival order. Entries are only appended.
     */
    public final ArrayList logEntries = new ArrayList();
    public Timer timer;
    public TimerTask timerTask = null;
    public boolean firstFocus = true;
    /**
     * The one screen currently holding a server. onCreate finishes any earlier holder, and finish
     * or onDestroy clears the field.
     */
    public static FileReceiveActivity activeInstance;
    /**
     * Runs on the main thread. Message 30 rescans the backup folder for media and then dismisses
     * the refresh dialog. Because it is queued as a message, onOptionsItemSelected returns and the
     * dialog shows before the scan runs.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 30) {
                AppUtils.scanMediaFolder(FileReceiveActivity.this, new File(AppSettings.backupPath));
                getRefreshDialog(FileReceiveActivity.this).dismiss();
            }
        }
    };

    public static class LogEntry {
        public final SimpleDateFormat timeFormat;
        public final String message;
        public final int level;
        public final long timestamp;

        public LogEntry(long timestamp, String message, int level) {
            // Each entry builds its own 24-hour formatter in the default locale, used only by
            // formatTimestamp.
            this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            this.timestamp = timestamp;
            // String.valueOf turns a null message into the text "null" instead of failing.
            this.message = String.valueOf(message);
            this.level = level;
        }

        public static String getMessage(LogEntry entry) {
            return entry.message;
        }

        public static int getLevelOf(LogEntry entry) {
            return entry.getLevel();
        }

        public final int getLevel() {
            return this.level;
        }

        public String formatTimestamp() {
            return timeFormat.format(new Date(timestamp));
        }
    }

    public static class LogViewHolder {
        public TextView timeView;
        public TextView contentView;

        public LogViewHolder() {
        }
    }

    public class LogAdapter extends BaseAdapter {
        public final LayoutInflater inflater = LayoutInflater.from(FileReceiveActivity.this);

        @Override
        public int getCount() {
            return logEntries.size();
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
            if (convertView == null) {
                // The row is inflated with no parent, so the root layout parameters from the item
                // XML are dropped.
                convertView = inflater.inflate(R.layout.listitem_receive_log, null);
                holder = new LogViewHolder();
                holder.timeView = convertView.findViewById(R.id.item_receive_log_time);
                holder.contentView = convertView.findViewById(R.id.item_receive_log_content);
                convertView.setTag(holder);
            } else {
                holder = (LogViewHolder) convertView.getTag();
            }

            LogEntry entry = (LogEntry) logEntries.get(position);
            holder.timeView.setText(entry.formatTimestamp());
            holder.contentView.setText(LogEntry.getMessage(entry));
            // The level picks a background band: below 10 transparent, then 10–19, 20–59, 60–99,
            // and 100 or more, each with its own colour. A level of 45 falls in the 20–59 band.
            boolean isPlain = LogEntry.getLevelOf(entry) < 10;
            if (isPlain) {
                holder.contentView.setBackgroundColor(Color.TRANSPARENT);
            } else if (LogEntry.getLevelOf(entry) < 20) {
                holder.contentView.setBackgroundColor(-1714463914);
            } else if (LogEntry.getLevelOf(entry) < 60) {
                holder.contentView.setBackgroundColor(1173079808);
            } else if (LogEntry.getLevelOf(entry) < 100) {
                holder.contentView.setBackgroundColor(1163503721);
            } else {
                holder.contentView.setBackgroundColor(-1453741975);
            }
            return convertView;
        }
    }

    @Override
    public void onTransferIdle() {
    }

    @Override
    public void onReceiveStarted() {
        // A receive that starts while the send dialog is open closes that dialog first.
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.cancel();
            sendDialog = null;
        }
        // A new progress dialog is made only when none is showing, so repeated start callbacks
        // reuse the open one.
        if (receiveDialog == null || !receiveDialog.isShowing()) {
            receiveDialog = new TransferProgressDialog(this, getResources().getString(R.string.dialog_file_receiving_title));
            // The negative button stops receiving on the server.
            receiveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.word_stop), (dialog, which) -> onStopClick(dialog, which));
            receiveDialog.show();
        }
        // Tells the calling screen that a receive took place.
        setResult(RESULT_OK);
    }

    @Override
    public void onProgress(long bytesTransferred, long totalBytes, String fileName, long speed) {
        // Progress reported when no dialog exists, before a start or after a result, is dropped.
        if (receiveDialog != null) {
            receiveDialog.updateProgress(bytesTransferred, totalBytes, speed);
        }
    }

    @Override
    public void onTransferComplete(TransferServer server, String address, String fileName, List fileList) {
        // Polling stops while the server goes back to receiving. A cancelled Timer cannot be
        // scheduled again, so restartTimer later builds a new one.
        timer.cancel();
        this.server.startReceiving();
    }

    public final void onStopClick(DialogInterface dialog, int which) {
        server.stopReceiving();
    }

    @Override
    public void onLogMessage(String message, int level) {
        // Each message is time-stamped on arrival. Once the adapter exists, the list redraws and
        // scrolls smoothly to the newest row.
        LogEntry entry = new LogEntry(System.currentTimeMillis(), message, level);
        logEntries.add(entry);
        if (logAdapter != null) {
            logAdapter.notifyDataSetChanged();
            if (logEntries.size() != 0) {
                logList.smoothScrollToPosition(logEntries.size() - 1);
            }
        }
    }

    @Override
    public void onTransferResult(String error) {
        if (receiveDialog != null) {
            receiveDialog.cancel();
            receiveDialog = null;
        }
        // A null or empty error means success and shows a toast. Any other text is appended to the
        // error message in a dialog.
        if (TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.toast_receiving_complete));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_receive_error_title))
                    .setMessage(getResources().getString(R.string.dialog_receive_error_message) + error)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onErrorDialogConfirm(dialog, which))
                    .show();
        }
        // Polling resumes after both success and failure, but only while keepSending is true.
        restartTimer();
    }

    public static void onErrorDialogConfirm(DialogInterface dialog, int which) {
    }

    @Override
    public void onSendCanceled(String username) {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.cancel();
            sendDialog = null;
        }
        ToastUtil.showShortToast(this, getResources().getString(R.string.toast_send_canceled));
    }

    @Override
    public void onSendInterrupted() {
        if (receiveDialog != null && receiveDialog.isShowing()) {
            receiveDialog.cancel();
            receiveDialog = null;
        }
        ToastUtil.showShortToast(this, getResources().getString(R.string.toast_send_interrupt));
        restartTimer();
    }

    @Override
    public void finish() {
        // Polling and the server stop before super.finish. activeInstance is cleared after it, and
        // closing the server comes last, with any exception only logged.
        timer.cancel();
        timerTask.cancel();
        timer = null;
        timerTask = null;
        if (server != null) {
            server.stop();
        }
        super.finish();
        activeInstance = null;
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finishing the earlier screen stops and closes its server before this screen builds a new
        // one.
        if (activeInstance != null) {
            activeInstance.finish();
        }
        activeInstance = this;
        super.onCreate(savedInstanceState);
        setTheme(AppSettings.currentTheme);
        AppUtils.configureActionBar(this, 0);
        setContentView(R.layout.activity_file_receive);
        AppUtils.configureActionBar(this, 1);
        AppUtils.applyThemeSettings(this);
        AppUtils.setCloseIcon(this);
        setTitle(getResources().getString(R.string.activity_receive_title));
        logList = findViewById(R.id.activity_file_receive_recyclerview);
        logAdapter = new LogAdapter();
        logList.setAdapter(logAdapter);

        try {
            // The constructor can throw, for example when its port cannot be bound. The server
            // then stays null, every later use checks for null, and the uncancellable dialog's
            // only button finishes the screen.
            server = new TransferServer(this, this);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.word_error))
                    .setMessage(getResources().getString(R.string.info_bind_port_error) + e)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onBindErrorConfirm(dialog, which))
                    .show();
        }

        findViewById(R.id.activity_file_receive_refresh).setOnClickListener(v -> onRefreshClicked(v));
        timer = new Timer();
        resetTimerTask();
        // The first refresh runs after 1000 ms, then every 1300 ms, until a completed transfer or
        // the keep-sending toggle cancels it.
        timer.schedule(timerTask, 1000, 1300);

        String localIp = getLocalIpAddress(this);
        if (!TextUtils.isEmpty(localIp)) {
            getLocalIpAddress(this);
        }
    }

    private void onBindErrorConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * A screen destroyed without finish (rotation, or the system reclaiming it) stops its timer and
     * closes its server here, so the port is free for the next one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field only if it still points here, so a newer screen that already
        // took over keeps its place.
        if (activeInstance == this) {
            activeInstance = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_receive, menu);
        AppUtils.showMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_help) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.action_help))
                    .setMessage(getResources().getString(R.string.help_receive))
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onHelpDialogConfirm(dialog, which))
                    .setNeutralButton(getResources().getString(R.string.dialog_button_share_this_app), (dialog, which) -> onShareClick(dialog, which))
                    .show();
        } else if (item.getItemId() == R.id.action_tethering) {
            // Opens the system tethering settings so the sender can join this device's hotspot.
            FileNameUtils.openTetheringSettings(this);
        } else if (item.getItemId() == R.id.action_keep_sending) {
            // keepSending takes the new checked state. Checking the item sets it true and replaces
            // the timer with a new one (first run after 1 s, then every 1.8 s). Unchecking sets it
            // false and cancels the timer. restartTimer reschedules only while keepSending is true.
            boolean isChecked = item.isChecked();
            item.setChecked(!isChecked);
            keepSending = !isChecked;
            if (!isChecked) {
                timer.cancel();
                timer = new Timer();
                resetTimerTask();
                timer.schedule(timerTask, 1000, 1800);
            } else {
                timer.cancel();
            }
        } else if (item.getItemId() == R.id.action_tethering_mode) {
            // The check state flips first and is then passed to the server, if one exists.
            item.setChecked(!item.isChecked());
            if (server != null) {
                server.setTetheringMode(item.isChecked());
            }
        } else if (item.getItemId() == R.id.action_refresh_media_file) {
            // The dialog cannot be cancelled by the user. Only the handler's message 30 dismisses
            // it once the rescan ends.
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

    public static void onHelpDialogConfirm(DialogInterface dialog, int which) {
    }

    public final void onShareClick(DialogInterface dialog, int which) {
        MainHandler.shareApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is shown while Wi-Fi is connected or the hotspot is on. Otherwise a no-network
        // toast appears unless the local address equals that fixed address.
        if (FileNameUtils.isWifiConnected(this) || FileNameUtils.isHotspotEnabled(this)) {
        } else if (!"192.168.43.1".equals(getLocalIpAddress(this))) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.dialog_no_network_message));
        }
    }

    /**
     * A TimerTask can be scheduled only once, so each new schedule needs a fresh task. The old
     * task is cancelled first. The task reads the server through getServer on the Timer's thread
     * and skips the call when no server exists.
     */
    private void resetTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (getServer(FileReceiveActivity.this) != null) {
                    getServer(FileReceiveActivity.this).refresh();
                }
            }
        };
    }

    /**
     * Builds a new Timer every time, since a cancelled one cannot be reused. Polling starts after
     * 1000 ms and repeats every 1800 ms.
     */
    public final void restartTimer() {
        if (!keepSending) {
        } else {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            resetTimerTask();
            timer.schedule(timerTask, 1000, 1800);
        }
    }

    private void onRefreshClicked(View view) {
        if (server != null) {
            server.refresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus change, when the views have their final padding. The bottom
        // spacer gets 28 dp plus the list's bottom padding: at density 3.0 with zero padding it is
        // 84 px. The backup folder is created here if it is missing.
        if (!firstFocus) {
        } else {
            firstFocus = false;
            if (AppSettings.topBarTransparent) {
                AppUtils.setViewHeight(findViewById(R.id.topBarSpace), logList.getPaddingTop());
            }
            if (AppSettings.navBarTransparent) {
                AppUtils.setViewHeight(findViewById(R.id.mainBlankSpace1), ((int) (28.0f * AppUtils.getWindowDensity(this))) + logList.getPaddingBottom());
            }
            new File(AppSettings.backupPath).mkdirs();
        }
    }

    public static TransferServer getServer(FileReceiveActivity activity) {
        return activity.server;
    }

    public static ArrayList getLogEntries(FileReceiveActivity activity) {
        return activity.logEntries;
    }

    public static Dialog getRefreshDialog(FileReceiveActivity activity) {
        return activity.refreshDialog;
    }

    /**
     * Returns null when there is no active, connected network. On mobile data it returns the first
     * IPv4 address, other than loopback, found on any interface, or null on any exception. On
     * Wi-Fi it formats the address from WifiInfo. Any other network type gives null.
     */
    public static String getLocalIpAddress(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
                while (enumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) enumeration.nextElement();
                    Enumeration ipAddresses = networkInterface.getInetAddresses();
                    while (ipAddresses.hasMoreElements()) {
                        InetAddress address = (InetAddress) ipAddresses.nextElement();
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return formatIpAddress(wifiInfo.getIpAddress());
        } else {
            return null;
        }
    }

    public static String formatIpAddress(int ip) {
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
