/*
 * Adapts a list of AppInfo records to a ListView through two filter passes. applyFilters narrows
 * allItems through attribute stages (system, frozen, installer, selection, icon pack, target SDK,
 * min SDK) into filteredItems, then runs the saved query through AppFilter. AppFilter's
 * publishResults replaces displayedItems and reports the count. getCount, getItem and getView read
 * only displayedItems, and getView styles each new row once from the constructor flags before
 * binding item data. filteredItems and query are shared between applyFilters and the filter's
 * background pass. A change to any filter field takes effect only when applyFilters is next called
 * while paused is false.
 */
package app.data;

import app.model.AppInfo;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements Filterable {

    /**
     * Inflates itemLayoutId rows in getView; it is created from context once, in the constructor.
     */
    public final LayoutInflater inflater;
    /**
     * Compared with AppInfo.getSelectionKey() when filterBySelection is false.
     */
    public HashSet selectedKeys = new HashSet();
    /**
     * Supplies the assets for the custom font, and the theme attributes and colors for row
     * backgrounds.
     */
    public final Context context;

    /**
     * Only its actionModeActive flag is read, to decide whether getView writes a checked or
     * unchecked prefix.
     */
    public final MainActivity.AppSelectionHost host;

    /**
     * 是否显示应用程序图标
     */
    public final boolean showIcons;

    /**
     * 是否使用自定义字体
     */
    public final boolean customFont;

    /**
     *自定义字体
     */
    public final Typeface font;

    /**
     * 扁平项目
     */
    public final boolean flatItems;

    /**
     * 是否为列表项设置背景
     */
    public boolean itemBackgrounds = true;

    /**
     * 深色模式
     */
    public final boolean dimIcons;

    /**
     * 项目布局ID
     */
    public final int itemLayoutId;

    /**
     * 圆角
     */
    public final int cornerRadius;

    /**
     * 深层搜索
     */
    public final boolean searchDeep;

    /**
     * 当前显示的应用程序列表
     */
    public List displayedItems;

    /**
     * When true, each bind sets the icon filter to grayFilter for frozen items and to dimFilter
     * for the others, replacing the filter set when the row was created. dimFilter is null unless
     * darkMode was passed, and a null filter clears the icon's filter.
     */
    public final boolean grayFrozen;

    /**
     * 是否显示选中状态
     */
    public final boolean showCheckBox;

    /**
     * Turns icons gray. In both constructor branches each output channel is the same weighted mix
     * of red, green and blue, so every pixel ends with equal channels.
     */
    public final ColorMatrixColorFilter grayFilter;

    /**
     * 已知的安装来源包名
     */
    public HashSet knownInstallers = new HashSet();

    /**
     * Entries removed from a space-split query before word matching; the constructor adds null and
     * the empty string.
     */
    public final ArrayList stopWords = new ArrayList();

    /**
     * 所有应用程序列表
     */
    public List allItems;

    /**
     * 应用筛选器后，显示的列表
     */
    public List filteredItems;

    /**
     * 过滤器抽象
     */
    public AppFilter filter;

    /**
     * Stage on isSystem(): 1 keeps every item, 2 keeps system items, and any other value keeps the
     * rest. With 1 the stage reuses allItems itself instead of copying it.
     */
    public int systemFilter = 1;

    /**
     * 1 keeps every item, 2 keeps items whose isFrozen() is true, and any other value keeps the
     * rest.
     */
    public int frozenFilter = 1;

    /**
     * 1 keeps every item, 2 keeps items with an icon-pack icon, and any other value keeps the rest.
     */
    public int iconPackFilter = 1;

    /**
     * 1 skips the installer stage; applyFilters reads the other values.
     */
    public int installerFilter = 1;

    /**
     * Inclusive lower bound on getTargetSdk(), paired with targetSdkTo; the stage is skipped while
     * the pair is 0 and 35.
     */
    public int targetSdkFrom = 0;

    public int targetSdkTo = 35;

    /**
     * Inclusive range on getMinSdk(). The stage runs only when the pair differs from 0 and 35.
     */
    public int minSdkFrom = 0;

    /**
     * Upper bound paired with minSdkFrom. As with the target range, items above 35 survive while
     * the default pair skips the stage.
     */
    public int minSdkTo = 35;

    /**
     * When false, only items whose selection key is in selectedKeys are kept. An empty set then
     * shows nothing.
     */
    public boolean filterBySelection = true;

    /**
     * While true, applyFilters returns at once and changes nothing, so several filter fields can
     * be changed before a single later run.
     */
    public boolean paused = false;

    /**
     * Read for checked state, for the visible position range and for on-screen child rows.
     */
    public final ListView listView;

    /**
     * The last constraint AppFilter received, stored under lock. applyFilters runs it again, so a
     * new stage list keeps the current search.
     */
    public String query = "";

    /**
     * Scales red, green and blue by 0.8 and leaves alpha unchanged, so a channel of 200 becomes
     * 160. It is null unless darkMode was passed.
     */
    public final ColorMatrixColorFilter dimFilter;

    /**
     * Held while performFiltering copies filteredItems and stores query.
     */
    public final Object lock = new Object();

    /**
     * Called from publishResults with getCount(), and with 0 when applyFilters finds no items;
     * when null, no callback is made.
     */
    public ItemCountListener countListener = null;

    /**
     * 通过分析搜索查询中的中断词来执行过滤
     */
    public class AppFilter extends Filter {

        /**
         * Runs the text search over a snapshot of filteredItems. With no text, the snapshot passes
         * unchanged. Text containing a space is split into words. Other text is matched as one
         * lowercase substring against the name and title, and also the package name when
         * searchDeep is set. For example "cam" keeps an item named "Camera", since "camera"
         * contains "cam".
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List filteredResults;
            // The copy is taken under lock, so the matching below walks a private list even if
            // applyFilters assigns a new filteredItems in the meantime.
            synchronized (lock) {
                filteredResults = new ArrayList(filteredItems);
                query = String.valueOf(constraint);
            }
            // Empty text publishes every stage result, which is an empty list when the stages left
            // nothing.
            if (constraint == null || constraint.length() == 0) {
                results.values = filteredResults;
                results.count = filteredResults.size();
            } else {
                // Lowercased once for the single-word paths. Names, titles and package names are
                // lowercased per item, so matching ignores case.
                String lowerQuery = constraint.toString().toLowerCase();
                int size = filteredResults.size();
                ArrayList finalFiltered = new ArrayList();
                if (constraint.toString().contains(" ")) {
                    String[] words = constraint.toString().toLowerCase().split(" ");
                    // Splitting on single spaces leaves "" pieces, as in "a  b" giving a, "", b,
                    // and stopWords strips them. If no word remains, wordCount is 0 and every item
                    // matches.
                    List trimmedQueryArray = Arrays.asList(words).subList(0, words.length);
                    ArrayList trimmedQueryList = new ArrayList(trimmedQueryArray);
                    trimmedQueryList.removeAll(stopWords);
                    int wordCount = trimmedQueryList.size();
                    for (int i = 0; i < size; ++i) {
                        AppInfo appInfo = (AppInfo) filteredResults.get(i);
                        int j = 0;
                        // An item matches when every query word is found in its name, its title
                        // or, with deep search, its package name.
                        matching:
                        while (true) {
                            // Reached only after the name held every word.
                            if (j >= wordCount) {
                                finalFiltered.add(appInfo);
                                break;
                            }
                            // When the name lacks a word, the title is checked against all words,
                            // and with searchDeep the package name after that. Each field must
                            // hold every word by itself: for "foo bar", an item named "Foo" with
                            // the title "Bar app" is dropped, because neither field holds both
                            // words.
                            if (!appInfo.getName().toLowerCase().contains((CharSequence) trimmedQueryList.get(j))) {
                                for (int titleIndex = 0; titleIndex < wordCount; ++titleIndex) {
                                    if (!appInfo.getTitle().toLowerCase().contains((CharSequence) trimmedQueryList.get(titleIndex))) {
                                        if (!searchDeep) {
                                            break matching;
                                        }
                                        for (int packageIndex = 0; packageIndex < wordCount; ++packageIndex) {
                                            if (!appInfo.getPackageName().toLowerCase().contains((CharSequence) trimmedQueryList.get(packageIndex))) {
                                                break matching;
                                            }
                                        }
                                        // The package name held every word.
                                        finalFiltered.add(appInfo);
                                        break matching;
                                    }
                                }
                                // The title held every word.
                                finalFiltered.add(appInfo);
                                break;
                            }
                            ++j;
                        }
                    }
                } else if (searchDeep) {
                    int i = 0;
                    while (true) {
                        if (i < size) {
                            AppInfo appInfo = (AppInfo) filteredResults.get(i);
                            if (appInfo.getName().toLowerCase().contains(lowerQuery) || appInfo.getTitle().toLowerCase().contains(lowerQuery) || appInfo.getPackageName().toLowerCase().contains(lowerQuery)) {
                                finalFiltered.add(appInfo);
                            }
                            ++i;
                            continue;
                        }
                        break;
                    }
                } else {
                    int i = 0;
                    while (true) {
                        if (i < size) {
                            AppInfo appInfo = (AppInfo) filteredResults.get(i);
                            if (appInfo.getName().toLowerCase().contains(lowerQuery) || appInfo.getTitle().toLowerCase().contains(lowerQuery)) {
                                finalFiltered.add(appInfo);
                            }
                            ++i;
                            continue;
                        }
                        break;
                    }
                }
                results.values = finalFiltered;
                results.count = finalFiltered.size();
            }
            return results;
        }

        /**
         * Replaces displayedItems with the matched list, which the Filter machinery delivers on
         * the UI thread. A non-empty result refreshes the rows and an empty one marks the data
         * invalid. The listener then receives the new count.
         */
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            AppListAdapter.this.displayedItems = (List) results.values;
            if (results.count > 0) {
                AppListAdapter.this.notifyDataSetChanged();
            } else {
                AppListAdapter.this.notifyDataSetInvalidated();
            }
            if (countListener != null) {
                countListener.onCountChanged(AppListAdapter.this.getCount());
            }
        }
    }

    /**
     * Keeps the caller's list as displayedItems and copies it into allItems and filteredItems, so
     * every entry shows before any filtering runs. The remaining arguments fix row style for the
     * adapter's lifetime, and darkMode decides which icon filters are built.
     */
    public AppListAdapter(Context context, List entries,
                   boolean showIcons, int itemLayoutId, boolean customFont, boolean flatItems,
                   int cornerRadius, boolean darkMode, boolean searchDeep, boolean grayFrozen,
                   boolean showCheckBox, ListView listView, MainActivity.AppSelectionHost host) {
        this.context = context;
        this.listView = listView;
        this.host = host;
        // Used by the catch-all installerFilter case against getInstaller(). null is included so
        // items with no installer are excluded there too.
        knownInstallers.add("com.android.vending");
        knownInstallers.add("com.android.packageinstaller");
        knownInstallers.add("com.google.android.packageinstaller");
        knownInstallers.add("com.android.chrome");
        knownInstallers.add(null);
        this.inflater = LayoutInflater.from(context);
        this.displayedItems = entries;
        this.filteredItems = new ArrayList(entries);
        this.allItems = new ArrayList(entries);
        this.showIcons = showIcons;
        this.flatItems = flatItems;
        this.customFont = customFont;
        this.cornerRadius = cornerRadius;
        this.grayFrozen = grayFrozen;
        this.showCheckBox = showCheckBox;
        this.searchDeep = searchDeep;
        // A negative radius turns off row backgrounds; zero or more is used as the corner radius.
        if (cornerRadius < 0) {
            this.itemBackgrounds = false;
        }
        this.dimIcons = darkMode;
        // The font is loaded from the app's assets once, and each new row's text fields use it.
        if (customFont) {
            this.font = Typeface.createFromAsset(context.getAssets(), "fonts/Product_Sans.ttf");
        } else {
            this.font = null;
        }
        this.itemLayoutId = itemLayoutId;
        // With these entries, a query such as "a  b" loses the empty piece between the two spaces.
        this.stopWords.add(null);
        this.stopWords.add("");
        if (darkMode) {
            ColorMatrix dimMatrix = new ColorMatrix();
            dimMatrix.setScale(0.8f, 0.8f, 0.8f, 1.0f);
            dimFilter = new ColorMatrixColorFilter(dimMatrix);
            // Writes tintMatrix's gray weights, with factor 0, into a fresh identity matrix. White
            // (1,1,1) then maps to 0.8 in each channel, the same level dimFilter gives white.
            ColorMatrix grayMatrix = new ColorMatrix(tintMatrix(new ColorMatrix().getArray(), 0.0f));
            grayFilter = new ColorMatrixColorFilter(grayMatrix);
        } else {
            dimFilter = null;
            ColorMatrix mat = new ColorMatrix();
            // Saturation 0 gives gray without dimming, so white stays white.
            mat.setSaturation(0.0f);
            grayFilter = new ColorMatrixColorFilter(mat);
        }
    }

    /**
     * Writes the weights 0.1704, 0.572 and 0.0576 for red, green and blue into each of the first
     * three rows of a 4x5 color matrix, adds factor to each row's own channel, and returns the
     * same array. Offsets, alpha weights and the alpha row keep their previous values. With factor
     * 0 each output is 0.1704R+0.572G+0.0576B, which is 0.8 for white. With factor 0.2, red's
     * weights sum to 1.0, so white's red channel stays 1.0.
     */
    public static float[] tintMatrix(float[] mat, float factor) {
        mat[0] = factor + 0.17040001f;
        mat[1] = 0.57199997f;
        mat[2] = 0.0576f;
        mat[5] = 0.17040001f;
        mat[6] = factor + 0.57199997f;
        mat[7] = 0.0576f;
        mat[10] = 0.17040001f;
        mat[11] = 0.57199997f;
        mat[12] = factor + 0.0576f;
        return mat;
    }

    /**
     * Rebuilds filteredItems from allItems through the stages below, in order, then runs the saved
     * query again. Each active stage writes a new list, so allItems is never changed. When
     * systemFilter is 1 and no later stage is active, filteredItems becomes allItems itself. Call
     * this after changing any filter field, since no field acts by itself.
     */
    public void applyFilters() {
        if (this.paused) {
            return;
        }
        // Selection mode with nothing selected skips the stages. The empty filteredItems still
        // goes through filter(""), so publishResults clears the rows and sends a count of 0.
        if (!this.filterBySelection && (this.selectedKeys.size()) == 0) {
            this.filteredItems = new ArrayList();
            getFilter().filter("");
            return;
        }
        int size;
        List list;
        if ((this.systemFilter) == 1) {
            list = this.allItems;
        } else {
            list = new ArrayList();
            size = this.allItems.size();
            for (int i = 0; i < size; ++i) {
                AppInfo appInfo = (AppInfo) this.allItems.get(i);
                if ((this.systemFilter) == 2) {
                    if (appInfo.isSystem()) {
                        list.add(appInfo);
                    }
                } else if (!appInfo.isSystem()) {
                    list.add(appInfo);
                }
            }
        }
        if ((this.frozenFilter) != 1) {
            List kept = new ArrayList();
            size = list.size();
            for (int i = 0; i < size; ++i) {
                AppInfo appInfo = (AppInfo) list.get(i);
                if ((this.frozenFilter) == 2) {
                    if (appInfo.isFrozen()) {
                        kept.add(appInfo);
                    }
                } else if (!appInfo.isFrozen()) {
                    kept.add(appInfo);
                }
            }
            list = kept;
        }
        // Compared with getInstaller(). 2 keeps "com.android.vending", 3 keeps either
        // packageinstaller, 4 keeps "com.android.chrome" and 6 keeps a null installer. Any other
        // value keeps installers not in knownInstallers.
        if ((this.installerFilter) != 1) {
            List kept = new ArrayList();
            size = list.size();
            for (int i = 0; i < size; ++i) {
                AppInfo appInfo = (AppInfo) list.get(i);
                int selectedFilter = this.installerFilter;
                if (selectedFilter != 2) {
                    if (selectedFilter != 3) {
                        if (selectedFilter != 4) {
                            if (selectedFilter != 6) {
                                if (!this.knownInstallers.contains(appInfo.getInstaller())) {
                                    kept.add(appInfo);
                                }
                            } else if (appInfo.getInstaller() == null) {
                                kept.add(appInfo);
                            }
                        } else if ("com.android.chrome".equals(appInfo.getInstaller())) {
                            kept.add(appInfo);
                        }
                    } else if ("com.android.packageinstaller".equals(appInfo.getInstaller()) || "com.google.android.packageinstaller".equals(appInfo.getInstaller())) {
                        kept.add(appInfo);
                    }
                } else if ("com.android.vending".equals(appInfo.getInstaller())) {
                    kept.add(appInfo);
                }
            }
            list = kept;
        }
        if (!this.filterBySelection) {
            List kept = new ArrayList();
            size = list.size();
            for (int i = 0; i < size; ++i) {
                if (this.selectedKeys.contains(((AppInfo) list.get(i)).getSelectionKey())) {
                    kept.add(list.get(i));
                }
            }
            list = kept;
        }
        List kept;
        int flag = this.iconPackFilter;
        if (flag != 1) {
            if (flag == 2) {
                kept = new ArrayList();
                size = list.size();
                for (int i = 0; i < size; ++i) {
                    if (((AppInfo) list.get(i)).isFromIconPack()) {
                        kept.add(list.get(i));
                    }
                }
            } else {
                kept = new ArrayList();
                size = list.size();
                for (int i = 0; i < size; ++i) {
                    if (!((AppInfo) list.get(i)).isFromIconPack()) {
                        kept.add(list.get(i));
                    }
                }
            }
            list = kept;
        }
        // With targetSdkFrom 5 and targetSdkTo 35, values 5 to 35 are kept and 4 or 36 are
        // dropped. With the default pair, values above 35 are kept.
        if ((this.targetSdkFrom) != 0 || this.targetSdkTo != 35) {
            kept = new ArrayList();
            size = list.size();
            for (int i = 0; i < size; ++i) {
                if (((AppInfo) list.get(i)).getTargetSdk() >= this.targetSdkFrom && ((AppInfo) list.get(i)).getTargetSdk() <= this.targetSdkTo) {
                    kept.add(list.get(i));
                }
            }
            list = kept;
        }
        // Same inclusive test on getMinSdk(): with the range 21 to 35, 21 is kept and 20 is
        // dropped.
        if ((this.minSdkFrom) != 0 || this.minSdkTo != 35) {
            kept = new ArrayList();
            size = list.size();
            for (int i = 0; i < size; ++i) {
                if (((AppInfo) list.get(i)).getMinSdk() >= this.minSdkFrom
                        && ((AppInfo) list.get(i)).getMinSdk() <= this.minSdkTo) {
                    kept.add(list.get(i));
                }
            }
            list = kept;
        }
        this.filteredItems = list;
        int count = this.filteredItems.size();
        // No item survived: the rows are cleared here directly, without a filter pass, and the
        // listener receives 0.
        if (count == 0) {
            this.displayedItems = new ArrayList();
            notifyDataSetInvalidated();
            if (this.countListener != null) {
                this.countListener.onCountChanged(0);
            }
        } else {
            // Otherwise the saved query runs asynchronously, so displayedItems and the count
            // change only when publishResults runs.
            getFilter().filter(this.query);
        }
    }

    /**
     * Creates one AppFilter on first use and returns that instance afterwards, so applyFilters and
     * outside callers share it.
     */
    @Override
    public Filter getFilter() {
        if ((this.filter) == null) {
            this.filter = new AppFilter();
        }
        return this.filter;
    }

    public void setCountListener(ItemCountListener listener) {
        this.countListener = listener;
    }

    @Override
    public int getCount() {
        // Counts displayedItems, the list after the text search, not filteredItems or allItems.
        return this.displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a new filter result the same id can name a different item.
        return position;
    }

    /**
     * Builds and styles a row only when no recycled view is passed. It finds the children into a
     * ViewHolder, applies the font, icon visibility, elevation, background and dim filter, then
     * stores the holder as the view's tag. Every call, for a new or a recycled row, then binds the
     * item at position from displayedItems.
     */
    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder viewHolder;
        if (view == null) {
            final ShapeDrawableBuilder builder;
            view = this.inflater.inflate(this.itemLayoutId, container, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = ((ImageView) view.findViewById(R.id.browseappitemImageView1));
            viewHolder.label = ((TextView) view.findViewById(R.id.tvAppLabel));
            viewHolder.packageName = ((TextView) view.findViewById(R.id.tvPkgName));
            viewHolder.version = ((TextView) view.findViewById(R.id.tvVersion));
            viewHolder.installTime = ((TextView) view.findViewById(R.id.tvApptime));
            viewHolder.appSize = ((TextView) view.findViewById(R.id.tvAppsize));
            viewHolder.container = ((LinearLayout) view.findViewById(R.id.itemLinearLayoutShadows1));
            // Without showCheckBox the holder's checkBox stays null, so any use of it needs that
            // flag set.
            if (this.showCheckBox) {
                viewHolder.checkBox = ((TextView) view.findViewById(R.id.checkBox11));
            }
            if (this.customFont) {
                viewHolder.label.setTypeface(this.font);
                viewHolder.packageName.setTypeface(this.font);
                viewHolder.version.setTypeface(this.font);
                viewHolder.appSize.setTypeface(this.font);
                viewHolder.installTime.setTypeface(this.font);
            }
            if (!this.showIcons) {
                // The icon takes no space.
                viewHolder.icon.setVisibility(View.GONE);
            }
            if (this.flatItems) {
                viewHolder.container.setElevation(0.0f);
            }
            // The background is a state list: the theme's darkModeColor normally and selectedColor
            // while the row is activated, with cornerRadius corners.
            if (this.itemBackgrounds) {
                // Below API 23 a pressed fill is added as well; from API 23 on, this drawable has
                // no separate pressed fill.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    builder = new ShapeDrawableBuilder().setNormalFill(AppUtils.resolveThemeAttr(context, R.attr.darkModeColor))
                            .setPressedFill(context.getResources().getColor(R.color.transGColor3a))
                            .setActivatedFill(AppUtils.resolveThemeAttr(context, R.attr.selectedColor))
                            .setCornerRadius(this.cornerRadius);
                    viewHolder.container.setBackground(builder.build());
                } else {
                    builder = new ShapeDrawableBuilder().setNormalFill(AppUtils.resolveThemeAttr(context, R.attr.darkModeColor))
                            .setActivatedFill(AppUtils.resolveThemeAttr(context, R.attr.selectedColor))
                            .setCornerRadius(this.cornerRadius);
                    viewHolder.container.setBackground(builder.build());
                }
            }
            if (this.dimIcons) {
                // Set once per new row; with grayFrozen, each bind replaces it.
                viewHolder.icon.setColorFilter(this.dimFilter);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every field is set on each bind, because a recycled row still shows the previous item.
        final AppInfo appInfo = (AppInfo) this.displayedItems.get(position);
        viewHolder.icon.setImageBitmap(appInfo.getIcon());
        viewHolder.label.setText(appInfo.getName());
        viewHolder.packageName.setText(appInfo.getPackageName());
        viewHolder.version.setText(appInfo.getVersionText());
        viewHolder.appSize.setText(appInfo.getSizeText());
        viewHolder.installTime.setText(appInfo.getTimeText());
        if (this.showCheckBox) {
            // Outside action mode the prefix is empty, which clears any label left on a recycled
            // row.
            String prefix = "";
            if (this.host.actionModeActive) {
                prefix = this.listView.isItemChecked(position + 1) ? "已选中 " : "未选中 ";
            }
            viewHolder.checkBox.setText(prefix);
        }
        // Both branches set a filter, so a recycled row never keeps the previous item's gray.
        if (this.grayFrozen) {
            viewHolder.icon.setColorFilter(appInfo.isFrozen() ? grayFilter : dimFilter);
        }
        return view;
    }

    /**
     * Rewrites the checked prefix of one on-screen row without rebuilding the list. Rows outside
     * the visible range are left alone, because getView writes their text when they are bound.
     * showCheckBox must be set, since the holder's checkBox is only looked up then.
     */
    public void updateCheckText(int position) {
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();
        if (position < first || position > last) {
            return;
        }
        // Child views are indexed from the first visible position, so position 12 with first 10 is
        // child 2.
        final View v = listView.getChildAt(position - first);
        if (v == null) return;
        final ViewHolder holder = (ViewHolder) v.getTag();
        final String prefix = listView.isItemChecked(position) ? "已选中 " : "未选中 ";
        holder.checkBox.setText(prefix);
    }

    /**
     * position indexes displayedItems. Does nothing unless grayFrozen is set.
     */
    public void updateIconFilter(int position, View itemView) {
        // There is no row view to update.
        if (itemView == null) {
            return;
        }
        if (grayFrozen) {
            ViewHolder viewHolder = (ViewHolder) itemView.getTag();
            boolean frozen = ((AppInfo) getItem(position)).isFrozen();
            ColorMatrixColorFilter colorFilter = frozen ? grayFilter : dimFilter;
            viewHolder.icon.setColorFilter(colorFilter);
        }
    }

    /**
     * Holds the child views of one row, found once when the row is inflated and kept in its tag so
     * rebinding skips the lookups.
     */
    public static class ViewHolder {
        public TextView appSize;
        /**
         * 包裹名称
         */
        public TextView packageName;
        /**
         * 应用程序标签
         */
        public TextView label;
        public ImageView icon;
        public TextView version;
        public TextView installTime;
        /**
         * The row container that receives the elevation and the state-list background.
         */
        public LinearLayout container;
        /**
         * A text-only state label; null unless showCheckBox is set.
         */
        public TextView checkBox;
    }

}
