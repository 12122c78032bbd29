/*
 * Lets the user send the files in the shared pendingFiles list to a nearby device, or, when opened
 * from the main screen, pick a device and return its name and IP as the activity result. onCreate
 * picks the theme, adds files from share intents, opens a ShareConnection and starts a timer that
 * asks it to search for devices. The connection calls back through the SendListener methods, which
 * swap in a new device adapter and drive the progress and error dialogs. The static current field
 * and pendingFiles list are shared by all instances, so a newer screen finishes the older one, and
 * finish() clears the list only while this screen is still current.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import q.ShareHelper;
import q.ToastHelper;

import v.DeviceInfo;
import v.FileEntry;
import v.FileNameUtil;
import v.SendProgressDialog;
import v.ShareConnection;

import x.AppUtils;

public class FileSendActivity extends Activity implements ShareConnection.SendListener{

    /**
     * Points to the newest live screen. onCreate finishes the screen it replaces, and finish and
     * onDestroy clear this field only when it still points to their own instance.
     */
    private static FileSendActivity current;
    /**
     * Shared by every instance and filled by setPendingFiles before launch. Share intents append
     * to it, and finish() clears it (unless a newer screen has taken over), so each launch starts
     * from an empty list.
     */
    private static final ArrayList<FileEntry> pendingFiles=new ArrayList<FileEntry>();
    private ListView deviceList;
    private ShareConnection connection;
	private AlertDialog alertDialog;
	private SendProgressDialog sendDialog;
	/**
	 * Replaced as a whole by onDevicesFound. The click handlers read its devices list by row
	 * position, so rows and entries stay aligned.
	 */
	private DeviceAdapter adapter;
    private Button refreshButton;

    /**
     * Set only by onDeviceSelected. finish reads it to decide whether to return the selected
     * device as the result.
     */
    private Boolean connected=false;
	/**
	 * Runs refreshTask after 1000 ms and then every 1800 ms. onDevicesFound cancels it and builds
	 * a new one only when the search found no devices.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTask=null;
	private DeviceInfo selectedDevice;
    private boolean firstFocus=true;

    /* ---------- System ---------- */

    public static void setPendingFiles(List<FileEntry> pendingFiles) {
        // The caller's entries are added to the shared list rather than the list itself being
        // kept, so later changes to the caller's list do not reach this queue. Files queued
        // earlier are dropped.
        FileSendActivity.pendingFiles.clear();
        FileSendActivity.pendingFiles.addAll(pendingFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Taken first, so the earlier screen's finish leaves the list, which holds this launch's
        // files, as it is.
        FileSendActivity earlier = current;
        current = this;
        if (earlier != null)
            earlier.finish();

        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int mainTheme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        boolean mainCome = getIntent().getBooleanExtra("mainCome", false);
        boolean mainIsWhite = false;

        // mainCome marks a launch from the main screen, whose theme is passed in and applied as it
        // is. Otherwise the DarkMode001 preference, stored as a string that must parse as an int,
        // picks the white or the dark theme through AppUtils.isNightMode.
        if (mainCome) {
            setTheme(mainTheme);
            mainIsWhite = (mainTheme == R.style.WhiteTheme);
        } else {
            int darkModeSetting = Integer.parseInt(sp.getString("DarkMode001", "2100001"));
            boolean nightState = AppUtils.isNightMode(FileSendActivity.this, darkModeSetting);
            if (!nightState) {
                setTheme(R.style.WhiteTheme);
                mainIsWhite = true;
            } else {
                setTheme(R.style.DarkMode01);
            }
        }

        setContentView(R.layout.activity_file_send);
        boolean darkStatus = sp.getBoolean("MDStatusBarDark", false);

        // Asks for dark status bar icons only with the white theme.
        if (mainIsWhite) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (darkStatus) {
            // With MDStatusBarDark on, the status bar takes the theme's primary colour darkened by
            // AppUtils.darkenColor with the value 10.
            getWindow().setStatusBarColor(AppUtils.darkenColor(AppUtils.getAttrColor(this, android.R.attr.colorPrimary), 10));
        }

        setTitle(getResources().getString(R.string.activity_send_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Find views
        deviceList= (ListView) findViewById(R.id.activity_file_send_recyclerview);

        // Starts with an empty list so the ListView has an adapter before the first search result
        // arrives.
        adapter=new DeviceAdapter(new ArrayList<DeviceInfo>());
        deviceList.setAdapter(adapter);

        /* Check received data. A recreated screen (e.g. on rotation) has it in the list already. */
        if(savedInstanceState==null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // A file: URI becomes a plain File built from its path. Any other scheme, such as
            // content:, goes to FileEntry together with this context.
            Uri streamUri=getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if(streamUri!=null) {
                if("file".equalsIgnoreCase(streamUri.getScheme()))
                    pendingFiles.add(new FileEntry(new File(streamUri.getPath())));
                else
                    pendingFiles.add(new FileEntry(this,streamUri));
            }
        }
        // Applies the same per-URI handling to a multi-item share. A missing stream list adds
        // nothing.
        if(savedInstanceState==null && Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            List<Uri> streams=getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(streams!=null) {
                for(Uri u:streams) {
                    if("file".equalsIgnoreCase(u.getScheme()))
                        pendingFiles.add(new FileEntry(new File(u.getPath())));
                    else
                        pendingFiles.add(new FileEntry(this,u));
                }
            }
        }

        // If neither setPendingFiles nor the share extras supplied files, the screen shows a toast
        // and finishes. finish still clears the list, because current is this screen.
        if(pendingFiles.size()==0) {
            ToastHelper.show(this,getResources().getString(R.string.info_no_files_to_send));
            finish();
            return;
        }

        // The constructor can throw, for example when its port cannot be bound. The dialog then
        // has only a confirm button, which finishes the screen, and connection stays null, so the
        // timer task, tethering toggle and stop action skip it.
        try {
            connection=new ShareConnection(this,this);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.word_error))
                    .setMessage(getResources().getString(R.string.info_bind_port_error)+e)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onBindErrorConfirm(dialog, which))
                    .show();
        }
        findViewById(R.id.activity_file_send_help).setOnClickListener(v -> onHelpClick(v));
        refreshButton = (Button) findViewById(R.id.activity_devices_refresh);
        refreshButton.setOnClickListener(v -> onRefreshClick(v));
        // Only launches from the main screen get the long-press that returns a device as the
        // result. A plain tap always sends.
        if (mainCome) {
            ToastHelper.show(FileSendActivity.this, "长按 快捷操作");
            deviceList.setOnItemLongClickListener((parent,view,position,id)->onDeviceLongClick(parent,view,position,id));
        }
        deviceList.setOnItemClickListener((parent,view,position,id)->onDeviceItemClick(parent,view,position,id));


        // scheduleRefresh only builds the task. It needs a live timer, and the task must be new
        // before schedule is called, because a cancelled or already scheduled TimerTask cannot be
        // scheduled again.
        refreshTimer=new Timer();
        scheduleRefresh();
        refreshTimer.schedule(refreshTask,1000,1800);
    }

    /* ---------- Options menu ---------- */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send,menu);

        AppUtils.styleMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
            finish();
        else if(item.getItemId()==R.id.action_help)
            showHelpDialog();
        else if(item.getItemId()==R.id.action_ap)
            FileNameUtil.openApSettings(FileSendActivity.this);
        else if(item.getItemId()==R.id.action_files_info) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.activity_send_file_info_head))
                    .setMessage(buildFilesInfo())
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onFileInfoConfirm(dialog, which))
                    .show();
        }else if(item.getItemId()==R.id.action_tethering_mode) {
            // The checkable item is toggled by hand, and its new state goes to the connection.
            // Without a connection, only the check mark changes.
            item.setChecked(!item.isChecked());
            if(connection!=null) connection.setTetheringMode(item.isChecked());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Warns when neither Wi-Fi nor the access point is on, unless the local address equals the
        // fixed address tested below.
        if(!FileNameUtil.isWifiConnected(this) &&
                !FileNameUtil.isApEnabled(this)) {
            String ip=FileReceiveActivity.getLocalIpAddress(this);
            if(!"192.168.43.1".equals(ip))
                ToastHelper.show(this,getString(R.string.dialog_no_network_message));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            firstFocus = false;
            ((Animatable) ((ImageView) findViewById(R.id.fileSendLoading1)).getDrawable()).start();
        }
    }
    /* ---------- Transactions ---------- */

    private void scheduleRefresh() {
        // The old task is cancelled before it is replaced. The caller must still schedule the new
        // task on a timer.
        if(refreshTask!=null) {
            refreshTask.cancel();
        }
        refreshTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread. With a null connection, after a failed
                // bind, it does nothing.
                if(connection!=null) connection.searchDevices();
            }
        };
    }

    @Override
	public void finish() {
        // Stops the periodic searches before the connection is closed below.
        if(refreshTimer!=null) refreshTimer.cancel();
        if(refreshTask!=null) refreshTask.cancel();
        refreshTimer=null;
        refreshTask=null;
        // connected is only set by onDeviceSelected, so selectedDevice is non-null here.
        if(connected) {
            // Returns the chosen device as the deviceName and deviceIp extras with RESULT_OK.
            // Without a selection, no result is set here.
            Intent intent=new Intent();
            intent.putExtra("deviceName",selectedDevice.getName());
            intent.putExtra("deviceIp",selectedDevice.getIp());
            setResult(RESULT_OK,intent);
        }
        super.finish();
        // Clearing here means the next launch does not resend these files. This also runs on the
        // early finish in onCreate. A screen finished by a newer one leaves the list to it.
        if(current==this) {
            current=null;
            pendingFiles.clear();
        }
        try {
            // Errors from close are printed and ignored, so finish still completes.
            if(connection!=null) connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finish (e.g. on rotation): the timer stops and the connection closes
        // here, so the recreated screen can bind the port. The list stays for it.
        if(current==this) current=null;
        if(refreshTimer!=null) refreshTimer.cancel();
        try {
            if(connection!=null) connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/* ---------- Dialogs ---------- */

	private void showHelpDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.action_help))
		.setMessage(getResources().getString(R.string.help_send))
		.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onHelpConfirm(dialog, which))
		.setNeutralButton(getResources().getString(R.string.dialog_button_share_this_app), (dialog, which) -> onShareAppClick(dialog, which))
		.show();
	}

	/* ---------- Network ---------- */

    @Override
    public void onDevicesFound(List<DeviceInfo> list) {
        // A new adapter per result replaces the old one, so click positions index the latest list.
        adapter = new DeviceAdapter(list);
        deviceList.setAdapter(adapter);
        findViewById(R.id.activity_file_send_no_device_att).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);

        // The repeating timer is stopped on every result. An empty result hides the refresh button
        // and restarts a new timer and task with the same 1000 ms delay and 1800 ms period. A
        // non-empty list shows the button and leaves further searches to it.
        refreshTimer.cancel();
        if (list.size() <= 0) {
            refreshButton.setVisibility(View.INVISIBLE);
            refreshTimer = new Timer();
            scheduleRefresh();
            refreshTimer.schedule(refreshTask, 1000, 1800);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiverRefused(){
        // Cancels and drops any showing alertDialog before the refusal toast.
        if(alertDialog!=null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog =null;
        }
        ToastHelper.show(FileSendActivity.this,getResources().getString(R.string.toast_receive_refuse));
    }

    @Override
    public void onSendStart(ShareConnection connection){
        if(alertDialog!=null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog =null;
        }
        // A progress dialog is created only when none is showing, so repeated start callbacks do
        // not stack dialogs. Its stop button calls onStopSending.
        if(sendDialog ==null || !sendDialog.isShowing()) {
            sendDialog =new SendProgressDialog(this,getResources().getString(R.string.dialog_send_title));
            sendDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.word_stop),(dialog,which)->onStopSending(dialog,which));
            sendDialog.show();
        }
    }

    @Override
    public void onSendProgress(long currentFile, long totalFile, String fileName, long fileSpeed) {
        // Progress is ignored while no dialog exists, for example after onSendInterrupted has
        // cleared it.
        if(sendDialog !=null) sendDialog.updateProgress(currentFile,totalFile,fileSpeed);
    }

    @Override
    public void onSendInterrupted(){
        if(sendDialog !=null && sendDialog.isShowing()) {
            sendDialog.cancel();
            sendDialog =null;
        }
        ToastHelper.show(FileSendActivity.this,getResources().getString(R.string.toast_receive_interrupt));
    }

    @Override
    public void onSendFinished(String error) {
        // The dialog is dropped on both outcomes. A null or empty error means success; any other
        // text resets the connection's sending state and is shown after the error message.
        if(sendDialog !=null) sendDialog.cancel();
        sendDialog =null;
        if(TextUtils.isEmpty(error))
            ToastHelper.show(FileSendActivity.this,getResources().getString(R.string.toast_sending_complete));
        else {
            connection.resetSending();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_send_error_title))
                    .setMessage(getResources().getString(R.string.dialog_send_error_message)+error)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onErrorConfirm(dialog, which))
                    .show();
        }
    }

    private String buildFilesInfo() {
		StringBuilder sb=new StringBuilder();
		// Adds one block per queued file: the display name if it has one, else the name, then the
		// formatted size in parentheses, followed by a blank line. An empty queue gives an empty
		// string.
		for(FileEntry f:pendingFiles) {
			sb.append(f.hasDisplayName() ? f.getDisplayName() : f.getName());
			sb.append("(");
			sb.append(AppUtils.formatSize(f.getSize()));
			sb.append(")");
			sb.append("\n\n");
		}
		return sb.toString();
	}

    /* ---------- Helper classes ---------- */

	private class DeviceAdapter extends BaseAdapter {
		/**
		 * Read directly by the click handlers to map a row position to a DeviceInfo.
		 */
		public List<DeviceInfo> devices;

		private DeviceAdapter(List<DeviceInfo> devices){
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceInfo device= devices.get(position);
			ViewHolder holder;
			// Rows are recycled. A row is inflated, with a new ViewHolder stored as its tag, only
			// when no view is passed in; otherwise the tag's holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(FileSendActivity.this).inflate(R.layout.listitem_device, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameView.setText(device.getName());
			holder.ipView.setText(device.getIp());
			return convertView;
		}
	}

	/**
	 * Caches a row's name and IP views, so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView nameView;
		TextView ipView;

		ViewHolder(View view){
			nameView =(TextView) view.findViewById(R.id.item_device_name);
			ipView =(TextView) view.findViewById(R.id.item_device_ip);
		}
	}

    /* ---------- Listeners ---------- */

    // Error
    private static void onErrorConfirm(DialogInterface dialog, int which) { }

	// Bind error
	private void onBindErrorConfirm(DialogInterface dialog, int which) {
		// Finishing here also clears the queued files, because this screen is current.
		finish();
	}

	// Help
	private void onHelpClick(View view) {
		showHelpDialog();
	}

    private static void onHelpConfirm(DialogInterface dialog, int which) { }

	private void onShareAppClick(DialogInterface dialog, int which) {
        ShareHelper.shareApp(this);
	}

	// Refresh
	private void onRefreshClick(View view) {
        // Starts a single search. The periodic timer is restarted only by onDevicesFound, and only
        // when a result is empty.
        connection.searchDevices();
	}

	private boolean onDeviceLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Confirming returns this device to the caller and ends the screen instead of sending.
		// Returning true consumes the long press, so the item click does not also fire.
		new AlertDialog.Builder(this)
				.setTitle("本次启动 直接发送至此设备")
				.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), (dialog, which) -> onCancelClick(dialog, which))
				.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onDeviceSelected(position,dialog,which))
				.create()
				.show();
		return true;
	}

	private void onDeviceItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo device=adapter.devices.get(position);
        // Sends the whole shared queue to the tapped device's IP, and the screen stays open.
        connection.sendFiles(pendingFiles,device.getIp());
	}

	private static void onCancelClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	private void onDeviceSelected(int position, DialogInterface dialog, int which) {
		// selectedDevice and connected must be set before finish, which reads them to build the
		// result.
		selectedDevice=adapter.devices.get(position);
		connected=true;
		finish();
	}

    private static void onFileInfoConfirm(DialogInterface dialog, int which) {}

	// Send
	private void onStopSending(DialogInterface dialog, int which) {
        // With a null connection, the stop button does nothing.
        if(connection!=null) connection.stopSending();
	}

}
