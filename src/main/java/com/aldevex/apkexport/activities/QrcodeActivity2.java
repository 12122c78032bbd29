/*
 * Starts, binds and stops MainService, then shows the local http address as a QR code so another
 * device on the same Wi-Fi can open it. onCreate reads the file lists, file type and base64
 * payload from the intent. A refresh launch (refreshMode 1) restarts the service at once;
 * otherwise the first window focus binds it through updateServiceState. Once the binder connects,
 * ServiceConnector waits 500 ms, shows any start error, re-enables the switch and copies the lists
 * and base64Data into the service state. The serviceRunning and serviceOff flags decide whether
 * back is allowed and whether to bind or unbind again.
 */
package com.aldevex.apkexport.activities;

import app.binding.ActivityQrcodetestBinding;

import network.NetworkUtils;

import app.prefs.FileNameUtils;

import app.util.ToastUtil;
import app.util.AppUtils;

import app.ui.NoTitleActivity;

import com.google.zxing.EncodeHintType;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.fileshare.MainService;

import java.util.ArrayList;
import java.util.Hashtable;

public class QrcodeActivity2 extends NoTitleActivity {
	public ActivityQrcodetestBinding binding;
	/**
	 * Posts the delayed QR redraw and onServiceReady on the main thread; onDestroy clears it so no
	 * queued task touches views after the screen is gone.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * True from a start request until onServiceReady runs. While it is true, back is ignored and
	 * onServiceConnected schedules onServiceReady even if the service is already marked started.
	 */
	public boolean serviceRunning = false;
	public String statusText = "";
	/**
	 * Stays about:blank until generateQrCode builds an address; the copy and open-in-browser
	 * actions use whatever is here.
	 */
	public String serverUrl = "about:blank";
	/**
	 * Copied into the service state by onServiceReady; replaced by the fixed default string below
	 * unless fileType is 1 and the intent carried a non-empty value.
	 */
	public String base64Data="";

	public ArrayList appPaths;
	public ArrayList appNames;
	public ArrayList appInfos;

	public int refreshMode;//0为初次，1为重新
	public int fileType=0;
	public Bitmap qrBitmap; // 手动创建 Bitmap

	/**
	 * Lets the first focus event skip the sync on a refresh launch, which restartServiceIfNeeded
	 * already handled.
	 */
	public boolean firstFocus = true;
	// Set when the switch (or a start error) turned the service off, so neither a focus sync binds
	// it again nor onDestroy unbinds it a second time.
	public boolean serviceOff = false;
	/**
	 * One shared instance, so every bindService and unbindService call in this class refers to the
	 * same connection.
	 */
	public final ServiceConnector connection = new ServiceConnector();
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化 ViewBinding
		binding = ActivityQrcodetestBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // Android 6.0 以下
			binding.ivQrcodeSharingHugeIllustrations.setVisibility(View.GONE);
			binding.spaceLessAndroidM.setVisibility(View.VISIBLE);
		 }
		 
		// A missing extra gives 0 for both values: a first launch carrying ordinary files.
		refreshMode = getIntent().getIntExtra("refresh1", 0);
		fileType=getIntent().getIntExtra("fileType",0);
			if(fileType==1){
				base64Data=getIntent().getStringExtra("base64");
		}
		// TextUtils.isEmpty also treats a null extra as empty, so a type-1 intent without base64
		// falls back to the default too.
		if(fileType!=1||TextUtils.isEmpty(base64Data)){
			base64Data="iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAADElEQVQImWP4//8/AAX+Av5Y8msOAAAAAElFTkSuQmCC";
	}
		
		// These lists may be null when the extras are absent; they are passed on to the service
		// state unchanged.
		appPaths=getIntent().getStringArrayListExtra("list1");
	    appNames=getIntent().getStringArrayListExtra("list2");
		appInfos=getIntent().getStringArrayListExtra("list3");
		
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setBackgroundColor(0xFF7F01E9);
        getWindow().setNavigationBarColor(0xFF7F01E9);
        
        AppUtils.enableHomeUp(this);
		  
		  // Does nothing on a normal launch; binding then waits for the first window focus.
		  restartServiceIfNeeded();
		  
		  binding.qrcodeImgbtn1.setOnLongClickListener(v -> {
			copyUrl();
			return true;
		});

		// A tap hides the code and redraws it after 100 ms only while the switch is on; with the
		// switch off the image stays hidden.
		binding.qrcodeImgbtn1.setOnClickListener(v -> {
			ToastUtil.showShortToast(this,"已刷新");
			binding.qrcodeImgbtn1.setVisibility(View.INVISIBLE);
			if (binding.fragmentStatusSwitch.isChecked()) {
				uiHandler.postDelayed(this::generateQrCode, 100);
			}
		});
		
		binding.fragmentStatusSwitch.setOnCheckedChangeListener(this::onServiceToggled);
	}
	public final void copyUrl() {
		AppUtils.copyToClipboard(this, serverUrl);
		ToastUtil.showShortToast(this,"已复制："+ serverUrl);
	}
	/**
	 * The isPressed guard stops the programmatic setChecked calls in updateServiceState and
	 * restartServiceIfNeeded from starting or stopping the service; only a user touch gets
	 * through.
	 */
	public final void onServiceToggled(CompoundButton button, boolean isChecked) {
		if (!button.isPressed()) return;
		Intent intent=new Intent(this, MainService.class);
		intent.putExtra("fileType",fileType);
		// Set before branching, so later focus syncs and onDestroy see the user's choice.
		serviceOff = !isChecked;
		if(isChecked){
			startService(intent);
			serviceRunning=true;
			binding.progressBar.setVisibility(View.VISIBLE);
			bindService(new Intent(this, MainService.class),connection,BIND_AUTO_CREATE);
			// Stays disabled until onServiceReady re-enables it, so the user cannot toggle again
			// while the service is starting.
			binding.fragmentStatusSwitch.setEnabled(false);
		} else {
			unbindService(connection);
			stopService(intent);
			binding.qrcodeImgbtn1.setImageBitmap(null);
		}
	}
	/**
	 * With Wi-Fi, unbinds (ignoring the failure when nothing is bound), stops and starts the
	 * service again so it picks up the new fileType. Without Wi-Fi, it starts and binds the
	 * service and ticks the switch.
	 */
	public final void restartServiceIfNeeded() {
		if (refreshMode == 1) {
			if (NetworkUtils.isWifiConnected(this)) {
				Intent serviceIntent = new Intent(this, MainService.class);serviceIntent.putExtra("fileType",fileType);
				try {
					unbindService(connection);
				} catch (Exception ignored) {}
				stopService(serviceIntent);
				startService(serviceIntent);
				serviceRunning = true;
				binding.progressBar.setVisibility(View.VISIBLE);
				bindService(new Intent(this, MainService.class), connection, BIND_AUTO_CREATE);
			} else {
				Intent serviceIntent = new Intent(this, MainService.class);serviceIntent.putExtra("fileType",fileType);
				startService(serviceIntent);
				serviceRunning = true;
				binding.progressBar.setVisibility(View.VISIBLE);
				bindService(new Intent(this, MainService.class), connection, BIND_AUTO_CREATE);
				binding.fragmentStatusSwitch.setChecked(true);  // 模拟开关状态
			}
		}
	
	}
	public final void generateQrCode() {
		if (!NetworkUtils.isWifiConnected(this)) {
			binding.qrcodeImgbtn1.setVisibility(View.GONE);
			return;
		}
		String ip = NetworkUtils.getLocalIp();
		if (ip.equals("0")) {
			ToastUtil.showShortToast(this, getString(R.string.no_internet));
			binding.qrcodeImgbtn1.setVisibility(View.GONE);
			return;
		}
		String port = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("serverPort", "8080");
		String url = "http://" + ip + ":" + port;
		statusText = String.format(getString(R.string.server_started), url);
		serverUrl = url;
		// 设置编码参数
		Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Zero margin lets the code fill the whole view.
		hints.put(EncodeHintType.MARGIN, 0);
		try {
			int width = binding.qrcodeImgbtn1.getWidth();
			int height = binding.qrcodeImgbtn1.getHeight();
			// The view reports zero size before layout; in that case the code falls back to a
			// 200x200 bitmap.
			if (width <= 0 || height <= 0) {
				// 兜底用默认大小（比如 200x200）
				width = 200;
				height = 200;
			}
			com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(
															url, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
			// Row-major buffer where index = y * width + x; a 200x200 code needs 40000 entries,
			// dark grey for set modules and white elsewhere.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = bitMatrix.get(x, y) ? 0xFF212121 : 0xFFFFFFFF;
				}
			}
			
			// The previous bitmap is released before a new one replaces it.
			if (qrBitmap != null && !qrBitmap.isRecycled()) {
				try { qrBitmap.recycle(); } catch (Exception ignored) {}
			}
			qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			binding.qrcodeImgbtn1.setImageBitmap(qrBitmap);
			binding.qrcodeImgbtn1.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShortToast(this, String.format(getString(R.string.genqr_fail), url));
		}
	}
	/**
	 * Binds again on every call; onServiceConnected decides whether this bind leads to another
	 * onServiceReady. Without Wi-Fi, or after the user turned the service off, it only unticks the
	 * switch and clears the image.
	 */
	public final void updateServiceState() {
		if (NetworkUtils.isWifiConnected(this) && !serviceOff) {
			binding.fragmentStatusSwitch.setChecked(true);
			bindService(new Intent(this, MainService.class), connection, BIND_AUTO_CREATE);
			generateQrCode();
		} else {
			binding.fragmentStatusSwitch.setChecked(false);
			binding.qrcodeImgbtn1.setImageBitmap(null);
		}
	}
	/**
	 * Back does nothing while the service is still starting.
	 */
	@Override public void onBackPressed() {
		if (!serviceRunning) {
			super.onBackPressed();
		}
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_qrcode, menu);
		AppUtils.showMenuIcons(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Pending callbacks are removed first. The unbind runs under the same Wi-Fi and serviceOff
	 * test that updateServiceState binds under.
	 */
	@Override public void onDestroy() {
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (NetworkUtils.isWifiConnected(this) && !serviceOff) {
			unbindService(connection);
		}
	}
	
	/**
	 * Every branch falls through to the superclass call, which supplies the return value.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.action_help) {
			showHelpDialog();
		} else if (item.getItemId() == R.id.action_copy_url) {
			copyUrl();
		} else if (item.getItemId() == R.id.action_goto_url) {
			AppUtils.openUrl(this, serverUrl);
		} else if (item.getItemId() == R.id.action_ap) {
			FileNameUtils.showAppChooser(this);
		}
		
		return super.onOptionsItemSelected(item);
	}


	private void showHelpDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.action_help))
				.setMessage(statusText)
				.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), (dialog, which) -> onDialogConfirm(dialog, which))
				.show();
	}

	public static void onDialogConfirm(DialogInterface dialog, int which) {
		// Do nothing
	}
	
	@Override public void onResume() {
		super.onResume();
	}
	
	/**
	 * Both gaining and losing focus trigger a sync after the first event.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus) {
			firstFocus = false;
			if (refreshMode != 1) updateServiceState();
		} else {
			updateServiceState();
		}
	}
	
	public class ServiceConnector implements ServiceConnection {
		
		/**
		 * The cast assumes the binder comes from MainService in the same process.
		 */
		@Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			MainService.ServiceBinder binder = (MainService.ServiceBinder) iBinder;
			// The started flag lives in the service state, so onServiceReady is scheduled once per
			// service start even though updateServiceState binds again on every focus gain. A screen
			// still waiting (serviceRunning) gets it too when the service was started earlier.
			if(!binder.getState().started || serviceRunning) {
				// The 500 ms delay runs before the service state is read.
				uiHandler.postDelayed(() -> onServiceReady(binder), 500);
				binder.getState().started = true;
			}
		}
		
		@Override public void onServiceDisconnected(ComponentName componentName) {
			
		}
		
		/**
		 * On a start error with Wi-Fi, it unbinds, stops the service, sets serviceOff and shows a
		 * blocking dialog. It then carries on: it clears serviceRunning, re-enables the switch,
		 * and calls updateServiceState, which unticks the switch when serviceOff is set.
		 */
		public final void onServiceReady(MainService.ServiceBinder binder) {
			// 检查服务错误
			final String errorMessage = binder.getState().getErrorMessage();
			if(!errorMessage.equals("") && NetworkUtils.isWifiConnected(QrcodeActivity2.this)) {
				QrcodeActivity2.this.unbindService(connection);
				serviceOff = true;
				Intent stopIntent = new Intent(QrcodeActivity2.this, MainService.class);
				QrcodeActivity2.this.stopService(stopIntent);
				new AlertDialog.Builder(QrcodeActivity2.this)
						.setTitle("服务器启动失败")
						.setMessage(errorMessage)
						.setPositiveButton("确定", null)
						.setCancelable(false)
						.show();
				
				
			}
			
			// 服务就绪，更新状态
			serviceRunning = false; // 服务未在运行
			binding.progressBar.setVisibility(View.INVISIBLE);
			binding.fragmentStatusSwitch.setEnabled(true);
			updateServiceState(); // 更新服务状态
			
			// 设置文件数据
			binder.getState().appPaths = appPaths;
			binder.getState().appNames = appNames;
			binder.getState().appInfos = appInfos;
			binder.getState().base64Data = base64Data;
		}
		
	}
	
}
