/*
 * Lists the activities declared in an installed package's manifest and either launches or copies
 * the one tapped. onCreate reads "pkg", "name" and "mainTheme" and loads the app icon as a
 * fallback bitmap. parseManifest then walks the package's compiled AndroidManifest.xml, adding one
 * ActivityEntry per activity tag to the shared entries list with its class name, icon, label and
 * exported flag. The list is sorted with exported entries first and shown by EntryListAdapter,
 * which colors exported rows. The confirm menu item toggles launchMode, which decides what a tap
 * does; onDestroy recycles every bitmap that the entries and the fallback hold.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import toast.ToastHelper;

import utils.AppUtils;

public class OpenAppActActivity2 extends Activity {

    /**
     * When true, a tap starts the activity; when false, a tap copies its full class name. The
     * confirm menu item flips it.
     */
    private boolean launchMode = true;
    private String pkgName;
    private String title;
    private Bitmap defaultIcon;
    private int defaultColor, exportedColor;
    private ListView listView;
    /**
     * Filled by parseManifest and read by position in the adapter and in onEntryClick, so the
     * order after sorting is both the order shown and the order tapped.
     */
    private final List<ActivityEntry> entries = new ArrayList<>();
    boolean firstFocus = true;
    private boolean topBarTransparent;
    private void onEntryClick(AdapterView<?> parent, View view, int position, long id)
    {
        String message;
        if (launchMode)
        {
            Intent intent = new Intent();
            // Manifest names may be relative: ".ui.Main" in package "com.example.app" becomes
            // "com.example.app.ui.Main", while a name not starting with '.' is used as it is.
            String cls = entries.get(position).getClassName().charAt(0) != '.' ? entries.get(position).getClassName() : pkgName + entries.get(position).getClassName();
            intent.setClassName(pkgName, cls);
            // The target activity starts as a new task rather than inside this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(intent);
                return;
            }
            catch (Exception e)
            {
                // A failed launch, for example a non-exported activity that throws a
                // SecurityException, shows the exception text in the toast.
                message = e.toString();
            }
        }
        else
        {
            message = entries.get(position).getClassName().charAt(0) != '.' ? entries.get(position).getClassName() : pkgName + entries.get(position).getClassName();
            AppUtils.copyToClipboard(this, message);
        }
        // Reached after a failed launch or after a copy; a successful launch returns before this
        // point.
        ToastHelper.show(this, message);
    }

    private static class ClassNameComparator implements Comparator<ActivityEntry>
    {
        public ClassNameComparator(){}

        @Override
        public int compare(ActivityEntry a, ActivityEntry b)
        {
            // Orders names by locale-aware collation under the Chinese locale rather than by raw
            // char codes.
            return Collator.getInstance(Locale.CHINA).compare(a.getClassName(), b.getClassName());
        }
    }

    private static class ExportedComparator implements Comparator<ActivityEntry>
    {
        public ExportedComparator(){}

        @Override
        public int compare(ActivityEntry a, ActivityEntry b)
        {
            // The arguments are swapped to put exported entries first: with a exported and b not,
            // Boolean.compare(false, true) is -1, so a sorts ahead.
            return Boolean.compare(b.isExported(), a.isExported());
        }
    }

    private static class ActivityEntry
    {
        private String label;
        /**
         * Null when the activity has no icon attribute or its icon could not be loaded; the
         * adapter then shows defaultIcon.
         */
        private Bitmap icon;
        private String className;
        /**
         * False by default; set from the exported attribute or, when that attribute is absent, by
         * an intent-filter directly after the activity tag.
         */
        private boolean exported;

        public ActivityEntry(){}

        public String getLabel(){return label;}
        public Bitmap getIcon(){return icon;}
        public String getClassName(){return className;}
        public boolean isExported(){return exported;}

        public void setLabel(String label){this.label = label;}
        public void setExported(boolean exported){this.exported = exported;}
        public void setIcon(Bitmap icon){this.icon = icon;}
        public void setClassName(String activityName){this.className = activityName;}
    }

    public boolean parseManifest(String packageName)
    {
        XmlResourceParser xmlParser = null;
        // Lower-cased name of the previous start tag, used to tell whether an intent-filter comes
        // straight after its activity tag.
        String lastTag = "";
        // -1 is not a parser event value, so the loop always runs at least once; the parser begins
        // on START_DOCUMENT, which the START_TAG check passes over.
        int eventType = -1;
        // Whether the current activity set exported itself. It is reset at each activity tag, so
        // an explicit value is never overridden by a following intent-filter.
        boolean hasExported = false;
        ActivityEntry entry = null;
        try
        {
            Resources resources = getPackageManager().getResourcesForApplication(getPackageManager().getApplicationInfo(packageName,0));
            // Opens the compiled manifest from the package's own assets, so reference attributes
            // come back as '@' plus a numeric id rather than as source XML names.
            xmlParser = resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG)
                {
                    String name = xmlParser.getName().toLowerCase();
                    if (xmlParser.getName().equalsIgnoreCase("activity"))
                    {
                        entry = new ActivityEntry();
                        hasExported = false;
                        for (int i = 0; i < xmlParser.getAttributeCount(); i++)
                        {
                            switch(xmlParser.getAttributeName(i).toLowerCase())
                            {
                                case "name":
                                    entry.setClassName(xmlParser.getAttributeValue(i));
                                    break;
                                case "icon":
                                    Drawable icon;
                                    try
                                    {
                                        // Treats the value as '@' followed by a decimal resource
                                        // id, so "@123" gives id 123. Any failure breaks out of
                                        // the case and leaves the icon unset.
                                        icon = resources.getDrawable(Integer.parseInt(xmlParser.getAttributeValue(i).substring(1)));
                                    }
                                    catch(Exception e)
                                    {
                                        break;
                                    }
                                    // Stored as a bitmap through the same drawableToBitmap call
                                    // with 192 that defaultIcon uses, and recycled in onDestroy.
                                    entry.setIcon(AppUtils.drawableToBitmap(icon, 192));
                                    break;
                                case "label":
                                    String labelStr = xmlParser.getAttributeValue(i);
                                    // Only references, marked by a leading '@', are resolved. A
                                    // plain string is kept as it is, and a reference that fails to
                                    // resolve keeps its raw '@' text.
                                    if (labelStr.length() > 0 && labelStr.charAt(0) == '@')
                                    {
                                        try
                                        {
                                            labelStr = resources.getString(Integer.parseInt(labelStr.substring(1)));
                                        }
                                        catch(Exception e) {}
                                    }
                                    entry.setLabel(labelStr);
                                    break;
                                case "exported":
                                    // Only the exact text "true" marks the activity exported; any
                                    // other value leaves it unexported.
                                    entry.setExported("true".equals(xmlParser.getAttributeValue(i)));
                                    hasExported = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (entry.getLabel() == null)
                        {
                            entry.setLabel(title);
                        }
                        entries.add(entry);
                    }
                    else if (!hasExported)
                    {
                        // 带 intent-filter 且未声明 exported 的活动视为已导出
                        if (xmlParser.getName().equalsIgnoreCase("intent-filter") && lastTag.equals("activity"))
                        {
                            // For example, an activity with no exported attribute followed at once
                            // by an intent-filter has lastTag "activity" and hasExported false, so
                            // the entry just added becomes exported. Because lastTag must be
                            // "activity", entries is never empty here.
                            entries.get(entries.size() - 1).setExported(true);
                        }
                    }
                    // Updated for every start tag, so an intent-filter after some other nested tag
                    // no longer counts as following the activity.
                    lastTag = name;
                }
                eventType = xmlParser.next();
            }

        }
        catch (Exception e)
        {
            Log.e("Error", "getRoundIcon: ", e);
            // Any failure, including an unknown package, returns false; entries added before the
            // failure stay in the list and are still shown.
            return false;
        }
        finally
        {
            if (xmlParser != null) xmlParser.close();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int themeId = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        pkgName = getIntent().getStringExtra("pkg");
        title = getIntent().getStringExtra("name");

        setTheme(themeId);
        boolean whiteTheme = themeId == R.style.WhiteTheme;
        boolean isDarkTheme = themeId == R.style.DarkMode01 || themeId == R.style.DarkMode02;
        // Exported rows get one of two highlight colors depending on whether a dark theme is
        // active; other rows use the theme's darkModeColor attribute.
        exportedColor = isDarkTheme ? 0x991b5e36 : 0x3049da49;
        setContentView(R.layout.activity_open_acti);
        PackageManager pm = getPackageManager();
        Drawable icon;
        try
        {
            // An unknown package closes the activity here, before parseManifest would fail on the
            // same lookup.
            icon = pm.getApplicationIcon(pkgName);
        }
        catch (Exception e)
        {
            finish();
            return;
        }
        // Fallback image for entries whose manifest icon is missing or unloadable.
        defaultIcon = AppUtils.drawableToBitmap(icon, 192);
        defaultColor = AppUtils.getAttrColor(OpenAppActActivity2.this, R.attr.darkModeColor);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OpenAppActActivity2.this);
        boolean navBarTrans = preferences.getBoolean("NavBar_Transparent1", false);
        // The transparent navigation bar stays on only outside multi-window mode; below API N the
        // version check short-circuits before isInMultiWindowMode is called.
        if (navBarTrans && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()))
        {
            navBarTrans = true;
        }
        else
        {
            navBarTrans = false;
        }
        topBarTransparent = preferences.getBoolean("TopBar_Transparent1", true);
        boolean topBarTransAll = preferences.getBoolean("TopBar_TransparentAll", false);
        if (topBarTransAll) topBarTransparent = true;
        boolean hideShadow = preferences.getBoolean("ActionBar_DispShadow1", false);
        boolean darkStatusBar = preferences.getBoolean("MDStatusBarDark", false);
        AppUtils.applySystemBarStyle(this, whiteTheme, isDarkTheme, topBarTransparent, topBarTransAll, navBarTrans, hideShadow, darkStatusBar);
        setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(
                R.id.listviewApp2333);

        // A failed parse still goes on, after a toast, with whatever entries were collected.
        if (!parseManifest(pkgName))
        {
            ToastHelper.show(this, "获取活动列表出错");
        }
        // Collections.sort is stable, so sorting by class name and then by exported leaves
        // exported activities first, each group in collation order: a, B(exported), C(exported)
        // ends as B, C, a.
        Collections.sort(entries, new ClassNameComparator());
        Collections.sort(entries, new ExportedComparator());
        listView.setAdapter(new EntryListAdapter());

        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            onEntryClick(adapterView, view, position, id);
        });
    }

    class EntryListAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(
                OpenAppActActivity2.this.getBaseContext());
        // 构造函数
        public EntryListAdapter() {}

        @Override
        public int getCount()
        {
            return entries.size();
        }

        @Override
        public Object getItem(
                int position) {return null;}

        @Override
        public long getItemId(
                int position) {
            return 0;
        }

        @Override
        public View getView(
                final int position, View convertView, ViewGroup parent)
        {
            EntryViewHolder holder = null;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.listitem_acti, null);
                holder = new EntryViewHolder();
                holder.icon = (ImageView)
                        convertView.findViewById(R.id.browseappitemImageView1);
                holder.label = (TextView)
                        convertView.findViewById(R.id.tvAppLabel);

                holder.pkgName = (TextView) convertView
                        .findViewById(R.id.tvPkgName);
                holder.version = (TextView) convertView
                        .findViewById(R.id.tvVersion);

                holder.time = (TextView) convertView
                        .findViewById(R.id.tvApptime);
                holder.size = (TextView) convertView
                        .findViewById(R.id.tvAppsize);
                holder.container = (LinearLayout) convertView
                        .findViewById(R.id.itemLinearLayoutShadows1);

                convertView.setTag(holder);
            } else
                holder = (OpenAppActActivity2.EntryViewHolder) convertView.getTag();

            holder.label.setText(
                    entries.get(position).getLabel());
            holder.pkgName.setText(
                    entries.get(position).getClassName());
            holder.icon.setImageBitmap(
                    entries.get(position).getIcon() != null ? entries.get(position).getIcon() : defaultIcon);

            // The color is set on every bind, in both branches, so a recycled row never keeps the
            // previous entry's color.
            holder.container.setBackgroundColor(
                    entries.get(position).isExported() ? exportedColor : defaultColor);
            return convertView;
        }

    }

    static class EntryViewHolder
    {
        ImageView icon;
        TextView label;
        TextView pkgName;
        TextView version;
        TextView time;
        TextView size;
        LinearLayout container;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open_appact, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        for (ActivityEntry entry : entries)
        {
            // The isRecycled checks keep a bitmap that is already recycled from being recycled a
            // second time.
            if (entry.icon != null && !entry.icon.isRecycled())
            {
                entry.icon.recycle();
            }
        }
        if (defaultIcon != null && !defaultIcon.isRecycled())
        {
            defaultIcon.recycle();
        }
        // Asks for a collection after the bitmaps are released; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm1) {
            // Each tap flips launchMode and swaps the icon: the copy icon while in copy mode, the
            // play icon while in launch mode.
            if (launchMode)
            {
                launchMode = false;
                item.setIcon(R.drawable.ic_baseline_content_copy_24);
            }
            else
            {
                launchMode = true;
                item.setIcon(R.drawable.ic_outline_play_arrow_24);
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(
            boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only. With a transparent top bar it sets the spacer to the
        // list's top padding as it stands at that moment.
        if (firstFocus)
        {
            firstFocus = false;
            if (topBarTransparent)
            {
                Space blankSpace = (Space)findViewById(R.id.mainBlankSpace01);
                ViewGroup.LayoutParams params = blankSpace.getLayoutParams();
                params.height = listView.getPaddingTop();
                blankSpace.setLayoutParams(params);
            }
        }
    }
}
