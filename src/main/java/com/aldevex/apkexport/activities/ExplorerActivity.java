/*
 * Lists the files of one folder, starting at AppSettings.backupPath, and lets the user move into
 * folders, open images in ImgActivity and hand APK files to the system installer. FileListAdapter
 * keeps the current folder, its sorted files and a type code for each file in step with one
 * another, and loadDirectory rebuilds all three together. The click and back handlers read those
 * lists through the adapter's static getters, call loadDirectory to move, then call
 * notifyDataSetChanged so the list redraws. Back climbs one parent at a time and leaves the screen
 * only at the external storage root.
 */
package com.aldevex.apkexport.activities;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.TimeFormat;

import app.binding.ActivityNormalListviewNoanimBinding;

import app.ui.ThemedActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.aldevex.apkexport.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExplorerActivity extends ThemedActivity {
    
    public FileListAdapter adapter;
    public ActivityNormalListviewNoanimBinding binding;
    /**
     * Counts taps on an APK made while install permission was missing. While it is 3 or less, a
     * tap opens the settings screen and returns without installing. After four such taps it
     * reaches 4, so the fifth tap goes straight to installApk.
     */
    public int installAttempts = 0;

    // トップバーの余白をリストの上部パディングに合わせる
    @Override
    public void onFirstFocus() {
        if (AppSettings.topBarTransparent) {
            // The spacer under a transparent top bar takes the list's top padding as its height,
            // so the first row starts below the bar.
            AppUtils.setViewHeight(findViewById(R.id.topBarSpace), binding.listviewApp2333.getPaddingTop());
        }
    }

    /**
     * On Android 8.0 and later, without install permission, opens this app's "install unknown
     * apps" settings page with request code 1 and returns false. On older versions, or when
     * permission is already granted, it returns true and opens nothing.
     */
    public static boolean checkInstallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, 
                    Uri.parse("package:" + activity.getPackageName())), 1);
            return false;
        }
        return true;
    }

    /**
     * NEW_TASK lets a non-activity Context start the installer. ACTION_VIEW with the
     * package-archive MIME type sends the file to the system package installer.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            // Without the read grant the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0 a raw file URI is accepted as it is.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public final void onFileItemClick(AdapterView parent, View view, int position, long id) {
        // The name is upper-cased before typing, the same way loadDirectory types each entry, so
        // lookups agree on case.
        String fileName = ((File) FileListAdapter.getFiles(adapter).get(position)).getName().toUpperCase();
        int fileType = XmlSelActivity.getFileType(fileName);
        // Type code 101 marks a directory and is checked first. A folder whose name ends like an
        // image is therefore still entered, not opened as an image.
        if (((Integer) FileListAdapter.getFileTypes(adapter).get(position)).intValue() == 101) {
            adapter.loadDirectory((File) FileListAdapter.getFiles(adapter).get(position));
            adapter.notifyDataSetChanged();
        } else if (fileType == XmlSelActivity.TYPE_IMAGE) {
            Intent intent = new Intent(this, ImgActivity.class);
            intent.putExtra("app", ((File) FileListAdapter.getFiles(adapter).get(position)).getName());
            intent.putExtra("path", ((File) FileListAdapter.getFiles(adapter).get(position)).getAbsolutePath());
            intent.putExtra("zip", false);
            intent.putExtra("mainTheme", AppSettings.currentTheme);
            startActivity(intent);
        } else {
            // The ".apk" test is case-insensitive, so "APP.APK" also installs. Any other file type
            // does nothing on tap.
            String lowerCaseName = ((File) FileListAdapter.getFiles(adapter).get(position)).getName().toLowerCase();
            if (lowerCaseName.endsWith(".apk")) {
                
                // 检查安装权限
                if (!checkInstallPermission(this) && installAttempts <= 3) {
                    installAttempts++;
                    return;
                }
                
                installApk(this, (File) FileListAdapter.getFiles(adapter).get(position));
            }
        }
    }

    // 後ろキー（戻るボタン）が押された時
    @Override
    public void onBackPressed() {
        // Paths are compared as strings. Only an exact match with the external storage root lets
        // Back close the screen. Any other folder reloads its parent instead.
        String currentDirPath = FileListAdapter.getCurrentDir(adapter).toString();
        String storageDirPath = Environment.getExternalStorageDirectory().toString();
        if (currentDirPath.equals(storageDirPath)) {
            super.onBackPressed();
        } else {
            adapter.loadDirectory(FileListAdapter.getCurrentDir(adapter).getParentFile());
            adapter.notifyDataSetChanged();
        }
    }

    // この画面が表示された時
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureActionBar(this, 0);
        binding = ActivityNormalListviewNoanimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppUtils.configureActionBar(this, 1);
        AppUtils.applyThemeSettings(this);
        AppUtils.enableHomeUp(this);
        // A transparent selector hides the tap highlight, and fast scroll is off for this list.
        binding.listviewApp2333.setSelector(new ColorDrawable(Color.TRANSPARENT));
        binding.listviewApp2333.setFastScrollEnabled(false);
        adapter = new FileListAdapter(this);
        // The first folder shown is the backup folder, not the storage root, so Back can climb
        // above where the screen started.
        adapter.loadDirectory(new File(AppSettings.backupPath));
        binding.listviewApp2333.setAdapter(adapter);
        binding.listviewApp2333.setOnItemClickListener((parent, view, position, id) -> onFileItemClick(parent, view, position, id));
    }

    // この画面が終了する時
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // オプションメニューの項目が選択された時
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ファイルリストのアダプター
    public static class FileListAdapter extends BaseAdapter {
        
        /**
         * Holds a row's views so a recycled row skips findViewById. The position field records
         * which row it was last bound to.
         */
        public static class FileViewHolder {
            public ImageView icon;
            public TextView label;
            public TextView more;
            public TextView size;
            public int position;
        }

        /**
         * Maps a type code to the icon drawn for it. Several code types share one code icon, and
         * key 101 gives the folder icon.
         */
        public final HashMap iconMap = new HashMap();
        public final Context context;
        /**
         * Parallel to files: index i holds the type code of files.get(i). It is cleared and
         * refilled in place rather than replaced.
         */
        public final ArrayList fileTypes;
        public File currentDir;
        public List files;

        public FileListAdapter(Context context) {
            this.context = context;
            this.files = new ArrayList();
            this.fileTypes = new ArrayList();
            loadIcons();
        }

        public static File getCurrentDir(FileListAdapter adapter) {
            return adapter.currentDir;
        }

        public static List getFiles(FileListAdapter adapter) {
            return adapter.files;
        }

        public static ArrayList getFileTypes(FileListAdapter adapter) {
            return adapter.fileTypes;
        }

        public final void loadIcons() {
            iconMap.put(XmlSelActivity.TYPE_OTHER, context.getDrawable(R.drawable.ic_fileext_normal));
            iconMap.put(XmlSelActivity.TYPE_XML, context.getDrawable(R.drawable.ic_fileext_code));
            iconMap.put(XmlSelActivity.TYPE_SO, context.getDrawable(R.drawable.ic_fileext_code));
            iconMap.put(XmlSelActivity.TYPE_DEX, context.getDrawable(R.drawable.ic_fileext_code));
            iconMap.put(XmlSelActivity.TYPE_IMAGE, context.getDrawable(R.drawable.ic_fileext_image));
            iconMap.put(XmlSelActivity.TYPE_FONT, context.getDrawable(R.drawable.ic_fileext_font));
            iconMap.put(XmlSelActivity.TYPE_HTML, context.getDrawable(R.drawable.ic_fileext_html));
            iconMap.put(XmlSelActivity.TYPE_TEXT, context.getDrawable(R.drawable.ic_fileext_text));
            iconMap.put(XmlSelActivity.TYPE_VIDEO, context.getDrawable(R.drawable.ic_fileext_video));
            iconMap.put(XmlSelActivity.TYPE_AUDIO, context.getDrawable(R.drawable.ic_fileext_audio));
            iconMap.put(101, context.getDrawable(R.drawable.ic_fileext_folder));
        }

        /**
         * Replaces the list with FileUtil.listSorted(directory) and rebuilds fileTypes in the same
         * order, so each index still names one file. It does not notify the list; every caller
         * calls notifyDataSetChanged afterwards.
         */
        public void loadDirectory(File directory) {
            currentDir = directory;
            files = FileUtil.listSorted(directory);
            fileTypes.clear();
            for (int i = 0; i < files.size(); i++) {
                if (((File) files.get(i)).isDirectory()) {
                    fileTypes.add(101);
                } else {
                    fileTypes.add(XmlSelActivity.getFileType(((File) files.get(i)).getName().toUpperCase()));
                }
            }
        }

        @Override
        public int getCount() {
            return files.size();
        }

        /**
         * getItem and getItemId return no real data. Code that needs a row's file reads it by
         * position through getFiles.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileViewHolder viewHolder;
            // A new row is inflated and tagged with its holder only when no recycled view is
            // offered. A recycled row reuses the holder from its tag.
            if (convertView == null) {
                Context context = parent.getContext();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_explorer, parent, false);
                viewHolder = new FileViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.itemImageView1);
                viewHolder.label = convertView.findViewById(R.id.tvLabel);
                viewHolder.more = convertView.findViewById(R.id.tvMore);
                viewHolder.size = convertView.findViewById(R.id.tvSize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FileViewHolder) convertView.getTag();
            }
            viewHolder.position = position;
            viewHolder.label.setText(((File) files.get(position)).getName());
            // length() is formatted even for folders, where the value comes from the file system
            // rather than from the folder's contents.
            viewHolder.size.setText(AppSettings.formatSize(((File) files.get(position)).length()));
            viewHolder.more.setText(TimeFormat.formatDateTime(System.currentTimeMillis(), ((File) files.get(position)).lastModified()));
            // The icon is looked up by the row's type code. A code with no entry in iconMap gives
            // null, and the row shows no icon.
            viewHolder.icon.setImageDrawable((Drawable) iconMap.get(fileTypes.get(position)));
            return convertView;
        }
    }
}
