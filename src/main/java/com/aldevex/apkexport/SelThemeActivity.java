/*
 * Shows a list of color themes, lets the user pick one, saves its index in the "MainTheme1"
 * preference and returns it to the calling activity. onCreate reads the caller's "mainTheme" extra
 * and the default preferences, then sets up the system bars. It attaches a header row for theme 0
 * and a ThemeAdapter that draws every other theme from colorMap and themeLabels, where one integer
 * indexes both. A tap on the header or on a row returns an intent with "realTheme" set to that
 * index. A rotating menu button reveals two buttons that flip darkenColors and showAppItems, which
 * getView reads each time the list is refreshed.
 */
package com.aldevex.apkexport;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import util.AppUtils;

public class SelThemeActivity extends Activity {

    /**
     * Theme index to color, filled by initColorMap with dense keys starting at 0; key 0 belongs to
     * the header row and the adapter reads keys from 1 up, so it must be filled before the adapter
     * is attached.
     */
    private final HashMap<Integer, Integer> colorMap = new HashMap<>();
    private ListView listView;
    /**
     * When true, getView shows each row's sample app item; flipped by toggleShowAppItems.
     */
    private boolean showAppItems = false;
    /**
     * When true, getView paints each row's first bar with AppUtils.darkenColor; flipped by
     * toggleDarkenColors.
     */
    private boolean darkenColors = false;
    /**
     * Tracks whether the two extra buttons are showing, so toggleMenu knows which animation to
     * run.
     */
    private boolean menuOpen = false;
    /**
     * Read from preferences in onCreate and forced to false in multi-window mode; later decides
     * the system UI flags and whether the bottom spacer grows.
     */
    private boolean navBarTransparent;
    private ThemeAdapter adapter;
    private String[] themeNames;
    /**
     * Row labels in theme-index order: the 11 names of the chosen first group, followed by
     * allColorNames, so label i goes with colorMap key i.
     */
    private ArrayList<String> themeLabels = new ArrayList<>();
    /**
     * Stays true until the first onWindowFocusChanged call, so the spacer is sized only once.
     */
    boolean spacerPending = true;

    /**
     * Sets up theme, bars, list and menu; the lambdas capture isDarkMainTheme, mainTheme and
     * preferences, and the result methods hand these back to the caller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The caller passes its current theme; when the extra is absent, R.style.WhiteTheme is
        // used.
        int mainTheme = intent.getIntExtra("mainTheme", R.style.WhiteTheme);
        boolean isDarkMainTheme = mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02;
        // Only the two dark styles are applied here, and before setContentView so the layout
        // inflates with them; any other value keeps the activity's own theme.
        if (isDarkMainTheme) setTheme(mainTheme);

        setContentView(R.layout.activity_sel_theme);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        navBarTransparent = preferences.getBoolean("NavBar_Transparent1", false);
        // isInMultiWindowMode exists only from API 24, hence the version guard; in a split window
        // the transparent nav bar mode is turned off.
        if (navBarTransparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            navBarTransparent = false;
        }

        boolean isColorEgg = preferences.getBoolean("ColorEgg", false);
        // The "ColorEgg" preference swaps the first 11 labels for the alternative set; the colors
        // stay the same.
        themeNames = isColorEgg ? ThemeNames.colorEggNames : ThemeNames.defaultThemeNames;
        themeLabels.addAll(Arrays.asList(themeNames));
        themeLabels.addAll(Arrays.asList(ThemeNames.allColorNames));

        getActionBar().hide();
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // With a transparent nav bar the content is laid out behind the navigation bar, otherwise
        // behind the status bar only; the light-bar flags are added only for non-dark themes so
        // bar icons stay readable on a light background.
        window.getDecorView().setSystemUiVisibility(
                navBarTransparent ?
                        (isDarkMainTheme ?
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION :
                                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)) :
                        (isDarkMainTheme ?
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :
                                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR))
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 this stops the system drawing its own contrast scrim over the
            // transparent navigation bar.
            window.setNavigationBarContrastEnforced(false);
        }

        listView = findViewById(R.id.listviewApp2333);
        // The header is the white theme, index 0, inflated from its own layout rather than drawn
        // by the adapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.listitem_theme_white, null, false);
        if (isColorEgg) {
            ((TextView) (headerView.findViewById(R.id.tv_color_name))).setText("纯洁白");
        }
        // The header is added as non-selectable, so the list's item listener never fires for it;
        // this click listener on its inner layout returns theme 0 instead.
        headerView.findViewById(R.id.themeListHeaderLin1).setOnClickListener(
                view -> returnDefaultTheme(isDarkMainTheme, mainTheme, preferences, view));
        // ListView positions count the header, so the first adapter row arrives as position 1,
        // which is exactly its colorMap key.
        listView.setOnItemClickListener((parent, view, pos, id) ->
                returnSelectedTheme(isDarkMainTheme, mainTheme, preferences, parent, view, pos, id));

        // Must run before setAdapter, because getCount reads colorMap.size().
        initColorMap();

        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView.addHeaderView(headerView, null, false);
        adapter = new ThemeAdapter();
        listView.setAdapter(adapter);

        ImageButton menuBtn = findViewById(R.id.themeImgBtn1);
        ImageButton imageBtn2 = findViewById(R.id.themeImgBtn2);
        ImageButton imageBtn3 = findViewById(R.id.themeImgBtn3);
        AnimatorSet openAnimator = new AnimatorSet();
        // Open turns the menu button from 0 to 135 degrees over 200 ms.
        openAnimator.playTogether(ObjectAnimator.ofFloat(menuBtn, "rotation", 0, 135));
        openAnimator.setDuration(200);
        AnimatorSet closeAnimator = new AnimatorSet();
        // Close starts from -135 and ends at 0, so the button settles back at zero rotation; both
        // sets are created once and restarted on every toggle.
        closeAnimator.playTogether(ObjectAnimator.ofFloat(menuBtn, "rotation", -135, 0));
        closeAnimator.setDuration(200);
        // All three handlers share the same animators and buttons; the two extra buttons can only
        // be tapped while visible, that is, while the menu is open.
        menuBtn.setOnClickListener(view -> toggleMenu(closeAnimator, imageBtn2, imageBtn3, openAnimator, view));
        imageBtn2.setOnClickListener(view -> toggleDarkenColors(closeAnimator, imageBtn2, imageBtn3, view));
        imageBtn3.setOnClickListener(view -> toggleShowAppItems(closeAnimator, imageBtn2, imageBtn3, view));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Size the bottom spacer once, so the list clears a transparent navigation bar
        if (spacerPending) {
            spacerPending = false;
            if (navBarTransparent) {
                Space mainBlankSpace = findViewById(R.id.mainBlankSpace1);
                ViewGroup.LayoutParams paramsSpace = mainBlankSpace.getLayoutParams();
                // Spacer height is 28 dp converted by the display density, plus the list's bottom
                // padding; for example, density 2.0 and padding 16 px give 56 + 16 = 72 px.
                paramsSpace.height = (int) (AppUtils.getDensity(this) * 28) + listView.getPaddingBottom();
                mainBlankSpace.setLayoutParams(paramsSpace);
            }
        }
    }

    /**
     * Finishes with theme 0 and also stores 0 as "MainTheme1"; apply writes the preference
     * asynchronously, so the caller should read the result extras, not the preference.
     */
    private void returnDefaultTheme(boolean isDarkMainTheme, int mainTheme, SharedPreferences preferences, View view) {
        Intent result = new Intent();
        // darkMode and mainTheme are handed back unchanged so the caller can rebuild with the same
        // base style.
        result.putExtra("darkMode", isDarkMainTheme);
        result.putExtra("mainTheme", mainTheme);
        result.putExtra("realTheme", 0);
        setResult(RESULT_OK, result);
        preferences.edit().putInt("MainTheme1", 0).apply();
        finish();
    }

    /**
     * Finishes with the tapped list position as the theme index; because of the header, this
     * equals the colorMap key the row was drawn with.
     */
    private void returnSelectedTheme(boolean isDarkMainTheme, int mainTheme, SharedPreferences preferences, AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("darkMode", isDarkMainTheme);
        result.putExtra("mainTheme", mainTheme);
        // Example: the first adapter row shows colorMap key 1 and arrives here as position 1, so
        // "realTheme" and "MainTheme1" both become 1.
        result.putExtra("realTheme", position);
        setResult(RESULT_OK, result);
        preferences.edit().putInt("MainTheme1", position).apply();
        finish();
    }

    /**
     * Flips menuOpen and either rotates the button open and shows the two extra buttons, or
     * rotates it back and hides them.
     */
    private void toggleMenu(AnimatorSet closeAnimator, ImageButton imageBtn2, ImageButton imageBtn3, AnimatorSet openAnimator, View view) {
        if (menuOpen) {
            menuOpen = false;
            closeAnimator.start();
            imageBtn2.setVisibility(View.GONE);
            imageBtn3.setVisibility(View.GONE);
        } else {
            menuOpen = true;
            openAnimator.start();
            imageBtn2.setVisibility(View.VISIBLE);
            imageBtn3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips darkenColors and calls notifyDataSetChanged so visible rows are rebound through
     * getView, then collapses the menu the same way toggleMenu's close branch does.
     */
    private void toggleDarkenColors(AnimatorSet closeAnimator, ImageButton imageBtn2, ImageButton imageBtn3, View view) {
        // Clears menuOpen with the collapse, so the next tap on the menu button opens it again.
        darkenColors = !darkenColors;
        adapter.notifyDataSetChanged();
        menuOpen = false;
        closeAnimator.start();
        imageBtn2.setVisibility(View.GONE);
        imageBtn3.setVisibility(View.GONE);
    }

    /**
     * Same shape as toggleDarkenColors, but flips showAppItems, which getView turns into the
     * visibility of each row's app item.
     */
    private void toggleShowAppItems(AnimatorSet closeAnimator, ImageButton imageBtn2, ImageButton imageBtn3, View view) {
        showAppItems = !showAppItems;
        adapter.notifyDataSetChanged();
        menuOpen = false;
        closeAnimator.start();
        imageBtn2.setVisibility(View.GONE);
        imageBtn3.setVisibility(View.GONE);
    }

    /**
     * Keys come from count++ in call order, so a color's position in this method is its theme
     * index; inserting or removing a line shifts every later index and changes what a saved
     * "MainTheme1" value points to.
     */
    private void initColorMap() {
        int count = 0;
        // Key 0, a near-white used by the header theme; the adapter never draws this key.
        colorMap.put(count++, Color.rgb(254, 254, 254));
        colorMap.put(count++, getResources().getColor(R.color.blue_grey_primary));
        colorMap.put(count++, getResources().getColor(R.color.blue_primary));
        colorMap.put(count++, getResources().getColor(R.color.brown_primary));
        colorMap.put(count++, getResources().getColor(R.color.deep_purple_primary));
        colorMap.put(count++, getResources().getColor(R.color.green_primary));
        colorMap.put(count++, getResources().getColor(R.color.pink_primary));
        colorMap.put(count++, getResources().getColor(R.color.red_primary));
        colorMap.put(count++, getResources().getColor(R.color.yellow_primary));
        colorMap.put(count++, getResources().getColor(R.color.black_primary));
        colorMap.put(count++, getResources().getColor(R.color.pink2_primary));

        // Keys from 11 on line up with allColorNames, whose first entry is label 11 in
        // themeLabels.
        colorMap.put(count++, getResources().getColor(R.color.md_red_500));
        colorMap.put(count++, getResources().getColor(R.color.md_pink_500));
        colorMap.put(count++, getResources().getColor(R.color.md_purple_500));
        colorMap.put(count++, getResources().getColor(R.color.md_deep_purple_500));
        colorMap.put(count++, getResources().getColor(R.color.md_indigo_500));
        colorMap.put(count++, getResources().getColor(R.color.md_blue_500));
        colorMap.put(count++, getResources().getColor(R.color.md_light_blue_500));
        colorMap.put(count++, getResources().getColor(R.color.md_cyan_500));
        colorMap.put(count++, getResources().getColor(R.color.md_teal_500));
        colorMap.put(count++, getResources().getColor(R.color.md_green_500));
        colorMap.put(count++, getResources().getColor(R.color.md_light_green_500));
        colorMap.put(count++, getResources().getColor(R.color.md_lime_500));
        colorMap.put(count++, getResources().getColor(R.color.md_yellow_500));
        colorMap.put(count++, getResources().getColor(R.color.md_amber_500));
        colorMap.put(count++, getResources().getColor(R.color.md_orange_500));
        colorMap.put(count++, getResources().getColor(R.color.md_deep_orange_500));
        colorMap.put(count++, getResources().getColor(R.color.md_brown_500));
        colorMap.put(count++, getResources().getColor(R.color.md_grey_500));
        colorMap.put(count++, getResources().getColor(R.color.md_blue_grey_500));

        colorMap.put(count++, getResources().getColor(R.color.flat_turquoise));
        colorMap.put(count++, getResources().getColor(R.color.flat_greensea));
        colorMap.put(count++, getResources().getColor(R.color.flat_emerland));
        colorMap.put(count++, getResources().getColor(R.color.flat_nephritis));
        colorMap.put(count++, getResources().getColor(R.color.flat_peterriver));
        colorMap.put(count++, getResources().getColor(R.color.flat_belizehole));
        colorMap.put(count++, getResources().getColor(R.color.flat_amethyst));
        colorMap.put(count++, getResources().getColor(R.color.flat_wisteria));
        colorMap.put(count++, getResources().getColor(R.color.flat_wetasphalt));
        colorMap.put(count++, getResources().getColor(R.color.flat_midnightblue));
        colorMap.put(count++, getResources().getColor(R.color.flat_sunflower));
        colorMap.put(count++, getResources().getColor(R.color.flat_orange));
        colorMap.put(count++, getResources().getColor(R.color.flat_carrot));
        colorMap.put(count++, getResources().getColor(R.color.flat_pumpkin));
        colorMap.put(count++, getResources().getColor(R.color.flat_alizarin));
        colorMap.put(count++, getResources().getColor(R.color.flat_pomegranate));
        colorMap.put(count++, getResources().getColor(R.color.flat_clouds));
        colorMap.put(count++, getResources().getColor(R.color.flat_silver));
        colorMap.put(count++, getResources().getColor(R.color.flat_concrete));
        colorMap.put(count++, getResources().getColor(R.color.flat_asbestos));

        colorMap.put(count++, getResources().getColor(R.color.metro_lime));
        colorMap.put(count++, getResources().getColor(R.color.metro_green));
        colorMap.put(count++, getResources().getColor(R.color.metro_emerald));
        colorMap.put(count++, getResources().getColor(R.color.metro_teal));
        colorMap.put(count++, getResources().getColor(R.color.metro_cyan));
        colorMap.put(count++, getResources().getColor(R.color.metro_cobalt));
        colorMap.put(count++, getResources().getColor(R.color.metro_indigo));
        colorMap.put(count++, getResources().getColor(R.color.metro_violet));
        colorMap.put(count++, getResources().getColor(R.color.metro_pink));
        colorMap.put(count++, getResources().getColor(R.color.metro_magenta));
        colorMap.put(count++, getResources().getColor(R.color.metro_crimson));
        colorMap.put(count++, getResources().getColor(R.color.metro_red));
        colorMap.put(count++, getResources().getColor(R.color.metro_orange));
        colorMap.put(count++, getResources().getColor(R.color.metro_amber));
        colorMap.put(count++, getResources().getColor(R.color.metro_yellow));
        colorMap.put(count++, getResources().getColor(R.color.metro_brown));
        colorMap.put(count++, getResources().getColor(R.color.metro_olive));
        colorMap.put(count++, getResources().getColor(R.color.metro_steel));
        colorMap.put(count++, getResources().getColor(R.color.metro_mauve));
        colorMap.put(count++, getResources().getColor(R.color.metro_sienna));

        colorMap.put(count++, getResources().getColor(R.color.Social_Facebook));
        colorMap.put(count++, getResources().getColor(R.color.Social_Messenger));
        colorMap.put(count++, getResources().getColor(R.color.Social_Twitter));
        colorMap.put(count++, getResources().getColor(R.color.Social_LinkedIn));
        colorMap.put(count++, getResources().getColor(R.color.Social_Skype));
        colorMap.put(count++, getResources().getColor(R.color.Social_Dropbox));
        colorMap.put(count++, getResources().getColor(R.color.Social_Wordpress));
        colorMap.put(count++, getResources().getColor(R.color.Social_Vimeo));
        colorMap.put(count++, getResources().getColor(R.color.Social_SlideShare));
        colorMap.put(count++, getResources().getColor(R.color.Social_VK));
        colorMap.put(count++, getResources().getColor(R.color.Social_Tumblr));
        colorMap.put(count++, getResources().getColor(R.color.Social_Yahoo));
        colorMap.put(count++, getResources().getColor(R.color.Social_Pinterest));
        colorMap.put(count++, getResources().getColor(R.color.Social_Youtube));
        colorMap.put(count++, getResources().getColor(R.color.Social_Reddit));
        colorMap.put(count++, getResources().getColor(R.color.Social_Quora));
        colorMap.put(count++, getResources().getColor(R.color.Social_Yelp));
        colorMap.put(count++, getResources().getColor(R.color.Social_Weibo));
        colorMap.put(count++, getResources().getColor(R.color.Social_ProductHunt));
        colorMap.put(count++, getResources().getColor(R.color.Social_HackerNews));
        colorMap.put(count++, getResources().getColor(R.color.Social_Soundcloud));
        colorMap.put(count++, getResources().getColor(R.color.Social_Blogger));
        colorMap.put(count++, getResources().getColor(R.color.Social_SnapChat));
        colorMap.put(count++, getResources().getColor(R.color.Social_WhatsApp));
        colorMap.put(count++, getResources().getColor(R.color.Social_WeChat));
        colorMap.put(count++, getResources().getColor(R.color.Social_Line));
        colorMap.put(count++, getResources().getColor(R.color.Social_Medium));
        colorMap.put(count++, getResources().getColor(R.color.Social_Vine));
        colorMap.put(count++, getResources().getColor(R.color.Social_Slack));
        colorMap.put(count++, getResources().getColor(R.color.Social_Instagram));
        colorMap.put(count++, getResources().getColor(R.color.Social_Dribbble));
        colorMap.put(count++, getResources().getColor(R.color.Social_Flickr));
        colorMap.put(count++, getResources().getColor(R.color.Social_FourSquare));
        colorMap.put(count++, getResources().getColor(R.color.Social_TikTok));
        colorMap.put(count++, getResources().getColor(R.color.Social_Behance));

        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_11));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_13));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_15));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_17));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_21));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_23));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_25));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_27));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_31));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_33));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_35));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_37));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_41));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_43));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_45));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_47));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_51));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_53));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_55));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_57));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_61));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_63));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_65));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_67));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_71));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_73));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_75));
        colorMap.put(count++, getResources().getColor(R.color.pinterest_pink_77));
    }

    /**
     * Label arrays for the list; defaultThemeNames and colorEggNames both have 11 entries, so
     * either one puts allColorNames at index 11 onward.
     */
    static class ThemeNames {

        static String[] defaultThemeNames = {"白色", "蓝灰", "蓝色", "棕色", "紫色",
                "绿色", "粉色", "红色", "黄色", "黑色", "淡粉"};

        static String[] colorEggNames = {"纯洁白", "内敛灰", "胖次蓝", "异国棕", "基佬紫",
                "原谅绿", "少女粉", "初夜红", "活力黄", "美人黑", "稚嫩粉"};

        /**
         * Appended after the 11 first-group names in themeLabels; an entry at index k here is read
         * for theme index 11 + k.
         */
        static String[] allColorNames = {
                "Red MD", "Pink MD", "Purple MD", "Deep Purple MD",
                "Indigo MD", "Blue MD", "Light Blue MD", "Cyan MD", "Teal MD", "Green MD", "Light Green MD",
                "Lime MD", "Yellow MD", "Amber MD", "Orange MD", "Deep Orange MD", "Brown MD", "Grey MD",
                "Blue Grey MD",

                "Turquoise Flat", "Greensea Flat", "Emerland Flat", "Nephritis Flat", "Peterriver Flat",
                "Belizehole Flat", "Amethyst Flat", "Wisteria Flat", "Wetasphalt Flat", "Midnightblue Flat",
                "Sunflower Flat", "Orange Flat", "Carrot Flat", "Pumpkin Flat", "Alizarin Flat", "Pomegranate Flat",
                "Clouds Flat", "Silver Flat", "Concrete Flat", "Asbestos Flat",

                "Lime Metro", "Green Metro", "Emerald Metro", "Teal Metro", "Cyan Metro",
                "Cobalt Metro", "Indigo Metro", "Violet Metro", "Pink Metro", "Magenta Metro",
                "Crimson Metro", "Red Metro", "Orange Metro", "Amber Metro", "Yellow Metro", "Brown Metro",
                "Olive Metro", "Steel Metro", "Mauve Metro", "Sienna Metro",

                "Facebook", "Messenger", "Twitter", "LinkedIn", "Skype", "Dropbox", "Wordpress",
                "Vimeo", "SlideShare", "VK", "Tumblr", "Yahoo", "Pinterest", "Youtube", "Reddit",
                "Quora", "Yelp", "Weibo", "ProductHunt", "HackerNews", "Soundcloud", "Blogger",
                "SnapChat", "WhatsApp", "WeChat", "Line", "Medium", "Vine", "Slack",
                "Instagram", "Dribbble", "Flickr", "FourSquare", "TikTok", "Behance",

                "Pink-1", "Pink-2", "Pink-3", "Pink-4", "Pink-5", "Pink-6", "Pink-7", "Pink-8", "Pink-9",
                "Pink-10", "Pink-11", "Pink-12", "Pink-13", "Pink-14", "Pink-15", "Pink-16", "Pink-17", "Pink-18",
                "Pink-19", "Pink-20", "Pink-21", "Pink-22", "Pink-23", "Pink-24", "Pink-25", "Pink-26", "Pink-27",
                "Pink-28", "Pink-29", "Pink-30", "Pink-31"
        };
    }

    /**
     * Draws one row per colorMap key from 1 up; the header stands in for key 0.
     */
    class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One less than the map size because key 0 is the header; with the 133 keys
            // initColorMap puts, this gives 132 rows.
            return colorMap.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items by object here; rows are bound from colorMap and themeLabels by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on the position argument alone.
            return 0;
        }

        /**
         * Adapter position p draws theme p + 1, matching the ListView position that
         * returnSelectedTheme later receives.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (null == convertView) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.listitem_theme, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Example: position 0 shows the second label of the chosen first group, themeLabels
            // index 1.
            viewHolder.title.setText(themeLabels.get(position + 1));
            // The first bar is passed through AppUtils.darkenColor with 10 when darkenColors is
            // on; the second bar on the next line always keeps the raw color, so both can be
            // compared.
            viewHolder.topBar1.setBackgroundColor(darkenColors ?
                    AppUtils.darkenColor(colorMap.get(position + 1), 10) : colorMap.get(position + 1));
            viewHolder.topBar2.setBackgroundColor(colorMap.get(position + 1));
            // Every bind sets visibility explicitly, so a recycled row never carries over the
            // state from before a toggle.
            viewHolder.itemLayout.setVisibility(showAppItems ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * Holds a row's views, looked up once from listitem_theme when the row is first inflated.
         */
        class ViewHolder {
            TextView title;
            LinearLayout topBar1;
            LinearLayout topBar2;
            LinearLayout itemLayout;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.tv_color_name);
                topBar1 = view.findViewById(R.id.color_topbar1);
                topBar2 = view.findViewById(R.id.color_topbar2);
                itemLayout = view.findViewById(R.id.themeAppItem);
            }
        }
    }
}
