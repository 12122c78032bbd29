/*
 * Shows the rows of the hideinfo table as a list sorted by app name, lets the user drop rows by
 * tapping them, and writes the remaining list back to the table when the confirm menu item is
 * chosen. onCreate applies the theme passed in and the bar preferences, then loadHiddenApps fills
 * the in-memory list that the adapter reads. Taps change only that list. Leaving through the home
 * button discards those changes, since only the confirm item replaces the table's rows.
 */
package com.aldevex.apkexport;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import q.ToastHelper;

import x.AppUtils;
import x.CacheDbHelper;

public class HideAppActivity extends Activity  {

    private ListView appList;
    private List<HiddenApp> hiddenApps = null;
    private HiddenAppAdapter adapter;

    CacheDbHelper dbHelper;
    /**
     * Kept as a field because the first focus change reads it again to size the spacer.
     */
    private boolean topBarTransparent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int mainTheme = this.getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        setTheme(mainTheme);
        boolean isWhiteTheme = (mainTheme == R.style.WhiteTheme);
        boolean isDarkTheme = (mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02);

        setContentView(R.layout.activity_hidden_app);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean navBarTransparent = sharedPreferences.getBoolean("NavBar_Transparent1", false);
        // A transparent navigation bar is turned off in multi-window mode. This is checked only on
        // Android N and later.
        if (navBarTransparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && HideAppActivity.this.isInMultiWindowMode()) navBarTransparent = false;

        topBarTransparent = sharedPreferences.getBoolean("TopBar_Transparent1", true);
        boolean topBarTransparentAll = sharedPreferences.getBoolean("TopBar_TransparentAll", false);
        // TopBar_TransparentAll forces top-bar transparency on, whatever TopBar_Transparent1 says.
        if (topBarTransparentAll) topBarTransparent = true;

        boolean hideShadow = sharedPreferences.getBoolean("ActionBar_DispShadow1", false);
        boolean darkStatusBar = sharedPreferences.getBoolean("MDStatusBarDark", false);

        final ActionBar actionbar = getActionBar();

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_close_24);

        AppUtils.setupBars(HideAppActivity.this, isWhiteTheme, isDarkTheme, topBarTransparent, topBarTransparentAll, navBarTransparent,
                hideShadow, darkStatusBar);

        appList = (ListView) findViewById(R.id.listviewApp2333);

        dbHelper=new CacheDbHelper(this);

        hiddenApps = new ArrayList<HiddenApp>();

        loadHiddenApps();

        adapter = new HiddenAppAdapter();
        appList.setAdapter(adapter);

        appList.setOnItemClickListener((parent,view,position,id)-> onAppItemClick(parent,view,position,id));

    }

    /**
     * 加载列表
     */
    private void loadHiddenApps() {
        // Columns are read by position: column 0 as the app name and column 1 as the package name.
        // The table's column order must therefore start with the app name and then the package,
        // matching HiddenApp's constructor.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("hideinfo", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            hiddenApps.add(new HiddenApp(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        // Sorted once here. Later removals keep this order.
        Collections.sort(hiddenApps, new NameComparator());
    }

    /**
     * position indexes hiddenApps directly, because the adapter uses that list for both its count
     * and its rows.
     */
    private void onAppItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // 先去除这个元素项，才能执行重绘的过程
        hiddenApps.remove(position);
        // 获取对应适配器并重绘元素项
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Replaces the table as a whole: every row is deleted, then each remaining entry is
            // inserted under AppHide and PkgHide. An empty list leaves the table empty.
            db.execSQL("delete from hideinfo");
            if (hiddenApps.size() != 0) {
                for (int i = 0; i < hiddenApps.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("AppHide",hiddenApps.get(i).getAppName());
                    values.put("PkgHide",hiddenApps.get(i).getPkgName());
                    db.insert("hideinfo", null, values);
                }
            }

            db.close();

            ToastHelper.show(HideAppActivity.this,"已保存");

            HideAppActivity.this.finish();
            return true;

        }
        else if (item.getItemId() == android.R.id.home) {
            HideAppActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    boolean firstFocus = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //设置TopBar半透明时的统一响应
        if (firstFocus) {
            firstFocus = false;
            if (topBarTransparent) {
                // With a transparent top bar, the spacer's height is set to the list's top
                // padding, once, on the first focus gain.
                Space blankSpace =(Space) findViewById(R.id.mainBlankSpace01);
                ViewGroup.LayoutParams params = blankSpace.getLayoutParams();
                params.height = appList.getPaddingTop();
                blankSpace.setLayoutParams(params);
            }
        }
    }

    class HiddenAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView shows no rows.
            if (hiddenApps != null && hiddenApps.size() > 0) {
                return hiddenApps.size();
            } else
                return 0;
        }

        @Override
        public Object getItem(int position) {

            if (hiddenApps != null && hiddenApps.size() > 0) {
                return hiddenApps.get(position);
            } else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HiddenApp app = hiddenApps.get(position);
            ViewHolder holder ;

            // Inflates a row and stores its holder as the tag only when no recycled view is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(HideAppActivity.this.getBaseContext()).inflate(R.layout.listitem_app_hidden, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
                holder=(ViewHolder)convertView.getTag();

            holder.nameView.setText(app.getAppName());

            holder.pkgView.setText(app.getPkgName());

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView pkgView;

            public ViewHolder(View convertView) {
                this.nameView =(TextView) convertView.findViewById(R.id.tv_app_name);
                this.pkgView  =(TextView) convertView.findViewById(R.id.tv_pkg_name);
            }
        }
    }

    /**
     * Holds one hideinfo row. The constructor takes the app name first and the package name
     * second, in the same order loadHiddenApps reads the columns.
     */
    public static class HiddenApp {
        private String pkgName;
        private String appName;
        public HiddenApp(String appName, String pkgName) {
            this.pkgName = pkgName;
            this.appName = appName;
        }
        public String getAppName() {
            return appName;
        }
        public String getPkgName() {
            return pkgName;
        }

    }

    static class NameComparator implements Comparator<HiddenApp> {

        public int compare(HiddenApp lhs, HiddenApp rhs) {
            // Compares names with the collation rules for Locale.CHINA. A Collator is fetched
            // again on every comparison.
            Collator collator = Collator.getInstance(Locale.CHINA);
            return collator.compare(lhs.getAppName(), rhs.getAppName());       //按照名字排序
        }

    }

}
