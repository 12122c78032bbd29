/*
 * Looks up a package on three app store web pages and shows whether each lists it and with which
 * version. Next to that it shows a list of seven placeholder strings that supports multi-select
 * through an action mode. marketBtn1 queues one request per store. Each success callback cuts the
 * version text out of the returned HTML using fixed markers and fills that store's status and
 * version labels, while a failure leaves the labels as they were. One store page can also be
 * opened in XmlSourceViewerActivity with request code 1, and onActivityResult reads the version it
 * reports back. The theme comes from the "mainTheme" extra and the package name from "pkg".
 */
package com.aldevex.apkexport.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.apkexport.R;

import http.MarketRequestQueue;
import http.HttpException;

import market.MarketRequest;
import market.MarketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.NoTitleActivity;

/**
 * 查询应用在各应用市场的收录情况
 */
public class MarketQrCodeActivity extends NoTitleActivity {

    public int theme;
    public String pkgName;
    public ListView listView;
    /**
     * Created once by MarketClient.create and shared by all three requests queued in marketBtn1.
     */
    public MarketRequestQueue requestQueue;
    /**
     * The seven placeholder strings behind the list; every adapter built here reads this same
     * list.
     */
    public List items;
    public ArrayAdapter adapter;
    public SelectionCallback selectionCallback;
    public TextView coolapkStatus;
    public TextView coolapkVersion;
    public TextView qqStatus;
    public TextView qqVersion;
    public TextView wandoujiaStatus;
    public TextView wandoujiaVersion;

    public final HashMap resultCache = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        theme = intent.getIntExtra("mainTheme", R.style.WhiteTheme);
        pkgName = intent.getStringExtra("pkg");

        // setTheme must come before setContentView so the layout inflates with the chosen theme.
        setTheme(theme);
        setContentView(R.layout.activity_market_qrcode);

        listView = findViewById(R.id.listviewApp2333);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        coolapkStatus = findViewById(R.id.marketTV1);
        coolapkVersion = findViewById(R.id.marketTV2);
        qqStatus = findViewById(R.id.marketTV3);
        qqVersion = findViewById(R.id.marketTV4);
        wandoujiaStatus = findViewById(R.id.marketTV5);
        wandoujiaVersion = findViewById(R.id.marketTV6);

        requestQueue = MarketClient.create(this);

        items = new ArrayList();
        items.add("one");
        items.add("two");
        items.add("three");
        items.add("four");
        items.add("five");
        items.add("six");
        items.add("seven");

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.items);

        listView.setAdapter(new TextListAdapter());
        selectionCallback = new SelectionCallback();
        listView.setMultiChoiceModeListener(selectionCallback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Toast.makeText(MarketQrCodeActivity.this, "选择了一个item", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Each URL is a store's base page plus the package name, passed through MarketClient.url
     * before queuing. The three requests are independent, so their labels can fill in any order
     * and one failing does not stop the others.
     */
    public void marketBtn1(View view) {
        MarketRequest coolapkRequest = new MarketRequest(MarketClient.url(this, "https://coolapk.com/apk/" + pkgName),
                content -> {
                    updateCoolapkStatus(content);
                },
                error -> {
                    coolapkError(error);
                });
        MarketRequest qqRequest = new MarketRequest(MarketClient.url(this, "https://sj.qq.com/appdetail/" + pkgName),
                content -> {
                    updateQqStatus(content);
                },
                error -> {
                    qqError(error);
                }
        );
        MarketRequest wandoujiaRequest = new MarketRequest(MarketClient.url(this, "https://www.wandoujia.com/apps/" + pkgName),
                content -> {
                    updateWandoujiaStatus(content);
                },
                error -> {
                    wandoujiaError(error);
                }
        );
        requestQueue.add(coolapkRequest);
        requestQueue.add(qqRequest);
        requestQueue.add(wandoujiaRequest);
    }

    /**
     * Reads the message and discards it, so a failed lookup leaves the status and version labels
     * unchanged.
     */
    public static void coolapkError(HttpException httpException) {
        httpException.getMessage();
        httpException.getMessage();
    }

    public static void qqError(HttpException httpException) {
        httpException.getMessage();
        httpException.getMessage();
    }

    public static void wandoujiaError(HttpException httpException) {
        httpException.getMessage();
        httpException.getMessage();
    }

    /**
     * Takes the text between the list_app_info marker and the next "</span></p>". For example, a
     * page containing class="list_app_info">1.2.3</span></p> shows version 1.2.3. An empty body or
     * a missing marker returns without touching the labels.
     */
    public final void updateCoolapkStatus(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        int i = str.indexOf("class=\"list_app_info\">");
        if (i == -1) {
            return;
        }
        str = str.substring(i + "class=\"list_app_info\">".length());
        i = str.indexOf("</span></p>");
        if (i == -1) {
            return;
        }
        str = str.substring(0, i);
        coolapkStatus.setText("软件已收录");
        coolapkVersion.setText("版本:" + str);
    }

    /**
     * Takes the text from just after the version-number marker up to the next double quote, so a
     * page containing 版本号</p><p title="4.5" gives 4.5. Empty content or a missing marker returns
     * without changes.
     */
    public final void updateQqStatus(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        int i = str.indexOf("版本号</p><p title=\"");
        if (i == -1) {
            return;
        }
        str = str.substring(i + "版本号</p><p title=\"".length());
        str = str.substring(0, str.indexOf("\""));
        qqStatus.setText("软件已收录");
        qqVersion.setText("版本:" + str);
    }

    /**
     * Takes the value of the first data-app-vname attribute up to its closing quote;
     * data-app-vname="2.0" gives 2.0.
     */
    public final void updateWandoujiaStatus(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        int i = str.indexOf("data-app-vname=\"");
        if (i == -1) {
            return;
        }
        str = str.substring(i + "data-app-vname=\"".length());
        wandoujiaStatus.setText("软件已收录");
        wandoujiaVersion.setText("版本:" + str.substring(0, str.indexOf("\"")));
    }

    /**
     * Request code 1 ties the viewer's answer to onActivityResult; the viewer receives the store
     * link, the theme and the "WebBrowser" flag.
     */
    public void gotoWandoujia(View view) {
        Intent intent = new Intent(this, XmlSourceViewerActivity.class);
        intent.putExtra("link", MarketClient.url(this, "https://www.wandoujia.com/apps/" + pkgName));
        intent.putExtra("mainTheme", theme);
        intent.putExtra("WebBrowser", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled. With apkVersion set, a non-empty
        // "done" string becomes the shown version and an empty one changes nothing. Without
        // apkVersion, the status reports that the app was not detected.
        if (resultCode == RESULT_OK && requestCode == 1) {
            boolean apkVersion = data.getBooleanExtra("apkVersion", false);
            if (apkVersion) {
                String version = data.getStringExtra("done");
                if (!TextUtils.isEmpty(version)) {
                    wandoujiaStatus.setText("软件已收录");
                    wandoujiaVersion.setText("版本:" + version);
                }
            } else {
                wandoujiaStatus.setText("未检测到");
            }
        }
    }

    /**
     * Builds a new row view on every call and ignores the recycled view. The multiple-choice
     * layout's root is a CheckedTextView, so each row carries a check box that follows the list's
     * checked state. The height of 30 is in pixels.
     */
    public class TextListAdapter extends BaseAdapter {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup container) {
            LayoutInflater inflater = (LayoutInflater) MarketQrCodeActivity.this.getApplication()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView text = (TextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, container, false);
            text.setText((CharSequence) items.get(position));
            text.setHeight(30);
            text.setGravity(Gravity.CENTER);
            return text;
        }
    }

    /**
     * Drives the modal multi-select mode. The title shows the number of checked rows and is
     * updated on each check change, and ending the mode clears the checks and resets the list's
     * adapter.
     */
    public class SelectionCallback implements AbsListView.MultiChoiceModeListener {
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return true;
        }

        public boolean onCreateActionMode(
                android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.main_menu_choice, menu);
            adapter = new ArrayAdapter(MarketQrCodeActivity.this,
                    android.R.layout.simple_list_item_multiple_choice,
                    items);
            listView.setAdapter(new TextListAdapter());

            mode.setTitle("" + listView.getCheckedItemCount());
            return true;
        }

        public void onDestroyActionMode(android.view.ActionMode mode) {
            listView.clearChoices();
            adapter = new ArrayAdapter(MarketQrCodeActivity.this,
                    android.R.layout.simple_list_item_1, items);
            listView.setAdapter(new TextListAdapter());
        }

        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem menuItem) {
            // Returning true marks menu clicks as handled without acting on them or closing the
            // mode.
            return true;
        }

        public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
            mode.setTitle("" + listView.getCheckedItemCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
