/*
 * Shows the apps stored in the hideinfo table, sorted by name, and lets the user drop entries by
 * tapping them. Taps change only the in-memory list held by the adapter. The confirm1 menu item
 * rewrites the table from that list and closes the screen, while Up closes without saving.
 * loadHiddenApps opens and closes its own database connection, and the save path opens another one
 * from the same AppInfoDbHelper.
 */
package com.aldevex.apkexport.activities;

import app.data.AppInfoDbHelper;
import app.ui.NoTitleActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HideAppActivity extends NoTitleActivity {

    public ListView appListView;
    public boolean firstFocus = true;
    public AppInfoDbHelper dbHelper;
    public HiddenAppAdapter adapter;

    /**
     * Reads every row with all columns and takes column 0 as the app name and column 1 as the
     * package, so the table's first two columns must hold them in that order. An empty table gives
     * an empty list.
     */
    public static List<HiddenAppInfo> loadHiddenApps(SQLiteOpenHelper appInfoDb) {
        List<HiddenAppInfo> hiddenApps = new ArrayList();
        SQLiteDatabase database = appInfoDb.getWritableDatabase();
        Cursor cursor = database.query("hideinfo", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            hiddenApps.add(new HiddenAppInfo(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        database.close();
        // 根据appName排序
        Collections.sort(hiddenApps, new AppNameComparator());
        // The list comes back sorted, so adapter positions follow name order.
        return hiddenApps;
    }

    /**
     * 根据appName排序
     */
    public static class AppNameComparator implements Comparator {

        // Compares its two arguments,returns a negative integer,zero,or a positive integer as the first argument is less than,equal to,or greater than the second.
        @Override
        public int compare(Object lhs, Object rhs) {
            // Raw Comparator: the casts throw ClassCastException if anything other than
            // HiddenAppInfo is compared.
            return compareNames((HiddenAppInfo) lhs, (HiddenAppInfo) rhs);
        }

        public int compareNames(HiddenAppInfo leftSide, HiddenAppInfo rightSide) {
            // A Chinese-locale Collator orders names by that locale's collation rules rather than
            // by char codes.
            return Collator.getInstance(Locale.CHINA).compare(leftSide.getName(), rightSide.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppSettings.currentTheme);

        AppUtils.configureActionBar(this, 0);
        setContentView(R.layout.activity_normal_listview);
        AppUtils.configureActionBar(this, 1);
        // 应用主题
        AppUtils.applyThemeSettings(this);
        // 设置图标
        AppUtils.setCloseIcon(this);

        // 初始化
        dbHelper = new AppInfoDbHelper(this);
        appListView = findViewById(R.id.listviewApp2333);

        // 加载数据
        this.adapter = new HiddenAppAdapter(this, loadHiddenApps(dbHelper));
        appListView.setAdapter(this.adapter);
        // A tap removes the row at once, without asking for confirmation.
        appListView.setOnItemClickListener((parent, view, position, id) -> removeHiddenApp(parent, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.confirm1) {
            // The table is emptied and refilled from the list, so removed entries disappear.
            // With CONFLICT_REPLACE a duplicate key overwrites instead of failing. An empty list
            // leaves the table empty.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("delete from hideinfo");
            // Rows are written in list order, which is the sorted load order minus the removed
            // entries.
            int size = adapter.getApps().size();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    ContentValues values = new ContentValues();
                    values.put("AppHide", this.adapter.getApps().get(i).getName());
                    values.put("PkgHide", adapter.getApps().get(i).getPackageName());
                    database.insertWithOnConflict("hideinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            database.close();
            ToastUtil.showShortToast(this, "已保存");
            finish();
            return true;
        }
        // Up leaves without writing, so any removals made by tapping are lost.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only on the first focus; when the top bar is transparent, the topBarSpace view is
        // sized to the list's top padding.
        if (firstFocus) {
            firstFocus = false;
            if (AppSettings.topBarTransparent) {
                AppUtils.setViewHeight(findViewById(R.id.topBarSpace), appListView.getPaddingTop());
            }
        }
    }

    public void removeHiddenApp(AdapterView<?> parent, View view, int position, long id) {
        // Removes from the adapter's own list, which is the same list the save reads, and
        // notifyDataSetChanged redraws the rows. Later positions shift down by one after each
        // removal.
        adapter.getApps().remove(position);
        adapter.notifyDataSetChanged();
    }

    public static class HiddenAppInfo {
        public final String packageName;
        public final String name;

        /**
         * Takes the name first and the package second, matching the column order that
         * loadHiddenApps reads.
         */
        public HiddenAppInfo(String appName, String pkgName) {
            this.packageName = pkgName;
            this.name = appName;
        }

        public String getName() {
            return this.name;
        }

        public String getPackageName() {
            return this.packageName;
        }

    }

    public static class HiddenAppAdapter extends BaseAdapter {
        public final List<HiddenAppInfo> apps;
        public final LayoutInflater inflater;

        public HiddenAppAdapter(Context context, List<HiddenAppInfo> apps) {
            this.inflater = LayoutInflater.from(context);
            this.apps = apps;
        }

        public List<HiddenAppInfo> getApps() {
            return this.apps;
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change as rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HiddenAppInfo app = this.apps.get(position);
            HiddenAppViewHolder holder;
            if (convertView == null) {
                // Inflates against parent without attaching, so the row's layout params come from
                // the list.
                convertView = this.inflater.inflate(R.layout.listitem_app_hidden, parent, false);
                holder = new HiddenAppViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HiddenAppViewHolder) convertView.getTag();
            }

            holder.appNameText.setText(app.getName());
            holder.pkgNameText.setText(app.getPackageName());
            return convertView;
        }

        public static class HiddenAppViewHolder {
            public TextView appNameText;
            public TextView pkgNameText;

            public HiddenAppViewHolder(View view) {
                this.appNameText = view.findViewById(R.id.tv_app_name);
                this.pkgNameText = view.findViewById(R.id.tv_pkg_name);
            }
        }
    }
}
