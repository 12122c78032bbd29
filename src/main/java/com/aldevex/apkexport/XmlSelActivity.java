/*
 * Lists the entries inside an installed app's APK archive, lets the user narrow the list with a
 * filter drawer and a text search, opens single entries in viewers, and copies chosen entries to
 * external storage. loadEntries reads the archive once into allItems. applyFilter derives
 * filteredList from it by size, extension, folder and type, and the adapter's FileNameFilter then
 * derives displayList from filteredList by the search text. Every drawer or sort change ends in
 * adapter.getFilter().filter(currentQuery), so the search stays applied. Checked rows in the modal
 * multi-select are positions in displayList, and exportSelected copies them on a worker thread,
 * reporting to the main thread through uiHandler messages 13, 1 and 4.
 */
package com.aldevex.apkexport;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import android.text.InputType;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import listener.FilterCountListener;
import util.AppUtils;
import widget.DrawerDialog;
import zip.ZipApkReader;

/**
 * onCreate reads the archive path from the PackageInfo in the "app" intent extra, so that extra is
 * required; "appname" gives the title and "mainTheme" the theme id, which defaults to WhiteTheme.
 */
public class XmlSelActivity extends Activity
{
   /**
    * True while the "all extensions" box is checked; applyFilter then skips the extension stage,
    * whatever checkedExtensions holds.
    */
   private boolean allExtChecked = true;
   /**
    * True while the "all types" box is checked; applyFilter then skips the type stage, whatever
    * checkedTypes holds.
    */
   private boolean allTypeChecked = true;
   /**
    * Assigned only when showFilterDrawer first builds the drawer; onTypeChecked and onResetFilter
    * use it and are reached only from controls inside that drawer.
    */
   private CheckBox allTypeCheckBox;

   /**
    * Checking the box turns the extension stage off. Unchecking it leaves checkedExtensions as it
    * is, so the chips already checked decide the result, and with none checked applyFilter yields
    * an empty list.
    */
   private void onAllExtChanged(CompoundButton p1, boolean checked)
   {
      allExtChecked = checked;
      applyFilter();
   }

   /**
    * Chip text is a lower-cased extension gathered by loadEntries, so it matches FileEntry.getExt
    * exactly. Any chip change turns the "all" box off: its setChecked(false) fires onAllExtChanged
    * at once, which already clears the flag and refilters, so the filter runs there and again at
    * the end of this method.
    */
   private void onExtChecked(CheckBox allExtCheckBox,CompoundButton extCheckBox, boolean checked)
   {
       if (checked)
           checkedExtensions.add((String) extCheckBox.getText());
       else
           checkedExtensions.remove((String) extCheckBox.getText());
       
       if(allExtChecked)
       {
           allExtCheckBox.setChecked(false);
           allExtChecked = false;
       }
       applyFilter();
   }

   /**
    * Size bounds in bytes for applyFilter, where -1 means no bound. onFileSizeChanged sets at most
    * one of them at a time, and applyFilter treats them as inclusive.
    */
   private long maxSize = -1;
   private long minSize = -1;

   /**
    * Maps the checked size button to a bound with k = 1024, e.g. Less5k gives maxSize 5 * 1024 =
    * 5120 and Greater50m gives minSize 50 * 1024 * 1024 = 52428800. The local s only records that
    * a known id matched. An id that no branch knows leaves both bounds alone and does not
    * refilter.
    */
   private void onFileSizeChanged(RadioGroup sizeRG, int checkId)
   {
      int s = -1;
      final long k = 1024;
      if (checkId == R.id.filter_RB_AllSize)
      {
         s = 0;
         minSize = -1;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Less1k)
      {
         s = 1;
         minSize = -1;
         maxSize = 1 * k;

      }
      else if (checkId == R.id.filter_RB_Less5k)
      {
         s = 1;
         minSize = -1;
         maxSize = 5 * k;

      }
      else if (checkId == R.id.filter_RB_Less15k)
      {
         s = 2;
         minSize = -1;
         maxSize = 15 * k;

      }
      else if (checkId == R.id.filter_RB_Greater1k)
      {
         s = 3;
         minSize = 1 * k;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Greater5k)
      {
         s = 3;
         minSize = 5 * k;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Greater15k)
      {
         s = 3;
         minSize = 15 * k;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Greater100k)
      {
         s = 3;
         minSize = 100 * k;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Greater1m)
      {
         s = 5;
         minSize = 1024 * k;
         maxSize = -1;

      }
      else if (checkId == R.id.filter_RB_Greater50m)
      {
         s = 6;
         minSize = 50 * 1024 * k;
         maxSize = -1;

      }

      if (s != -1)
         applyFilter();
   }

   /**
    * Folder stage code read by applyFilter: 0 none, 1 paths starting with assets/, 2 paths
    * starting with res/drawable, 3 paths containing -nodpi, 4 paths containing res/color.
    */
   private long folderFilter = 0;

   /**
    * As in onFileSizeChanged, the local f only marks that an id matched; folderFilter carries the
    * code that applyFilter uses.
    */
   private void onFolderChanged(RadioGroup folderRG, int checkId)
   {
      int f = -1;
      if (checkId == R.id.filter_Rb_AllFolder1)
      {
         f = 0;
         folderFilter = 0;
      }
      else if (checkId == R.id.filter_RB_Assets)
      {
         f = 1;
         folderFilter = 1;

      }
      else if (checkId == R.id.filter_RB_Drawable)
      {
         f = 2;
         folderFilter = 2;

      }
      else if (checkId == R.id.filter_RB_Nodpi)
      {
         f = 2;
         folderFilter = 3;

      }
      else if (checkId == R.id.filter_RB_Color)
      {
         f = 3;
         folderFilter = 4;

      }
      if (f != -1)
         applyFilter();

   }

   private long pendingSize = -1;
   /**
    * Set while onResetFilter checks radio groups and boxes itself. Those calls fire the same
    * listeners as taps do, and applyFilter returns at once while this is true, so a reset
    * refilters only once, at its end.
    */
   public boolean resetting = false;

   /**
    * Restores the bounds and flags first, then moves the widgets to match. allTypeChecked comes
    * back through allTypeCheckBox's listener, onAllTypeChanged, during setChecked; when the box is
    * already checked no listener runs, and the flag is already true. The extension chips and type
    * boxes keep their state and the sets keep their members, but the two "all" flags make
    * applyFilter ignore them.
    */
   private void onResetFilter(RadioGroup sizeGroup, RadioGroup folderGroup, CheckBox allExtCheckBox, View view)
   {
      resetting = true;
      maxSize = -1;
      minSize = -1;
      folderFilter = 0;
      pendingSize = -1;
      allExtChecked = true;

      sizeGroup.check(R.id.filter_RB_AllSize);
      folderGroup.check(R.id.filter_Rb_AllFolder1);
      allTypeCheckBox.setChecked(true);
      allExtCheckBox.setChecked(true);

      resetting = false;
      applyFilter();
   }

   /**
    * Same role as onAllExtChanged, for the type boxes and checkedTypes.
    */
   private void onAllTypeChanged(CompoundButton p1, boolean check)
   {

      allTypeChecked = check;
      applyFilter();
   }

   /**
    * Shows displayList, not allItems or filteredList. getItem and getItemId carry no data, so
    * callers index displayList directly with list positions, as onItemOpen and exportSelected do.
    */
   class FileListAdapter extends BaseAdapter implements Filterable
   {
      /**
       * Given the new row count after each published filter result; showFilterDrawer sets it to
       * update the drawer's count label.
       */
      private FilterCountListener listener = null;

      public void setListener(FilterCountListener l)
      {
         this.listener = l;
      }

      @Override
      public Object getItem(int p1)
      {

         return null;
      }

      @Override
      public int getCount()
      {

         return displayList.size();
      }

      @Override
      public long getItemId(int p1)
      {

         return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup p3)
      {
         View v;
         FileViewHolder vh;
         FileEntry fe = displayList.get(position);
         // Rows are recycled: a view is inflated and given a holder only when the ListView offers
         // none; otherwise the holder kept as the view's tag is reused.
         if (convertView == null)
         {
            v = LayoutInflater.from(getBaseContext()).inflate(R.layout.listitem_xml_sel, null);

            vh = new FileViewHolder(v);
            v.setTag(vh);
         }
         else
         {
            v = convertView;
            vh = (FileViewHolder) v.getTag();
         }
         vh.nameView.setText(fe.getName());
         // Shows only the directory part by cutting the name off the end of the path, e.g.
         // res/drawable/icon.png with name icon.png leaves res/drawable/.
         vh.pathView.setText(fe.getPath().substring(0, fe.getPath().length() - fe.getName().length()));
         vh.sizeView.setText(AppUtils.formatFileSize(fe.getSize()));
         // onCreate puts a drawable into typeIcons for every TYPE_ code, so each entry finds an
         // icon.
         vh.iconView.setImageDrawable(typeIcons.get(fe.getType()));
         return v;
      }

      @Override
      public Filter getFilter()
      {
         // One FileNameFilter is created on first use and reused for every request.
         if (filter == null)
            filter = new FileNameFilter();
         return filter;
      }

      private FileNameFilter filter;
      class FileViewHolder
      {
         TextView nameView;
         ImageView iconView;
         TextView pathView;
         TextView sizeView;

         public FileViewHolder(View view)
         {
            nameView = view.findViewById(R.id.tv_app_name);
            pathView = view.findViewById(R.id.tv_pkg_name);
            sizeView = view.findViewById(R.id.tv_myfile_size);
            iconView = view.findViewById(R.id.viewer_icon);
         }


      }

      /**
       * Applies the search text on top of filteredList. Android's Filter runs performFiltering on
       * its own worker thread and publishResults on the main thread, so performFiltering copies
       * filteredList under filterLock before matching.
       */
      class FileNameFilter extends Filter
      {
         @Override
         protected FilterResults performFiltering(CharSequence constraint)
         {
            FilterResults results = new FilterResults();

            List<FileEntry> myList;
            synchronized (filterLock)
            {
               myList = new ArrayList<>(filteredList);
               // String.valueOf turns a null constraint into the text "null"; the empty branch
               // below then sets currentQuery back to "".
               currentQuery = String.valueOf(constraint);
            }

            // An empty query passes the whole copy through. applyFilter relies on this when it
            // publishes an emptied filteredList with filter("").
            if (constraint == null || constraint.length() == 0)
            {
               results.values = myList;
               results.count = myList.size();
               currentQuery = "";
            }
            else
            {
               // Matching ignores case: the query and each name are lower-cased with the default
               // locale.
               String filterString = constraint.toString().toLowerCase();

               int length = myList.size();

               List<FileEntry> filteredItems = new ArrayList<>();

               // With spaces, the query becomes tokens that must all occur in the name, in any
               // order: "ic png" keeps icon.png but not icon.xml. split(" ") yields "" for doubled
               // spaces, and the stop words (null and "", added in onCreate) remove them. A query
               // of only spaces leaves no tokens, so every entry passes.
               if (filterString.contains(" "))
               {
                  //空格分割
                  String[] temp = filterString.split(" ");

                  ArrayList<String> filterSplit = new ArrayList<>(Arrays.asList(temp).subList(0, temp.length));
                  //stop words表 , 将以下词排除
                  filterSplit.removeAll(stopWords);

                  int count = filterSplit.size();

                  boolean pass;

                  for (int i = 0; i < length; i++)
                  {
                     pass = true;
                     FileEntry fe = myList.get(i);

                     for (int j = 0; j < count; j++)
                     {
                        if (!fe.getName().toLowerCase().contains(filterSplit.get(j)))
                        {
                           pass = false;
                           break;
                        }
                     }
                     if (pass)
                        filteredItems.add(fe);
                  }
               }
               else
               {
                  // Without spaces the whole query is one substring test, against the name only;
                  // the path is not searched.
                  for (int i = 0; i < length; i++)
                  {

                     FileEntry fe = myList.get(i);
                     if (fe.getName().toLowerCase().contains(filterString))
                     {
                        filteredItems.add(fe);
                     }
                  }
               }
               results.values = filteredItems;
               results.count = filteredItems.size();
            }

            return results;
         }

         @Override
         protected void publishResults(CharSequence charSequence, FilterResults filterResults)
         {


            // displayList becomes the list built in performFiltering. Even an empty query
            // publishes the copy made there, so later changes to filteredList reach the rows only
            // on the next filter run.
            displayList = (List<FileEntry>) filterResults.values;

            // An empty result invalidates the data set instead of only signalling a change.
            if (filterResults.count > 0)
               notifyDataSetChanged();
            else
               notifyDataSetInvalidated();

            // The listener gets the count of the list just published.
            if (listener != null)
               listener.onCountChanged(getCount());
         }

      }

   }


   /**
    * Each per-type box handler passes its TYPE_ code to onTypeChecked.
    */
   private void onOtherTypeChecked(CompoundButton checkBox , boolean checked)
   {
      onTypeChecked(checkBox  , checked , TYPE_OTHER);
   }

   private void onXmlTypeChecked(CompoundButton checkBox ,boolean checked) {
      onTypeChecked(checkBox  , checked , TYPE_XML);
   }

   private void onSoTypeChecked(CompoundButton checkBox ,boolean checked) {
      onTypeChecked(checkBox  , checked , TYPE_SO);
   }

   private void onDexTypeChecked(CompoundButton checkBox ,boolean checked) {
      onTypeChecked(checkBox  , checked , TYPE_DEX);
   }

   private void onImgTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_IMAGE);
   }

   private void onFontTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_FONT);
   }

   private void onHtmlTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_HTML);
   }

   private void onTxtTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_TEXT);
   }

   private void onVideoTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_VIDEO);
   }

   private void onAudioTypeChecked(CompoundButton checkBox ,boolean checked) {
       onTypeChecked(checkBox  , checked , TYPE_AUDIO);
   }

   /**
    * Works like onExtChecked, but on checkedTypes and allTypeCheckBox: unchecking that box fires
    * onAllTypeChanged at once, which also refilters. type is boxed to an Integer, the same as the
    * values getType returns when applyFilter tests checkedTypes.contains. With allTypeChecked
    * false and checkedTypes empty, applyFilter yields an empty list.
    */
   private void onTypeChecked(CompoundButton checkBox , boolean checked , int type)
   {
      if(checked)
          checkedTypes.add(type);
      else
          checkedTypes.remove(type);
      if(allTypeChecked) {

          allTypeCheckBox.setChecked(false);
          allTypeChecked = false;
      }
      applyFilter();
   }

   /**
    * Shared by every comparator: a Collator for Locale.CHINA, so names and paths sort by that
    * locale's collation rather than by raw char values.
    */
   private static Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
   /**
    * Direction toggled by the drawer's order button. It is combined with the checked sort button
    * into a two-digit code for sortList.
    */
   private boolean ascending = true;
   /**
    * The tens digit picks the key and the units digit the direction: 11/12 name
    * ascending/descending, 21/22 path ascending/descending, 51 largest size first, 52 smallest
    * first. Codes 31, 32, 41, 42 and any other value reach default and return with the list
    * unchanged. The sort is in place, so the list must be mutable.
    */
   public static void sortList(List<FileEntry> list, int sortWith)
   {
      Comparator<FileEntry> typeCmp = null;
      switch (sortWith)
      {
         case 11:
         {
            typeCmp = new NameAscComparator();
         }
         break;
         case 12:
         {
            typeCmp = new NameDescComparator();
         }
         break;
         case 21:
         {
            typeCmp = new PathAscComparator();
         }
         break;
         case 22:
         {
            typeCmp = new PathDescComparator();
         }
         break;

         case 51:
            typeCmp = new SizeDescComparator();
            break;
         // Sorts and returns here instead of setting typeCmp; the effect matches the shared sort
         // below.
         case 52:
            Collections.sort(list, new SizeAscComparator());
            return;
         default:
            return;
      }
      Collections.sort(list, typeCmp);
   }

   /**
    * Ascending order by name; the descending comparators below negate the same collator result.
    */
   static class NameAscComparator implements Comparator<FileEntry>
   {
      @Override
      public int compare(FileEntry one, FileEntry other)
      {
         return collator.compare(one.getName(), other.getName());
      }
   }

   static class NameDescComparator implements Comparator<FileEntry>
   {

      @Override
      public int compare(FileEntry one, FileEntry other)
      {

         // Collator results are LESS, EQUAL or GREATER, that is -1, 0 or 1, so negating them stays
         // in range.
         return -collator.compare(one.getName(), other.getName());
      }
   }

   static class PathAscComparator implements Comparator<FileEntry>
   {

      @Override
      public int compare(FileEntry p1, FileEntry p2)
      {
         return collator.compare(p1.getPath(), p2.getPath());
      }
   }

   static class PathDescComparator implements Comparator<FileEntry>
   {

      @Override
      public int compare(FileEntry p1, FileEntry p2)
      {

         return -collator.compare(p1.getPath(), p2.getPath());
      }
   }

   /**
    * Compares the boxed sizes with Long.compareTo, which also returns -1, 0 or 1. Entries whose
    * size the archive did not record hold -1 and so count as the smallest.
    */
   static class SizeDescComparator implements Comparator<FileEntry>
   {
      @Override
      public int compare(FileEntry p1, FileEntry p2)
      {
         return -(p1.getSize().compareTo(p2.getSize()));
      }
   }
   static class SizeAscComparator implements Comparator<FileEntry>
   {
      @Override
      public int compare(FileEntry p1, FileEntry p2)
      {
         return (p1.getSize().compareTo(p2.getSize()));
      }
   }


   /**
    * True until the drawer has been built. showFilterDrawer builds it only once, and onResume uses
    * the flag to tell whether a drawer exists.
    */
   private boolean firstDrawerInit = true;
   /**
    * Builds the right-hand filter drawer on the first call and shows it on every call. The build
    * wires each control to a handler that changes one filter field and calls applyFilter, makes
    * one extension chip per name in extensionNames, and sizes the window from the display metrics.
    * extensionNames is read here, so loadEntries must have run first, as onCreate ensures.
    */
   private void showFilterDrawer()
   {
      if (firstDrawerInit)
      {
         firstDrawerInit = false;
         DisplayMetrics dm = new DisplayMetrics();
         WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         // getRealMetrics reports the full display size, system bar areas included, so the drawer
         // height spans the whole screen.
         manager.getDefaultDisplay().getRealMetrics(dm);
         float screenDensity = dm.density;

         // DarkMode themes get the dark drawer style; every other theme gets the light one.
         drawerDialog = darkMode ? new DrawerDialog(this, R.style.Menutheme3_1) : new DrawerDialog(this, R.style.Menutheme3);

         @SuppressLint("InflateParams") LinearLayout dialogRoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewer_drawer_sort, null);


         allTypeCheckBox = dialogRoot.findViewById(R.id.filter_CB_AllType);

         RadioGroup sortRadioGroup = dialogRoot.findViewById(R.id.sort_RadioGroup);
         sortRadioGroup.setOnCheckedChangeListener(this::onSortChanged);


         Button checkButton = dialogRoot.findViewById(R.id.sort_check);
         checkButton.setText(ascending ? "顺序排序" : "逆序排序");
         // Flips the direction and re-sorts by the checked key, with the same codes as
         // onSortChanged; with no sort button checked the code stays 1 and nothing is sorted. Both
         // allItems and filteredList are sorted so that later applyFilter runs keep the order. The
         // text filter then runs again to rebuild displayList from the re-sorted filteredList.
         checkButton.setOnClickListener(p1 -> {
            ascending = !ascending;
            checkButton.setText(ascending ? "顺序排序" : "逆序排序");

            int which = sortRadioGroup.getCheckedRadioButtonId();
            if (which == R.id.sort_name)
               which = ascending ? 11 : 12;
            else if (which == R.id.sort_pkg)
               which = ascending ? 21 : 22;
            else if (which == R.id.sort_install_date)
               which = ascending ? 31 : 32;
            else if (which == R.id.sort_update_date)
               which = ascending ? 41 : 42;
            else if (which == R.id.sort_apk_size)
               which = ascending ? 51 : 52;
            else
               which = 1;

            if (which == 1)
               return;

            sortList(allItems, which);
            sortList(filteredList, which);
            adapter.getFilter().filter(currentQuery);

         });

         CheckBox allExtCheckBox = dialogRoot.findViewById(R.id.filter_CB_AllExt);
         allExtCheckBox.setOnCheckedChangeListener(this::onAllExtChanged);

         RadioGroup fileSizeRG = dialogRoot.findViewById(R.id.filter_RG_FileSize);
         RadioGroup folderRG = dialogRoot.findViewById(R.id.filter_RG_Folder1);

         //文件扩展名
         RadioGroup extRG = dialogRoot.findViewById(R.id.filter_RG_FileExt);

         // Chip height of 42 dp and side padding of 20 dp, converted to pixels, e.g. 126 px and 60
         // px at density 3.0.
         final int h = (int) (42 * screenDensity);
         final int w = (int) (20 * screenDensity);

         // The first matching state wins: checked chips take the green color, and the empty state
         // set matches every other chip.
         final int[][] colorStatesList = new int[][]{{android.R.attr.state_checked}, {}};
         final int[] colorStates = new int[]{getResources().getColor(R.color.sortGreenDark), AppUtils.getAttrColor(this, R.attr.darkModeColor03)};

         final ColorStateList textColors = new ColorStateList(colorStatesList, colorStates);


         // One listener serves every chip; it passes the "all extensions" box along so that
         // onExtChecked can uncheck it.
         CompoundButton.OnCheckedChangeListener extListener = (CompoundButton button, boolean checked) -> onExtChecked(allExtCheckBox,button, checked);
         // extensionNames is a HashSet, so the chips come in its iteration order, not alphabetical
         // order.
         for (String name : extensionNames)
         {


            CheckBox cb = new CheckBox(this);
            //设置不自动缩放
            cb.setMinWidth(0);
            cb.setMinHeight(0);
            // Without the button drawable no check mark shows; the chip background and text color
            // show the checked state.
            cb.setButtonDrawable(null);
            cb.setTextColor(getResources().getColor(R.color.filter_radio_btn_green));
            cb.setTextColor(textColors);
            cb.setBackgroundResource(R.drawable.filter_checkbox);

            cb.setSingleLine(true);
            cb.setGravity(Gravity.CENTER);

            cb.setText(name);

            cb.setOnCheckedChangeListener(extListener);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            cb.setPadding(w, 0, w, 0);

            StateListAnimator animator = AnimatorInflater.loadStateListAnimator(this, R.animator.chip_filter);

            cb.setStateListAnimator(animator);
            extRG.addView(cb, LinearLayout.LayoutParams.WRAP_CONTENT, h);


         }

         fileSizeRG.setOnCheckedChangeListener(this::onFileSizeChanged);
         folderRG.setOnCheckedChangeListener(this::onFolderChanged);

         Button resetButton = dialogRoot.findViewById(R.id.leftDrawerBtnResetFilter);
         // The reset needs both radio groups and the extension box, which exist only as locals of
         // this build, so the lambda captures them.
         resetButton.setOnClickListener(view -> onResetFilter(fileSizeRG, folderRG, allExtCheckBox, view));
         View statusBar = dialogRoot.findViewById(R.id.drawerStatusBar);

         LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
         // The spacer at the top of the drawer is as tall as the status bar, because the window
         // below is laid out full screen behind a transparent status bar.
         params.height = AppUtils.getStatusBarHeight(this);
         statusBar.setLayoutParams(params);

         allTypeCheckBox.setOnCheckedChangeListener(this::onAllTypeChanged);

         CheckBox xmlCB = dialogRoot.findViewById(R.id.filter_CB_TypeXML);
         xmlCB.setOnCheckedChangeListener(this::onXmlTypeChecked);

         CheckBox soCB = dialogRoot.findViewById(R.id.filter_CB_TypeSO);
         soCB.setOnCheckedChangeListener(this::onSoTypeChecked);

         CheckBox dexCB = dialogRoot.findViewById(R.id.filter_CB_TypeDex);
         dexCB.setOnCheckedChangeListener(this::onDexTypeChecked);

         CheckBox imgCB = dialogRoot.findViewById(R.id.filter_CB_TypeImage);
         imgCB.setOnCheckedChangeListener(this::onImgTypeChecked);

         CheckBox fontCB = dialogRoot.findViewById(R.id.filter_CB_TypeFont);
         fontCB.setOnCheckedChangeListener(this::onFontTypeChecked);

         CheckBox htmlCB = dialogRoot.findViewById(R.id.filter_CB_TypeHtml);
         htmlCB.setOnCheckedChangeListener(this::onHtmlTypeChecked);

         CheckBox txtCB = dialogRoot.findViewById(R.id.filter_CB_TypeText);
         txtCB.setOnCheckedChangeListener(this::onTxtTypeChecked);

         CheckBox videoCB = dialogRoot.findViewById(R.id.filter_CB_TypeVideo);
         videoCB.setOnCheckedChangeListener(this::onVideoTypeChecked);

         CheckBox audioCB = dialogRoot.findViewById(R.id.filter_CB_TypeAudio);
         audioCB.setOnCheckedChangeListener(this::onAudioTypeChecked);

         CheckBox otherCB = dialogRoot.findViewById(R.id.filter_CB_Other1);
         otherCB.setOnCheckedChangeListener(this::onOtherTypeChecked);


         final TextView countLabel = dialogRoot.findViewById(R.id.tvListSize);
         // From now on every published filter result updates the label. It is also set once right
         // away, because no result has been published since this listener was attached.
         adapter.setListener(new FilterCountListener()
         {
            @Override
            public void onCountChanged(int count)
            {
               if (countLabel == null || drawerDialog == null)
                  return;
               countLabel.setText(String.format(getString(R.string.filter_label_number), count));
            }
         });
         countLabel.setText(String.format(getString(R.string.filter_label_number), adapter.getCount()));
         drawerDialog.setContentView(dialogRoot);


         Window dialogWindow = drawerDialog.getWindow();
         dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
         dialogWindow.setWindowAnimations(R.style.DialogAnimationRight);
         WindowManager.LayoutParams lp = dialogWindow.getAttributes();

         // These layout flags, together with the transparent bar colors below, let the drawer
         // extend behind the status and navigation bars.
         dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

         dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         dialogWindow.setStatusBarColor(Color.TRANSPARENT);
         dialogWindow.setNavigationBarColor(Color.TRANSPARENT);

         int width = dm.widthPixels;

         // The width is a fraction of the screen width taken from preferences: landscape (width
         // greater than height) uses Drawer_LandscapeWidth, otherwise Drawer_PortraitWidth. E.g.
         // 1080 px wide in portrait with the default 0.79 gives (int) 853.2 = 853 px. The stored
         // strings must parse as floats, or Float.parseFloat throws NumberFormatException.
         lp.width = (int) (width * (width > dm.heightPixels ? Float.parseFloat(landscapeWidth) : Float.parseFloat(portraitWidth)));
         lp.height = dm.heightPixels;
         dialogWindow.setAttributes(lp);
      }
      drawerDialog.show();

      // After a resume, onResume has dismissed the drawer and set pendingReopen; show is then
      // called a second time here before the flag is cleared.
      if (pendingReopen)
      {
         pendingReopen = false;
         drawerDialog.show();
      }
   }

   /**
    * Built once by showFilterDrawer and kept for the life of the activity; null until then.
    */
   private DrawerDialog drawerDialog ;


   /**
    * Set by onResume once the drawer exists; the next showFilterDrawer clears it.
    */
   private boolean pendingReopen;
   /**
    * An open drawer is dismissed on every resume. It comes back only when showFilterDrawer runs
    * again, from the filter menu item.
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      if (!firstDrawerInit)
         pendingReopen = true;
      if (drawerDialog != null)
         drawerDialog.dismissDrawer();

   }

   /**
    * Uses the same code mapping as the order button in showFilterDrawer. A checked id outside the
    * five sort buttons leaves which at 1 and sorts nothing. After sorting, the text filter runs
    * again so displayList is rebuilt from the sorted filteredList.
    */
   private void onSortChanged(RadioGroup p1, int checkedId)
   {
      int which = 1;
      if (checkedId == R.id.sort_name)
         which = ascending ? 11 : 12;
      else if (checkedId == R.id.sort_pkg)
         which = ascending ? 21 : 22;
      else if (checkedId == R.id.sort_install_date)
         which = ascending ? 31 : 32;
      else if (checkedId == R.id.sort_update_date)
         which = ascending ? 41 : 42;
      else if (checkedId == R.id.sort_apk_size)
         which = ascending ? 51 : 52;


      if (which == 1)
         return;
      sortList(allItems, which);
      sortList(filteredList, which);
      adapter.getFilter().filter(currentQuery);

   }

   /* 弹出式通知 */
   private Toast toast = null;

   /**
    * Builds a new toast from the application context on each call and cancels it after 1000 ms.
    * Exceptions from building or showing it are swallowed, and the cancel is still scheduled on
    * whatever toast holds at that point.
    */
   public void showToast(String text)
   {
      try
      {
         toast = Toast.makeText(this.getApplication(), "", Toast.LENGTH_SHORT);
         toast.setText(text);
         toast.show();
      }
      catch (Exception e)
      {
      }

      cancelToastLater(toast, 1000);
   }


   /**
    * Each call starts a new Timer, whose thread runs the cancel once after delay milliseconds.
    */
   private static void cancelToastLater(final Toast toast, int delay)
   {
      Timer timer = new Timer();
      timer.schedule(new TimerTask()
      {
         @Override
         public void run()
         {
            toast.cancel();
         }
      }, delay); // 后面的参数是毫秒数
   }

   /**
    * Refuses while exportRunning is set. Otherwise it shows the progress panel and starts
    * exportSelected on a new thread; message 4 hides the panel again when the run ends.
    */
   public void bottomBarExportBtn(View view)
   {
      if (exportRunning)
      {
         showToast("上一个任务未完成");
         return;
      }
      showToast("开始任务");
      progressLayout.setVisibility(View.VISIBLE);
      startExport();
   }


   /**
    * Set when the search view gains focus, when its text changes or when it expands; cleared on
    * submit.
    */
   private boolean queryActive = false;

   private void onSearchFocusChanged(View v , boolean isFocus)
   {
      if (isFocus)
          queryActive = true;
   }


   /**
    * The last search text. Every applyFilter and sort reuses it, so refiltering keeps the search.
    * performFiltering writes it under filterLock, and collapsing the search view clears it.
    */
   private String currentQuery = "";
   /**
    * Guards the copy of filteredList and the write of currentQuery in performFiltering, and the
    * clear of currentQuery on collapse.
    */
   private final Object filterLock = new Object();

   /**
    * Rebuilds filteredList from allItems in fixed stages: size bounds, extension, folder, then
    * type. Each stage keeps the entries that pass in a new list, so applyFilter never changes
    * allItems itself. The text search comes last, through the adapter filter with currentQuery.
    */
   public void applyFilter()
   {
      if (resetting)
         return;

      int size = allItems.size();
      // && binds tighter than ||, so these are three separate tests: an "all" box is off with
      // nothing specific chosen, or the archive had no entries. The empty list is then published
      // with an empty query, which also sets currentQuery to "" in performFiltering.
      if (!allExtChecked && checkedExtensions.size() == 0 || size == 0 || !allTypeChecked && checkedTypes.size() == 0)
      {
         filteredList = new ArrayList<>();
         adapter.getFilter().filter("");
         return;
      }


      // With no bound this stage keeps allItems itself, not a copy; the later stages build new
      // lists.
      if (maxSize == -1 && minSize == -1)
         filteredList = allItems;
      else
      {
         // Only one bound is set at a time, and when maxSize is -1 the lower bound applies, e.g.
         // minSize 1024 keeps a 1024-byte entry and drops a 1023-byte one. An entry whose size is
         // unknown holds -1, so it passes every upper bound and fails every lower bound.
         if (maxSize == -1)
         {
            filteredList = new ArrayList<>();
            for (int i = 0; i < size; i++)
               if (allItems.get(i).getSize() >= minSize)
                  filteredList.add(allItems.get(i));
         }
         else
         {
            filteredList = new ArrayList<>();
            for (int i = 0; i < size; i++)
               if (allItems.get(i).getSize() <= maxSize)
                  filteredList.add(allItems.get(i));
         }
      }

      // Extensions are compared as stored: loadEntries lower-cases them and the chips show the
      // same strings, so each chip matches its own entries exactly.
      if (!allExtChecked)
      {
         int c = filteredList.size();
         List<FileEntry> filteredList2 = new ArrayList<>();

         for (int i = 0; i < c; i++)
         {
            if (checkedExtensions.contains(filteredList.get(i).getExt()))
            {
               filteredList2.add(filteredList.get(i));
            }
         }
         filteredList = filteredList2;
      }


      // Folder tests read the full entry path. Codes 1 and 2 need a prefix and codes 3 and 4
      // accept the text anywhere, e.g. res/drawable-nodpi/a.png passes both code 2 and code 3.
      if (folderFilter != 0)
      {
         if (folderFilter == 1)
         {
            int c = filteredList.size();
            List<FileEntry> filteredList2 = new ArrayList<>();
            for (int i = 0; i < c; i++)
            {
               if (filteredList.get(i).path.startsWith("assets/"))
                  filteredList2.add(filteredList.get(i));
            }
            filteredList = filteredList2;
         }
         else if (folderFilter == 2)
         {
            int c = filteredList.size();
            List<FileEntry> filteredList2 = new ArrayList<>();
            for (int i = 0; i < c; i++)
            {
               if (filteredList.get(i).path.startsWith("res/drawable"))
                  filteredList2.add(filteredList.get(i));
            }
            filteredList = filteredList2;
         }
         else
         {
            int c = filteredList.size();
            if (folderFilter == 3)
            {
               List<FileEntry> filteredList2 = new ArrayList<>();
               for (int i = 0; i < c; i++)
               {
                  if (filteredList.get(i).path.contains("-nodpi"))
                     filteredList2.add(filteredList.get(i));
               }
               filteredList = filteredList2;
            }
            else
            {
               //color

               List<FileEntry> filteredList2 = new ArrayList<>();
               for (int i = 0; i < c; i++)
               {
                  if (filteredList.get(i).path.contains("res/color"))
                     filteredList2.add(filteredList.get(i));
               }
               filteredList = filteredList2;

            }
         }
      }


      // Keeps only entries whose type code is in checkedTypes.
      if (!allTypeChecked)
      {
         int c = filteredList.size();
         List<FileEntry> filteredList2 = new ArrayList<>();
         for (int i = 0; i < c; i++)
         {
            if (checkedTypes.contains(filteredList.get(i).getType()))
               filteredList2.add(filteredList.get(i));

         }
         filteredList = filteredList2;

      }
      // Applies the search text again. The result reaches displayList only when publishResults
      // runs later on the main thread, so displayList still holds the old list when this method
      // returns.
      adapter.getFilter().filter(currentQuery);

   }


   /**
    * Reads the archive's entry list and appends one FileEntry per entry, directories included, to
    * allItems, adding each lower-cased extension to extensionNames. If the archive cannot be
    * opened, the activity finishes and allItems stays empty. It runs on the calling thread;
    * onCreate calls it before it creates the adapter.
    */
   public void loadEntries(String apkPath)
   {
      ZipFile zf = null;
      try
      {
         zf = new ZipFile(apkPath);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         finish();
         return;
      }
      Enumeration<? extends ZipEntry> em = zf.entries();
      while (em.hasMoreElements())
      {
         ZipEntry next = em.nextElement();
         final String path = next.getName();
         // ZipEntry.getSize returns -1 when the archive does not record the uncompressed size, and
         // that -1 is stored as it is.
         final long sz = next.getSize();

         // The name is the last path segment, e.g. res/drawable/icon.png gives icon.png.
         // String.split drops trailing empty strings, so a directory entry res/raw/ gives raw.
         String[] temp = path.split("/");
         final String name = temp[temp.length - 1];
         String ext = "unk";
         // The extension is the text after the last dot, e.g. lib.so gives so and data.tar.gz
         // gives gz; a name without a dot gets unk.
         if (name.contains("."))
         {
            temp = name.split("\\.");
            ext = temp[temp.length - 1];
            if ("".equals(ext))
               ext = "unk";
         }
         ext = ext.toLowerCase();
         extensionNames.add(ext);
         // typeOf decides the type from the upper-cased name, separately from ext.
         int type = typeOf(name.toUpperCase());
         allItems.add(new FileEntry(name, ext, path, type, sz));
      }
      // Until the first applyFilter, filteredList is the same list object as allItems.
      filteredList = allItems;
      try
      {
         zf.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Expects an upper-cased name and tests suffixes in a fixed order, returning the first group
    * that matches: XML, SO, DEX, image, font, web, text, video, audio, else other. Most suffixes
    * include the dot, so ICON.PNG gives TYPE_IMAGE. The suffixes HTML, JS and XMF are tested
    * without a dot, so any name ending in those letters matches, e.g. PAGE.XHTML gives TYPE_HTML.
    */
   private static int typeOf(String name)
   {
      if (name.endsWith(".XML"))
         return TYPE_XML;
      if (name.endsWith(".SO"))
         return TYPE_SO;
      if (name.endsWith(".DEX"))
         return TYPE_DEX;

      if (name.endsWith(".PNG") || name.endsWith(".JPG") || name.endsWith(".JPEG") || name.endsWith(".WEBP") || name.endsWith(".GIF") || name.endsWith(".SVG") || name.endsWith(".BMP") || name.endsWith(".AVIF") || name.endsWith(".ICO") || name.endsWith(".PSD")) {
         return TYPE_IMAGE;
      }

      if (name.endsWith(".TTF") || name.endsWith(".TOF") || name.endsWith(".WOFF") || name.endsWith(".WOFF2") || name.endsWith(".TTC") || name.endsWith(".FON")) {
         return TYPE_FONT;
      }

      if (name.endsWith("HTML") || name.endsWith(".HTM") || name.endsWith(".MHT") || name.endsWith("JS") || name.endsWith(".JSON") || name.endsWith(".CSS") || name.endsWith(".SWF")) {
         return TYPE_HTML;
      }

      if (name.endsWith(".TXT") || name.endsWith(".MD") || name.endsWith(".PDF") || name.endsWith(".EPUB") || name.endsWith(".MOBI") || name.endsWith(".AZW3") || name.endsWith(".CHM") || name.endsWith(".CAJ") || name.endsWith(".UMD")) {
         return TYPE_TEXT;
      }

      if (name.endsWith(".MP4") || name.endsWith(".AVI") || name.endsWith(".MPG") || name.endsWith(".RMVB") || name.endsWith(".MOV") || name.endsWith(".FLV") || name.endsWith(".3GP") || name.endsWith(".WMV") || name.endsWith(".TS") || name.endsWith(".MPEG") || name.endsWith(".MKV") || name.endsWith(".ASF")) {
         return TYPE_VIDEO;
      }

      if (name.endsWith(".MP3") || name.endsWith(".MID") || name.endsWith(".WAV") || name.endsWith(".AAC") || name.endsWith(".MMF") || name.endsWith(".AMR") || name.endsWith(".FLAC") || name.endsWith("XMF") || name.endsWith(".OTA") || name.endsWith(".OGG") || name.endsWith(".M4A") || name.endsWith(".APE") || name.endsWith(".WEBM")) {
         return TYPE_AUDIO;
      }
      return TYPE_OTHER;

   }


   /**
    * Type codes kept in FileEntry and checkedTypes and used as keys of typeIcons; the ten values 0
    * to 9 are distinct, and onCreate gives each one a drawable.
    */
   private static int TYPE_OTHER = 0;
   private static int TYPE_XML = 1;
   private static int TYPE_SO = 2;
   private static int TYPE_DEX = 3;
   private static int TYPE_IMAGE = 4;
   private static int TYPE_FONT = 5;
   private static int TYPE_HTML = 6;
   private static int TYPE_TEXT = 7;
   private static int TYPE_VIDEO = 8;
   private static int TYPE_AUDIO = 9;


   /**
    * Read from the xmlViewerParserMode preference (default 10) and passed unchanged to the XML
    * viewer.
    */
   private int xmlParserMode;
   /**
    * Export state is written by exportSelected on its worker thread and read by uiHandler on the
    * main thread. failureLog gathers failed paths, one per line, for the summary dialog.
    */
   private StringBuffer failureLog;
   /**
    * successCount and failCount grow per entry and are reset only after the summary has been
    * shown; totalCount is the number of selected entries, and doneCount counts those handled so
    * far.
    */
   private int successCount;
   private int failCount;
   private int totalCount;
   private int doneCount;

   /**
    * Receives the export worker's messages on the main thread, where views are changed: 13 shows
    * the task count, 1 updates the progress bar and label, and 4 hides the panel and shows the
    * summary.
    */
   private final Handler uiHandler = new Handler(Looper.getMainLooper())
   {

      @Override
      public void handleMessage(Message m)
      {
         switch (m.what)
         {
            case 1:
               // Integer percent of entries handled, e.g. doneCount 3 of totalCount 4 gives 75,
               // and the remaining figure, totalCount - doneCount + 1, gives 2. Message 1 is sent
               // only for a selected entry, so totalCount is at least 1 here.
               int percent = doneCount * 100 / totalCount;

               progressLabel.setText(String.format("%d%%  剩余: %d", percent, totalCount - doneCount + 1));

               progressBar.setProgress(percent);
               break;
            case 4:
               progressLayout.setVisibility(View.INVISIBLE);
               // failureLog starts with a newline and adds one before each path, so every failed
               // path sits on its own line below the counts.
               new AlertDialog.Builder(XmlSelActivity.this).setTitle("完成").setMessage("\n批量任务完成，" + successCount + "个成功，" + failCount + "个失败" + failureLog)
                       .setPositiveButton("关闭", null).setCancelable(true).show();
               // The counters are cleared only here, after the summary has used them;
               // exportSelected does not reset them when it starts.
               successCount = 0;
               failCount = 0;
               break;
            // Falls through to default, which does nothing more.
            case 13:
               progressHint.setText(totalCount + " 任务进行中...");
            default:
               break;
         }
      }
   };


   /**
    * Runs on the worker thread started by startExport. It maps the checked list positions to paths
    * through displayList, then walks every archive entry once and copies each selected
    * non-directory entry into a folder named after the package under exportDir on external
    * storage. Each copied entry counts as a success or a failure and sends message 1, and message
    * 4 ends the run. exportDir is set in onWindowFocusChanged, which must have run first.
    */
   private void exportSelected()
   {
      exportRunning = true;
      failureLog = new StringBuffer("\n");

      // Keys are positions in displayList, so the shown list must not change between selecting and
      // exporting; only keys whose value is true are taken.
      SparseBooleanArray checkedItems = appList.getCheckedItemPositions();

      doneCount = 0;
      // items holds the selected paths still to be copied. fileNameCache holds the output names
      // already used in this run, because entries from different folders can share a file name.
      HashSet<String> items = new HashSet<>();
      HashSet<String> fileNameCache = new HashSet<>();

      List<FileEntry> entries = new ArrayList<>();
      int size = checkedItems.size();
      for (int i = 0; i < size; i++)
      {
         if (checkedItems.valueAt(i))
         {
            entries.add(displayList.get(checkedItems.keyAt(i)));
            items.add(displayList.get(checkedItems.keyAt(i)).path);
         }
      }


      totalCount = entries.size();

      uiHandler.sendEmptyMessage(13);

      // E.g. exportDir /backup and package a.b give the external storage root followed by
      // /backup/a.b; mkdirs does nothing when the folder already exists.
      String fileFoldDir = Environment.getExternalStorageDirectory().toString() + exportDir + "/" + packageInfo.packageName;

      File exportFolder = new File(fileFoldDir);
      exportFolder.mkdirs();


      ZipFile zf = null;
      try
      {
         zf = new ZipFile(packageInfo.applicationInfo.sourceDir);

      }
      catch (IOException e)
      {
         e.printStackTrace();
         // The archive cannot be read: every selected entry counts as failed, the summary says so
         // and the export ends, so another one can be started.
         failCount += totalCount;
         failureLog.append("\n").append(packageInfo.applicationInfo.sourceDir);
         uiHandler.sendEmptyMessage(4);
         exportRunning = false;
         return;
      }
      Enumeration<? extends ZipEntry> em = zf.entries();
      byte[] buf = new byte[1024 * 1024];


      while (em.hasMoreElements())
      {
         ZipEntry next = em.nextElement();
         String path = next.getName();
         // Removing the path means a second archive entry with the same path is not copied again.
         // Directory entries are skipped without touching any counter.
         if (items.contains(path))
         {
            items.remove(path);
            if (next.isDirectory())
               continue;

            String[] temp = path.split("/");
            String name = temp[temp.length - 1];
            String copyName = "1";
            String ext = "";
            int countChecked = 0;

            // 看看这个名字是不是重了，如果重了，就改一下
            boolean firstRun = true;
            // Set.add returns false when the name is already taken, and the loop then tries
            // base-N.ext names. E.g. for a second icon.png, countChecked is 1, the split gives ext
            // .png and base icon, and the name tried is icon-1.png; if that is taken too,
            // icon-2.png, and so on. A dotless name gets no extension, e.g. LICENSE-1, and
            // .gitignore has an empty base, so it becomes noname-1.gitignore.
            while (!fileNameCache.add(name))
            {
               countChecked++;
               // The base and the extension are split off only on the first collision; later
               // rounds only raise the counter.
               if (firstRun)
               {
                  if (name.contains("."))
                  {
                     temp = name.split("\\.");
                     ext = temp[temp.length - 1];
                     if ("".equals(ext))
                        name = name.substring(0, name.length() - 1);
                     else
                     {
                        ext = "." + ext;
                        name = name.substring(0, name.length() - ext.length());
                     }
                  }
                  if (name.length() == 0)
                     name = "noname";

                  copyName = name;
               }


               firstRun = false;
               name = copyName + "-" + countChecked + ext;

            }

            File file = new File(fileFoldDir + "/" + name);
            boolean success = true;
            try
            {
               // createNewFile leaves an existing file in place. FileOutputStream then truncates
               // it, so a file of the same name from an earlier run is overwritten.
               file.createNewFile();
            }
            catch (IOException e)
            {
               e.printStackTrace();
               success = false;
            }

            FileOutputStream fos = null;
            try
            {
               fos = new FileOutputStream(file);

            }
            catch (FileNotFoundException e)
            {
               e.printStackTrace();
               success = false;
            }
            // The buffered stream wraps fos even when fos is null; the copy loop and the close
            // below both check fos before using it.
            OutputStream os = new BufferedOutputStream(fos);
            InputStream is = null;
            try
            {
               is = new BufferedInputStream(zf.getInputStream(next));
            }
            catch (IOException e)
            {
               e.printStackTrace();
               success = false;
            }
            try
            {
               int readCount;
               // Copies in reads of at most 1024 bytes into buf, and runs only when both streams
               // opened.
               while (is != null && fos != null && (readCount = is.read(buf, 0, 1024)) != -1)
               {
                  os.write(buf, 0, readCount);
               }
            }
            catch (IOException e)
            {
               e.printStackTrace();
               success = false;
            }
            try
            {
               // A stream that could not be opened is left out; the entry already counts as failed.
               if (is != null)
                  is.close();
               if (fos != null)
                  os.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
               success = false;
            }
            // An entry counts as failed if any step from creating the file to closing the streams
            // threw; its path is added to failureLog.
            if (success)
               successCount++;
            else
            {
               failCount++;
               failureLog.append("\n").append(path);
            }
            // One progress message per handled entry, sent before doneCount is raised.
            uiHandler.sendEmptyMessage(1);

            doneCount++;
         }

      }

      entries.clear();


      // Message 4 shows the summary, and exportRunning is cleared right after so that a new export
      // can start.
      uiHandler.sendEmptyMessage(4);
      exportRunning = false;

      try
      {
         zf.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }


   }

   /**
    * Opens the tapped displayList entry: .xml goes to the XML viewer with the parser mode, .md to
    * the same viewer in markdown mode, images to the image viewer, and text, web and other-type
    * entries are read whole and given to the text editor. SO, DEX, font, video and audio entries
    * open nothing. The extension is tested before the type, so an .xml entry always goes to the
    * XML viewer. uiMode is the theme id passed on to the opened activity.
    */
   private void onItemOpen(int uiMode, AdapterView<?> parent, View view, int position, long id)
   {
      final String extName = displayList.get(position).getExt();
      Intent intent;
      if (extName.equals("xml"))
      {
         intent = new Intent(this, XmlSourceViewerActivity.class);
         intent.putExtra("app", packageInfo);
         intent.putExtra("xml", displayList.get(position).getPath());
         intent.putExtra("xmlParser", xmlParserMode);

      }
      else if (extName.equals("md"))
      {
         intent = new Intent(this, XmlSourceViewerActivity.class);
         intent.putExtra("app", packageInfo);
         intent.putExtra("xml", displayList.get(position).getPath());
         intent.putExtra("markdown", true);
      }
      else
      {
         if (displayList.get(position).getType() == TYPE_IMAGE)
         {
            intent = new Intent(this, ImgActivity.class);
            intent.putExtra("app", packageInfo);
            intent.putExtra("path", displayList.get(position).getPath());
            intent.putExtra("zip", true);
         }
         else if (displayList.get(position).getType() == TYPE_TEXT || displayList.get(position).getType() == TYPE_HTML || displayList.get(position).getType() == TYPE_OTHER)
         {
            // Starts as an empty array, so a failed read still opens the editor, only with no
            // content. The bytes travel through the static TextEditor.contentBytes field, not
            // through the intent.
            byte[] buffer = new byte[0];
            try
            {
               // try-with-resources closes the reader once the one entry has been read.
               try (ZipApkReader reader = ZipApkReader.open(packageInfo.applicationInfo))
               {
                  buffer = reader.readEntry(displayList.get(position).getPath());
               }

            }
            catch (Exception e)
            {
               e.printStackTrace();

            }
            TextEditor.contentBytes = buffer;
            intent = new Intent(this, TextEditor.class);
            intent.putExtra( "plugin" , "TextEditor");
         }
         else
            return;
         // Image and editor intents return here without the export folder extra; only the XML and
         // markdown viewer intents below get it.
         intent.putExtra("mainTheme", uiMode);
         startActivity(intent);
         return;
      }
      intent.putExtra("mainTheme", uiMode);
      intent.putExtra("mailFolderDir", exportDir);
      startActivity(intent);

   }


   /**
    * Listening is off while the rows are checked in bulk, so onItemCheckedStateChanged neither
    * updates the count nor moves the remembered positions for each row; the count is refreshed
    * once at the end.
    */
   public void selectAll()
   {
      itemCheckListening = false;
      int size = adapter.getCount();
      for (int i = 0; i < size; i++)
         appList.setItemChecked(i, true);

      itemCheckListening = true;
      multiChoiceCallback.updateCount();
   }

   /**
    * Fills the gap between the last two rows the user checked. The two positions are put in order,
    * then every row from the lower up to, but not including, the higher is checked; the higher one
    * is already checked. E.g. taps on 7 then 3 leave last 3 and previous 7, so rows 3 to 6 are
    * set. With fewer than two rows checked, only a hint dialog is shown.
    */
   public void selectRange()
   {
      if (appList.getCheckedItemCount() >= 2)
      {
         itemCheckListening = false;
         int leftPos = lastCheckedPosition;
         int rightPos = prevCheckedPosition;

         if (leftPos >= rightPos)
         {
            int temp = leftPos;
            leftPos = rightPos;
            rightPos = temp;
         }

         int size = adapter.getCount();
         for (int i = leftPos; i < size; i++)
         {
            if (i == rightPos)
               break;

            appList.setItemChecked(i, true);

         }
         multiChoiceCallback.updateCount();

      }
      else
         new AlertDialog.Builder(this).setTitle("提示").setMessage("\n点击列表中任意两项（取决于最后两次点击），再点击连选按钮，将会自动选择它们中间所有的应用。")
                 .setPositiveButton("关闭", null).show();


      itemCheckListening = true;
   }

   /**
    * Listening stays on here, so the setItemChecked call may reach onItemCheckedStateChanged; an
    * uncheck never moves the remembered positions.
    */
   public void clearSelection()
   {

      appList.clearChoices();

      appList.setItemChecked(0, false);

      multiChoiceCallback.updateCount();

   }

   /**
    * Toggles every row now in the adapter with listening off, then refreshes the count once.
    */
   public void invertSelection()
   {
      itemCheckListening = false;
      int max = adapter.getCount();
      for (int i = 0; i < max; i++)
      {
         appList.setItemChecked(i, !appList.isItemChecked(i));
      }

      itemCheckListening = true;
      multiChoiceCallback.updateCount();
   }

   /**
    * The first focus change runs one-time setup: spacer heights, the export folder and the
    * optional opening of the drawer.
    */
   boolean firstWindowFocus = true;
   private int scrollPosition;

   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
      super.onWindowFocusChanged(hasFocus);
      if (firstWindowFocus)
      {
         float screenDensity = AppUtils.getDensity(this);
         firstWindowFocus = false;
         if (transparentTopBar || navBarTransparent)
         {
            Space space = findViewById(R.id.mainBlankSpace01);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            // The top spacer takes the list's top padding as its height.
            params.height = appList.getPaddingTop();
            space.setLayoutParams(params);
         }
         if (navBarTransparent)
         {
            View view = findViewById(R.id.mainBlankSpace1);
            int navBarHeight = AppUtils.getNavigationBarHeight(this);
            // The bottom spacer spans the navigation bar plus 28 dp, e.g. a 126 px bar at density
            // 3.0 gives 126 + 84 = 210 px.
            AppUtils.setViewHeight(view, (int) (navBarHeight + 28 * screenDensity));
         }

         // Normalizes the folder preference to start with a slash and not end with one, e.g.
         // backup/ becomes /backup, so that exportSelected can join storage root + exportDir + "/"
         // + package.
         String dir = SettingActivity.getStringPref(this, "User_MainFolder", "/备份ApkExport");
         String last = dir.substring(dir.length() - 1);
         String head = dir.substring(0, 1);

         if (last.equals("/"))
         {
            exportDir = dir.substring(0, dir.length() - 1);
         }
         else
            exportDir = dir;

         if (!head.equals("/"))
            exportDir = "/" + exportDir;

         // With the ZipFileSelOpenDrawer preference on (the default), the filter drawer opens as
         // soon as the window first has focus.
         if (openDrawerOnStart)
            showFilterDrawer();


      }
   }


   private boolean darkMode;
   private MenuItem searchMenuItem;
   private SearchView searchView;

   /**
    * Wires the search action: each text change runs the adapter filter again, so the list narrows
    * as the user types.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.menu_main_activity, menu);
      searchMenuItem = menu.findItem(R.id.search);
      searchView = (SearchView) searchMenuItem.getActionView();


      // Only a theme that is neither white nor dark restyles the search field. Its inner text view
      // and clear button are found by the framework ids android:id/search_src_text and
      // android:id/search_close_btn.
      if (!darkMode && !whiteTheme)
      {
         searchView.setBackground(getDrawable(R.drawable.bg_searchview2));
         searchView.setElevation(20);
         int searchEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
         TextView tv = searchView.findViewById(searchEditId);
         tv.setTextColor(0xFF212121);
         tv.setHintTextColor(0XFF888888);
         int[][] states = new int[][]{{}};
         int[] colors = new int[]{0XFF888888};
         ColorStateList colorStateList = new ColorStateList(states, colors);
         int clearId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
         ImageView clearBtn = searchView.findViewById(clearId);
         clearBtn.setImageTintList(colorStateList);
      }


      searchView.setIconified(true);
      searchView.setIconifiedByDefault(true);
      searchView.setSubmitButtonEnabled(false);

      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
      {
         // Submitting only clears focus and resets the flags; filtering has already happened on
         // each text change.
         @Override
         public boolean onQueryTextSubmit(String query)
         {
            searchView.clearFocus();
            if (!queryHandled)
            {
               if (displayList.size() > 0)
                  scrollPosition = 0;
            }

            queryActive = false;
            queryHandled = false;
            return false;
         }

         @Override
         public boolean onQueryTextChange(String query)
         {
            queryActive = true;
            // A null or empty query is passed as "", which shows all of filteredList.
            adapter.getFilter().filter(TextUtils.isEmpty(query) ? "" : query);
            return false;
         }
      });

      searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
      {
         @Override
         public boolean onMenuItemActionCollapse(MenuItem p1)
         {
            // The up button is hidden while the search is expanded and shown again on collapse.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            synchronized (filterLock)
            {
               // Cleared under the same lock that performFiltering uses when it writes
               // currentQuery.
               currentQuery = "";
            }

            return true;
         }

         @Override
         public boolean onMenuItemActionExpand(MenuItem p1)
         {
            getActionBar().setDisplayHomeAsUpEnabled(false);

            searchView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            queryActive = true;
            queryHandled = false;
            return true;
         }
      });

      searchView.setOnQueryTextFocusChangeListener((View v, boolean f) -> onSearchFocusChanged(v,f));

      return true;
   }
   private boolean queryHandled;

   private MultiChoiceCallback multiChoiceCallback;


   /**
    * The drawer dialog is dismissed before the activity is destroyed, in the same way as in
    * onResume.
    */
   @Override
   protected void onDestroy()
   {
      if (drawerDialog != null)
         drawerDialog.dismissDrawer();
      super.onDestroy();
   }

   /**
    * The filter item opens or builds the drawer, and the home button closes the activity.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == R.id.filter01)
      {
         showFilterDrawer();
         return true;
      }
      if (item.getItemId() == android.R.id.home)
      {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Drives the modal multi-select action bar: it shows the number of checked rows in a custom
    * view and remembers the last two positions checked, which selectRange uses.
    */
   private class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener
   {
      private TextView countView;
      private View actionView;

      /**
       * countView exists only after onCreateActionMode has run, so this is for use while the
       * action mode is open.
       */
      public void updateCount()
      {
         countView.setText(String.valueOf(appList.getCheckedItemCount()));

      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item)
      {


         // The toggle item clears the selection when every row is checked and selects all
         // otherwise, and its title switches between two labels.
         if (item.getItemId() == R.id.main_choice3)
         {
            String text;
            if (appList.getCheckedItemCount() == adapter.getCount())
            {
               clearSelection();
               text = "全选";
            }
            else
            {

               selectAll();
               text = "取消";
            }
            item.setTitle(text);
            adapter.notifyDataSetChanged();

         }
         else if (item.getItemId() == R.id.main_choice5)
            selectRange();
         else if (item.getItemId() == R.id.main_choice4)
            invertSelection();


         return true;
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu)
      {
         getMenuInflater().inflate(R.menu.main_menu_choice, menu);
         browseButton.setVisibility(View.VISIBLE);
         // The custom bar view is inflated once and reused each time the mode starts.
         if (actionView == null)
         {

            actionView = LayoutInflater.from(XmlSelActivity.this).inflate(R.layout.listview_multi_actionbar, null);

            countView = actionView.findViewById(R.id.selected_conv_count);
         }
         mode.setCustomView(actionView);
         return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode)
      {
         // Leaving the mode hides browseButton and drops every check.
         browseButton.setVisibility(View.INVISIBLE);
         appList.clearChoices();

      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu)
      {

         // Returns false because the menu set up in onCreateActionMode needs no update.
         return false;
      }

      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
      {
         // Skipped while bulk operations run. Only a check, not an uncheck, shifts
         // lastCheckedPosition into prevCheckedPosition.
         if (itemCheckListening)
         {
            updateCount();
            if (checked)
            {
               prevCheckedPosition = lastCheckedPosition;
               lastCheckedPosition = position;
            }
         }

      }
   }

   /**
    * Turned off by selectAll, selectRange and invertSelection while they check rows in bulk.
    */
   private boolean itemCheckListening = true;
   /**
    * Set at the start of exportSelected and cleared at its end, also when the archive cannot be
    * opened; bottomBarExportBtn refuses new exports while it is set.
    */
   private boolean exportRunning = false;
   /**
    * The two positions most recently checked by the user; both start at 0.
    */
   private int lastCheckedPosition;
   private int prevCheckedPosition;


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      int theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);

      packageInfo = getIntent().getParcelableExtra("app");
      String appName = getIntent().getStringExtra("appname");

      // The theme is applied before setContentView so that the inflated views pick it up.
      setTheme(theme);
      whiteTheme = (theme == R.style.WhiteTheme);
      darkMode = (theme == R.style.DarkMode01 || theme == R.style.DarkMode02);
      setContentView(R.layout.activity_xml_sel);


      // null and the empty string are the stop words removed from space-split search queries in
      // FileNameFilter.
      stopWords.add(null);
      stopWords.add("");
      typeIcons.put(TYPE_OTHER, getDrawable(R.drawable.fileext_normal));
      typeIcons.put(TYPE_XML, getDrawable(R.drawable.fileext_code));
      typeIcons.put(TYPE_SO, getDrawable(R.drawable.fileext_code));
      typeIcons.put(TYPE_DEX, getDrawable(R.drawable.fileext_code));
      typeIcons.put(TYPE_IMAGE, getDrawable(R.drawable.fileext_image));
      typeIcons.put(TYPE_FONT, getDrawable(R.drawable.fileext_font));
      typeIcons.put(TYPE_HTML, getDrawable(R.drawable.fileext_html));
      typeIcons.put(TYPE_TEXT, getDrawable(R.drawable.fileext_text));
      typeIcons.put(TYPE_VIDEO, getDrawable(R.drawable.fileext_video));
      typeIcons.put(TYPE_AUDIO, getDrawable(R.drawable.fileext_audio));

      reservedNames.add(null);
      reservedNames.add("");


      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

      // A transparent navigation bar is turned off in multi-window mode, which isInMultiWindowMode
      // reports from API 24 (N) on.
      navBarTransparent = settings.getBoolean("NavBar_Transparent1" , false);  // 要检测是否是分屏

      if (navBarTransparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())
         navBarTransparent = false;

      boolean transparencyAll = settings.getBoolean("TopBar_TransparentAll" , false);

      transparentTopBar = settings.getBoolean("TopBar_Transparent1" , true);

      // TopBar_TransparentAll forces the transparent top bar, whatever TopBar_Transparent1 holds.
      if(transparencyAll)
          transparentTopBar = true;
      boolean disableShadow = settings.getBoolean("ActionBar_DispShadow1" , false);


      openDrawerOnStart = settings.getBoolean("ZipFileSelOpenDrawer", true);
      // The drawer width fractions are stored as strings and parsed in showFilterDrawer.
      portraitWidth = settings.getString("Drawer_PortraitWidth" , "0.79");
      landscapeWidth = settings.getString("Drawer_LandscapeWidth" , "0.45");
      boolean MDStatusBarDark = settings.getBoolean("MDStatusBarDark", false);
      xmlParserMode = settings.getInt("xmlViewerParserMode", 10);


      ActionBar actionBar = getActionBar();

      actionBar.setDisplayHomeAsUpEnabled(true);

      setTitle(appName);

      AppUtils.setupSystemBars(this, whiteTheme, darkMode, transparentTopBar, transparencyAll, navBarTransparent, disableShadow , MDStatusBarDark);


      appList = findViewById(R.id.listviewApp2333);


      progressHint = findViewById(R.id.progressText2);
      progressLabel = findViewById(R.id.progressText);
      progressBar = findViewById(R.id.progressTaskBar);

      // Must run before the adapter is made, since getCount reads displayList.
      loadEntries(packageInfo.applicationInfo.sourceDir);
      displayList = allItems;
      adapter = new FileListAdapter();
      appList.setAdapter(adapter);
      // The theme id goes to onItemOpen, so opened viewers use the same theme.
      appList.setOnItemClickListener((parent, view, position, id) -> onItemOpen(theme, parent, view, position, id));
      browseButton = findViewById(R.id.browseapplistImageButton2);
      progressLayout = findViewById(R.id.mainTaskProgreeLin1);

      multiChoiceCallback = new MultiChoiceCallback();


      appList.setMultiChoiceModeListener(multiChoiceCallback);

   }

   /**
    * Each call starts a new thread; bottomBarExportBtn checks exportRunning before calling it.
    */
   private void startExport()
   {
      new Thread(() -> exportSelected()).start();
   }

   /**
    * Export folder below external storage, normalized in onWindowFocusChanged to start with / and
    * not end with /; null until then.
    */
   private String exportDir;

   private ListView appList;
   private boolean whiteTheme;

   private ImageButton browseButton;
   private FileListAdapter adapter;

   /**
    * Row icon per type code, filled in onCreate.
    */
   private HashMap<Integer, Drawable> typeIcons = new HashMap<>();
   /**
    * Distinct lower-cased extensions found by loadEntries; the drawer makes one chip for each.
    */
   private HashSet<String> extensionNames = new HashSet<>();
   /**
    * Every archive entry in archive order until a sort, filled once by loadEntries; sorts reorder
    * it in place.
    */
   private List<FileEntry> allItems = new ArrayList<>();

   /**
    * What the list shows: allItems after onCreate, then the list handed over by each
    * publishResults.
    */
   private List<FileEntry> displayList;

   /**
    * Immutable description of one archive entry. size is boxed as a Long and is -1 when the
    * archive does not record it.
    */
   public static class FileEntry
   {
      private final String name;
      private final String ext;
      private final Long size;
      private final int type;
      private final String path;

      public FileEntry(String name, String ext, String path, int type, long size)
      {
         this.name = name;
         this.ext = ext;
         this.path = path;
         this.size = size;
         this.type = type;
      }

      public String getExt()
      {
         return ext;
      }


      public String getName()
      {
         return name;
      }

      public String getPath()
      {
         return path;
      }

      public Long getSize()
      {
         return size;
      }

      public int getType()
      {
         return type;
      }

   }

   private String portraitWidth;
   private String landscapeWidth;

   private LinearLayout progressLayout;
   private ProgressBar progressBar;
   private TextView progressLabel;
   private TextView progressHint;

   private PackageInfo packageInfo;

   /**
    * Result of the drawer filters before the text search; it may be the same object as allItems.
    */
   private List<FileEntry> filteredList;

   private HashSet<String> reservedNames = new HashSet<>();
   /**
    * Extensions whose chips are checked; applyFilter uses them only while allExtChecked is false.
    */
   private HashSet<String> checkedExtensions = new HashSet<>();

   /**
    * Type codes whose boxes are checked; applyFilter uses them only while allTypeChecked is false.
    */
   private HashSet<Integer> checkedTypes = new HashSet<>();
   /**
    * Words dropped from space-split search queries; onCreate adds null and "".
    */
   private final ArrayList<String> stopWords = new ArrayList<>();
   private Toast toast2;
   private boolean navBarTransparent;
   private boolean transparentTopBar;
   private boolean openDrawerOnStart;


}
