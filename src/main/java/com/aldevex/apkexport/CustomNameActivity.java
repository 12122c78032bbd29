/*
 * Lets the user edit two file-name patterns, one for exported APKs and one for a second output,
 * plus a zip compression level, and saves them to default SharedPreferences. onCreate loads the
 * stored patterns (default ?P-?C) and the level. It also wires three kinds of listener: focus
 * listeners that float the hint labels, text watchers that refresh a live preview and the
 * missing-identifier warnings, and token buttons whose onClick inserts at the cursor of the
 * focused field. expandPlaceholders turns ?-tokens into sample text for the preview only, and the
 * raw patterns are what get stored. The confirm menu item runs confirmSettings, which validates,
 * writes font_apk, font_zip and zip_level, and finishes with RESULT_OK.
 */
package com.aldevex.apkexport;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.zip.Deflater;

import q.ToastHelper;

import v.FileNameUtil;
import v.StoragePathUtil;

import x.AppUtils;

public class CustomNameActivity extends Activity implements View.OnClickListener {
    /**
     * Default SharedPreferences, assigned in onCreate before any listener can fire;
     * confirmSettings writes through it.
     */
    private SharedPreferences pref;

    /**
     * The two pattern fields; each pairs with a hint label (apkHint, zipHint) moved by
     * updateHintAnimation and a warning view toggled by its text watcher.
     */
    private EditText apkNameEdit;
    private EditText zipNameEdit;
    private TextView previewText;
    private TextView apkHint;
    private TextView zipHint;

    /**
     * Theme accent colour for a focused hint, and the display density that scales the 26-unit hint
     * lift into pixels.
     */
    private int accentColor;
    private float density;

    /**
     * Set from the theme extra in onCreate: DarkMode for either dark style, DarkMode01 for the
     * first one only.
     */
    private boolean DarkMode;
    private boolean DarkMode01;

    /**
     * Guards onWindowFocusChanged so the hints are offset once, not on every later focus gain.
     */
    private boolean isFirstLoad = true;
    /**
     * Export directory: the storage root plus the normalized User_MainFolder setting, built in
     * onCreate.
     */
    String Folder;

    /**
     * Rejects a blank field before any file-name check, so a whitespace-only pattern gets the
     * blank toast rather than the invalid-name one. Validation runs on the output of
     * FileNameUtil.resolveName, but the unresolved text is what gets saved, so tokens like ?P stay
     * in the stored pattern.
     */
    private void confirmSettings() {

        if (apkNameEdit.getText().toString().trim().equals("") || zipNameEdit.getText().toString().trim().equals("")) {
            ToastHelper.show(this, getResources().getString(R.string.dialog_filename_toast_blank));
            return;
        }

        String apkName = FileNameUtil.resolveName(apkNameEdit.getText().toString());
        String zipName = FileNameUtil.resolveName(zipNameEdit.getText().toString());
        if (!FileNameUtil.isValidFileName(apkName) || !FileNameUtil.isValidFileName(zipName)) {
            ToastHelper.show(this, getResources().getString(R.string.file_invalid_name));
            return;
        }


        SharedPreferences.Editor editor = pref.edit();

        editor.putString("font_apk", apkNameEdit.getText().toString());
        editor.putString("font_zip", zipNameEdit.getText().toString());
        // The spinner index goes back to the zip_level that onCreate maps to it.
        Spinner spinner = findViewById(R.id.spinner_zip_level);
        // Example: position 3 stores 5, and position 0 stores Deflater.DEFAULT_COMPRESSION, which
        // is -1.
        editor.putInt("zip_level", new int[]{Deflater.DEFAULT_COMPRESSION, Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, 5, Deflater.BEST_COMPRESSION}[spinner.getSelectedItemPosition()]);


        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        // RESULT_OK tells the caller new settings were stored; the close button path leaves the
        // default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Focus handler shared by both fields. Colour and background switch on every change, but the
     * float animation plays only when the field is empty, because a non-empty field keeps its hint
     * floated above the text. Floating moves the label left by 11.5% of its width and up 26 ×
     * density pixels while scaling it to 0.75; for a 200 px wide label at density 2 that is −23 px
     * and −52 px.
     */
    private void updateHintAnimation(EditText editText, TextView hint, boolean hasFocus) {
        AnimatorSet animationSet;
        if (hasFocus) {
            hint.setTextColor(accentColor);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke1);

            animationSet = new AnimatorSet();
            // Returns before start(), so a focused field that already has text only recolours.
            if (editText.length() != 0) return;
            // 播放上浮的动画
            animationSet.playTogether(
                    ObjectAnimator.ofFloat(hint, "translationX", 0, hint.getWidth() * -0.115F),
                    ObjectAnimator.ofFloat(hint, "translationY", 0, density * -26),
                    ObjectAnimator.ofFloat(hint, "scaleX", 1, 0.75F),
                    ObjectAnimator.ofFloat(hint, "scaleY", 1, 0.75F)
            );
            animationSet.setDuration(100).start();
        } else {
            // The unfocused hint colour is a fixed grey, not taken from the theme.
            hint.setTextColor(0xFF666666);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke2);
            // A field left with text keeps its hint floated; only an empty field drops the label
            // back.
            if (editText.length() != 0) return;

            // 播放下移的动画
            animationSet = new AnimatorSet();
            animationSet.playTogether(
                    ObjectAnimator.ofFloat(hint, "translationX", hint.getWidth() * -0.115F, 0),
                    ObjectAnimator.ofFloat(hint, "translationY", density * -26, 0),
                    ObjectAnimator.ofFloat(hint, "scaleX", 0.75F, 1),
                    ObjectAnimator.ofFloat(hint, "scaleY", 0.75F, 1)
            );
            animationSet.setDuration(100).start();
        }

    }

    /**
     * Snaps a hint straight to the floated position with a zero-length animation, using the same
     * end values updateHintAnimation animates to. It reads hint.getWidth(), so it is called from
     * onWindowFocusChanged, after layout has given the label a size.
     */
    private void playHintOffset(TextView hint) {
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(
                ObjectAnimator.ofFloat(hint, "translationX", 0, hint.getWidth() * -0.115F),
                ObjectAnimator.ofFloat(hint, "translationY", 0, density * -26),
                ObjectAnimator.ofFloat(hint, "scaleX", 1, 0.75F),
                ObjectAnimator.ofFloat(hint, "scaleY", 1, 0.75F)
        );
        animationSet.setDuration(0).start();
    }

    /**
     * Only the first pattern gets a .apk suffix. With both patterns at the default ?P-?C, each
     * line becomes the sample package-name string, a hyphen and the sample version-code string.
     */
    private String buildPreview(String pattern1, String pattern2) {
        String resultString1 = expandPlaceholders(pattern1) + ".apk";
        String resultString2 = expandPlaceholders(pattern2);
        return "APK:  " + resultString1 + "\n\nText:  " + resultString2;
    }

    /**
     * 命名规则占位将替换为下方文字示例
     */
    private String expandPlaceholders(String format) {
        // Each token is swapped by plain text replacement. App details come from preview string
        // resources, date and time fields come from FileNameUtil.getTimeField at the current
        // moment, and ?A always becomes 2. Tokens not in this list, or a lone ?, are left as
        // typed.
        String resultString = format;
        resultString = resultString.replace("?N", getResources().getString(R.string.dialog_filename_preview_appname));
        resultString = resultString.replace("?P", getResources().getString(R.string.dialog_filename_preview_packagename));
        resultString = resultString.replace("?V", getResources().getString(R.string.dialog_filename_preview_version));
        resultString = resultString.replace("?C", getResources().getString(R.string.dialog_filename_preview_versioncode));
        resultString = resultString.replace("?Y", FileNameUtil.getTimeField(Calendar.YEAR));
        resultString = resultString.replace("?M", FileNameUtil.getTimeField(Calendar.MONTH));
        resultString = resultString.replace("?D", FileNameUtil.getTimeField(Calendar.DAY_OF_MONTH));
        resultString = resultString.replace("?H", FileNameUtil.getTimeField(Calendar.HOUR_OF_DAY));
        resultString = resultString.replace("?I", FileNameUtil.getTimeField(Calendar.MINUTE));
        resultString = resultString.replace("?S", FileNameUtil.getTimeField(Calendar.SECOND));
        resultString = resultString.replace("?A", String.valueOf(2));

        return resultString;
    }

    /**
     * Inserts the pressed button's token at the cursor of whichever pattern field has focus; with
     * neither field focused nothing changes. Each insertion edits the Editable, so that field's
     * TextWatcher refreshes the preview and the warning. Connector and underline insert a literal
     * - and _, which expandPlaceholders leaves alone.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filename_appname) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?N");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?N");
            }
        } else if (view.getId() == R.id.filename_packagename) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?P");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?P");
            }
        } else if (view.getId() == R.id.filename_version) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?V");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?V");
            }
        } else if (view.getId() == R.id.filename_versioncode) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?C");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?C");
            }
        } else if (view.getId() == R.id.filename_connector) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "-");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "-");
            }
        } else if (view.getId() == R.id.filename_underline) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "_");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "_");
            }
        } else if (view.getId() == R.id.filename_year) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?Y");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?Y");
            }
        } else if (view.getId() == R.id.filename_month) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?M");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?M");
            }
        } else if (view.getId() == R.id.filename_day_of_month) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?D");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?D");
            }
        } else if (view.getId() == R.id.filename_hour_of_day) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?H");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?H");
            }
        } else if (view.getId() == R.id.filename_minute) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?I");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?I");
            }
        } else if (view.getId() == R.id.filename_second) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?S");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?S");
            }
        } else if (view.getId() == R.id.filename_sequence_number) {
            if (apkNameEdit.isFocused()) {
                apkNameEdit.getText().insert(apkNameEdit.getSelectionStart(), "?A");
            }
            if (zipNameEdit.isFocused()) {
                zipNameEdit.getText().insert(zipNameEdit.getSelectionStart(), "?A");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mainTheme extra selects the style; without it the white theme is used.
        int theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        DarkMode = (theme == R.style.DarkMode01 || theme == R.style.DarkMode02);
        DarkMode01 = (theme == R.style.DarkMode01);
        // setTheme comes before setContentView so the layout inflates with the chosen theme.
        setTheme(theme);
        setContentView(R.layout.activity_custom_name);

        // 设置顶部栏
        ActionBar actionBar = getActionBar();
        // The Up button shows a close icon, and onOptionsItemSelected treats it as cancel.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);

        // 获取主题色
        accentColor = AppUtils.getAttrColor(this, android.R.attr.colorAccent);
        // Density converts the fixed 26-unit hint lift into pixels for this screen.
        density = AppUtils.getDensity(this);


        // Normalizes the folder setting to one leading slash and no trailing one before the
        // storage root is prefixed: "abc/" becomes "/abc", and "/abc" stays as is. Only one
        // trailing slash is removed.
        String PathName = SettingActivity.getStringPref(this, "User_MainFolder", "/备份ApkExport");

        //  获取最后一位字符
        String last = PathName.substring(PathName.length() - 1);
        //  获取第一位字符
        String first = PathName.substring(0, 1);
        //  如果最后一位为/，择除。
        if (last.equals("/")) {
            Folder = PathName.substring(0, PathName.length() - 1);
        } else {
            Folder = PathName;
        }
        //  如果第一位不是/，添加/。
        if (!first.equals("/")) {
            Folder = "/" + Folder;
        }

        Folder = StoragePathUtil.getRootPath() + Folder;

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        apkNameEdit = findViewById(R.id.filename_apk);
        zipNameEdit = findViewById(R.id.filename_zip);

        // 设置文字标题
        apkHint = findViewById(R.id.editTV1);


        zipHint = findViewById(R.id.editTV2);


        // Both focus listeners share updateHintAnimation, each passing its own field and label.
        apkNameEdit.setOnFocusChangeListener((view, hasFocus) -> CustomNameActivity.this.updateHintAnimation(CustomNameActivity.this.apkNameEdit, CustomNameActivity.this.apkHint, hasFocus));

        zipNameEdit.setOnFocusChangeListener((view, hasFocus) -> CustomNameActivity.this.updateHintAnimation(CustomNameActivity.this.zipNameEdit, CustomNameActivity.this.zipHint, hasFocus));


        previewText = findViewById(R.id.filename_preview);

        Spinner spinner = findViewById(R.id.spinner_zip_level);

        // The stored patterns, or ?P-?C when none is saved. They are set before the watchers are
        // added, so loading does not trigger them, and the preview is built once by hand just
        // after.
        apkNameEdit.setText(pref.getString("font_apk", "?P-?C"));
        zipNameEdit.setText(pref.getString("font_zip", "?P-?C"));

        previewText.setText(buildPreview(apkNameEdit.getText().toString(), zipNameEdit.getText().toString()));

        // 初始化压缩级别选择框
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_single_text, R.id.spinner_text, new String[]{getResources().getString(R.string.zip_level_default), getResources().getString(R.string.zip_level_stored), getResources().getString(R.string.zip_level_low), getResources().getString(R.string.zip_level_normal), getResources().getString(R.string.zip_level_high)}));

        // Reverses the index table in confirmSettings: each known level picks its position, and
        // any other stored value falls to position 0, so confirming saves DEFAULT_COMPRESSION in
        // its place. Example: a stored 9 selects position 4.
        int zipLevel = pref.getInt("zip_level", Deflater.DEFAULT_COMPRESSION);
        try {
            switch (zipLevel) {
                case Deflater.NO_COMPRESSION -> spinner.setSelection(1);
                case Deflater.BEST_SPEED -> spinner.setSelection(2);
                case 5 -> spinner.setSelection(3);
                case Deflater.BEST_COMPRESSION -> spinner.setSelection(4);
                default -> spinner.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Initial warning state, by the same rule the watchers apply later. The warning is
        // INVISIBLE rather than GONE, so showing it does not shift the layout.
        if (!apkNameEdit.getText().toString().contains("?N") && !apkNameEdit.getText().toString().contains("?P") && !apkNameEdit.getText().toString().contains("?C") && !apkNameEdit.getText().toString().contains("?V")) {
            findViewById(R.id.filename_apk_warn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.filename_apk_warn).setVisibility(View.INVISIBLE);
        }

        if (!zipNameEdit.getText().toString().contains("?N") && !zipNameEdit.getText().toString().contains("?P") && !zipNameEdit.getText().toString().contains("?C") && !zipNameEdit.getText().toString().contains("?V")) {
            findViewById(R.id.filename_zip_warn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.filename_zip_warn).setVisibility(View.INVISIBLE);
        }

        // 初始化输入变化监听
        apkNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the preview from both fields, since the preview shows both patterns
                // together.
                previewText.setText(buildPreview(apkNameEdit.getText().toString(), zipNameEdit.getText().toString()));
                // While editing, the warning shows by the same rule as at load: none of ?N, ?P, ?C or ?V.
                if (!apkNameEdit.getText().toString().contains("?N") && !apkNameEdit.getText().toString().contains("?P") && !apkNameEdit.getText().toString().contains("?C") && !apkNameEdit.getText().toString().contains("?V")) {
                    findViewById(R.id.filename_apk_warn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filename_apk_warn).setVisibility(View.INVISIBLE);
                }
            }
        });

        // Mirrors the APK watcher for the second field, toggling filename_zip_warn by the same
        // four-token rule.
        zipNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                previewText.setText(buildPreview(apkNameEdit.getText().toString(), zipNameEdit.getText().toString()));
                if (!zipNameEdit.getText().toString().contains("?N") && !zipNameEdit.getText().toString().contains("?P") && !zipNameEdit.getText().toString().contains("?C") && !zipNameEdit.getText().toString().contains("?V")) {
                    findViewById(R.id.filename_zip_warn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filename_zip_warn).setVisibility(View.INVISIBLE);
                }
            }
        });

        // 初始化点击事件
        findViewById(R.id.filename_appname).setOnClickListener(this);
        // Every token button routes to onClick, which tells them apart by view id.
        findViewById(R.id.filename_packagename).setOnClickListener(this);
        findViewById(R.id.filename_version).setOnClickListener(this);
        findViewById(R.id.filename_versioncode).setOnClickListener(this);
        findViewById(R.id.filename_connector).setOnClickListener(this);
        findViewById(R.id.filename_underline).setOnClickListener(this);
        findViewById(R.id.filename_year).setOnClickListener(this);
        findViewById(R.id.filename_month).setOnClickListener(this);
        findViewById(R.id.filename_day_of_month).setOnClickListener(this);
        findViewById(R.id.filename_hour_of_day).setOnClickListener(this);
        findViewById(R.id.filename_minute).setOnClickListener(this);
        findViewById(R.id.filename_second).setOnClickListener(this);
        findViewById(R.id.filename_sequence_number).setOnClickListener(this);
    }


    /**
     * menu_hide supplies the confirm1 item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }


    /**
     * Confirm leaves the screen only if validation passes and otherwise stays with a toast; home
     * closes without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm1) {
            confirmSettings();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Window focus arrives after the first layout, so the hint widths are known here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstLoad) {
            isFirstLoad = false;
            playHintOffset(apkHint);
            playHintOffset(zipHint);
        }
    }
}
