/*
 * Lists the activities declared by the installed package named in the "pkg" extra, with icons,
 * class names and labels, and strikes through the labels of activities that are not exported.
 * onCreate loads the package's PackageInfo first and closes the screen if that fails. It then
 * applies the "mainTheme" theme and the window styling chosen in default shared preferences before
 * binding the list to ActivityListAdapter. onWindowFocusChanged sizes the top spacer once after
 * layout, and both the confirm and Up menu items close the screen.
 */
package com.aldevex.apkexport.activities;

import app.binding.ActivityOpenActivityListBinding;

import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.NoTitleActivity;

public class OpenAppActActivity extends NoTitleActivity {

    public ActivityInfo[] activities;
    public String pkg;
    public String activityName;
    public PackageInfo packageInfo;
    public PackageManager packageManager;
    /**
     * Cleared on the first focus change so the spacer is sized only once, after the list has been
     * laid out with its padding.
     */
    public boolean firstFocus = true;
    public boolean transparentTopBar;
    public List activityList = null;
    public ActivityListAdapter adapter;
    public ActivityOpenActivityListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainTheme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        pkg = getIntent().getStringExtra("pkg");
        activityName = getIntent().getStringExtra("name");

        packageManager = getPackageManager();
        try {
            // GET_ACTIVITIES fills packageInfo.activities. An unknown package throws, and the
            // screen closes before any theme or layout is set.
            packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (Exception ex) {
            finish();
            return;
        }
        // Applied before the binding inflates so the views take the chosen theme.
        setTheme(mainTheme);
        boolean whiteBackground = mainTheme == R.style.WhiteTheme;
        boolean blackBackground = (mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02);
        binding = ActivityOpenActivityListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean transparentNB = sp.getBoolean("NavBar_Transparent1", false);
        if (transparentNB) {
            // isInMultiWindowMode exists only from API 24, so the call is guarded; in multi-window
            // mode the navigation bar is not made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isInMultiWindowMode()) {
                    transparentNB = false;
                }
            }
        }
        transparentTopBar = sp.getBoolean("TopBar_Transparent1", true);
        boolean transparentAll = sp.getBoolean("TopBar_TransparentAll", false);
        // The transparent-all preference overrides the top-bar setting.
        if (transparentAll)
            transparentTopBar = true;
        boolean isSplitActionBar = sp.getBoolean("ActionBar_DispShadow1", false);
        boolean md3StatusBar = sp.getBoolean("MDStatusBarDark", false);

        setTitle(activityName);
        AppUtils.enableHomeUp(this);
        AppUtils.applyWindowStyle(this,
                whiteBackground, blackBackground, transparentTopBar, transparentAll,
                transparentNB, isSplitActionBar, md3StatusBar);

        activityList = new ArrayList();

        // Null when the package declares no activities; the adapter then reports zero rows.
        activities = packageInfo.activities;
        adapter = new ActivityListAdapter(this, activities);
        binding.listviewApp2333.setAdapter(adapter);
        binding.listviewApp2333.setOnItemClickListener((adapterView, view, i, l) -> onActivityItemClick(adapterView, view, i, l));
    }

    /**
     * Clicks on rows have no effect.
     */
    private static void onActivityItemClick(AdapterView adapterView, View view, int i, long l) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            firstFocus = false;
            if (transparentTopBar) {
                Space topBarSpace = findViewById(R.id.topBarSpace);
                ViewGroup.LayoutParams layoutParams = topBarSpace.getLayoutParams();
                // The spacer takes the list's top padding as its height, read on first focus once
                // layout has run.
                layoutParams.height = binding.listviewApp2333.getPaddingTop();
                topBarSpace.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onDestroy() {
        // binding stays null when onCreate closed the screen for an unknown package.
        if (binding != null)
            binding.listviewApp2333.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the confirm item from menu_hide and the Up button simply close the screen.
        if (item.getItemId() == R.id.confirm1) {
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ActivityListAdapter extends BaseAdapter {

        public final Context context;
        public final ActivityInfo[] activities;
        public final PackageManager packageManager;

        public ActivityListAdapter(Context context, ActivityInfo[] activities) {
            this.activities = activities;
            this.context = context;
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            // A null or empty array gives 0 rows, so getView and getItem are not asked for
            // positions in it.
            return activities != null && activities.length > 0 ? activities.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return activities != null && activities.length > 0 ? activities[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder tag. The version, time
            // and size views are looked up but left as inflated.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.listitem_acti, null);
                viewHolder = new ViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.browseappitemImageView1);
                viewHolder.labelView = convertView.findViewById(R.id.tvAppLabel);
                viewHolder.packageNameView = convertView.findViewById(R.id.tvPkgName);
                viewHolder.versionView = convertView.findViewById(R.id.tvVersion);
                viewHolder.timeView = convertView.findViewById(R.id.tvApptime);
                viewHolder.sizeView = convertView.findViewById(R.id.tvAppsize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // nonLocalizedLabel is set only when the manifest gives a literal label, so an
            // activity labelled through a resource shows an empty label.
            viewHolder.labelView.setText(activities[position].nonLocalizedLabel);
            viewHolder.packageNameView.setText(activities[position].name);
            viewHolder.iconView.setImageDrawable(activities[position].loadIcon(packageManager));

            // 未导出的 Activity 名称加删除线
            TextView labelView = viewHolder.labelView;
            int paintFlags = labelView.getPaintFlags();
            // The flag is cleared as well as set because a reused row may still carry the
            // strike-through from an unexported activity shown earlier.
            if (activities[position].exported) {
                paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            } else {
                paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
            }
            labelView.setPaintFlags(paintFlags);

            return convertView;
        }

        /**
         * Caches a row's child views so a reused row needs no further findViewById calls.
         */
        public static class ViewHolder {
            public ImageView iconView;
            public TextView labelView;
            public TextView packageNameView;
            public TextView versionView;
            public TextView timeView;
            public TextView sizeView;
        }
    }
}
