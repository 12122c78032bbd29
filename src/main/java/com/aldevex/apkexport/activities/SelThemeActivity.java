/*
 * Lets the user pick an app theme color from a list and hands the chosen index back to the caller.
 * onCreate builds a ListView whose header row stands for index 0 and whose adapter rows show the
 * colors at indexes 1 and up from buildColorMap, named from ColorNames. Tapping either the header
 * or a row returns that index through setResult, saves it under "MainTheme1" and finishes. A
 * rotating button reveals two preview toggles that switch dark shading and a sample app row on the
 * header and the adapter rows together. onWindowFocusChanged adds bottom spacing once when the
 * navigation bar is transparent.
 */
package com.aldevex.apkexport.activities;

import app.util.AppSettings;
import app.util.AppUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The caller gets three extras on RESULT_OK: "darkMode" and "mainTheme" copied unchanged from
 * AppSettings, and "realTheme", the picked color index that is also saved as "MainTheme1".
 */
public class SelThemeActivity extends Activity {
    /**
     * True while buttons 2 and 3 are shown and button 1 is rotated; every handler that hides the
     * two buttons sets it back to false.
     */
    private boolean mExpanded = false;  //动画
    ListView listView;
    /**
     * Guards onWindowFocusChanged so the bottom spacing is set once, since the window gains focus
     * again after dialogs or when the user returns to the activity.
     */
    boolean firstFocus = true;
    /**
     * Kept as a field so the toggle handlers can flip its flags and refresh it.
     */
    ThemeListAdapter adapter;



    /**
     * Wired to a layout inside the header because the header is added as non-selectable, so the
     * list's item click listener never fires for it.
     */
    void onDefaultThemeClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("darkMode", AppSettings.autoDarkMode);
        intent.putExtra("mainTheme", AppSettings.currentTheme);
        // Index 0 is the fixed near-white entry in buildColorMap, which the header row represents.
        intent.putExtra("realTheme", 0);
        setResult(RESULT_OK, intent);
        // Saved before finishing so the next onCreate can scroll the list to this entry.
        AppSettings.putInt2("MainTheme1", 0);
        finish(); // 自动销毁当前Activity
    }

    /**
     * The ListView position counts the header row, so the first adapter row arrives as 1, which is
     * the colorMap key getView showed for it (adapter position + 1); tapping the third color row
     * gives 3 and returns key 3.
     */
    void onThemeSelected(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("darkMode", AppSettings.autoDarkMode);
        intent.putExtra("mainTheme", AppSettings.currentTheme);
        intent.putExtra("realTheme", position);
        setResult(RESULT_OK, intent);
        AppSettings.putInt2("MainTheme1", position);
        finish(); // 自动销毁当前Activity
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated views take the theme; without
        // autoDarkMode the theme from the manifest stays.
        if (AppSettings.autoDarkMode) {
            setTheme(AppSettings.currentTheme);
        }
        AppUtils.configureActionBar(this, 0);
        setContentView(R.layout.activity_sel_theme);
        AppUtils.applyFullscreen(SelThemeActivity.this);

        // Saved index from an earlier pick; 0, also the default, means the header entry.
        int mainTheme = AppSettings.getInt2("MainTheme1", 0);
        boolean colorEgg = AppSettings.getBoolean2("ColorEgg", false);

        listView = findViewById(R.id.listviewApp2333);
        ImageButton themeImageBtn1 = findViewById(R.id.themeImgBtn1);
        ImageButton themeImageBtn2 = findViewById(R.id.themeImgBtn2);
        ImageButton themeImageBtn3 = findViewById(R.id.themeImgBtn3);


        // Inflated without a parent and attached below with addHeaderView, so it is a fixed row
        // outside the adapter's data.
        View headerView = LayoutInflater.from(this).inflate(R.layout.listitem_theme_white, null, false);
        // 彩蛋模式下显示彩蛋主题名
        if(colorEgg) {
            TextView nameView = headerView.findViewById(R.id.tv_color_name);
            nameView.setText("纯洁白");
        }

        // The click target is the inner layout rather than the header itself, because the header
        // was made non-selectable.
        headerView.findViewById(R.id.themeListHeaderLin1).setOnClickListener(this::onDefaultThemeClick);
        listView.setOnItemClickListener(this::onThemeSelected);

        // The header is added before setAdapter, which older platform versions require;
        // isSelectable false keeps it out of item clicks.
        listView.addHeaderView(headerView, null, false);
        adapter = new ThemeListAdapter(this, colorEgg);
        listView.setAdapter(adapter);
        // The list holds the header plus getCount rows, so positions 0 through getCount are valid
        // and position n is the row for key n; a saved 5 scrolls row 5 to the top, and larger
        // values are skipped.
        if(mainTheme <= adapter.getCount()) {
            listView.setSelection(mainTheme);
        }

        //动画
        AnimatorSet mExpandAnimatorSet = new AnimatorSet();
        // Expand turns button 1 from 0 to 135 degrees in 200 ms.
        mExpandAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(themeImageBtn1, "rotation", 0f, 135f));
        mExpandAnimatorSet.setDuration(200);

        AnimatorSet mCollapseAnimatorSet = new AnimatorSet();
        // Collapse animates from -135 to 0 degrees in 200 ms; the two toggle handlers start it as
        // well as button 1.
        mCollapseAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(themeImageBtn1, "rotation", -135f, 0f));
        mCollapseAnimatorSet.setDuration(200);

        // These are the header's own views; the adapter rows have separate copies, so each toggle
        // updates these directly and the rows through notifyDataSetChanged.
        final LinearLayout topbar = headerView.findViewById(R.id.color_topbar1);
        final LinearLayout appItem = headerView.findViewById(R.id.themeAppItem);

        // Each press alternates between showing and hiding the two toggle buttons, starting the
        // matching animation.
        themeImageBtn1.setOnClickListener(view -> {
            if (mExpanded) {
                mExpanded = false;
                mCollapseAnimatorSet.start();
                themeImageBtn2.setVisibility(View.GONE);
                themeImageBtn3.setVisibility(View.GONE);

            } else {
                mExpanded = true;
                mExpandAnimatorSet.start();
                themeImageBtn2.setVisibility(View.VISIBLE);
                themeImageBtn3.setVisibility(View.VISIBLE);
            }

        });
        // Flips dark preview on the adapter, redraws the rows, sets the header bar to white passed
        // through darkenColor with 10 (or plain white when dark is off), then collapses the menu.
        themeImageBtn2.setOnClickListener(view -> {
            // 切换深色模式状态
            adapter.setDarkMode(!adapter.isDarkMode());
            adapter.notifyDataSetChanged(); // 刷新列表项

            // 确定主题栏颜色
            final int topbarColor = adapter.isDarkMode() ?
                    AppUtils.darkenColor(Color.WHITE, 10) :
                    Color.WHITE;

            topbar.setBackgroundColor(topbarColor); // 更新主题栏颜色
            mExpanded = false; // 标记收缩状态
            mCollapseAnimatorSet.start(); // 启动收缩动画

            // 隐藏操作按钮
            themeImageBtn2.setVisibility(View.GONE);
            themeImageBtn3.setVisibility(View.GONE);
        });
        // Flips the sample app row on the adapter and the header alike, then collapses the menu
        // the same way as button 2.
        themeImageBtn3.setOnClickListener(view -> {
            // 切换应用显示状态
            adapter.setShowApp(!adapter.isShowApp());
            adapter.notifyDataSetChanged(); // 刷新列表

            // 控制应用项可见性
            appItem.setVisibility(adapter.isShowApp() ?
                    View.VISIBLE :
                    View.GONE);
            mExpanded = false; // 标记收缩状态
            mCollapseAnimatorSet.start(); // 启动收缩动画

            // 隐藏操作按钮
            themeImageBtn2.setVisibility(View.GONE);
            themeImageBtn3.setVisibility(View.GONE);
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(firstFocus) {
            firstFocus = false;
            // Only a transparent navigation bar needs the extra space so the last rows are not
            // drawn under it.
            if(AppSettings.navBarTransparent) {
                // 28 scaled by the window density; at density 2.75 this is 77 pixels, added to the
                // list's bottom padding.
                int extraHeight = (int) (AppUtils.getWindowDensity(this) * 28);
                View blankSpace = findViewById(R.id.mainBlankSpace1);
                AppUtils.setViewHeight(blankSpace, listView.getPaddingBottom() + extraHeight);
            }
        }
    }

    /**
     * Rows map adapter position p to color key p + 1, because key 0 is shown by the header
     * instead.
     */
    static class ThemeListAdapter extends BaseAdapter {
        /**
         * Names indexed by color key: 11 base names for keys 0 to 10, then the palette names from
         * key 11 on.
         */
        private final ArrayList<String> items = new ArrayList<>();
        private final LayoutInflater inflater;
        /**
         * Color key to ARGB color, built once per adapter from buildColorMap.
         */
        private final HashMap<Integer, Integer> colorMap;

        /**
         * Both flags are read only while binding rows, so each setter must be followed by
         * notifyDataSetChanged for the list to change.
         */
        private boolean darkMode = false;
        private boolean showApp = false;
        public boolean isShowApp() {
            return showApp;
        }

        public void setShowApp(boolean value) {
            showApp = value;
        }
        public boolean isDarkMode() {
            return darkMode;
        }

        public void setDarkMode(boolean value) {
            darkMode = value;
        }

        /**
         * The base names go in first and the palette names after, so items.get(k) names colorMap
         * key k; egg mode swaps only the first 11 names.
         */
        public ThemeListAdapter(Context context, boolean isEgg) {
            // 处理彩蛋模式下的名称显示
            items.addAll(Arrays.asList(isEgg ? ColorNames.getThemeNames() : ColorNames.getColorNames()));
            items.addAll(Arrays.asList(ColorNames.paletteNames));
            colorMap = getColorMap(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One less than the map size because key 0 is the header; 133 keys (0 to 132) give 132
            // rows.
            return colorMap.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click handler uses the position directly, not this
            // value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_theme, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 统一数据绑定逻辑
            viewHolder.nameView.setText(items.get(position + 1));

            // In dark preview the first bar is darkened and the second keeps the plain color, so
            // the two show side by side; otherwise both bars are the same color.
            int color1 = darkMode ?
                    AppUtils.darkenColor(colorMap.get(position + 1), 10) :
                    colorMap.get(position + 1);

            int color2 = colorMap.get(position + 1);
            viewHolder.topBar1.setBackgroundColor(color1);
            viewHolder.topBar2.setBackgroundColor(color2);
            // Set on every bind because recycled views keep the visibility of the row they last
            // showed.
            viewHolder.appItem.setVisibility(showApp ? View.VISIBLE : View.GONE);

            return convertView;
        }

        // 使用ViewHolder模式优化性能
        static class ViewHolder {
            TextView nameView;
            LinearLayout topBar1;
            LinearLayout topBar2;
            LinearLayout appItem;

            /**
             * Looks up the four child views once per inflated row; the holder then travels with
             * the view in its tag.
             */
            ViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_color_name);
                topBar1 = view.findViewById(R.id.color_topbar1);
                topBar2 = view.findViewById(R.id.color_topbar2);
                appItem = view.findViewById(R.id.themeAppItem);
            }
        }


    }

    /**
     * Builds a new map on every call by reading the color resources through the given context.
     */
    public static HashMap<Integer, Integer> getColorMap(Context context) {
        return buildColorMap(context);
    }

    /**
     * Keys run 0 to 132 with no gaps; getCount relies on that, and a new color needs a name at the
     * same index in ColorNames.
     */
    public static HashMap<Integer, Integer> buildColorMap(Context context) {
        HashMap<Integer, Integer> map = new HashMap<>();
        // Key 0 is a fixed color rather than a resource, and is the one shown by the header row.
        map.put(0, Color.rgb(0xFE, 0xFE, 0xFE));
        map.put(1, context.getResources().getColor(R.color.blue_grey_primary));
        map.put(2, context.getResources().getColor(R.color.blue_primary));
        map.put(3, context.getResources().getColor(R.color.brown_primary));
        map.put(4, context.getResources().getColor(R.color.deep_purple_primary));
        map.put(5, context.getResources().getColor(R.color.green_primary));
        map.put(6, context.getResources().getColor(R.color.pink_primary));
        map.put(7, context.getResources().getColor(R.color.red_primary));
        map.put(8, context.getResources().getColor(R.color.yellow_primary));
        map.put(9, context.getResources().getColor(R.color.black_primary));
        map.put(10, context.getResources().getColor(R.color.pink2_primary));

        // From key 11 the keys follow paletteNames in order, so key 11 is paletteNames[0] and key
        // 29 is paletteNames[18].
        map.put(11, context.getResources().getColor(R.color.md_red_500));
        map.put(12, context.getResources().getColor(R.color.md_pink_500));
        map.put(13, context.getResources().getColor(R.color.md_purple_500));
        map.put(14, context.getResources().getColor(R.color.md_deep_purple_500));
        map.put(15, context.getResources().getColor(R.color.md_indigo_500));
        map.put(16, context.getResources().getColor(R.color.md_blue_500));
        map.put(17, context.getResources().getColor(R.color.md_light_blue_500));
        map.put(18, context.getResources().getColor(R.color.md_cyan_500));
        map.put(19, context.getResources().getColor(R.color.md_teal_500));
        map.put(20, context.getResources().getColor(R.color.md_green_500));
        map.put(21, context.getResources().getColor(R.color.md_light_green_500));
        map.put(22, context.getResources().getColor(R.color.md_lime_500));
        map.put(23, context.getResources().getColor(R.color.md_yellow_500));
        map.put(24, context.getResources().getColor(R.color.md_amber_500));
        map.put(25, context.getResources().getColor(R.color.md_orange_500));
        map.put(26, context.getResources().getColor(R.color.md_deep_orange_500));
        map.put(27, context.getResources().getColor(R.color.md_brown_500));
        map.put(28, context.getResources().getColor(R.color.md_grey_500));
        map.put(29, context.getResources().getColor(R.color.md_blue_grey_500));


        // Keys 30 to 49 follow the Flat names in paletteNames, keeping the same order.
        map.put(30, context.getResources().getColor(R.color.flat_turquoise));
        map.put(31, context.getResources().getColor(R.color.flat_greensea));
        map.put(32, context.getResources().getColor(R.color.flat_emerland));
        map.put(33, context.getResources().getColor(R.color.flat_nephritis));
        map.put(34, context.getResources().getColor(R.color.flat_peterriver));
        map.put(35, context.getResources().getColor(R.color.flat_belizehole));
        map.put(36, context.getResources().getColor(R.color.flat_amethyst));
        map.put(37, context.getResources().getColor(R.color.flat_wisteria));
        map.put(38, context.getResources().getColor(R.color.flat_wetasphalt));
        map.put(39, context.getResources().getColor(R.color.flat_midnightblue));

        map.put(40, context.getResources().getColor(R.color.flat_sunflower));
        map.put(41, context.getResources().getColor(R.color.flat_orange));
        map.put(42, context.getResources().getColor(R.color.flat_carrot));
        map.put(43, context.getResources().getColor(R.color.flat_pumpkin));
        map.put(44, context.getResources().getColor(R.color.flat_alizarin));
        map.put(45, context.getResources().getColor(R.color.flat_pomegranate));
        map.put(46, context.getResources().getColor(R.color.flat_clouds));
        map.put(47, context.getResources().getColor(R.color.flat_silver));
        map.put(48, context.getResources().getColor(R.color.flat_concrete));
        map.put(49, context.getResources().getColor(R.color.flat_asbestos));

        // Keys 50 to 69 follow the Metro names.
        map.put(50, context.getResources().getColor(R.color.metro_lime));
        map.put(51, context.getResources().getColor(R.color.metro_green));
        map.put(52, context.getResources().getColor(R.color.metro_emerald));
        map.put(53, context.getResources().getColor(R.color.metro_teal));
        map.put(54, context.getResources().getColor(R.color.metro_cyan));
        map.put(55, context.getResources().getColor(R.color.metro_cobalt));
        map.put(56, context.getResources().getColor(R.color.metro_indigo));
        map.put(57, context.getResources().getColor(R.color.metro_violet));
        map.put(58, context.getResources().getColor(R.color.metro_pink));
        map.put(59, context.getResources().getColor(R.color.metro_magenta));

        map.put(60, context.getResources().getColor(R.color.metro_crimson));
        map.put(61, context.getResources().getColor(R.color.metro_red));
        map.put(62, context.getResources().getColor(R.color.metro_orange));
        map.put(63, context.getResources().getColor(R.color.metro_amber));
        map.put(64, context.getResources().getColor(R.color.metro_yellow));
        map.put(65, context.getResources().getColor(R.color.metro_brown));
        map.put(66, context.getResources().getColor(R.color.metro_olive));
        map.put(67, context.getResources().getColor(R.color.metro_steel));
        map.put(68, context.getResources().getColor(R.color.metro_mauve));
        map.put(69, context.getResources().getColor(R.color.metro_sienna));

        // Keys 70 to 104 follow the brand-named entries in paletteNames, in the same order.
        map.put(70, context.getResources().getColor(R.color.Social_Facebook));
        map.put(71, context.getResources().getColor(R.color.Social_Messenger));
        map.put(72, context.getResources().getColor(R.color.Social_Twitter));
        map.put(73, context.getResources().getColor(R.color.Social_LinkedIn));
        map.put(74, context.getResources().getColor(R.color.Social_Skype));
        map.put(75, context.getResources().getColor(R.color.Social_Dropbox));
        map.put(76, context.getResources().getColor(R.color.Social_Wordpress));
        map.put(77, context.getResources().getColor(R.color.Social_Vimeo));
        map.put(78, context.getResources().getColor(R.color.Social_SlideShare));
        map.put(79, context.getResources().getColor(R.color.Social_VK));

        map.put(80, context.getResources().getColor(R.color.Social_Tumblr));
        map.put(81, context.getResources().getColor(R.color.Social_Yahoo));
        map.put(82, context.getResources().getColor(R.color.Social_Pinterest));
        map.put(83, context.getResources().getColor(R.color.Social_Youtube));
        map.put(84, context.getResources().getColor(R.color.Social_Reddit));
        map.put(85, context.getResources().getColor(R.color.Social_Quora));
        map.put(86, context.getResources().getColor(R.color.Social_Yelp));
        map.put(87, context.getResources().getColor(R.color.Social_Weibo));
        map.put(88, context.getResources().getColor(R.color.Social_ProductHunt));
        map.put(89, context.getResources().getColor(R.color.Social_HackerNews));

        map.put(90, context.getResources().getColor(R.color.Social_Soundcloud));
        map.put(91, context.getResources().getColor(R.color.Social_Blogger));
        map.put(92, context.getResources().getColor(R.color.Social_SnapChat));
        map.put(93, context.getResources().getColor(R.color.Social_WhatsApp));
        map.put(94, context.getResources().getColor(R.color.Social_WeChat));
        map.put(95, context.getResources().getColor(R.color.Social_Line));
        map.put(96, context.getResources().getColor(R.color.Social_Medium));
        map.put(97, context.getResources().getColor(R.color.Social_Vine));
        map.put(98, context.getResources().getColor(R.color.Social_Slack));
        map.put(99, context.getResources().getColor(R.color.Social_Instagram));

        map.put(100, context.getResources().getColor(R.color.Social_Dribbble));
        map.put(101, context.getResources().getColor(R.color.Social_Flickr));
        map.put(102, context.getResources().getColor(R.color.Social_FourSquare));
        map.put(103, context.getResources().getColor(R.color.Social_TikTok));
        map.put(104, context.getResources().getColor(R.color.Social_Behance));

        // Keys 105 to 132 pair with the Pink-n names in order, from Pink-1 at key 105.
        map.put(105, context.getResources().getColor(R.color.pinterest_pink_11));
        map.put(106, context.getResources().getColor(R.color.pinterest_pink_13));
        map.put(107, context.getResources().getColor(R.color.pinterest_pink_15));
        map.put(108, context.getResources().getColor(R.color.pinterest_pink_17));
        map.put(109, context.getResources().getColor(R.color.pinterest_pink_21));
        map.put(110, context.getResources().getColor(R.color.pinterest_pink_23));

        map.put(111, context.getResources().getColor(R.color.pinterest_pink_25));
        map.put(112, context.getResources().getColor(R.color.pinterest_pink_27));
        map.put(113, context.getResources().getColor(R.color.pinterest_pink_31));
        map.put(114, context.getResources().getColor(R.color.pinterest_pink_33));
        map.put(115, context.getResources().getColor(R.color.pinterest_pink_35));
        map.put(116, context.getResources().getColor(R.color.pinterest_pink_37));
        map.put(117, context.getResources().getColor(R.color.pinterest_pink_41));
        map.put(118, context.getResources().getColor(R.color.pinterest_pink_43));
        map.put(119, context.getResources().getColor(R.color.pinterest_pink_45));
        map.put(120, context.getResources().getColor(R.color.pinterest_pink_47));

        map.put(121, context.getResources().getColor(R.color.pinterest_pink_51));
        map.put(122, context.getResources().getColor(R.color.pinterest_pink_53));
        map.put(123, context.getResources().getColor(R.color.pinterest_pink_55));
        map.put(124, context.getResources().getColor(R.color.pinterest_pink_57));
        map.put(125, context.getResources().getColor(R.color.pinterest_pink_61));
        map.put(126, context.getResources().getColor(R.color.pinterest_pink_63));
        map.put(127, context.getResources().getColor(R.color.pinterest_pink_65));
        map.put(128, context.getResources().getColor(R.color.pinterest_pink_67));
        map.put(129, context.getResources().getColor(R.color.pinterest_pink_71));
        map.put(130, context.getResources().getColor(R.color.pinterest_pink_73));
        map.put(131, context.getResources().getColor(R.color.pinterest_pink_75));
        map.put(132, context.getResources().getColor(R.color.pinterest_pink_77));
        return map;
    }

    /**
     * Holder for the name arrays; it is abstract and only its static members are used, and the
     * adapter copies the arrays into its own list.
     */
    private abstract static class ColorNames {
        /**
         * Eleven names, one for each of keys 0 to 10.
         */
        private final static String[] colorNames = new String[]{
                "白色", "蓝灰", "蓝色", "棕色", "紫色", "绿色", "粉色", "红色", "黄色", "黑色", "淡粉"
        };
        /**
         * Starts at color key 11; its order must match the keys in buildColorMap.
         */
        private final static String[] paletteNames = new String[]{
                "Red MD",
                "Pink MD",
                "Purple MD",
                "Deep Purple MD",
                "Indigo MD",
                "Blue MD",
                "Light Blue MD",
                "Cyan MD",
                "Teal MD",
                "Green MD",
                "Light Green MD",
                "Lime MD",
                "Yellow MD",
                "Amber MD",
                "Orange MD",
                "Deep Orange MD",
                "Brown MD",
                "Grey MD",
                "Blue Grey MD",
                "Turquoise Flat",
                "Greensea Flat",
                "Emerland Flat",
                "Nephritis Flat",
                "Peterriver Flat",
                "Belizehole Flat",
                "Amethyst Flat",
                "Wisteria Flat",
                "Wetasphalt Flat",
                "Midnightblue Flat",
                "Sunflower Flat",
                "Orange Flat",
                "Carrot Flat",
                "Pumpkin Flat",
                "Alizarin Flat",
                "Pomegranate Flat",
                "Clouds Flat",
                "Silver Flat",
                "Concrete Flat",
                "Asbestos Flat",
                "Lime Metro",
                "Green Metro",
                "Emerald Metro",
                "Teal Metro",
                "Cyan Metro",
                "Cobalt Metro",
                "Indigo Metro",
                "Violet Metro",
                "Pink Metro",
                "Magenta Metro",
                "Crimson Metro",
                "Red Metro",
                "Orange Metro",
                "Amber Metro",
                "Yellow Metro",
                "Brown Metro",
                "Olive Metro",
                "Steel Metro",
                "Mauve Metro",
                "Sienna Metro",
                "Facebook",
                "Messenger",
                "Twitter",
                "LinkedIn",
                "Skype",
                "Dropbox",
                "Wordpress",
                "Vimeo",
                "SlideShare",
                "VK",

                "Tumblr",
                "Yahoo",
                "Pinterest",
                "Youtube",
                "Reddit",
                "Quora",
                "Yelp",
                "Weibo",
                "ProductHunt",
                "HackerNews",

                "Soundcloud",
                "Blogger",
                "SnapChat",
                "WhatsApp",
                "WeChat",
                "Line",
                "Medium",
                "Vine",
                "Slack",
                "Instagram",

                "Dribbble",
                "Flickr",
                "FourSquare",
                "TikTok",
                "Behance",
                "Pink-1",
                "Pink-2",
                "Pink-3",
                "Pink-4",
                "Pink-5",
                "Pink-6",
                "Pink-7",
                "Pink-8",
                "Pink-9",
                "Pink-10",
                "Pink-11",
                "Pink-12",
                "Pink-13",
                "Pink-14",
                "Pink-15",
                "Pink-16",
                "Pink-17",
                "Pink-18",
                "Pink-19",
                "Pink-20",
                "Pink-21",
                "Pink-22",
                "Pink-23",
                "Pink-24",
                "Pink-25",
                "Pink-26",
                "Pink-27",
                "Pink-28",
                "Pink-29",
                "Pink-30",
                "Pink-31",
                "Pink-32",

        };
        /**
         * Also eleven names, so egg mode can replace colorNames without shifting the palette names
         * that follow.
         */
        private final static String[] themeNames = new String[]{
                "纯洁白", "内敛灰", "胖次蓝", "异国棕", "基佬紫", "原谅绿", "少女粉", "初夜红", "活力黄", "美人黑", "稚嫩粉"
        };

        /**
         * Returns the shared array itself; the adapter copies it with addAll rather than changing
         * it.
         */
        static String[] getThemeNames() {
            return themeNames;
        }

        static String[] getColorNames() {
            return colorNames;
        }
    }
}
