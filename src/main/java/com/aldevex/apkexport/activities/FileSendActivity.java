/*
 * Lets the user pick a nearby device from a periodically refreshed list and send the files in the
 * static selectedFiles list to it. When opened with the mainCome extra, a long press can instead
 * return the chosen device to the caller. Files arrive either through setSelectedFiles before
 * launch or through a share intent in onCreate, and an empty list closes the screen at once. A
 * TransferSession created in onCreate both finds devices and sends files, reporting back through
 * the TransferCallback methods, which swap the list adapter, drive the progress dialog and show
 * results. A Timer polls refreshDevices until devices appear, and finish and onDestroy stop the
 * timer and close the session.
 */
package com.aldevex.apkexport.activities;

import app.prefs.ApkFile;
import app.prefs.DeviceInfo;
import transfer.NetworkUtils;
import app.prefs.ProgressDialog;
import app.prefs.TransferSession;

import app.data.MainHandler;
import app.ui.NoTitleActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.apkexport.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileSendActivity extends NoTitleActivity implements TransferSession.TransferCallback {
    // 记录选择发送的文件引用
    public static final ArrayList<ApkFile> selectedFiles = new ArrayList();
    public ProgressDialog progressDialog;
    public TransferSession sender;
    public DeviceListAdapter deviceAdapter;
    public ListView deviceListView;
    /**
     * Set together with selectedDevice in selectDeviceAndFinish; finish then returns that device's
     * name and IP as the result.
     */
    public boolean deviceSelected = false;
    /**
     * The most recently created screen; onCreate finishes any earlier one, and finish and
     * onDestroy clear this only if it still points to themselves.
     */
    public static FileSendActivity currentInstance;
    /**
     * Lets onWindowFocusChanged start the loading animation only once.
     */
    public boolean firstFocus = true;
    public Button refreshButton;
    public Timer refreshTimer;
    /**
     * True when the TransferSession could not be created; then no refresh timer is started and
     * finish skips stopping one.
     */
    public boolean bindFailed = false;
    /**
     * Rebuilt by resetRefreshTask each time it is scheduled, because a cancelled TimerTask cannot
     * be scheduled again.
     */
    public TimerTask refreshTask = null;
    /**
     * Closed by onSendStarted and onReceiveRefused when it is showing.
     */
    public AlertDialog pendingDialog;
    public Toast toast = null;
    public DeviceInfo selectedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen takes currentInstance first, so the earlier one's finish leaves the shared
        // list, which already holds this launch's files, as it is.
        FileSendActivity earlier = currentInstance;
        currentInstance = this;
        if (earlier != null) {
            earlier.finish();
        }
        super.onCreate(savedInstanceState);
        setTheme(AppSettings.currentTheme);

        setContentView(R.layout.activity_file_send);

        if (AppSettings.isWhiteTheme) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (AppSettings.statusBarDark) {
            getWindow().setStatusBarColor(AppUtils.darkenColor(AppUtils.resolveThemeAttr(this, android.R.attr.colorPrimary), 10));
        }

        AppUtils.enableHomeUp(this);
        setTitle(getResources().getString(R.string.activity_send_title));

        Intent intent = getIntent();
        // Only when the caller passes mainCome=true does a long press on a device offer to return
        // it as this launch's target.
        boolean showHelpToast = intent.getBooleanExtra("mainCome", false);
        deviceListView = findViewById(R.id.activity_file_send_recyclerview);
        deviceAdapter = new DeviceListAdapter(new ArrayList<DeviceInfo>());
        deviceListView.setAdapter(deviceAdapter);

        // 从“分享”菜单启动
        // A screen recreated (e.g. on rotation) finds its shared items in the list already.
        if (savedInstanceState == null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // file: URIs are wrapped as plain File paths; any other scheme, such as content:,
                // goes through the Context-based ApkFile constructor.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    selectedFiles.add(new ApkFile(new File(uri.getPath())));
                } else {
                    selectedFiles.add(new ApkFile(this, uri));
                }
            }
        }
        // Shared items are appended to whatever the list already holds, so files placed there by
        // setSelectedFiles before the launch stay in it.
        if (savedInstanceState == null && Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        selectedFiles.add(new ApkFile(new File(uri.getPath())));
                    } else {
                        selectedFiles.add(new ApkFile(this, uri));
                    }
                }
            }
        }
        // With nothing to send the screen closes at once; finish still runs its cleanup, with
        // sender still null at this point.
        if (selectedFiles.size() == 0) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.info_no_files_to_send));
            finish();
            return;
        }

        // Any exception while creating the session shows an uncancellable dialog whose confirm
        // button finishes the screen, and bindFailed keeps the refresh timer from starting.
        try {
            // 初始化sender发送服务
            sender = new TransferSession(this, this);

        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.word_error))
                    .setMessage(getResources().getString(R.string.info_bind_port_error) + e)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> exitOnConfirm(dialog, which))
                    .show();

            bindFailed = true;
        }

        findViewById(R.id.activity_file_send_help)
                .setOnClickListener(view -> onHelpClick(view));

        refreshButton = findViewById(R.id.activity_devices_refresh);
        refreshButton.setOnClickListener(view -> onRefreshClick(view));

        if (showHelpToast) {
            // The hint stays up for only 350 ms, because cancelToastAfter cancels it.
            showTimedToast("长按 快捷操作", 350);
            deviceListView.setOnItemLongClickListener((parent, view, position, id) -> onDeviceLongClick(parent, view, position, id));
        }
        deviceListView.setOnItemClickListener((parent, view, position, id) -> onDeviceClick(parent, view, position, id));

        // The first refresh runs after 1000 ms and then every 1800 ms, on the Timer's own thread
        // rather than the UI thread.
        if (!bindFailed) {
            refreshTimer = new Timer();
            // 刷新设备列表任务
            resetRefreshTask();
            // 调用sender.refreshDevices执行任务
            refreshTimer.schedule(refreshTask, 1000, 1800);
        }
    }


    /*
     *  设置要传输的文件列表
     */
    public static void setSelectedFiles(List<ApkFile> files) {
        // Replaces the contents rather than appending, so a launch from inside the app starts with
        // exactly the given files.
        selectedFiles.clear();
        selectedFiles.addAll(files);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        AppUtils.showMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up
            finish();

        } else if (item.getItemId() == R.id.action_help) {
            showHelpDialog();

        } else if (item.getItemId() == R.id.action_ap) {
            NetworkUtils.openTetheringSettings(this);

        } else if (item.getItemId() == R.id.action_files_info) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.activity_send_file_info_head))
                    .setMessage(buildFilesInfo())
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onFilesInfoConfirmed(dialog, which))
                    .show();

        } else if (item.getItemId() == R.id.action_tethering_mode) {
            // Android does not toggle a checkable menu item by itself, so the check is flipped
            // here and the new state is passed to the session; without a session only the check
            // changes.
            item.setChecked(!item.isChecked());
            if (sender != null) {
                sender.setTetheringMode(item.isChecked());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Warns when neither a hotspot nor Wi-Fi is active, except when the local address equals
        // the literal below, in which case no toast is shown.
        if (!NetworkUtils.isHotspotEnabled(this) && !NetworkUtils.isWifiConnected(this)) {
            String ip = FileReceiveActivity.getLocalIpAddress(this);
            if ("192.168.43.1".equals(ip)) {
            } else {
                ToastUtil.showShortToast(this, getString(R.string.dialog_no_network_message));
            }
        }
    }

    // 设备列表适配器
    public class DeviceListAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by onDevicesFound; the click handlers index into it by list position,
         * since getItem returns null.
         */
        public List<DeviceInfo> devices;

        public DeviceListAdapter(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return this.devices.size();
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
            DeviceInfo device = this.devices.get(position);
            DeviceViewHolder holder;
            // A recycled row reuses the holder stored in its tag; only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(FileSendActivity.this).inflate(R.layout.listitem_device, null);
                holder = new DeviceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            holder.nameText.setText(device.getName());
            holder.ipText.setText(device.getIp());
            return convertView;
        }
    }

    public static class DeviceViewHolder {
        public TextView nameText;
        public TextView ipText;

        public DeviceViewHolder(View view) {
            this.nameText = view.findViewById(R.id.item_device_name);
            this.ipText = view.findViewById(R.id.item_device_ip);
        }
    }

    @Override
    public void onDevicesFound(List<DeviceInfo> devices) {
        // A new adapter is built for each result instead of updating the old list in place.
        deviceAdapter = new DeviceListAdapter(devices);
        deviceListView.setAdapter(deviceAdapter);
        findViewById(R.id.activity_file_send_no_device_att).setVisibility(devices.size() > 0 ? View.GONE : View.VISIBLE);
        // Polling stops on every result. With no devices, a fresh Timer and task are built, since
        // a cancelled Timer or TimerTask cannot be scheduled again, and polling resumes at
        // 1000/1800 ms. With devices, polling stays off and the now visible refresh button is the
        // way to search again.
        refreshTimer.cancel();
        // 刷新按钮显示/隐藏
        if (devices.size() <= 0) {
            refreshButton.setVisibility(View.INVISIBLE);
            // 重新创建计时器
            refreshTimer = new Timer();
            resetRefreshTask();
            refreshTimer.schedule(refreshTask, 1000, 1800);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSendStarted(TransferSession session) {
        // A send start dismisses any pending dialog; the progress dialog is created only when none
        // is showing, so repeated starts reuse it.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.cancel();
            pendingDialog = null;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this, getResources().getString(R.string.dialog_send_title));
            // Its Stop button asks the session to stop sending.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.word_stop), (dialog, which) -> stopSending(dialog, which));
            progressDialog.show();
        }
    }

    @Override
    public void onSendProgress(long progress, long total, String speed, long avgSpeed) {
        // Updates are dropped when no progress dialog exists; only avgSpeed is passed on, not the
        // speed string.
        if (progressDialog != null) {
            progressDialog.updateProgress(progress, total, avgSpeed);
        }
    }

    @Override
    public void onSendFinished(String error) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = null;
        // A null or empty error means success; any other text triggers resetTransfer on the
        // session before the error dialog shows that text.
        if (TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.toast_sending_complete));
        } else {
            sender.resetTransfer();
            new AlertDialog.Builder(FileSendActivity.this).setTitle(getResources().getString(R.string.dialog_send_error_title))
                    .setMessage(getResources().getString(R.string.dialog_send_error_message) + error)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onErrorConfirmed(dialog, which))
                    .show();
        }
    }

    @Override
    public void onReceiveRefused() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.cancel();
            pendingDialog = null;
        }
        ToastUtil.showShortToast(this, getResources().getString(R.string.toast_receive_refuse));
    }

    @Override
    public void onReceiveInterrupted() {
        // Only the progress dialog is closed here; pendingDialog is left as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        ToastUtil.showShortToast(this, getResources().getString(R.string.toast_receive_interrupt));
    }

    /**
     * Order matters. Timers stop first so no new refresh starts after the sender is closed. The
     * result is set before super.finish() so the caller receives it. The shared file list is
     * cleared so the next start begins empty, unless a newer screen has taken over and holds its
     * files there. Close errors are only logged.
     */
    @Override
    public void finish() {
        if (!bindFailed) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTimer = null;
            refreshTask = null;
        }
        // selectedDevice is non-null here, because it is set together with deviceSelected.
        if (deviceSelected) {
            Intent intent = new Intent();
            intent.putExtra("deviceName", selectedDevice.getName());
            intent.putExtra("deviceIp", selectedDevice.getIp());
            setResult(RESULT_OK, intent);
        }

        super.finish();
        if (currentInstance == this) {
            currentInstance = null;
            selectedFiles.clear();
        }
        try {
            if (sender != null) {
                sender.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A screen destroyed without finish (e.g. on rotation) stops its timer and closes its sender
     * here, so the port is free for the recreated one. The shared list stays for it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentInstance == this) {
            currentInstance = null;
        }
        // The task needs no separate cancel here, because cancelling a Timer discards all of its
        // scheduled tasks.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        try {
            if (sender != null) {
                sender.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHelpDialog() {
        new AlertDialog.Builder(FileSendActivity.this).setTitle(getResources().getString(R.string.action_help))
                .setMessage(getResources().getString(R.string.help_send))
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onHelpConfirmed(dialog, which))
                .setNeutralButton(getResources().getString(R.string.dialog_button_share_this_app), (dialog, which) -> onShareClick(dialog, which))
                .show();
    }

    public void showTimedToast(String msg, int hideDelay) {
        // A single Toast, built lazily on the application context, is reused so that repeated
        // calls replace its text instead of stacking toasts.
        if (toast == null) {
            toast = Toast.makeText(getApplication(), "", Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
        cancelToastAfter(toast, hideDelay);
    }

    public static void cancelToastAfter(final Toast toastToCancel, int delay) {
        // Each call starts a new Timer whose thread cancels the toast after delay ms, however long
        // LENGTH_LONG would otherwise show it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toastToCancel.cancel();
            }
        }, delay);
    }

    /**
     * Builds one entry per selected file: the app name when ApkFile reports the app installed,
     * otherwise the file name, then the formatted size in parentheses and a blank line. Two files
     * give two such entries, and an empty list gives an empty string.
     */
    public String buildFilesInfo() {
        StringBuilder sb = new StringBuilder();
        for (ApkFile file : selectedFiles) {
            if (file.isInstalled()) {
                sb.append(file.getAppName());
            } else {
                sb.append(file.getFileName());
            }
            sb.append("(");
            sb.append(AppSettings.formatSize(file.getSize()));
            sb.append(")");
            sb.append("\n\n");
        }

        return sb.toString();
    }

    // 回调事件**********************************************************************************
    public static void onFilesInfoConfirmed(DialogInterface dialog, int which) {
    }

    public static void onErrorConfirmed(DialogInterface dialog, int which) {
    }

    public static void onHelpConfirmed(DialogInterface dialog, int which) {
    }

    public void onHelpClick(View view) {
        showHelpDialog();
    }

    /**
     * Used by the long-press dialog's cancel button; it closes the dialog without choosing a
     * device.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Used by the bind-failure dialog, which cannot be cancelled, so confirming is the only way
     * out.
     */
    public void exitOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * onDevicesFound makes this button visible only when the device list is non-empty.
     */
    public void onRefreshClick(View view) {
        // 刷新设备列表
        sender.refreshDevices();
    }

    /**
     * Records the device at position and finishes; finish then returns its name and IP with
     * RESULT_OK.
     */
    public void selectDeviceAndFinish(int position, DialogInterface dialog, int which) {
        selectedDevice = deviceAdapter.devices.get(position);
        deviceSelected = true;
        finish();
    }

    /**
     * Returning true consumes the long press, so the item's normal click does not also start a
     * send.
     */
    public boolean onDeviceLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        new AlertDialog.Builder(FileSendActivity.this).setTitle("本次启动 直接发送至此设备")
                .setNegativeButton(getResources().getString(R.string.dialog_button_cancel), (dialog, which) -> cancelDialog(dialog, which))
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> selectDeviceAndFinish(pos, dialog, which))
                .create().show();
        return true;
    }

    /**
     * Sends the whole shared list to the tapped device's IP; progress and the result come back
     * through the TransferSession callbacks.
     */
    public void onDeviceClick(AdapterView<?> adapterView, View view, int pos, long id) {
        DeviceInfo device = deviceAdapter.devices.get(pos);
        sender.sendFiles(selectedFiles, device.getIp());
    }

    public void stopSending(DialogInterface dialog, int which) {
        if (sender != null) {
            sender.stopSending();
        }
    }

    public void onShareClick(DialogInterface dialog, int which) {
        MainHandler.shareApp(this);
    }

    /**
     * Cancels the old task and builds a new one; the caller must schedule it on a Timer that has
     * not been cancelled.
     */
    public void resetRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread each period.
                sender.refreshDevices();
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The drawable of fileSendLoading1 must implement Animatable, or this cast fails.
        if (firstFocus) {
            firstFocus = false;
            ImageView loadingImage = findViewById(R.id.fileSendLoading1);
            ((Animatable) loadingImage.getDrawable()).start();
        }
    }
}
