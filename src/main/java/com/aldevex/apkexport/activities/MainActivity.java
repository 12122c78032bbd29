/*
 * Lists the installed apps: loadApps reads them on a worker thread, fillRows gives each row its
 * icon, texts, installer and selection key, the list is sorted, and showApps builds the
 * AppListAdapter on the main thread. The menu sorts through sortCodeOf and sortBy, searches
 * through the adapter's filter, and opens the filter dialog, whose radio groups, checkbox and SDK
 * range bars write straight into adapter fields and then call applyFilters. Long-press
 * multi-select runs through MultiChoiceCallback, which records checked list positions for
 * selectRange and shows the bottom bar; notifyEnabled silences it during bulk checks. The bottom
 * bar and the per-app dialog pass apps to export, share, send, QR and hide actions, and threads
 * post their results back through handler.
 */
package com.aldevex.apkexport.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.binding.ActivityAmainBinding;
import app.data.AppInfoDbHelper;
import app.data.AppListAdapter;
import app.data.IconPackLoader;
import app.model.AppInfo;
import app.prefs.ApkFile;
import app.ui.FilterButtonsListener;
import app.util.AppActions;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.TimeFormat;
import app.util.ToastUtil;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.DoubleSeekBar;

import dialog.DrawerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the installed apps, filters, sorts and searches them, exports, shares and
 * sends the selected APKs and starts the per-app screens.
 */
public class MainActivity extends Activity {

    /**
     * Request code for SettingActivity; onActivityResult reloads and restarts only when this code
     * returns with RESULT_OK.
     */
    public static final int REQUEST_SETTINGS = 101;

    /**
     * The screen state AppListAdapter reads while binding rows.
     */
    public static class AppSelectionHost {
        /**
         * True while the multi-select action mode is shown; rows then show their check text.
         */
        public boolean actionModeActive = false;
    }

    /**
     * Set in onCreate before any other method runs; every view access goes through it.
     */
    public ActivityAmainBinding binding;
    /**
     * The same instance is handed to the adapter in showApps, so when MultiChoiceCallback flips
     * actionModeActive the adapter sees it at the next bind.
     */
    public final AppSelectionHost selectionHost = new AppSelectionHost();
    /**
     * Main-looper handler: the load, export and share threads post every view change through it,
     * and showSnackBar uses it with the snack bar view as token.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Opened in onCreate and closed in onDestroy; loadAppList reads through it and hideApp writes
     * the hideinfo table.
     */
    public AppInfoDbHelper dbHelper;
    /**
     * Null until showApps runs after the load; search, sorting, the filter dialog and the
     * selection methods read and change its fields.
     */
    public AppListAdapter adapter;
    /**
     * Sort code of AppActions.sortAppList, kept in the preference MainSortType.
     */
    public int sortType;
    /**
     * Row layout chosen once in onCreate and passed to the adapter.
     */
    public int itemLayoutId;
    /**
     * Read once in onCreate; it forces layout code 999999 and makes each check change refresh that
     * row's check text.
     */
    public boolean accessibilityMode;
    /**
     * The list has one header row, so list position = adapter position + 1.
     */
    public View headerView;
    /**
     * Thread started by loadApps; nothing else here reads this field.
     */
    public Thread loadThread;
    /**
     * Thread started by exportApps for each export run.
     */
    public Thread exportThread;
    /**
     * Registered as the list's multi-choice listener in onCreate; the bulk-select methods use its
     * count view and its checkedPositions.
     */
    public MultiChoiceCallback multiChoiceCallback;
    /**
     * Off while select all / invert / range check many rows at once.
     */
    public boolean notifyEnabled = true;
    /**
     * Set in onCreateOptionsMenu; the submit handler clears its focus.
     */
    public SearchView searchView;
    /**
     * Makes onWindowFocusChanged size the spacers only once.
     */
    public boolean firstFocus = true;
    /**
     * The most recent filter dialog; onFilterButtonClick dismisses it.
     */
    public AlertDialog filterDialog;
    /**
     * Non-null only while the filter dialog is open: set in showFilterDialog and set back to null
     * by its dismiss listener, so onCountChanged stops writing to it.
     */
    public TextView filterCountText;
    /**
     * Built on the first showDrawer call and reused after that.
     */
    public DrawerDialog drawerDialog;

    /**
     * The set-up order matters: theme first, then the layout, then listeners, the first-run
     * dialogs and finally the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and inflation so the inflated views take its
        // attributes.
        setTheme(AppSettings.currentTheme);
        super.onCreate(savedInstanceState);
        binding = ActivityAmainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppUtils.applyThemeSettings(this);
        if (AppSettings.isShadowActionBar) {
            binding.actionBarShadows.setVisibility(View.VISIBLE);
        }
        showBackground();
        AppUtils.enableHomeUp(this);
        // The home button shows a drawer icon; onOptionsItemSelected opens the drawer for
        // android.R.id.home.
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
        dbHelper = new AppInfoDbHelper(this);
        // Default sort code 11 is what sortCodeOf gives for main_sort11.
        sortType = AppSettings.getInt2("MainSortType", 11);
        accessibilityMode = AppSettings.isOptimizeVisualAccessibility;
        // Accessibility mode forces layout code 999999; otherwise ListItem_Style is parsed as an
        // int, default 100001.
        itemLayoutId = AppUtils.getItemLayout(accessibilityMode ? 999999
                : Integer.parseInt(AppSettings.getString2("ListItem_Style", "100001")));

        // A 4 dp spacer above the rows: at density 3 that is 12 px.
        headerView = new Space(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AppUtils.roundToInt(4 * AppUtils.getDensity(this))));
        // Added as non-selectable header, which shifts every list position one above its adapter
        // position.
        binding.listviewApp.addHeaderView(headerView, null, false);
        multiChoiceCallback = new MultiChoiceCallback();
        binding.listviewApp.setMultiChoiceModeListener(multiChoiceCallback);
        // The list position is passed on; showAppActions ignores positions that hold no AppInfo.
        binding.listviewApp.setOnItemClickListener((parent, view, position, id) -> showAppActions(position));
        // Each bottom-bar button reads the checked apps at click time, not when the listener is
        // set.
        binding.btnFloatingBackUp.setOnClickListener(v -> exportSelected());
        binding.btnFloatingFastGo.setOnClickListener(v -> binding.listviewApp.setSelection(0));
        binding.btnBottomBarShare.setOnClickListener(v -> shareApks(getCheckedApps()));
        binding.btnBottomBarFileSend.setOnClickListener(v -> sendApks(getCheckedApps()));
        binding.btnBottomBarQrcode.setOnClickListener(v -> showQrcode(getCheckedApps()));
        binding.btnBottomBarMore.setOnClickListener(v -> showMoreActions());
        // Stays until showApps replaces the title with the app count.
        setTitle(R.string.main_loading);

        // First run: the privacy terms, then the storage permission.
        boolean granted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Until UserAcceptPrivacy12 is true the privacy dialog comes first; both dialogs receive
        // whether storage writing is already granted.
        if (!AppSettings.getBoolean2("UserAcceptPrivacy12", false)) {
            AppUtils.showPrivacyDialog(this, true, granted);
        } else {
            AppUtils.showPermissionDialog(this, granted);
        }
        // The load starts without waiting for either dialog.
        loadApps();
    }

    /**
     * The background chosen in Settings (Main_BG_TYPE): 0 the theme's, 1 the theme colour at the
     * lightness Main_BG_ThemeColor, 2 the hex colour Main_BgColor, 3 the picture Main_BgPicture.
     */
    public void showBackground() {
        // Values 0 and anything else unknown leave the theme's background in place.
        try {
            // Case 1 example: the default lightness "0.95" is parsed to 0.95f and handed with the
            // theme colour to withBrightness.
            switch (AppSettings.getInt2("Main_BG_TYPE", 0)) {
                case 1:
                    binding.rootLayout.setBackgroundColor(AppUtils.withBrightness(themeColor(),
                            Float.parseFloat(AppSettings.getString2("Main_BG_ThemeColor", "0.95"))));
                    break;
                case 2:
                    binding.rootLayout.setBackgroundColor(Color.parseColor(AppSettings.getString2("Main_BgColor", "")));
                    break;
                case 3:
                    binding.rootLayout.setBackground(Drawable.createFromPath(AppSettings.getString2("Main_BgPicture", "")));
                    break;
            }
        } catch (IllegalArgumentException e) {
            // The theme's background stays.
        }
    }

    /**
     * The colorPrimary of the current theme, used by the background and the drawer picture.
     */
    public int themeColor() {
        return AppUtils.resolveThemeAttr(this, android.R.attr.colorPrimary);
    }

    /**
     * The side drawer, opened from the action bar's home button: the picture chosen in Settings
     * (Drawer_TopPicture1) at its top, then receive files, the backup folder and the Google apps.
     */
    public void showDrawer() {
        // Built only once per activity, so a changed Drawer_TopPicture1 shows only in a new
        // instance.
        if (drawerDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.main_drawer, null);
            ImageView picture = view.findViewById(R.id.drawerTopPicture);
            String top = AppSettings.getString2("Drawer_TopPicture1", "defIMG1");
            // Four keywords pick built-in looks, drawerNull1 hides the picture, and any other
            // value is taken as a picture file path.
            switch (top) {
                case "defIMG1":
                    picture.setImageResource(R.drawable.drawer_top1);
                    break;
                case "defIMG2":
                    picture.setImageResource(R.drawable.drawer_top2);
                    break;
                case "colorBG1":
                    picture.setImageDrawable(new ColorDrawable(themeColor()));
                    break;
                case "colorIMG1":
                    picture.setImageResource(R.drawable.drawer_top1);
                    // colorIMG1 keeps drawer_top1 but multiplies it with the theme colour.
                    picture.setColorFilter(themeColor(), PorterDuff.Mode.MULTIPLY);
                    break;
                case "drawerNull1":
                    picture.setVisibility(View.GONE);
                    break;
                default:
                    picture.setImageDrawable(Drawable.createFromPath(top));
            }
            view.findViewById(R.id.drawerReceive).setOnClickListener(v -> startFromDrawer(FileReceiveActivity.class));
            view.findViewById(R.id.drawerExplorer).setOnClickListener(v -> startFromDrawer(ExplorerActivity.class));
            view.findViewById(R.id.drawerGoogle).setOnClickListener(v -> startFromDrawer(ViewerGGActivity.class));
            // The two dark themes get the drawer style Menutheme3_1, all others Menutheme3.
            boolean dark = AppSettings.currentTheme == R.style.DarkMode01 || AppSettings.currentTheme == R.style.DarkMode02;
            drawerDialog = new DrawerDialog(this, dark ? R.style.Menutheme3_1 : R.style.Menutheme3);
            drawerDialog.setContentView(view);
            drawerDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
            // 79% of the screen width and its full height: a 1080 px wide screen gives 853.2,
            // rounded to 853 px.
            drawerDialog.getWindow().setLayout(AppUtils.roundToInt(getResources().getDisplayMetrics().widthPixels * 0.79f),
                    getResources().getDisplayMetrics().heightPixels);
        }
        drawerDialog.show();
    }

    public void startFromDrawer(Class<?> screen) {
        // drawerDialog is non-null here because these listeners exist only after showDrawer built
        // it.
        drawerDialog.release();
        startActivity(new Intent(this, screen));
    }

    /**
     * Reads the installed apps on a worker thread (the full import on the first run, then the
     * cached labels), fills in what the rows show and hands the sorted list to the adapter.
     */
    public void loadApps() {
        // True unless FirstOpenMainApp is "2", so with the default "1" the first-run import is
        // requested.
        final boolean firstOpen = !"2".equals(AppSettings.getString2("FirstOpenMainApp", "1"));
        // 0 when no scan has been recorded yet.
        final long lastScan = AppSettings.getLong2("MainLastScanTime", 0);
        // Preferences are read on the calling thread; loading, filling and sorting all run on this
        // worker.
        loadThread = new Thread(() -> {
            List list = AppActions.loadAppList(this, dbHelper, firstOpen, lastScan);
            // Stored after the load, so the next launch passes this moment as lastScan.
            AppSettings.putLong2("MainLastScanTime", System.currentTimeMillis());
            fillRows(list);
            AppActions.sortAppList(list, sortType);
            // Only the adapter creation goes to the main thread, since it touches views.
            handler.post(() -> showApps(list));
        });
        loadThread.start();
    }

    /**
     * Icon (from the icon pack IconThemePkg when one is set), size text, time text, installer
     * and the key the selection filter compares.
     */
    public void fillRows(List list) {
        // The icon pack loader is made once per call and shared by all rows; all icons are 192 px
        // bitmaps.
        PackageManager pm = getPackageManager();
        String iconPack = AppSettings.getString2("IconThemePkg", "");
        IconPackLoader iconPackLoader = TextUtils.isEmpty(iconPack) ? null : new IconPackLoader(this, 192, iconPack);
        // One instant for all rows, so every time text is measured against the same now.
        long now = System.currentTimeMillis();
        for (Object o : list) {
            AppInfo app = (AppInfo) o;
            String pkg = app.getPackageName();
            Bitmap icon = null;
            // Pack icon first; then the package's own icon; then the default activity icon when
            // the package is no longer installed.
            if (iconPackLoader != null) {
                icon = iconPackLoader.getAppIconBitmap(app);
            }
            if (icon == null) {
                try {
                    icon = AppUtils.drawableToBitmap(pm.getApplicationIcon(pkg), 192);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = AppUtils.drawableToBitmap(pm.getDefaultActivityIcon(), 192);
                }
            }
            app.setIcon(icon);
            app.setSizeText(AppSettings.formatSize(app.getApkSize()));
            app.setTimeText(AppSettings.useSmartTime ? TimeFormat.dateTimeFormatForSmartTime(now, app.getLastUpdateTime())
                    : TimeFormat.formatDateTime(now, app.getLastUpdateTime()));
            // getInstallerPackageName throws IllegalArgumentException for a package that is not
            // installed; the installer is then null.
            try {
                app.setInstaller(pm.getInstallerPackageName(pkg));
            } catch (IllegalArgumentException e) {
                app.setInstaller(null);
            }
            // The package name is the key the selected-only filter compares with
            // adapter.selectedKeys.
            app.setSelectionKey(pkg);
            // The second search key AppListAdapter matches besides the name.
            app.setTitle(app.getName());
        }
    }

    /**
     * Runs on the main thread through handler; each call replaces the adapter.
     */
    public void showApps(List list) {
        // Main_CornerRadius is in dp: the default "8" at density 3 becomes 24 px; the dark flag
        // uses the same theme test as the drawer.
        adapter = new AppListAdapter(this, list, AppSettings.getBoolean2("Main_ShowIcon", true), itemLayoutId,
                AppSettings.getBoolean2("Main_CustomFont", false), AppSettings.getBoolean2("Main_FlatItems", false),
                AppUtils.roundToInt(Integer.parseInt(AppSettings.getString2("Main_CornerRadius", "8")) * AppUtils.getDensity(this)),
                AppSettings.currentTheme == R.style.DarkMode01 || AppSettings.currentTheme == R.style.DarkMode02,
                AppSettings.getBoolean2("Main_DeepSearch", false), AppSettings.getBoolean2("Main_GrayFrozen", true),
                accessibilityMode, binding.listviewApp, selectionHost);
        // Filtering then updates the title and open filter dialog through onCountChanged.
        adapter.setCountListener(this::onCountChanged);
        binding.listviewApp.setAdapter(adapter);
        // Shows the count at once, before any filtering.
        onCountChanged(adapter.getCount());
    }

    /**
     * The live count: the title, and the filter dialog while it is open.
     */
    public void onCountChanged(int count) {
        // The title always gets the count; the dialog text only while filterCountText is set.
        setTitle(getString(R.string.main_app_count, count));
        if (filterCountText != null) {
            filterCountText.setText(getString(R.string.filter_label_number, count));
        }
    }

    /**
     * Apps of the checked rows, in list order.
     */
    public List<AppInfo> getCheckedApps() {
        // Walks list positions, header included; the instanceof test skips the header, whose item
        // is not an AppInfo.
        List<AppInfo> apps = new ArrayList<>();
        int count = binding.listviewApp.getCount();
        for (int i = 0; i < count; i++) {
            if (binding.listviewApp.isItemChecked(i) && binding.listviewApp.getItemAtPosition(i) instanceof AppInfo) {
                apps.add((AppInfo) binding.listviewApp.getItemAtPosition(i));
            }
        }
        return apps;
    }

    /**
     * At first focus the bar sizes are known: the top spacer (under the shadow) takes the list's
     * top inset, the bottom spacer the navigation bar when that is transparent.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared on the first focus change whether focus was gained or lost.
        if (firstFocus) {
            firstFocus = false;
            if (AppSettings.topBarTransparent) {
                AppUtils.setViewHeight(binding.topBarSpace, binding.listviewApp.getPaddingTop());
            }
            if (AppSettings.navBarTransparent) {
                AppUtils.setViewHeight(binding.mainBlankSpace1, AppUtils.getNavBarHeight(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Each text change refilters the adapter; a null or empty query becomes "".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(TextUtils.isEmpty(query) ? "" : query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false after clearing focus lets the SearchView also run its default
                // submit handling.
                searchView.clearFocus();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sort items are tested first; for any other id sortCodeOf gives 0 and the chain below
        // decides.
        int sort = sortCodeOf(id);
        if (sort != 0) {
            sortBy(sort);
        } else if (id == android.R.id.home) {
            showDrawer();
        } else if (id == R.id.filter01) {
            showFilterDialog();
        } else if (id == R.id.main_export_path) {
            AppActions.showExportPathDialog(this, AppSettings.MainFolder);
        } else if (id == R.id.main_settings) {
            startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTINGS);
        } else if (id == R.id.main_exit) {
            AppUtils.exitApp(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public static int sortCodeOf(int menuId) {
        // Menu ids in pairs; the position of the match gives the sort code.
        int[] ids = {R.id.main_sort11, R.id.main_sort12, R.id.main_sort21, R.id.main_sort22, R.id.main_sort31,
                R.id.main_sort32, R.id.main_sort41, R.id.main_sort42, R.id.main_sort51, R.id.main_sort52};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == menuId) {
                // Pair number times ten plus 1 or 2: i = 0 gives 11, i = 1 gives 12, i = 2 gives
                // 21, i = 9 gives 52.
                return (i / 2 + 1) * 10 + i % 2 + 1;
            }
        }
        // 0 means the id is no sort item.
        return 0;
    }

    public void sortBy(int code) {
        // Stored so the next load sorts the same way; the full list is sorted in place and
        // applyFilters rebuilds the shown rows from it.
        sortType = code;
        AppSettings.putInt2("MainSortType", code);
        AppActions.sortAppList(adapter.allItems, code);
        adapter.applyFilters();
    }

    /**
     * Settings ask for a restart with RESULT_OK: the settings are read again and the screen made anew.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as leaving Settings with back, change nothing here.
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            AppSettings.loadSettings();
            AppUtils.restartToMain(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal under request code 0 shows the permission dialog again with granted false; an
        // empty result, as on a cancelled request, is ignored.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showPermissionDialog(this, false);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the helper whose database hideApp writes.
        dbHelper.close();
        super.onDestroy();
    }

    public void showFilterDialog() {
        // A new view and dialog are built on each call, reflecting the adapter's current filters.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_filter, null);
        // Set so onCountChanged updates this dialog live while it is open.
        filterCountText = view.findViewById(R.id.filterCountText);
        RadioGroup system = view.findViewById(R.id.filterRgSystem);
        RadioGroup frozen = view.findViewById(R.id.filterRgFrozen);
        RadioGroup installer = view.findViewById(R.id.filterRgInstaller);
        RadioGroup iconPack = view.findViewById(R.id.filterRgIconPack);
        CheckBox selectedOnly = view.findViewById(R.id.filterCbSelectedOnly);
        // The groups are checked before their listeners are attached, so showing the state does
        // not filter again.
        checkByTag(system, adapter.systemFilter);
        checkByTag(frozen, adapter.frozenFilter);
        checkByTag(installer, adapter.installerFilter);
        checkByTag(iconPack, adapter.iconPackFilter);
        // The box is inverted against filterBySelection: checked means the selection filter is
        // off.
        selectedOnly.setChecked(!adapter.filterBySelection);
        system.setOnCheckedChangeListener((g, checkedId) -> { adapter.systemFilter = tagOf(g, checkedId); adapter.applyFilters(); });
        frozen.setOnCheckedChangeListener((g, checkedId) -> { adapter.frozenFilter = tagOf(g, checkedId); adapter.applyFilters(); });
        installer.setOnCheckedChangeListener((g, checkedId) -> { adapter.installerFilter = tagOf(g, checkedId); adapter.applyFilters(); });
        iconPack.setOnCheckedChangeListener((g, checkedId) -> { adapter.iconPackFilter = tagOf(g, checkedId); adapter.applyFilters(); });
        // The selected keys are a snapshot of the checked apps taken each time the box changes.
        selectedOnly.setOnCheckedChangeListener((b, checked) -> {
            adapter.selectedKeys.clear();
            for (AppInfo app : getCheckedApps()) {
                adapter.selectedKeys.add(app.getSelectionKey());
            }
            adapter.filterBySelection = !checked;
            adapter.applyFilters();
        });
        DoubleSeekBar targetSdkBar = view.findViewById(R.id.filterSeekTargetSdk);
        DoubleSeekBar minSdkBar = view.findViewById(R.id.filterSeekMinSdk);
        // The bars show the ranges in force.
        targetSdkBar.leftValue = adapter.targetSdkFrom;
        targetSdkBar.rightValue = adapter.targetSdkTo;
        minSdkBar.leftValue = adapter.minSdkFrom;
        minSdkBar.rightValue = adapter.minSdkTo;
        // true makes this listener write the target SDK bounds, false the minimum SDK bounds.
        targetSdkBar.setOnDSeekBarChangeListener(new SdkRange(true));
        minSdkBar.setOnDSeekBarChangeListener(new SdkRange(false));
        // One listener for both buttons; onFilterButtonClick tells them apart by view id.
        FilterButtonsListener buttons = new FilterButtonsListener(this, system, frozen, installer, iconPack, selectedOnly);
        view.findViewById(R.id.filterBtnReset).setOnClickListener(buttons);
        view.findViewById(R.id.filterBtnClose).setOnClickListener(buttons);
        filterDialog = new AlertDialog.Builder(this).setView(view).create();
        // Clearing filterCountText stops onCountChanged from writing into a closed dialog.
        filterDialog.setOnDismissListener(d -> filterCountText = null);
        filterDialog.show();
        // Puts the current count into the new dialog at once.
        onCountChanged(adapter.getCount());
    }

    /**
     * The two buttons of the filter dialog: reset puts every filter back to "all" and closes,
     * the other one closes.
     */
    public static void onFilterButtonClick(MainActivity activity, RadioGroup systemGroup, RadioGroup frozenGroup,
                                           RadioGroup installerGroup, RadioGroup iconPackGroup, CheckBox checkBox, View v) {
        AppListAdapter adapter = activity.adapter;
        if (v.getId() == R.id.filterBtnReset) {
            // paused is set while the resets below fire the group listeners, each of which writes
            // a filter and calls applyFilters, and is cleared before the one final applyFilters.
            adapter.paused = true;
            // Tag 1 is the "all" choice in each group.
            checkByTag(systemGroup, 1);
            checkByTag(frozenGroup, 1);
            checkByTag(installerGroup, 1);
            checkByTag(iconPackGroup, 1);
            checkBox.setChecked(false);
            // Both SDK ranges return to the full 0-35 span.
            adapter.targetSdkFrom = 0;
            adapter.targetSdkTo = 35;
            adapter.minSdkFrom = 0;
            adapter.minSdkTo = 35;
            adapter.paused = false;
            adapter.applyFilters();
        }
        // Both buttons close the dialog.
        activity.filterDialog.dismiss();
    }

    public static void checkByTag(RadioGroup group, int code) {
        // Tags are compared as strings: code 1 matches a button tagged "1"; with no match the
        // group stays as it was, and group.check fires the group's listener when the choice
        // changes.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && String.valueOf(code).equals(child.getTag())) {
                group.check(child.getId());
            }
        }
    }

    public static int tagOf(RadioGroup group, int checkedId) {
        // The checked button's tag parsed as an int, so every button needs a numeric string tag:
        // "2" gives 2.
        return Integer.parseInt((String) group.findViewById(checkedId).getTag());
    }

    /**
     * Target SDK range (AppInfo.getTargetSdk) or minimum SDK range (getMinSdk), 0-35.
     */
    public class SdkRange implements DoubleSeekBar.RangeListener {
        /**
         * Chooses which pair of adapter bounds this listener writes.
         */
        public final boolean targetSdk;

        public SdkRange(boolean targetSdk) {
            this.targetSdk = targetSdk;
        }

        @Override
        public void onRangeChanged(float leftValue, float rightValue) {
            // Float values are rounded to whole SDK levels: 20.6 becomes 21, 20.4 becomes 20.
            if (targetSdk) {
                adapter.targetSdkFrom = Math.round(leftValue);
                adapter.targetSdkTo = Math.round(rightValue);
            } else {
                adapter.minSdkFrom = Math.round(leftValue);
                adapter.minSdkTo = Math.round(rightValue);
            }
            adapter.applyFilters();
        }

        /**
         * Nothing is done while the values are still changing; only onRangeChanged refilters.
         */
        @Override
        public void onRangeChanging(float leftValue, float rightValue) {
        }
    }

    /**
     * Drives the list's multi-select mode: shows the count view and the bottom bar, tells the
     * adapter through selectionHost, and records check order.
     */
    public class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        /**
         * exportSelected finishes this mode after reading the checked apps.
         */
        public ActionMode actionMode;
        /**
         * Inflated on the first action mode and reused by later ones.
         */
        public View actionView;
        public TextView countView;
        /**
         * List positions in the order they were checked; selectRange uses the last two.
         */
        public final ArrayList<Integer> checkedPositions = new ArrayList<>();

        /**
         * The list's own checked count, header excluded since it cannot be checked.
         */
        public void updateCheckedCount() {
            countView.setText(String.valueOf(binding.listviewApp.getCheckedItemCount()));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.main_menu_choice, menu);
            if (actionView == null) {
                actionView = LayoutInflater.from(MainActivity.this).inflate(R.layout.listview_multi_actionbar, null);
                countView = actionView.findViewById(R.id.selected_conv_count);
            }
            mode.setCustomView(actionView);
            actionMode = mode;
            // The flag and notifyDataSetChanged make every row rebind with its check text shown.
            selectionHost.actionModeActive = true;
            // Clears positions left from an earlier mode so selectRange starts fresh.
            checkedPositions.clear();
            binding.linMultiFeatureBottomBar.setVisibility(View.VISIBLE);
            binding.btnFloatingBackUp.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes, so false.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.main_choice3) {
                // If not every shown app is checked, all are checked; otherwise all are unchecked:
                // 10 shown and 10 checked gives selectAll(false).
                selectAll(binding.listviewApp.getCheckedItemCount() != adapter.getCount());
            } else if (item.getItemId() == R.id.main_choice4) {
                invertSelection();
            } else if (item.getItemId() == R.id.main_choice5) {
                selectRange();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes each step of onCreateActionMode.
            selectionHost.actionModeActive = false;
            checkedPositions.clear();
            binding.linMultiFeatureBottomBar.setVisibility(View.GONE);
            binding.btnFloatingBackUp.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Bulk changes skip the count, check text and position record; the caller updates the
            // count once afterwards.
            if (!notifyEnabled) {
                return;
            }
            updateCheckedCount();
            if (accessibilityMode) {
                adapter.updateCheckText(position);
            }
            if (checked) {
                checkedPositions.add(position);
            } else {
                // Integer.valueOf makes this remove the position by value; remove(int) would
                // remove by index.
                checkedPositions.remove(Integer.valueOf(position));
            }
        }
    }

    /**
     * Checks (or, with false, unchecks) every shown app.
     */
    public void selectAll(boolean check) {
        notifyEnabled = false;
        // List positions run 1 to count because of the header: 3 shown apps are positions 1, 2 and
        // 3.
        for (int i = 1; i <= adapter.getCount(); i++) {
            binding.listviewApp.setItemChecked(i, check);
        }
        // Turned back on before one count update and one refresh for the whole batch.
        notifyEnabled = true;
        multiChoiceCallback.updateCheckedCount();
        adapter.notifyDataSetChanged();
    }

    public void invertSelection() {
        notifyEnabled = false;
        // Same 1-to-count range as selectAll, flipping each row.
        for (int i = 1; i <= adapter.getCount(); i++) {
            binding.listviewApp.setItemChecked(i, !binding.listviewApp.isItemChecked(i));
        }
        notifyEnabled = true;
        multiChoiceCallback.updateCheckedCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks every row between the last two checked ones; with fewer than two, explains how.
     */
    public void selectRange() {
        ArrayList<Integer> positions = multiChoiceCallback.checkedPositions;
        int size = positions.size();
        if (size < 2) {
            AppUtils.showSelectionHelpDialog(this);
            return;
        }
        // The two most recent checks, in either order: checked 7 then 3 gives start 3, end 7.
        int start = Math.min(positions.get(size - 1), positions.get(size - 2));
        int end = Math.max(positions.get(size - 1), positions.get(size - 2));
        notifyEnabled = false;
        // Checks start up to end minus one; end is already checked, being one of the two.
        // Positions checked here are not recorded while notifyEnabled is off.
        for (int i = start; i < end; i++) {
            binding.listviewApp.setItemChecked(i, true);
        }
        notifyEnabled = true;
        multiChoiceCallback.updateCheckedCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the checked APKs into the backup folder, named by the template font_apk, showing the
     * progress panel and then the snack bar.
     */
    public void exportSelected() {
        // The apps are read before the mode ends, since finishing the action mode clears the
        // list's checks.
        List<AppInfo> apps = getCheckedApps();
        if (apps.isEmpty()) {
            ToastUtil.showShortToast(this, getString(R.string.main_select_first));
            return;
        }
        // The export button is shown only from onCreateActionMode, where actionMode is set.
        multiChoiceCallback.actionMode.finish();
        exportApps(apps);
    }

    public void exportApps(List<AppInfo> apps) {
        // The name template for exported files, default "?P-?C".
        final String template = AppSettings.getString2("font_apk", "?P-?C");
        final int total = apps.size();
        // Hides an earlier snack bar and resets the progress panel to 0 of total.
        binding.linSnackBar1.setVisibility(View.GONE);
        binding.linTaskProgressPanel.setVisibility(View.VISIBLE);
        binding.pbMultiTask.setMax(total);
        binding.pbMultiTask.setProgress(0);
        binding.tvTaskProgressBar1.setText(getString(R.string.main_export_progress, 0, total));
        exportThread = new Thread(() -> {
            int done = 0;
            for (int i = 0; i < total; i++) {
                AppInfo app = apps.get(i);
                final int index = i + 1;
                // The progress text and app name are posted before each copy, the bar after it;
                // index is 1-based and also passed to exportApk.
                handler.post(() -> {
                    binding.tvTaskProgressBar1.setText(getString(R.string.main_export_progress, index, total));
                    binding.tvTaskProgressBar2.setText(app.getName());
                });
                // Only copies that report success are counted.
                if (AppUtils.exportApk(this, template, AppSettings.MainFolder, app, index)) {
                    done++;
                }
                handler.post(() -> binding.pbMultiTask.setProgress(index));
            }
            // A final copy of the count for the lambda.
            final int exported = done;
            handler.post(() -> {
                binding.linTaskProgressPanel.setVisibility(View.GONE);
                // Shows successes against the total, such as 3 of 4 when one copy fails.
                showSnackBar(getString(R.string.main_export_done, exported, total, AppSettings.backupPath));
            });
        });
        exportThread.start();
    }

    public void showSnackBar(String text) {
        binding.mainSnackBarTv1.setText(text);
        binding.linSnackBar1.setVisibility(View.VISIBLE);
        // Cancels the pending hide of an earlier message, so each new text stays its full 3
        // seconds.
        handler.removeCallbacksAndMessages(binding.linSnackBar1);
        handler.postAtTime(() -> binding.linSnackBar1.setVisibility(View.GONE), binding.linSnackBar1,
                android.os.SystemClock.uptimeMillis() + 3000);
    }

    public void shareApks(List<AppInfo> apps) {
        if (apps.isEmpty()) {
            ToastUtil.showShortToast(this, getString(R.string.main_select_first));
            return;
        }
        // Copies named by the share template font_share_apk, in the cache's share folder.
        String template = AppSettings.getString2("font_share_apk", "?P-?C");
        // Copies go to a share folder in the app's external cache.
        String dir = getExternalCacheDir() + "/share";
        new Thread(() -> {
            // Emptied first so copies of earlier shares do not pile up.
            AppUtils.clearDir(dir);
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                // Each copy is named from the template with its 1-based index; paths stay in the
                // order of apps.
                paths.add(AppUtils.copyApkAndGetPath(this, new File(apps.get(i).getApkPath()), dir,
                        AppUtils.formatTemplate(apps.get(i), i + 1, template)));
            }
            // Sharing starts on the main thread once every copy is made.
            handler.post(() -> startShare(apps, paths));
        }).start();
    }

    public void startShare(List<AppInfo> apps, ArrayList<String> paths) {
        String type = "application/vnd.android.package-archive";
        // A single app goes through the helper with its name as title; several use
        // ACTION_SEND_MULTIPLE.
        if (apps.size() == 1) {
            startActivity(AppUtils.createShareIntentWithProvider(this, apps.get(0).getName(), paths.get(0), type, null, 0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Each copy is exposed through the app's FileProvider authority; the read grant below
            // lets the receiving app open the Uris.
            uris.add(FileProvider.getUriForFile(this, "com.aldevex.apkexport.provider", new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.main_share)));
    }

    public void sendApks(List<AppInfo> apps) {
        if (apps.isEmpty()) {
            ToastUtil.showShortToast(this, getString(R.string.main_select_first));
            return;
        }
        // One ApkFile per app, in the same order.
        List<ApkFile> files = new ArrayList<>();
        for (AppInfo app : apps) {
            files.add(new ApkFile(new File(app.getApkPath())));
        }
        // The files are handed over through a static setter before the screen starts; mainCome
        // marks where it was opened from.
        FileSendActivity.setSelectedFiles(files);
        startActivity(new Intent(this, FileSendActivity.class).putExtra("mainCome", true));
    }

    /**
     * QrcodeActivity2 serves the APKs over HTTP: paths, names and "version size" lines, free of "("
     * (the server takes the version after the last one).
     */
    public void showQrcode(List<AppInfo> apps) {
        if (apps.isEmpty()) {
            ToastUtil.showShortToast(this, getString(R.string.main_select_first));
            return;
        }
        // Three lists kept parallel by index, one entry of each per app.
        ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>(), infos = new ArrayList<>();
        for (AppInfo app : apps) {
            paths.add(app.getApkPath());
            names.add(app.getName());
            // "1.2 (34)" with size "5 MB" becomes "1.2 [34] 5 MB".
            infos.add(app.getVersionText().replace('(', '[').replace(')', ']') + " " + app.getSizeText());
        }
        startActivity(new Intent(this, QrcodeActivity2.class).putStringArrayListExtra("list1", paths)
                .putStringArrayListExtra("list2", names).putStringArrayListExtra("list3", infos));
    }

    public void showMoreActions() {
        new AlertDialog.Builder(this).setItems(R.array.main_more_actions, (dialog, which) -> {
            // Item 0 asks for the export path; any other item hides every checked app.
            if (which == 0) {
                AppActions.showExportPathDialog(this, AppSettings.MainFolder);
            } else {
                for (AppInfo app : getCheckedApps()) {
                    hideApp(app);
                }
            }
        }).show();
    }

    public void showAppActions(int position) {
        // position is a list position, so the header yields no AppInfo and no dialog.
        Object item = binding.listviewApp.getItemAtPosition(position);
        if (!(item instanceof AppInfo)) {
            return;
        }
        AppInfo app = (AppInfo) item;
        new AlertDialog.Builder(this).setTitle(app.getName())
                .setItems(R.array.main_app_actions, (dialog, which) -> onAppAction(app, which)).show();
    }

    /**
     * which: the index in R.array.main_app_actions.
     */
    public void onAppAction(AppInfo app, int which) {
        // Cases 0 to 11 follow main_app_actions; any higher index hides the app.
        String pkg = app.getPackageName();
        switch (which) {
            case 0:
                AppUtils.launchApp(this, pkg);
                break;
            case 1:
                startActivity(new Intent(this, AppDetailActivity.class).putExtra("label", app.getName())
                        .putExtra("pkg", pkg).putExtra("pkgdir", app.getApkPath()));
                break;
            case 2:
                startActivity(new Intent(this, OpenAppActActivity2.class).putExtra("mainTheme", AppSettings.currentTheme)
                        .putExtra("pkg", pkg).putExtra("name", app.getName()));
                break;
            case 3:
                // A true result from startXmlSelActivity is shown as failure.
                if (AppActions.startXmlSelActivity(this, pkg, app.getName(), AppSettings.currentTheme)) {
                    ToastUtil.showShortToast(this, getString(R.string.main_failed));
                }
                break;
            case 4:
                List<AppInfo> one = new ArrayList<>();
                one.add(app);
                // A single-app export runs through exportApps directly, outside the multi-select
                // mode.
                exportApps(one);
                break;
            case 5:
                List<AppInfo> shared = new ArrayList<>();
                shared.add(app);
                shareApks(shared);
                break;
            case 6:
                AppActions.openAppSettings(this, pkg);
                break;
            case 7:
                // As with case 3, true is shown as failure.
                if (AppActions.uninstallApp(this, pkg)) {
                    ToastUtil.showShortToast(this, getString(R.string.main_failed));
                }
                break;
            case 8:
                AppUtils.copyToClipboard(this, pkg);
                ToastUtil.showShortToast(this, getString(R.string.snack_bar_clipboard));
                break;
            case 9:
                saveIcon(app);
                break;
            case 10:
                // Without an app to handle the market intent, a failure toast replaces the crash.
                try {
                    startActivity(AppUtils.createMarketIntent(pkg, null));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showShortToast(this, getString(R.string.main_failed));
                }
                break;
            case 11:
                startActivity(new Intent(this, MarketQrCodeActivity.class).putExtra("mainTheme", AppSettings.currentTheme)
                        .putExtra("pkg", pkg));
                break;
            default:
                // Any index past 11 falls through to hiding.
                hideApp(app);
        }
    }

    public void saveIcon(AppInfo app) {
        Drawable icon;
        try {
            // A package that is gone leaves icon null, which is passed on to saveDrawable.
            icon = getPackageManager().getApplicationIcon(app.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            icon = null;
        }
        // The icon goes into the backup path, made first if missing, named after the app.
        String dir = AppSettings.backupPath + "/";
        new File(dir).mkdirs();
        // The toast text depends on the save result.
        ToastUtil.showShortToast(this, AppUtils.saveDrawable(icon, dir, app.getName(), Bitmap.CompressFormat.PNG, 100)
                ? getString(R.string.main_icon_saved, dir) : getString(R.string.main_failed));
    }

    /**
     * Records the app in hideinfo (loadAppList skips it from now on) and takes it off the list.
     */
    public void hideApp(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("AppHide", app.getName());
        values.put("PkgHide", app.getPackageName());
        // CONFLICT_REPLACE replaces a conflicting row instead of failing, so hiding the same app
        // again is harmless.
        dbHelper.getWritableDatabase().insertWithOnConflict("hideinfo", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        // Removed from the full list, then applyFilters rebuilds the shown rows without it.
        adapter.allItems.remove(app);
        adapter.applyFilters();
        ToastUtil.showShortToast(this, getString(R.string.main_hidden, app.getName()));
    }
}
