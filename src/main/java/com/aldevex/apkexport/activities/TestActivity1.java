/*
 * Shows credit lines in three identical ListViews inside a paging layout, which opens on its
 * second page. Each list gets its own OpenSourceAdapter. Every adapter reads the shared static
 * openSourceItems array through getOpenSourceItems, so all three lists show the same thirty rows.
 * Row views are recycled through an OpenSourceHolder stored in each view's tag.
 */
package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.ViewPager;

public class TestActivity1 extends Activity {
    /**
     * The first fifteen entries are short names and the next fifteen are full credit lines; each
     * entry is one list row, so the row count equals the array length.
     */
    public static final String[] openSourceItems = {
            "ICONS8",
            "apkextractor",
            "FileShare",
            "APKParser",
            "PhotoView",
            "showdown",
            "zxing",
            "SmartRefreshLayout",
            "Google Calendar",
            "ArtistFoxtrot",
            "unDraw",
            "Google Fonts",
            "IconFont",
            "Product Sans",
            "Frozen API",
            "本软件图标来源于 ICONS8",
            "开源项目devalpha/apkextractor (APK KIT)",
            "开源项目devbravo/FileShare (FileShare)",
            "开源项目devcharlie/APKParser",
            "项目devdelta/PhotoView",
            "开源项目showdownjs/showdown",
            "开源项目zxing/zxing",
            "开源项目devecho/SmartRefreshLayout",
            "抽屉的第二个图片来源于谷歌日历，版权归 Google LLC 所有",
            "抽屉的第一个图片来源于 backiee 平台，版权归原作者 @ArtistFoxtrot 所有",
            "部分插画来源于 unDraw",
            "多数交互图标来源于 Google Fonts",
            "多数交互图标来源于 IconFont，已与部分作者取得许可",
            "字体版权归 Google LLC 所有。该字体仅为您个人学习、研究或者欣赏",
            "由黑阈、冰箱、Shizuku 提供冻结API"};

    /**
     * Returns the shared array itself, so writing into the result changes what every adapter
     * shows.
     */
    public static String[] getOpenSourceItems() {
        return openSourceItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the three ListView ids and the ScrollLayoutTest pager looked up
        // below, or those calls throw NullPointerException.
        setContentView(R.layout.activity_app_detail_root);
        ((ListView) findViewById(R.id.testListview3)).setAdapter(new OpenSourceAdapter());
        ((ListView) findViewById(R.id.testListview2)).setAdapter(new OpenSourceAdapter());
        ((ListView) findViewById(R.id.testListview1)).setAdapter(new OpenSourceAdapter());
        // Page 0 holds the app details' rows; the credit lists are pages 1 to 3.
        ((ViewPager) findViewById(R.id.ScrollLayoutTest)).setToScreen(1);
    }

    /**
     * Caches a row's two TextViews so a recycled row skips repeated findViewById lookups.
     */
    public static class OpenSourceHolder {
        public TextView titleView;
        public TextView moreView;
    }

    public class OpenSourceAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public OpenSourceAdapter() {
            // Uses the activity's base context, so the adapter can only be built once the activity
            // is attached, as it is in onCreate.
            inflater = LayoutInflater.from(getBaseContext());
        }

        @Override
        public int getCount() {
            return getOpenSourceItems().length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; getView reads each row by position straight
            // from the array.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OpenSourceHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // tagged with its holder; otherwise the holder tagged here earlier is read back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_open_source, null);
                holder = new OpenSourceHolder();
                holder.titleView = convertView.findViewById(R.id.tvLabel);
                holder.moreView = convertView.findViewById(R.id.tvMore);
                convertView.setTag(holder);
            } else
                holder = (OpenSourceHolder) convertView.getTag();
            // Both views get the same string, so position 3 shows "APKParser" as both its title
            // and its detail.
            holder.titleView.setText(getOpenSourceItems()[position]);
            holder.moreView.setText(getOpenSourceItems()[position]);
            return convertView;
        }
    }

}
