/*
 * Hosts a single QrcodeFragment and keeps the app's version code in a small file named "var" in
 * internal storage. onCreate reads the fileType and list extras and styles the status bar. It then
 * writes the version on first run, as tracked by the FirstOpenOrcode preference, rewrites the file
 * whenever the stored value is lower than the running version, and shows the fragment. A result
 * for request code 1 swaps the persisted URI permission for the newly returned one and clears
 * DirectoryCache.
 */
package com.aldevex.apkexport.activities;

import cache.DirectoryCache;
import fragment.QrcodeFragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.aldevex.apkexport.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class QrcodeActivity extends Activity {
	private ProgressBar progressBar;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private FragmentManager fragmentManager;
	private boolean blockBack;

	private int fileType;
	private ArrayList<String> pathList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		fileType = getIntent().getIntExtra("fileType", 0);
		pathList = getIntent().getStringArrayListExtra("list");
		// A missing list extra becomes an empty list, so pathList is not null.
		if(pathList == null) {
			pathList = new ArrayList<>();
		}

		int first = SettingActivity.getIntPref(QrcodeActivity.this,
				"FirstOpenOrcode", 0);

		setupStatusBar();

		progressBar = findViewById(R.id.progressBar);
		RadioGroup nav = findViewById(R.id.radiogroup);
		
		QrcodeFragment homeFragment = new QrcodeFragment();
		fragments.add(homeFragment);

		fragmentManager = getFragmentManager();

		// blockBack is only set false, here, so back presses always reach the default handling.
		blockBack = false;
        progressBar.setVisibility(View.GONE);
        
        PackageManager manager = this.getPackageManager();  
        PackageInfo info = null;
		try{
			info = manager.getPackageInfo(this.getPackageName(), 0);
		}catch(Exception ex){
			// If the app's own package info cannot be read, version code 1 is used for the file
			// checks.
			info = new PackageInfo();
			info.versionCode = 1;
		}
		File file = new File(getFilesDir(), "var");

		// The preference is set only after the file has been written, so a failed write is retried
		// on the next start.
		if (first != 1) {
			try {
				file.createNewFile();

				DataOutputStream out = new DataOutputStream(
					new FileOutputStream(file));
				out.writeInt(info.versionCode);
				out.close();

				SettingActivity.putIntPref(QrcodeActivity.this,
						"FirstOpenOrcode", 1);
			} catch (Exception e) {
			}
		}

		try {
			DataInputStream in = new DataInputStream(
				new FileInputStream(file));
			// A stored version lower than the running one is replaced, and equal or higher values
			// are left alone; a missing or short file throws, and the exception is ignored.
			if (in.readInt() < info.versionCode) {
				in.close();
				file.delete();
				file.createNewFile();
				DataOutputStream out = new DataOutputStream(
						new FileOutputStream(file));
				out.writeInt(info.versionCode);
				out.close();
			}else {
				in.close();
			}
		} catch (Exception e) {
		}

		//default.
		showFragment(0);

		nav.setOnCheckedChangeListener((group, checkedId) -> onNavChecked(group, checkedId));
	}

	public final void onNavChecked(RadioGroup group,
	                          int checkedId) {
		if (checkedId == R.id.radiobutton_home) {
			showFragment(0);
		}
	}

	public final void showFragment(int index) {
		FragmentTransaction tx = fragmentManager.beginTransaction();
		tx.replace(R.id.root_fragment_layout, fragments.get(index));
		tx.commit();
	}

	public final void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Dark status-bar icons are requested because the bar is painted white.
			getWindow().setStatusBarColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// Removes the action bar's shadow on every version, not only on M and later.
		getActionBar().setElevation(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			Toast.makeText(this, "起始目录已更新", Toast.LENGTH_SHORT).show();
			// Only the first persisted permission is released before the new one is taken; the
			// value 3 combines the read and write grant flags.
			if(getContentResolver().getPersistedUriPermissions().size() > 0){
				getContentResolver().releasePersistableUriPermission(
						getContentResolver().getPersistedUriPermissions().get(0).getUri(),3);
			}
			getContentResolver().takePersistableUriPermission(data.getData(), 3);
			DirectoryCache.entries.clear();
		}
	}

	@Override
	public void onBackPressed() {
		if (!blockBack) {
			super.onBackPressed();
		}
	}
}
