/*
 * Lists every entry of an installed app's APK archive, lets the user narrow, sort and search that
 * list, opens single entries in viewers, and copies selected entries out to external storage.
 * loadEntries reads the archive into allItems. applyFilters applies the drawer's size, extension,
 * folder and type choices to produce typeFilteredList. NameFilter then applies the search text to
 * build visibleList, which the adapter draws and whose positions the list's checks refer to.
 * Export runs on a worker thread and reports to the UI only through uiHandler messages, sharing
 * the count fields with it. exportFolder is set on first window focus, so an export needs that to
 * have happened first.
 */
package com.aldevex.apkexport.activities;

import app.util.AppSettings;
import app.util.AppUtils;
import app.data.ItemCountListener;
import app.ui.NoTitleActivity;
import dialog.DrawerDialog;
import apk.ApkArchive;

import com.aldevex.apkexport.R;

import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XmlSelActivity extends NoTitleActivity {
    /**
     * Collator for the Chinese locale, shared by the name and path comparators, so ordering
     * follows that locale's collation rather than raw character codes.
     */
    public static Comparator collator = Collator.getInstance(Locale.CHINA);
    /**
     * File-type codes kept in FileEntry.type. getFileType produces them, iconMap and checkedTypes
     * are keyed by them, and the drawer's type boxes pass them to onTypeChecked.
     */
    public static int TYPE_OTHER = 0, TYPE_XML = 1, TYPE_SO = 2, TYPE_DEX = 3,
            TYPE_IMAGE = 4, TYPE_FONT = 5, TYPE_HTML = 6, TYPE_TEXT = 7, TYPE_VIDEO = 8, TYPE_AUDIO = 9;
    /**
     * Stays true until the first window focus, when onWindowFocusChanged does its one-time
     * spacing, export-folder and drawer setup.
     */
    public boolean firstFocus = true;
    public ListView listView;
    public AppListAdapter adapter;
    public Toast toast = null, lastToast = null;
    public PackageInfo packageInfo;
    /**
     * Holds every archive entry in archive order. loadEntries fills it once, and the sort handlers
     * reorder it in place.
     */
    public List<FileEntry> allItems = new ArrayList<>();
    /**
     * Result of applyFilters and the input that NameFilter copies. When no drawer filter narrows
     * the list, this is the same list object as allItems rather than a copy.
     */
    public List<FileEntry> typeFilteredList;
    /**
     * The rows the adapter shows, and the list that click and checked positions index into. It is
     * NameFilter's result, or allItems itself until the first filter pass publishes.
     */
    public List<FileEntry> visibleList;
    public HashMap<Integer, Drawable> iconMap = new HashMap<>();
    /**
     * Distinct lower-case extensions found by loadEntries, with "unk" for names that have none.
     * The drawer makes one chip per value.
     */
    public HashSet<String> extensionSet = new HashSet<>();
    public HashSet<String> seenNames = new HashSet<>();
    /**
     * Extensions of the chips currently checked. It is consulted only while allExtensionsChecked
     * is false.
     */
    public HashSet<String> checkedExtensions = new HashSet<>();
    /**
     * Type codes of the type boxes currently checked. It is consulted only while allTypesChecked
     * is false.
     */
    public HashSet<Integer> checkedTypes = new HashSet<>();
    public boolean transparentNavBar, transparentTopBar, isAccessibilityMode, isWhiteTheme;
    public boolean firstDrawerInit = true;
    public DrawerDialog drawerDialog;
    public boolean pendingDrawerShow;
    /**
     * While one of these is true, applyFilters skips that stage entirely, whatever the matching
     * set holds.
     */
    public boolean allExtensionsChecked = true, allTypesChecked = true;
    /**
     * Size bounds in bytes, where -1 means no bound. onSizeFilterChanged never sets both, and
     * applyFilters tests maxSize first.
     */
    public long maxSize = -1;
    public long minSize = -1;
    /**
     * Folder choice matched in applyFilters: 0 any, 1 paths starting "assets/", 2 paths starting
     * "res/drawable", 3 paths containing "-nodpi", 4 paths containing "res/color".
     */
    public long folderFilter = 0;
    public long reservedLong = -1;
    /**
     * Selects the first or second code of each sort pair. onSortDirectionClicked flips it.
     */
    public boolean sortAscending = true;
    /**
     * Set only while onResetFilter changes widgets in code. Each widget change fires a listener
     * that calls applyFilters, and this flag makes those calls return at once so the reset filters
     * once at its end.
     */
    public boolean resetting = false;
    public CheckBox allTypeCheckBox;
    public boolean querySubmitted;
    public boolean queryChanged = false;
    public int listPosition;
    /**
     * Last text given to NameFilter. applyFilters and the sort handlers filter with it again, so a
     * search survives a change of drawer filter or sort order.
     */
    public String searchQuery = "";
    /**
     * Guards NameFilter's copy of typeFilteredList and its write of searchQuery on the filter
     * thread. It also guards the clearing of searchQuery when the search view collapses.
     */
    public final Object lock = new Object();
    /**
     * Tokens dropped from multi-word queries. onCreate adds null and the empty string, so empty
     * tokens from repeated spaces never become search terms.
     */
    public final ArrayList stopWords = new ArrayList();

    public TextView progressText;
    public ProgressBar progressBar;
    public TextView progressTitle;
    public LinearLayout progressLayout;
    /**
     * Set at the start of exportSelected and cleared when it finishes. bottomBarExportBtn refuses
     * to start another export while it is set.
     */
    public boolean exporting;
    /**
     * Starts as a single newline, then gains a newline plus an archive path for each failed entry.
     * uiHandler appends it to the completion summary.
     */
    public StringBuffer errorLog;
    public ImageButton browseButton;
    public SearchView searchView;
    public String exportFolder;
    public MultiChoiceCallback multiChoiceCallback;
    /**
     * Counters written by the export thread and read by uiHandler when it handles a message. The
     * handler therefore sees the values current at handling time, not at sending time.
     */
    public int totalCount;
    public int processedCount;
    public int successCount;
    public int failCount;
    public boolean isDarkMode;
    public boolean openDrawerOnStart;
    public String portraitWidth;
    public String landscapeWidth;
    public int xmlParserMode;
    /**
     * Runs on the main looper, so the export thread touches views only through these message
     * codes: 1 updates progress, 4 hides the progress area and shows the summary, and 13 shows the
     * task count in the title.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Integer percent. For example, processedCount 3 of totalCount 8 gives 300 / 8
                    // = 37, and the label then shows 8 - 3 + 1 = 6 remaining.
                    int percent = processedCount * 100 / totalCount;
                    progressText.setText(String.format("%d%%  剩余: %d", percent, totalCount - processedCount + 1));
                    progressBar.setProgress(percent);
                    break;
                case 4:
                    progressLayout.setVisibility(View.INVISIBLE);
                    // The summary lists the success and failure totals followed by errorLog, which
                    // adds one line per failed path.
                    new AlertDialog.Builder(XmlSelActivity.this).setTitle("完成")
                            .setMessage("\n批量任务完成，" + successCount + "个成功，" + failCount + "个失败" + errorLog)
                            .setPositiveButton("关闭", null)
                            .setCancelable(true)
                            .show();
                    // exportSelected resets processedCount but not these two, so they are zeroed
                    // here after the summary is shown, ready for the next export.
                    successCount = 0;
                    failCount = 0;
                    break;
                case 13:
                    progressTitle.setText(totalCount + " 任务进行中...");
                    break;
            }
        }
    };
    public MenuItem searchMenuItem;
    /**
     * Cleared by the bulk selection methods so that the per-item check callback neither refreshes
     * the count nor records positions for each row. Each bulk method refreshes the count once when
     * done.
     */
    public boolean notifyEnabled = true;
    /**
     * Either the plain row layout or the accessibility layout that carries a checked-state label.
     * onCreate chooses it.
     */
    public int itemLayoutRes;

    public static Comparator getCollator() {
        return collator;
    }

    public static String setSearchQuery(XmlSelActivity xmlSelActivity, String query) {
        xmlSelActivity.searchQuery = query;
        return query;
    }

    public static ListView getListView(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.listView;
    }

    public static List<FileEntry> getTypeFilteredList(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.typeFilteredList;
    }

    public static ArrayList getStopWords(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.stopWords;
    }

    public static int getItemLayoutRes(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.itemLayoutRes;
    }

    public static boolean isAccessibilityMode(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.isAccessibilityMode;
    }

    public static HashMap getIconMap(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.iconMap;
    }

    public static MultiChoiceCallback getMultiChoiceCallback(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.multiChoiceCallback;
    }

    public static DrawerDialog getDrawerDialog(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.drawerDialog;
    }

    /**
     * Sorts the list in place with a stable sort. 11 and 12 sort by name ascending and descending,
     * 21 and 22 by path. 51 puts the largest size first and 52 the smallest first. Any other code,
     * including the 31 to 42 codes the sort handlers can produce, leaves the list unchanged.
     */
    public static void sortList(List<FileEntry> appList, int sortType) {
        switch (sortType) {
            case 11:
                Collections.sort(appList, new NameAscComparator());
                break;
            case 12:
                Collections.sort(appList, new NameDescComparator());
                break;
            case 21:
                Collections.sort(appList, new PathAscComparator());
                break;
            case 22:
                Collections.sort(appList, new PathDescComparator());
                break;
            case 51:
                Collections.sort(appList, new SizeDescComparator());
                break;
            case 52:
                Collections.sort(appList, new SizeAscComparator());
                break;
            default:
                break;
        }
    }

    public static boolean isQuerySubmitted(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.querySubmitted;
    }

    public static AppListAdapter getAdapter(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.adapter;
    }

    /**
     * Expects an upper-cased file name and tests suffix groups in a fixed order, returning the
     * first match. For example, "ICON.PNG" gives TYPE_IMAGE. "CLIP.WEBM" gives TYPE_AUDIO because
     * only the audio group lists that suffix, and a name matching no group gives TYPE_OTHER.
     */
    public static int getFileType(String upperName) {
        if (upperName.endsWith(".XML")) {
            return TYPE_XML;
        }
        if (upperName.endsWith(".SO")) {
            return TYPE_SO;
        }
        if (upperName.endsWith(".DEX")) {
            return TYPE_DEX;
        }
        if (upperName.endsWith(".PNG") || upperName.endsWith(".JPG") || upperName.endsWith(".JPEG") || upperName.endsWith(".WEBP") || upperName.endsWith(".GIF") || upperName.endsWith(".SVG") || upperName.endsWith(".BMP") || upperName.endsWith(".AVIF") || upperName.endsWith(".ICO") || upperName.endsWith(".PSD")) {
            return TYPE_IMAGE;
        }
        if (upperName.endsWith(".TTF") || upperName.endsWith(".TOF") || upperName.endsWith(".WOFF") || upperName.endsWith(".WOFF2") || upperName.endsWith(".TTC") || upperName.endsWith(".FON")) {
            return TYPE_FONT;
        }
        if (upperName.endsWith("HTML") || upperName.endsWith(".HTM") || upperName.endsWith(".MHT") || upperName.endsWith("JS") || upperName.endsWith(".JSON") || upperName.endsWith(".CSS") || upperName.endsWith(".SWF")) {
            return TYPE_HTML;
        }
        if (upperName.endsWith(".TXT") || upperName.endsWith(".MD") || upperName.endsWith(".PDF") || upperName.endsWith(".EPUB") || upperName.endsWith(".MOBI") || upperName.endsWith(".AZW3") || upperName.endsWith(".CHM") || upperName.endsWith(".CAJ") || upperName.endsWith(".UMD")) {
            return TYPE_TEXT;
        }
        if (upperName.endsWith(".MP4") || upperName.endsWith(".AVI") || upperName.endsWith(".MPG") || upperName.endsWith(".RMVB") || upperName.endsWith(".MOV") || upperName.endsWith(".FLV") || upperName.endsWith(".3GP") || upperName.endsWith(".WMV") || upperName.endsWith(".TS") || upperName.endsWith(".MPEG") || upperName.endsWith(".MKV") || upperName.endsWith(".ASF")) {
            return TYPE_VIDEO;
        }
        if (upperName.endsWith(".MP3") || upperName.endsWith(".MID") || upperName.endsWith(".WAV") || upperName.endsWith(".AAC") || upperName.endsWith(".MMF") || upperName.endsWith(".AMR") || upperName.endsWith(".FLAC") || upperName.endsWith("XMF") || upperName.endsWith(".OTA") || upperName.endsWith(".OGG") || upperName.endsWith(".M4A") || upperName.endsWith(".APE") || upperName.endsWith(".WEBM")) {
            return TYPE_AUDIO;
        }
        return TYPE_OTHER;
    }

    /**
     * Builds the filter drawer on its first call and only shows it on later calls. The chips,
     * listeners and window size are therefore fixed from the state at first build, including
     * extensionSet as loadEntries filled it.
     */
    private void showFilterDrawer() {
        DisplayMetrics displayMetrics;
        float density;
        Window window;
        WindowManager.LayoutParams layoutParams;
        if (firstDrawerInit) {
            this.firstDrawerInit = false;
            displayMetrics = new DisplayMetrics();
            (((WindowManager) getSystemService(
                    WINDOW_SERVICE))).getDefaultDisplay().getRealMetrics(displayMetrics);
            density = displayMetrics.density;
            // Dark-mode themes get the matching drawer style. All other themes use the default
            // drawer style.
            if (isDarkMode) {
                this.drawerDialog = new DrawerDialog(this, R.style.Menutheme3_1);
            } else {
                this.drawerDialog = new DrawerDialog(this, R.style.Menutheme3);
            }
            LinearLayout drawerView = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.viewer_drawer_sort, null);
            this.allTypeCheckBox = drawerView.findViewById(R.id.filter_CB_AllType);
            // 排序
            RadioGroup radioGroup = drawerView.findViewById(R.id.sort_RadioGroup);
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> onSortChanged(group, checkedId));
            // 顺逆序
            Button sortCheckBox = drawerView.findViewById(R.id.sort_check);
            sortCheckBox.setText(sortAscending ? "顺序排序" : "逆序排序");
            sortCheckBox.setOnClickListener(view -> onSortDirectionClicked(sortCheckBox, radioGroup, view));
            // 扩展名 全选
            CheckBox allExtensionCheckBox = drawerView.findViewById(R.id.filter_CB_AllExt);
            allExtensionCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onAllExtensionsChanged(compoundButton, checked));
            // 大小
            RadioGroup sizeRadioGroup = drawerView.findViewById(R.id.filter_RG_FileSize);
            // 目录
            RadioGroup folderRadioGroup = drawerView.findViewById(R.id.filter_RG_Folder1);
            // 扩展名
            RadioGroup extensionLayout = drawerView.findViewById(R.id.filter_RG_FileExt);
            // Converts dp to pixels. At density 3.0, chips are 126 px high with 60 px of
            // horizontal padding.
            int chipHeight = (int) (density * 42.0f);
            int chipPadding = (int) (density * 20.0f);
            // The checked state maps to the green colour. The empty state set matches any state,
            // so unchecked chips get the theme colour.
            int[][] states = {new int[]{android.R.attr.state_checked}, new int[0]};
            int[] colors = {getResources().getColor(R.color.sortGreenDark), AppUtils.resolveThemeAttr(this, R.attr.darkModeColor03)};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            // One listener serves all chips. It receives the "all extensions" box, so the first
            // chip change can uncheck that box.
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, checked) -> onExtensionChecked(allExtensionCheckBox, compoundButton, checked);
            Iterator<String> it = this.extensionSet.iterator();
            while (it.hasNext()) {
                final String extension = it.next();
                final CheckBox chip = new CheckBox(this);
                chip.setMinWidth(0);
                chip.setMinHeight(0);
                chip.setButtonDrawable(null);
                chip.setTextColor(getResources().getColor(R.color.filter_radio_btn_green));
                chip.setTextColor(colorStateList);
                chip.setBackgroundResource(R.drawable.filter_checkbox);
                chip.setSingleLine(true);
                chip.setGravity(Gravity.CENTER);
                // The chip text is the extension itself. onExtensionChecked reads it back from the
                // text to update checkedExtensions.
                chip.setText(extension);
                chip.setOnCheckedChangeListener(onCheckedChangeListener);
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                chip.setPadding(chipPadding, 0, chipPadding, 0);
                chip.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.chip_filter));
                extensionLayout.addView(chip, ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight);
            }
            sizeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onSizeFilterChanged(group, checkedId));
            folderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onFolderFilterChanged(group, checkedId));
            // The reset handler receives the three groups it must set back, because they exist
            // only as locals of this build.
            drawerView.findViewById(R.id.leftDrawerBtnResetFilter).setOnClickListener(view -> onResetFilter(sizeRadioGroup, folderRadioGroup, allExtensionCheckBox, view));
            View statusBarSpace = drawerView.findViewById(R.id.drawerStatusBar);
            LinearLayout.LayoutParams statusBarParams =
                    (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            // Pads the drawer's top by the visible top inset. The drawer is laid out behind the
            // status bar by the flags set below.
            statusBarParams.height = AppUtils.getVisibleTop(this);
            statusBarSpace.setLayoutParams(statusBarParams);
            allTypeCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onAllTypesChanged(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeXML)).setOnCheckedChangeListener((compoundButton, checked) -> onXmlTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeSO)).setOnCheckedChangeListener((compoundButton, checked) -> onSoTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeDex)).setOnCheckedChangeListener((compoundButton, checked) -> onDexTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeImage)).setOnCheckedChangeListener((compoundButton, checked) -> onImageTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeFont)).setOnCheckedChangeListener((compoundButton, checked) -> onFontTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeHtml)).setOnCheckedChangeListener((compoundButton, checked) -> onHtmlTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeText)).setOnCheckedChangeListener((compoundButton, checked) -> onTextTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeVideo)).setOnCheckedChangeListener((compoundButton, checked) -> onVideoTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_TypeAudio)).setOnCheckedChangeListener((compoundButton, checked) -> onAudioTypeChecked(compoundButton, checked));
            ((CheckBox) drawerView.findViewById(R.id.filter_CB_Other1)).setOnCheckedChangeListener((compoundButton, checked) -> onOtherTypeChecked(compoundButton, checked));
            TextView textView = drawerView.findViewById(R.id.tvListSize);
            // publishResults calls this after every filter pass, so the count label tracks
            // visibleList. The checks keep it from writing before the drawer exists.
            adapter.setResultsListener(new ItemCountListener() {
                @Override
                public void onCountChanged(int count) {
                    if (textView != null && drawerDialog != null) {
                        textView.setText(String.format(getString(R.string.filter_label_number), count));
                    }
                }
            });
            // Sets the count once now, because the listener only fires on the next filter pass.
            textView.setText(String.format(getString(R.string.filter_label_number), adapter.getCount()));
            this.drawerDialog.setContentView(drawerView);
            window = this.drawerDialog.getWindow();
            // Anchors the drawer to the top-right edge so it slides in from the right.
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.setWindowAnimations(R.style.DialogAnimationRight_1);
            layoutParams = window.getAttributes();
            // Lets the drawer content extend behind the status and navigation bars. Both bars are
            // then made transparent so the drawer's own background shows there.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            // The width is a fraction of the screen width taken from preferences. For example, a
            // 1080 px wide portrait screen with the default "0.79" gives 853 px, and the default
            // landscape fraction is "0.45".
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                layoutParams.width = (int) (displayMetrics.widthPixels * Float.parseFloat(this.landscapeWidth));
            } else {
                layoutParams.width = (int) (displayMetrics.widthPixels * Float.parseFloat(this.portraitWidth));
            }
            layoutParams.height = displayMetrics.heightPixels;
            window.setAttributes(layoutParams);
        }
        this.drawerDialog.show();
        // onResume sets this flag once the drawer has been built. The next call then shows the
        // drawer a second time and clears the flag.
        if (this.pendingDrawerShow) {
            this.pendingDrawerShow = false;
            this.drawerDialog.show();
        }
    }

    public static boolean isNotifyEnabled(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.notifyEnabled;
    }

    /**
     * Timer runs the task on its own thread after the given number of milliseconds. showToast
     * passes 1000, so each message is cancelled after one second.
     */
    private static void cancelToastLater(Toast toast, int delay) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, delay);
    }

    /**
     * Runs on the thread started by startExport. It collects the checked rows, copies each
     * matching archive entry into one flat folder, counts successes and failures, and posts
     * progress through uiHandler. It reads packageInfo and exportFolder, so onCreate and the first
     * window focus must have run before it.
     */
    public final void exportSelected() {
        this.exporting = true;
        this.errorLog = new StringBuffer("\n");
        // Positions index visibleList. If the list changes after rows were checked, the positions
        // point at the new rows.
        SparseBooleanArray checkedItemPositions = this.listView.getCheckedItemPositions();
        this.processedCount = 0;
        HashSet<String> selectedPaths = new HashSet<>();
        HashSet<String> usedNames = new HashSet<>();
        List<FileEntry> selectedEntries = new ArrayList<>();
        int size = checkedItemPositions.size();
        for (int i = 0; i < size; i++) {
            // The array can still hold positions that were checked and then unchecked, with the
            // value false. Only true values are collected.
            if (checkedItemPositions.valueAt(i)) {
                selectedEntries.add(this.visibleList.get(checkedItemPositions.keyAt(i)));
                selectedPaths.add(FileEntry.pathOf(this.visibleList.get(checkedItemPositions.keyAt(i))));
            }
        }
        this.totalCount = selectedEntries.size();
        uiHandler.sendEmptyMessage(13);
        String absolutePath = Environment.getExternalStorageDirectory().toString();
        String packageName = this.packageInfo.packageName;
        // Builds the target as the external storage root, then exportFolder, then the package
        // name. For example, the root plus "/备份ApkExport/" plus the package name.
        final String targetDir = absolutePath + exportFolder + "/" + packageName;
        // The result of mkdirs is not checked. If the folder is missing, each file then fails to
        // open below and counts as a failure.
        new File(targetDir).mkdirs();
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(this.packageInfo.applicationInfo.sourceDir);
        } catch (IOException e) {
            e.printStackTrace();
            // The archive cannot be read: every selected entry counts as failed, the summary says
            // so and the export ends, so another one can be started.
            this.failCount += this.totalCount;
            this.errorLog.append("\n").append(this.packageInfo.applicationInfo.sourceDir);
            uiHandler.sendEmptyMessage(4);
            this.exporting = false;
            return;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        // One buffer is shared by every entry, but reads below fill at most 1024 bytes of it at a
        // time.
        byte[] buffer = new byte[1048576];
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Archive entries are matched by their full path. Removing a path after its first
            // match means a second entry with the same name is not exported again.
            if (selectedPaths.contains(entry.getName())) {
                selectedPaths.remove(entry.getName());
                // Directory entries are skipped without counting, so the success and failure
                // totals can add up to less than totalCount.
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last path segment is kept, so entries from different folders share one
                // flat target folder. usedNames keeps them from overwriting each other.
                String[] pathParts = entry.getName().split("/");
                String fileName = pathParts[pathParts.length - 1];
                String baseName = "1";
                String extension = "";
                boolean firstClash = true;
                int suffix = 0;
                // Append "-n" before the extension until the file name is unique
                while (!usedNames.add(fileName)) {
                    suffix++;
                    if (firstClash) {
                        if (fileName.contains(".")) {
                            String[] nameParts = fileName.split("\\.");
                            extension = nameParts[nameParts.length - 1];
                            if (extension.length() == 0) {
                                fileName = fileName.substring(0, fileName.length() - 1);
                            } else {
                                extension = "." + extension;
                                fileName = fileName.substring(0, fileName.length() - extension.length());
                            }
                        }
                        if (fileName.length() == 0) {
                            fileName = "noname";
                        }
                        baseName = fileName;
                        firstClash = false;
                    }
                    fileName = baseName + "-" + suffix + extension;
                }
                File file = new File(targetDir + "/" + fileName);
                boolean ok;
                try {
                    // createNewFile returns false for an existing file, which is not treated as a
                    // failure here. The FileOutputStream below then truncates that file.
                    file.createNewFile();
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ok = false;
                    fileOutputStream = null;
                }
                // This wrapper may wrap a null stream after an open failure. The copy and close
                // steps below run only when the file stream is non-null, so it is never used in
                // that case.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                BufferedInputStream bufferedInputStream;
                try {
                    bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                    bufferedInputStream = null;
                }
                // The body always ends in break, so it runs once per entry.
                while (true) {
                    try {
                        while (bufferedInputStream != null && fileOutputStream != null) {
                            int read = bufferedInputStream.read(buffer, 0, 1024);
                            if (read == -1) {
                                break;
                            }
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                    // Closing the buffered stream flushes any remaining bytes before closing the
                    // file. A failure here counts the entry as failed, because its data may be
                    // incomplete.
                    try {
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                    if (ok) {
                        this.successCount++;
                    } else {
                        this.failCount++;
                        this.errorLog.append("\n").append(entry.getName());
                    }
                    // Sent before processedCount is incremented. The handler computes the
                    // percentage from whatever value it reads when the message is handled.
                    uiHandler.sendEmptyMessage(1);
                    this.processedCount++;
                    break;
                }
            }
        }
        selectedEntries.clear();
        // Message 4 shows the summary. Clearing exporting then lets bottomBarExportBtn start
        // another export.
        uiHandler.sendEmptyMessage(4);
        this.exporting = false;
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static LinearLayout getProgressLayout(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.progressLayout;
    }

    public static int getSuccessCount(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.successCount;
    }

    public static int setSuccessCount(XmlSelActivity xmlSelActivity, int count) {
        xmlSelActivity.successCount = count;
        return count;
    }

    public static int getFailCount(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.failCount;
    }

    public static int setFailCount(XmlSelActivity xmlSelActivity, int count) {
        xmlSelActivity.failCount = count;
        return count;
    }

    public static StringBuffer getErrorLog(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.errorLog;
    }

    /**
     * Chooses a viewer from the row's extension or type. "xml" opens the source viewer with the
     * parser mode, and "md" opens it in markdown mode. Images open the image viewer, and text,
     * HTML and other types open the text editor with the entry's bytes. Shared-library, dex, font,
     * video and audio rows do nothing.
     */
    public final void onItemOpened(final int mainTheme, AdapterView<?> adapterView, View view, int position, long id) {
        String extension = visibleList.get(position).getExtension();
        // Extensions are lower-cased by loadEntries, so "A.XML" also matches "xml".
        if (extension.equals("xml")) {
            Intent intent = new Intent(this, XmlSourceViewerActivity.class);
            intent.putExtra("app", packageInfo);
            intent.putExtra("xml", visibleList.get(position).getPath());
            intent.putExtra("xmlParser", xmlParserMode);
            intent.putExtra("mainTheme", mainTheme);
            intent.putExtra("mailFolderDir", exportFolder);
            startActivity(intent);
        } else if (extension.equals("md")) {
            Intent intent2 = new Intent(this, XmlSourceViewerActivity.class);
            intent2.putExtra("app", this.packageInfo);
            intent2.putExtra("xml", visibleList.get(position).getPath());
            intent2.putExtra("markdown", true);
            intent2.putExtra("mainTheme", mainTheme);
            intent2.putExtra("mailFolderDir", exportFolder);
            startActivity(intent2);
        } else if (visibleList.get(position).getType() == TYPE_IMAGE) {
            Intent intent3 = new Intent(this, ImgActivity.class);
            intent3.putExtra("app", packageInfo);
            intent3.putExtra("path", visibleList.get(position).getPath());
            intent3.putExtra("zip", true);
            intent3.putExtra("mainTheme", mainTheme);
            startActivity(intent3);
        } else if ((visibleList.get(position).getType() == TYPE_TEXT) || (visibleList.get(position).getType() == TYPE_HTML) || (visibleList.get(position).getType() == TYPE_OTHER)) {
            // Starts as an empty array. If opening or reading the archive fails, the editor opens
            // with no content.
            byte[] bytes = new byte[0];
            try (ApkArchive archive = ApkArchive.open(packageInfo.applicationInfo)) {
                // read bytes of path
                bytes = archive.readBytes(visibleList.get(position).getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bytes reach the editor through its static field, not through the Intent.
            TextEditor.data = bytes;
            Intent intent4 = new Intent(this, TextEditor.class);
            intent4.putExtra("plugin", "TextEditor");
            intent4.putExtra("mainTheme", mainTheme);
            startActivity(intent4);
        }
    }

    public static SearchView getSearchView(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.searchView;
    }

    public static int getTotalCount(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.totalCount;
    }

    public static TextView getProgressTitle(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.progressTitle;
    }

    public static int getProcessedCount(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.processedCount;
    }

    public static TextView getProgressText(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.progressText;
    }

    public static ProgressBar getProgressBar(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.progressBar;
    }

    public static Object getLock(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.lock;
    }

    /**
     * Any focus gained by the search field marks the query as changed.
     */
    public final void onQueryFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            queryChanged = true;
        }
    }

    /**
     * Each type box handler forwards its own type code to onTypeChecked.
     */
    public final void onXmlTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_XML);
    }

    public final void onSoTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_SO);
    }

    public final void onDexTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_DEX);
    }

    public final void onImageTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_IMAGE);
    }

    public final void onFontTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_FONT);
    }

    public final void onHtmlTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_HTML);
    }

    public final void onTextTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_TEXT);
    }

    public final void onVideoTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_VIDEO);
    }

    public final void onAudioTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_AUDIO);
    }

    public final void onOtherTypeChecked(CompoundButton compoundButton, boolean checked) {
        onTypeChecked(compoundButton, checked, TYPE_OTHER);
    }

    /**
     * Trace for checking XML while "all types" is on: checkedTypes becomes {XML}. Unchecking the
     * "all" box fires onAllTypesChanged, which clears allTypesChecked and filters to XML only.
     * applyFilters then runs again with the same result. Later box changes only edit the set and
     * refilter.
     */
    public final void onTypeChecked(final CompoundButton compoundButton, boolean checked, final int type) {
        if (checked) {
            this.checkedTypes.add(type);
        } else {
            this.checkedTypes.remove(type);
        }
        if (this.allTypesChecked) {
            this.allTypeCheckBox.setChecked(false);
            this.allTypesChecked = false;
        }
        applyFilters();
    }

    public static boolean setQuerySubmitted(XmlSelActivity xmlSelActivity, boolean submitted) {
        xmlSelActivity.querySubmitted = submitted;
        return submitted;
    }

    public static List getVisibleList(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.visibleList;
    }

    public static List setVisibleList(XmlSelActivity xmlSelActivity, List list) {
        xmlSelActivity.visibleList = list;
        return list;
    }

    public static int setListPosition(XmlSelActivity xmlSelActivity, int position) {
        xmlSelActivity.listPosition = position;
        return position;
    }

    public static boolean setQueryChanged(XmlSelActivity xmlSelActivity, boolean changed) {
        xmlSelActivity.queryChanged = changed;
        return changed;
    }

    /**
     * Codes pair a key in the tens digit with direction in the units digit, 1 for ascending and 2
     * for descending. The date codes 31 to 42 have no case in sortList, so choosing them leaves
     * the order unchanged.
     */
    public final void onSortChanged(RadioGroup group, int checkedId) {
        int sortType;
        if (checkedId == R.id.sort_name) {
            sortType = sortAscending ? 11 : 12;
        } else if (checkedId == R.id.sort_pkg) {
            sortType = sortAscending ? 21 : 22;
        } else if (checkedId == R.id.sort_install_date) {
            sortType = sortAscending ? 31 : 32;
        } else if (checkedId == R.id.sort_update_date) {
            sortType = sortAscending ? 41 : 42;
        } else if (checkedId == R.id.sort_apk_size) {
            sortType = sortAscending ? 51 : 52;
        } else sortType = 1;

        // Both lists are sorted because typeFilteredList may be a separate list built by
        // applyFilters. Filtering again with the current query rebuilds visibleList in the new
        // order.
        if (sortType != 1) {
            sortList(allItems, sortType);
            sortList(typeFilteredList, sortType);
            adapter.getFilter().filter(searchQuery);
        }
    }

    /**
     * Uses the same code mapping as onSortChanged, with the radio button currently checked. If
     * none is checked, getCheckedRadioButtonId returns -1 and nothing is sorted.
     */
    public final void onSortDirectionClicked(Button button, RadioGroup group, View view) {
        sortAscending = !sortAscending;
        button.setText(sortAscending ? "顺序排序" : "逆序排序");
        int sortType;
        int checkedId = group.getCheckedRadioButtonId();
        if (checkedId == R.id.sort_name) {
            sortType = sortAscending ? 11 : 12;
        } else if (checkedId == R.id.sort_pkg) {
            sortType = sortAscending ? 21 : 22;
        } else if (checkedId == R.id.sort_install_date) {
            sortType = sortAscending ? 31 : 32;
        } else if (checkedId == R.id.sort_update_date) {
            sortType = sortAscending ? 41 : 42;
        } else if (checkedId == R.id.sort_apk_size) {
            sortType = sortAscending ? 51 : 52;
        } else sortType = 1;

        if (sortType != 1) {
            sortList(allItems, sortType);
            sortList(typeFilteredList, sortType);
            adapter.getFilter().filter(searchQuery);
        }
    }

    /**
     * Uses the same pattern as onTypeChecked. The first chip change while "all extensions" is on
     * unchecks that box, which switches to filtering by the chip set.
     */
    public final void onExtensionChecked(CheckBox checkBox, CompoundButton compoundButton, boolean checked) {
        if (checked) {
            this.checkedExtensions.add((String) compoundButton.getText());
        } else {
            this.checkedExtensions.remove((String) compoundButton.getText());
        }
        if (this.allExtensionsChecked) {
            checkBox.setChecked(false);
            this.allExtensionsChecked = false;
        }
        applyFilters();
    }

    /**
     * Bounds are in bytes and compared inclusively in applyFilters. For example, "less than 5k"
     * keeps sizes up to 5120, and "greater than 1m" keeps sizes from 1048576.
     */
    public final void onSizeFilterChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.filter_RB_AllSize) {
            maxSize = -1;
            minSize = -1;
        } else if (checkedId == R.id.filter_RB_Less1k) {
            maxSize = 1 * 1024;
            minSize = -1;
        } else if (checkedId == R.id.filter_RB_Less5k) {
            maxSize = 5 * 1024;
            minSize = -1;
        } else if (checkedId == R.id.filter_RB_Less15k) {
            maxSize = 15 * 1024;
            minSize = -1;
        } else if (checkedId == R.id.filter_RB_Greater1k) {
            maxSize = -1;
            minSize = 1 * 1024;
        } else if (checkedId == R.id.filter_RB_Greater5k) {
            maxSize = -1;
            minSize = 5 * 1024;
        } else if (checkedId == R.id.filter_RB_Greater15k) {
            maxSize = -1;
            minSize = 15 * 1024;
        } else if (checkedId == R.id.filter_RB_Greater100k) {
            maxSize = -1;
            minSize = 100 * 1024;
        } else if (checkedId == R.id.filter_RB_Greater1m) {
            maxSize = -1;
            minSize = 1 * 1024 * 1024;
        } else if (checkedId == R.id.filter_RB_Greater50m) {
            maxSize = -1;
            minSize = 50 * 1024 * 1024;
        } else {
            // An unrecognised id, such as the -1 reported when a group is cleared, leaves the
            // filters unchanged.
            return;
        }
        applyFilters();
    }

    /**
     * Sets the folder code that applyFilters matches against each entry's archive path.
     */
    public final void onFolderFilterChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.filter_Rb_AllFolder1) {
            folderFilter = 0;
        } else if (checkedId == R.id.filter_RB_Assets) {
            folderFilter = 1;
        } else if (checkedId == R.id.filter_RB_Drawable) {
            folderFilter = 2;
        } else if (checkedId == R.id.filter_RB_Nodpi) {
            folderFilter = 3;
        } else if (checkedId == R.id.filter_RB_Color) {
            folderFilter = 4;
        } else {
            return;
        }
        applyFilters();
    }

    /**
     * Returns the widgets and fields to their "all" settings with resetting set, so their
     * listeners skip filtering. A single filter pass then runs at the end. checkedExtensions,
     * checkedTypes and the individual chips and boxes keep their current state.
     */
    public final void onResetFilter(RadioGroup sizeGroup, RadioGroup folderGroup, CheckBox extCheckBox, View view) {
        resetting = true;
        maxSize = -1;
        minSize = -1;
        folderFilter = 0;
        reservedLong = -1;
        allExtensionsChecked = true;
        sizeGroup.check(R.id.filter_RB_AllSize);
        folderGroup.check(R.id.filter_Rb_AllFolder1);
        allTypeCheckBox.setChecked(true);
        extCheckBox.setChecked(true);
        resetting = false;
        applyFilters();
    }

    /**
     * The "all" boxes only switch whether their set is used. The sets themselves keep their
     * contents.
     */
    public final void onAllExtensionsChanged(CompoundButton compoundButton, boolean checked) {
        allExtensionsChecked = checked;
        applyFilters();
    }

    public final void onAllTypesChanged(CompoundButton compoundButton, boolean checked) {
        allTypesChecked = checked;
        applyFilters();
    }

    /**
     * Guards against overlapping exports. The progress area is shown here on the UI thread before
     * the worker starts.
     */
    public void bottomBarExportBtn(View view) {
        if (exporting) {
            showToast("上一个任务未完成");
        } else {
            showToast("开始任务");
            progressLayout.setVisibility(View.VISIBLE);
            startExport();
        }
    }

    /**
     * Draws visibleList and owns the name filter that rebuilds that list.
     */
    public class AppListAdapter extends BaseAdapter implements Filterable {
        public NameFilter fNameFilter;
        public ItemCountListener resultsListener = null;

        public static ItemCountListener getResultsListener(AppListAdapter adapter) {
            return adapter.resultsListener;
        }

        public AppListAdapter() {
        }

        public void setResultsListener(ItemCountListener listener) {
            this.resultsListener = listener;
        }

        /**
         * Updates the checked label of a single row without rebuilding the list. Rows off screen
         * are skipped, because getView sets their label when they scroll into view.
         */
        public void refreshCheckedState(int index) {
            int firstVisible = listView.getFirstVisiblePosition();
            if (index < firstVisible || index > listView.getLastVisiblePosition())
                return;

            // Children are indexed from the first visible row. For example, with the first visible
            // row at 10, index 13 is child 3.
            View child = listView.getChildAt(index - firstVisible);
            if (child == null)
                return;

            ViewHolder holder = (ViewHolder) child.getTag();
            CharSequence checkedText;
            if (listView.isItemChecked(index)) {
                checkedText = "已选中 ";
            } else {
                checkedText = "未选中 ";
            }
            // checkedView exists only in the accessibility layout. This method is called only when
            // that mode is on.
            holder.checkedView.setText(checkedText);
        }

        @Override
        public int getCount() {
            return XmlSelActivity.getVisibleList(XmlSelActivity.this).size();
        }

        @Override
        public Object getItem(int i) {
            // Items have no object or id of their own. All callers work with positions into
            // visibleList.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Filter getFilter() {
            if (this.fNameFilter == null) {
                this.fNameFilter = new NameFilter();
            }
            return this.fNameFilter;
        }

        public class ViewHolder {
            public TextView nameView;
            public TextView pathView;
            public TextView sizeView;
            public TextView checkedView;
            public ImageView icon;

            public ViewHolder() {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileEntry entry = XmlSelActivity.this.visibleList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(XmlSelActivity.this.getBaseContext()).inflate(XmlSelActivity.this.itemLayoutRes, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.tv_app_name);
                viewHolder.pathView = convertView.findViewById(R.id.tv_pkg_name);
                viewHolder.sizeView = convertView.findViewById(R.id.tv_myfile_size);
                viewHolder.icon = convertView.findViewById(R.id.viewer_icon);
                if (isAccessibilityMode) {
                    viewHolder.checkedView = convertView.findViewById(R.id.checkBox11);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(entry.getName());
            // Shows the folder part of the path. For example, "res/drawable/a.png" with the name
            // "a.png" shows "res/drawable/".
            viewHolder.pathView.setText(entry.getPath().substring(0, entry.getPath().length() - entry.getName().length()));
            viewHolder.sizeView.setText(AppSettings.formatSize(entry.getFileSize().longValue()));
            // Rows get their icon from loadIcons by type code.
            viewHolder.icon.setImageDrawable((Drawable) XmlSelActivity.getIconMap(XmlSelActivity.this).get(entry.getType()));
            // The checked label is empty outside selection mode. Inside it, the label reflects the
            // list's checked state for this position.
            if (isAccessibilityMode) {
                CharSequence checkedText;
                if (MultiChoiceCallback.isActive(getMultiChoiceCallback(XmlSelActivity.this))) {
                    if (listView.isItemChecked(position)) {
                        checkedText = "已选中 ";
                    } else {
                        checkedText = "未选中 ";
                    }
                } else {
                    checkedText = "";
                }
                viewHolder.checkedView.setText(checkedText);
            }
            return convertView;
        }

        /**
         * Applies the search text to typeFilteredList. The result replaces visibleList when it is
         * published.
         */
        public class NameFilter extends Filter {
            public NameFilter() {
            }

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                List<FileEntry> filteredList;
                String query;
                FilterResults filterResults = new FilterResults();
                synchronized (XmlSelActivity.getLock(XmlSelActivity.this)) {
                    filteredList = new ArrayList<>(XmlSelActivity.getTypeFilteredList(XmlSelActivity.this));
                    XmlSelActivity.setSearchQuery(XmlSelActivity.this, String.valueOf(charSequence));
                }

                // A null or empty query keeps every entry of the copy and resets searchQuery to
                // the empty string.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                    XmlSelActivity.setSearchQuery(XmlSelActivity.this, "");
                    return filterResults;
                } else {
                    // Matching is case-insensitive and compares only against the entry name, not
                    // its path.
                    query = charSequence.toString().toLowerCase();
                    int size = filteredList.size();
                    List matches = new ArrayList(size);
                    // With spaces, every remaining term must occur in the name. For example, "ic
                    // launcher" matches "ic_launcher.png" but not "launcher.png".
                    if (query.contains(" ")) {
                        String[] fullArray = query.split(" ");
                        ArrayList searchTerms = new ArrayList(Arrays.asList(fullArray).subList(0, fullArray.length));
                        // Repeated spaces give empty tokens, for example "a  b" splits to "a", "",
                        // "b". Removing the stop words drops the empty token. If no term is left,
                        // the inner loop never runs and every entry matches.
                        searchTerms.removeAll(XmlSelActivity.getStopWords(XmlSelActivity.this));
                        for (int i = 0; i < size; i++) {
                            FileEntry entry = filteredList.get(i);
                            int termCount = searchTerms.size();
                            boolean allMatch = true;
                            for (int j = 0; j < termCount; j++) {
                                String name = entry.getName().toLowerCase();
                                if (!name.contains((String) searchTerms.get(j))) {
                                    allMatch = false;
                                    break;
                                }
                            }
                            if (allMatch) {
                                matches.add(entry);
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            FileEntry entry = filteredList.get(i);
                            if (entry.getName().toLowerCase().contains(query)) {
                                matches.add(entry);
                            }
                        }
                    }
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                XmlSelActivity.setVisibleList(XmlSelActivity.this, (List) filterResults.values);
                // An empty result invalidates the data set rather than just reporting a change.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
                if (AppListAdapter.getResultsListener(AppListAdapter.this) != null) {
                    AppListAdapter.getResultsListener(AppListAdapter.this).onCountChanged(getCount());
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainTheme = this.getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        this.packageInfo = this.getIntent().getParcelableExtra("app");
        String appName = this.getIntent().getStringExtra("appname");
        this.setTheme(mainTheme);
        this.isWhiteTheme = mainTheme == R.style.WhiteTheme;
        this.isDarkMode = mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02;
        this.setContentView(R.layout.activity_xml_sel);
        // Seeds the stop words that NameFilter removes from multi-word queries.
        this.stopWords.add(null);
        this.stopWords.add("");
        this.loadIcons();
        this.seenNames.add(null);
        this.seenNames.add("");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.transparentNavBar = sharedPreferences.getBoolean("NavBar_Transparent1", false);
        if (this.transparentNavBar) {
            // A transparent navigation bar is turned off in multi-window mode, even when the
            // preference asks for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.isInMultiWindowMode()) {
                this.transparentNavBar = false;
            }
        }
        // The "transparent all" preference forces the top bar transparent whatever its own setting
        // says.
        boolean transparentAll = sharedPreferences.getBoolean("TopBar_TransparentAll", false);
        this.transparentTopBar = sharedPreferences.getBoolean("TopBar_Transparent1", true);
        if (transparentAll) {
            this.transparentTopBar = true;
        }
        boolean dispShadow = sharedPreferences.getBoolean("ActionBar_DispShadow1", false);
        this.openDrawerOnStart = sharedPreferences.getBoolean("ZipFileSelOpenDrawer", true);
        // The drawer widths are stored as strings and parsed as floats when the drawer is built.
        this.portraitWidth = sharedPreferences.getString("Drawer_PortraitWidth", "0.79");
        this.landscapeWidth = sharedPreferences.getString("Drawer_LandscapeWidth", "0.45");
        boolean statusBarDark = sharedPreferences.getBoolean("MDStatusBarDark", false);
        this.xmlParserMode = sharedPreferences.getInt("xmlViewerParserMode", 10);
        this.isAccessibilityMode = sharedPreferences.getBoolean("is_optimize_visual_accessibility", false);
        // Accessibility mode is on if set explicitly. Otherwise, when auto-detection is allowed,
        // it follows whether touch exploration is enabled.
        if (!this.isAccessibilityMode) {
            if (sharedPreferences.getBoolean("auto_optimize_visual", true)) {
                this.isAccessibilityMode = ((AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
            }
        }
        this.itemLayoutRes = this.isAccessibilityMode ? R.layout.listitem_xml_sel_checked_tips : R.layout.listitem_xml_sel;
        AppUtils.enableHomeUp(this);
        this.setTitle(appName);
        AppUtils.applyWindowStyle(this, isWhiteTheme, isDarkMode, transparentTopBar, transparentAll, transparentNavBar, dispShadow, statusBarDark);
        this.listView = this.findViewById(R.id.listviewApp2333);
        this.progressTitle = this.findViewById(R.id.progressText2);
        this.progressText = this.findViewById(R.id.progressText);
        this.progressBar = this.findViewById(R.id.progressTaskBar);
        // If the archive cannot be opened, loadEntries calls finish(). Setup below still runs,
        // with an empty list.
        this.loadEntries(this.packageInfo.applicationInfo.sourceDir);
        // Until the first filter pass, the adapter shows allItems itself, so sorting allItems
        // reorders the rows directly.
        this.visibleList = this.allItems;
        this.adapter = new AppListAdapter();
        this.listView.setAdapter(this.adapter);
        { // 点击条目
            this.listView.setOnItemClickListener((parent, view, position, id) -> this.onItemOpened(mainTheme, parent, view, position, id));
        }
        this.browseButton = this.findViewById(R.id.browseapplistImageButton2);
        this.progressLayout = this.findViewById(R.id.mainTaskProgreeLin1);
        this.multiChoiceCallback = new MultiChoiceCallback();
        // The callback tracks selection order and the count shown in the action bar while rows are
        // checked.
        this.listView.setMultiChoiceModeListener(multiChoiceCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        // The main screen's own items do nothing here.
        for (int id : new int[]{R.id.main_sort, R.id.main_export_path, R.id.main_settings, R.id.main_exit}) menu.removeItem(id);
        this.searchMenuItem = menu.findItem(R.id.search);
        this.searchView = (SearchView) searchMenuItem.getActionView();
        if (!this.isDarkMode && !this.isWhiteTheme) {
            searchView.setBackground(getDrawable(R.drawable.bg_searchview2));
            searchView.setElevation(20.0F);
            // Looks up the framework's own search text and close button by resource name so their
            // colours can be changed.
            int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = searchView.findViewById(searchTextId);
            searchText.setTextColor(0xFF212121);
            searchText.setHintTextColor(Color.GRAY);
            ColorStateList tintList = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.GRAY});
            int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton = searchView.findViewById(closeButtonId);
            closeButton.setImageTintList(tintList);
        }
        searchView.setIconified(true);
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                XmlSelActivity.setQueryChanged(XmlSelActivity.this, true);
                // Each keystroke filters again. Null or empty text is passed as an empty string.
                XmlSelActivity.getAdapter(XmlSelActivity.this).getFilter().filter(TextUtils.isEmpty(query) ? "" : query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                XmlSelActivity.getSearchView(XmlSelActivity.this).clearFocus();
                if (!XmlSelActivity.isQuerySubmitted(XmlSelActivity.this)) {
                    if (XmlSelActivity.getVisibleList(XmlSelActivity.this).size() > 0) {
                        // On the first submit, listPosition is set to the top when there are
                        // results. Both flags are then cleared.
                        XmlSelActivity.setListPosition(XmlSelActivity.this, 0);
                    }
                }
                XmlSelActivity.setQueryChanged(XmlSelActivity.this, false);
                XmlSelActivity.setQuerySubmitted(XmlSelActivity.this, false);
                return false;
            }
        });
        this.searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                XmlSelActivity.this.getActionBar().setDisplayHomeAsUpEnabled(true);
                synchronized (XmlSelActivity.getLock(XmlSelActivity.this)) {
                    // Clearing searchQuery does not filter again by itself. The next drawer change
                    // or sort filters without text.
                    XmlSelActivity.setSearchQuery(XmlSelActivity.this, "");
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                XmlSelActivity.this.getActionBar().setDisplayHomeAsUpEnabled(false);
                XmlSelActivity.getSearchView(XmlSelActivity.this).setInputType(32);
                XmlSelActivity.setQueryChanged(XmlSelActivity.this, true);
                XmlSelActivity.setQuerySubmitted(XmlSelActivity.this, false);
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> this.onQueryFocusChanged(view, hasFocus));
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.drawerDialog != null) {
            // Releases the drawer if it was ever built.
            this.drawerDialog.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter01) {
            this.showFilterDrawer();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the drawer has been built, the next showFilterDrawer call shows it an extra time.
        if (!this.firstDrawerInit) {
            this.pendingDrawerShow = true;
        }
        if (this.drawerDialog != null) {
            this.drawerDialog.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.firstFocus) {
            float density = AppUtils.getWindowDensity(this);
            this.firstFocus = false;
            if (this.transparentTopBar || this.transparentNavBar) {
                Space space = this.findViewById(R.id.topBarSpace);
                ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                // Matches the top spacer to the list's top padding.
                layoutParams.height = this.listView.getPaddingTop();
                space.setLayoutParams(layoutParams);
            }
            if (this.transparentNavBar) {
                View blankSpace = this.findViewById(R.id.mainBlankSpace1);
                // The bottom spacer is 28 dp plus the navigation bar height. At density 3.0 that
                // is 84 px plus the bar.
                int spacerHeight = (int) ((density * 28.0f) + AppUtils.getNavBarHeight(this));
                AppUtils.setViewHeight(blankSpace, spacerHeight);
            }
            // Normalises the folder preference to a single leading slash and no trailing slash.
            // For example, "Export/" becomes "/Export" and "/Export" stays as it is.
            String folder = SettingActivity.getStringPref(this, "User_MainFolder", "/备份ApkExport");
            String lastChar = folder.substring(folder.length() - 1);
            String firstChar = folder.substring(0, 1);
            if (lastChar.equals("/")) {
                this.exportFolder = folder.substring(0, folder.length() - 1);
            } else {
                this.exportFolder = folder;
            }
            if (!firstChar.equals("/")) {
                this.exportFolder = "/" + this.exportFolder;
            }
            if (this.openDrawerOnStart) {
                this.showFilterDrawer();
            }
        }
    }

    /**
     * Copying runs off the UI thread. The export reports to the UI only through uiHandler.
     */
    public final void startExport() {
        new Thread(() -> this.exportSelected()).start();
    }

    /**
     * Handles the list's multi-choice action mode. It shows the export button while the mode is
     * active and records the order in which rows were checked one by one, which selectRange relies
     * on.
     */
    public class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        public View actionView;
        public TextView countView;
        public ArrayList checkedPositions;
        public boolean isActive = false;

        public static boolean isActive(MultiChoiceCallback mode) {
            return mode.isActive;
        }

        public static ArrayList getCheckedPositions(MultiChoiceCallback mode) {
            return mode.checkedPositions;
        }

        public void updateCheckedCount() {
            // Reads the count from the list rather than checkedPositions, so bulk changes that
            // skip position tracking still show the right number.
            int selectedCount = XmlSelActivity.getListView(XmlSelActivity.this).getCheckedItemCount();
            this.countView.setText(String.valueOf(selectedCount));
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.main_choice3) {
                int checkedCount = XmlSelActivity.getListView(XmlSelActivity.this).getCheckedItemCount();
                int totalCount = XmlSelActivity.getAdapter(XmlSelActivity.this).getCount();
                // Compares the checked count with the number of visible rows. If all are checked,
                // the button clears the selection; otherwise it checks all rows.
                boolean allChecked = checkedCount == totalCount;
                if (allChecked) {
                    XmlSelActivity.this.clearSelection();
                    menuItem.setTitle("全选");
                } else {
                    XmlSelActivity.this.selectAll();
                    menuItem.setTitle("取消");
                }
                XmlSelActivity.getAdapter(XmlSelActivity.this).notifyDataSetChanged();
            } else if (menuItem.getItemId() == R.id.main_choice5) {
                XmlSelActivity.this.selectRange();
            } else if (menuItem.getItemId() == R.id.main_choice4) {
                XmlSelActivity.this.invertSelection();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            XmlSelActivity.this.getMenuInflater().inflate(R.menu.main_menu_choice, menu);
            XmlSelActivity.getBottomBarButton(XmlSelActivity.this).setVisibility(View.VISIBLE);
            if (this.actionView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(XmlSelActivity.this);
                this.actionView = layoutInflater.inflate(R.layout.listview_multi_actionbar, null);
                this.countView = this.actionView.findViewById(R.id.selected_conv_count);
            }
            mode.setCustomView(this.actionView);
            this.isActive = true;
            // Starts a fresh position history for each action mode.
            this.checkedPositions = new ArrayList();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            XmlSelActivity.getBottomBarButton(XmlSelActivity.this).setVisibility(View.INVISIBLE);
            // Clears every check when the mode ends, so positions do not carry over to the next
            // selection.
            XmlSelActivity.getListView(XmlSelActivity.this).clearChoices();
            this.isActive = false;
            this.checkedPositions.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Skipped while notifyEnabled is false, so bulk changes leave checkedPositions
            // untouched.
            if (XmlSelActivity.isNotifyEnabled(XmlSelActivity.this)) {
                updateCheckedCount();
                if (XmlSelActivity.isAccessibilityMode(XmlSelActivity.this)) {
                    XmlSelActivity.getAdapter(XmlSelActivity.this).refreshCheckedState(position);
                }
                if (checked) {
                    this.checkedPositions.add(Integer.valueOf(position));
                } else {
                    this.checkedPositions.remove(Integer.valueOf(position));
                }

            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }
    }

    /**
     * Flips each visible row with notifications off, then refreshes the count once.
     */
    public void invertSelection() {
        this.notifyEnabled = false;
        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            this.listView.setItemChecked(i, !this.listView.isItemChecked(i));
        }
        this.notifyEnabled = true;
        this.multiChoiceCallback.updateCheckedCount();
    }

    public void selectAll() {
        this.notifyEnabled = false;
        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            this.listView.setItemChecked(i, true);
        }
        this.notifyEnabled = true;
        this.multiChoiceCallback.updateCheckedCount();
    }

    /**
     * Checks every row between the last two rows checked by hand. For example, checking 7 then 3
     * sets start 3 and end 7 and checks rows 3 to 6. Row 7 is left out of the loop because it is
     * already checked. With fewer than two recorded checks, a help dialog is shown instead.
     */
    public void selectRange() {
        int checkedCount = MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).size();
        if (checkedCount < 2) {
            AppUtils.showSelectionHelpDialog(this);
            return;
        }
        this.notifyEnabled = false;
        int firstSelected = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 1);
        int secondSelected = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 2);
        int start;
        int end;
        if (firstSelected > secondSelected) {
            end = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 1);
            start = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 2);
        } else {
            start = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 1);
            end = (int) MultiChoiceCallback.getCheckedPositions(this.multiChoiceCallback).get(checkedCount - 2);
        }
        for (int i = start; i < end; i++) {
            this.listView.setItemChecked(i, true);
        }
        this.notifyEnabled = true;
        this.multiChoiceCallback.updateCheckedCount();
    }

    /**
     * Clears every check with notifications off, then refreshes the count once.
     */
    public void clearSelection() {
        this.notifyEnabled = false;
        this.listView.clearChoices();
        this.listView.setItemChecked(0, false);
        this.notifyEnabled = true;
        this.multiChoiceCallback.updateCheckedCount();
    }

    /**
     * Runs the drawer filters in order: size, extension, folder, then type. The result becomes
     * typeFilteredList, and the name filter runs with the current searchQuery. It is skipped
     * entirely while resetting is set.
     */
    public void applyFilters() {
        List<FileEntry> filtered;
        if (resetting) return;
        int count = allItems.size();
        // Returns an empty list when the archive has no entries, or when a selective extension or
        // type filter has nothing checked. For example, turning "all types" off while no type box
        // is checked shows no rows.
        if (!allExtensionsChecked && checkedExtensions.size() == 0 || count == 0 || !allTypesChecked && checkedTypes.size() == 0) {
            typeFilteredList = new ArrayList<>();
            adapter.getFilter().filter("");
            return;
        }
        int i;
        // With no size bound, filtered is allItems itself, not a copy. Later stages build new
        // lists, so allItems is never modified here.
        if (maxSize == -1 && minSize == -1) {
            filtered = allItems;
        } else if (maxSize == -1) {
            filtered = new ArrayList<>();
            for (i = 0; i < count; i++) {
                if (allItems.get(i).getFileSize() >= minSize)
                    filtered.add(allItems.get(i));
            }
        } else {
            filtered = new ArrayList<>();
            for (i = 0; i < count; i++) {
                if (allItems.get(i).getFileSize() <= maxSize)
                    filtered.add(allItems.get(i));
            }
        }

        if (!allExtensionsChecked) {
            count = filtered.size();
            List<FileEntry> extensionFiltered = new ArrayList<>();
            for (i = 0; i < count; i++) {
                if (checkedExtensions.contains(filtered.get(i).getExtension()))
                    extensionFiltered.add(filtered.get(i));
            }
            filtered = extensionFiltered;
        }
        // Folder tests use the full archive path. For example, "res/drawable-xxhdpi/a.png" passes
        // code 2, and also code 3 only if its folder name contains "-nodpi".
        if (folderFilter != 0) {
            if (folderFilter == 1) {
                count = filtered.size();
                List<FileEntry> folderFiltered = new ArrayList<>();
                for (i = 0; i < count; i++) {
                    if (FileEntry.pathOf(filtered.get(i)).startsWith("assets/"))
                        folderFiltered.add(filtered.get(i));
                }
                filtered = folderFiltered;
            } else if (folderFilter == 2) {
                count = filtered.size();
                List<FileEntry> folderFiltered = new ArrayList<>();
                for (i = 0; i < count; i++) {
                    if (FileEntry.pathOf(filtered.get(i)).startsWith("res/drawable"))
                        folderFiltered.add(filtered.get(i));
                }
                filtered = folderFiltered;
            } else if (folderFilter == 3) {
                count = filtered.size();
                List<FileEntry> folderFiltered = new ArrayList<>();
                for (i = 0; i < count; i++) {
                    if (FileEntry.pathOf(filtered.get(i)).contains("-nodpi"))
                        folderFiltered.add(filtered.get(i));
                }
                filtered = folderFiltered;
            } else {
                count = filtered.size();
                List<FileEntry> folderFiltered = new ArrayList<>();
                for (i = 0; i < count; i++) {
                    if (FileEntry.pathOf(filtered.get(i)).contains("res/color"))
                        folderFiltered.add(filtered.get(i));
                }
                filtered = folderFiltered;
            }
        }
        if (!allTypesChecked) {
            int itemCount = filtered.size();
            List<FileEntry> typeFiltered = new ArrayList<>();
            for (i = 0; i < itemCount; i++) {
                if (checkedTypes.contains(filtered.get(i).getType()))
                    typeFiltered.add(filtered.get(i));
            }
            filtered = typeFiltered;
        }
        typeFilteredList = filtered;
        adapter.getFilter().filter(searchQuery);
    }

    /**
     * Reads every entry of the archive at the given path into allItems and collects its
     * lower-cased extension. It sets typeFilteredList to the same list. On an open failure, it
     * finishes the activity and adds nothing.
     */
    public void loadEntries(String sourcePath) {
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            String entryPath = zipEntry.getName();
            // ZipEntry.getSize returns -1 when the size is unknown. Such entries pass any maxSize
            // bound and fail any minSize bound.
            long size = zipEntry.getSize();
            String[] parts = entryPath.split("/");
            String fileName = parts[parts.length - 1];
            // Names without a dot get "unk". For example, "LICENSE" gives "unk" and "a.PNG" gives
            // "png".
            String ext = "unk";
            if (fileName.contains(".")) {
                String[] extParts = fileName.split("\\.");
                ext = extParts[extParts.length - 1];
                if ("".equals(ext)) {
                    ext = "unk";
                }
            }
            String normalizedExt = ext.toLowerCase();
            extensionSet.add(normalizedExt);
            // The type is computed from the upper-cased name, so getFileType's suffix tests are
            // effectively case-insensitive.
            FileEntry internalFile = new FileEntry(fileName, normalizedExt, entryPath, getFileType(fileName.toUpperCase()), size);
            allItems.add(internalFile);
        }
        typeFilteredList = allItems;
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each type code to its row icon. XML, shared-library and dex entries share the code
     * icon.
     */
    public final void loadIcons() {
        this.iconMap.put(TYPE_OTHER, this.getDrawable(R.drawable.ic_fileext_normal));
        this.iconMap.put(TYPE_XML, this.getDrawable(R.drawable.ic_fileext_code));
        this.iconMap.put(TYPE_SO, this.getDrawable(R.drawable.ic_fileext_code));
        this.iconMap.put(TYPE_DEX, this.getDrawable(R.drawable.ic_fileext_code));
        this.iconMap.put(TYPE_IMAGE, this.getDrawable(R.drawable.ic_fileext_image));
        this.iconMap.put(TYPE_FONT, this.getDrawable(R.drawable.ic_fileext_font));
        this.iconMap.put(TYPE_HTML, this.getDrawable(R.drawable.ic_fileext_html));
        this.iconMap.put(TYPE_TEXT, this.getDrawable(R.drawable.ic_fileext_text));
        this.iconMap.put(TYPE_VIDEO, this.getDrawable(R.drawable.ic_fileext_video));
        this.iconMap.put(TYPE_AUDIO, this.getDrawable(R.drawable.ic_fileext_audio));
    }

    public static ImageButton getBottomBarButton(XmlSelActivity xmlSelActivity) {
        return xmlSelActivity.browseButton;
    }

    /**
     * Uses the application context, and each call replaces the previous toast reference. The timer
     * cancels the toast after one second.
     */
    public void showToast(String message) {
        try {
            this.toast = Toast.makeText(getApplication(), "", Toast.LENGTH_SHORT);
            this.toast.setText(message);
            this.toast.show();
        } catch (Exception e) {
        }
        XmlSelActivity.cancelToastLater(this.toast, 1000);
    }

    /**
     * Raw Comparator wrappers that cast both arguments to FileEntry. The descending variants
     * negate the ascending result.
     */
    public static class PathAscComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            return getCollator().compare(fileEntry.getPath(), fileEntry2.getPath());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    public static class PathDescComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            return -getCollator().compare(fileEntry.getPath(), fileEntry2.getPath());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    public static class SizeDescComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            // Compares the boxed Long sizes and negates the result, so the largest entries come
            // first.
            return -fileEntry.getFileSize().compareTo(fileEntry2.getFileSize());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    public static class SizeAscComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            return fileEntry.getFileSize().compareTo(fileEntry2.getFileSize());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    public static class NameAscComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            return getCollator().compare(fileEntry.getName(), fileEntry2.getName());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    public static class NameDescComparator implements Comparator {
        public int compareEntries(FileEntry fileEntry, FileEntry fileEntry2) {
            return -getCollator().compare(fileEntry.getName(), fileEntry2.getName());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareEntries((FileEntry) obj, (FileEntry) obj2);
        }
    }

    /**
     * Immutable record of one archive entry: last path segment, lower-case extension, full archive
     * path, type code and size in bytes.
     */
    public static class FileEntry {
        public final String extension;
        public final String name;
        public final String path;
        public final int type;
        public final Long fileSize;

        public FileEntry(String name, String extension, String path, int type, long fileSize) {
            this.name = name;
            this.extension = extension;
            this.path = path;
            this.type = type;
            this.fileSize = fileSize;
        }

        public static String pathOf(FileEntry fileEntry) {
            return fileEntry.path;
        }

        public String getExtension() {
            return this.extension;
        }

        public String getName() {
            return this.name;
        }

        public String getPath() {
            return this.path;
        }

        public Long getFileSize() {
            return this.fileSize;
        }

        public int getType() {
            return this.type;
        }
    }
}
