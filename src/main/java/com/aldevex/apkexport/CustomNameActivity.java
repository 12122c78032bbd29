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
    private SharedPreferences pref;

    private EditText tv1;
    private EditText tv2;
    private TextView tv3;
    private TextView tvv1;
    private TextView tvv2;

    private int accentColor;
    private float max;

    private boolean DarkMode;
    private boolean DarkMode01;

    private boolean isFirstLoad = true;
    String Folder;

    /**
     * Both patterns must be non-blank after trimming and must resolve to valid file names. The raw
     * patterns are saved, not the resolved names.
     */
    private void confirmSettings() {

        if (tv1.getText().toString().trim().equals("") || tv2.getText().toString().trim().equals("")) {
            ToastHelper.show(this, getResources().getString(R.string.dialog_filename_toast_blank));
            return;
        }

        String fontName1 = FileNameUtil.resolveName(tv1.getText().toString());
        String fontName2 = FileNameUtil.resolveName(tv2.getText().toString());
        if (!FileNameUtil.isValidFileName(fontName1) || !FileNameUtil.isValidFileName(fontName2)) {
            ToastHelper.show(this, getResources().getString(R.string.file_invalid_name));
            return;
        }


        SharedPreferences.Editor pv = pref.edit();

        // These keys are the ones onCreate reads back, with "?P-?C" as the default when unset.
        pv.putString("font_apk", tv1.getText().toString());
        pv.putString("font_zip", tv2.getText().toString());
        // The spinner index goes back to the zip_level that onCreate maps to it.
        Spinner spinner = findViewById(R.id.spinner_zip_level);
        pv.putInt("zip_level", new int[]{Deflater.DEFAULT_COMPRESSION, Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, 5, Deflater.BEST_COMPRESSION}[spinner.getSelectedItemPosition()]);


        pv.apply();

        // Only this path sets RESULT_OK. Closing through the home button leaves the default
        // cancelled result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Colour and background change on every focus change. The hint only moves when the field is
     * empty, because a field with text keeps its hint floated.
     */
    private void updateHintAnimation(EditText editText, TextView hint, boolean hasFocus) {
        AnimatorSet animationSet;
        if (hasFocus) {
            hint.setTextColor(accentColor);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke1);

            animationSet = new AnimatorSet();
            // A field that already holds text has its hint floated by playHintOffset, so it must
            // not animate again.
            if (editText.length() != 0) return;
            // 播放上浮的动画
            animationSet.playTogether(
                    ObjectAnimator.ofFloat(hint, "translationX", 0, hint.getWidth() * -0.115F),
                    ObjectAnimator.ofFloat(hint, "translationY", 0, max * -26),
                    ObjectAnimator.ofFloat(hint, "scaleX", 1, 0.75F),
                    ObjectAnimator.ofFloat(hint, "scaleY", 1, 0.75F)
            );
            animationSet.setDuration(100).start();
        } else {
            hint.setTextColor(0xFF666666);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke2);
            if (editText.length() != 0) return;

            // 播放下移的动画
            animationSet = new AnimatorSet();
            // This is the exact reverse of the float animation, so the hint lands back at
            // translation 0 and scale 1.
            animationSet.playTogether(
                    ObjectAnimator.ofFloat(hint, "translationX", hint.getWidth() * -0.115F, 0),
                    ObjectAnimator.ofFloat(hint, "translationY", max * -26, 0),
                    ObjectAnimator.ofFloat(hint, "scaleX", 0.75F, 1),
                    ObjectAnimator.ofFloat(hint, "scaleY", 0.75F, 1)
            );
            animationSet.setDuration(100).start();
        }

    }

    /**
     * Jumps the hint straight to the floated state with a zero-length animation. It uses
     * getWidth(), so it only gives the right offset after layout.
     */
    private void playHintOffset(TextView hint) {
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(
                ObjectAnimator.ofFloat(hint, "translationX", 0, hint.getWidth() * -0.115F),
                ObjectAnimator.ofFloat(hint, "translationY", 0, max * -26),
                ObjectAnimator.ofFloat(hint, "scaleX", 1, 0.75F),
                ObjectAnimator.ofFloat(hint, "scaleY", 1, 0.75F)
        );
        animationSet.setDuration(0).start();
    }

    /**
     * Only the first pattern gets ".apk" appended. The second is shown without an extension.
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

    @Override
    public void onClick(View view) {
        // Each button inserts its token at the selection start of whichever field has focus. With
        // neither field focused, a click does nothing. Any selected text is kept, not replaced.
        if (view.getId() == R.id.filename_appname) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?N");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?N");
            }
        } else if (view.getId() == R.id.filename_packagename) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?P");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?P");
            }
        } else if (view.getId() == R.id.filename_version) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?V");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?V");
            }
        } else if (view.getId() == R.id.filename_versioncode) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?C");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?C");
            }
        } else if (view.getId() == R.id.filename_connector) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "-");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "-");
            }
        } else if (view.getId() == R.id.filename_underline) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "_");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "_");
            }
        } else if (view.getId() == R.id.filename_year) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?Y");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?Y");
            }
        } else if (view.getId() == R.id.filename_month) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?M");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?M");
            }
        } else if (view.getId() == R.id.filename_day_of_month) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?D");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?D");
            }
        } else if (view.getId() == R.id.filename_hour_of_day) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?H");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?H");
            }
        } else if (view.getId() == R.id.filename_minute) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?I");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?I");
            }
        } else if (view.getId() == R.id.filename_second) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?S");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?S");
            }
        } else if (view.getId() == R.id.filename_sequence_number) {
            if (tv1.isFocused()) {
                tv1.getText().insert(tv1.getSelectionStart(), "?A");
            }
            if (tv2.isFocused()) {
                tv2.getText().insert(tv2.getSelectionStart(), "?A");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from the caller, falling back to WhiteTheme. setTheme must run before
        // setContentView, or the views inflate with the wrong theme.
        int theme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        DarkMode = (theme == R.style.DarkMode01 || theme == R.style.DarkMode02);
        DarkMode01 = (theme == R.style.DarkMode01);
        setTheme(theme);
        setContentView(R.layout.activity_custom_name);

        // 设置顶部栏
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);

        // 获取主题色
        accentColor = AppUtils.getAttrColor(this, android.R.attr.colorAccent);
        max = AppUtils.getDensity(this);


        // PathName must be non-empty, since both substrings need at least one character. Only one
        // trailing slash is removed and one leading slash added: "a//" becomes "/a/", and "/b/"
        // becomes "/b".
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
        tv1 = findViewById(R.id.filename_apk);
        tv2 = findViewById(R.id.filename_zip);

        // 设置文字标题
        tvv1 = findViewById(R.id.editTV1);


        tvv2 = findViewById(R.id.editTV2);


        // Focus listeners do not react to setText, so registering them before the text is loaded
        // is harmless.
        tv1.setOnFocusChangeListener((view, hasFocus) -> CustomNameActivity.this.updateHintAnimation(CustomNameActivity.this.tv1, CustomNameActivity.this.tvv1, hasFocus));

        tv2.setOnFocusChangeListener((view, hasFocus) -> CustomNameActivity.this.updateHintAnimation(CustomNameActivity.this.tv2, CustomNameActivity.this.tvv2, hasFocus));


        tv3 = findViewById(R.id.filename_preview);

        Spinner spinner = findViewById(R.id.spinner_zip_level);

        // This text is set before the TextWatchers are attached, so no watcher fires here. The
        // preview and warnings are therefore computed by hand just below.
        tv1.setText(pref.getString("font_apk", "?P-?C"));
        tv2.setText(pref.getString("font_zip", "?P-?C"));

        tv3.setText(buildPreview(tv1.getText().toString(), tv2.getText().toString()));

        // 初始化压缩级别选择框
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_single_text, R.id.spinner_text, new String[]{getResources().getString(R.string.zip_level_default), getResources().getString(R.string.zip_level_stored), getResources().getString(R.string.zip_level_low), getResources().getString(R.string.zip_level_normal), getResources().getString(R.string.zip_level_high)}));

        // Levels map as 0→1, 1→2, 5→3 and 9→4. Any other stored value, including
        // DEFAULT_COMPRESSION (-1), selects index 0.
        int zl = pref.getInt("zip_level", Deflater.DEFAULT_COMPRESSION);
        try {
            switch (zl) {
                case Deflater.NO_COMPRESSION -> spinner.setSelection(1);
                case Deflater.BEST_SPEED -> spinner.setSelection(2);
                case 5 -> spinner.setSelection(3);
                case Deflater.BEST_COMPRESSION -> spinner.setSelection(4);
                default -> spinner.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The initial warning shows when the pattern contains none of ?N, ?P, ?C or ?V.
        if (!tv1.getText().toString().contains("?N") && !tv1.getText().toString().contains("?P") && !tv1.getText().toString().contains("?C") && !tv1.getText().toString().contains("?V")) {
            findViewById(R.id.filename_apk_warn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.filename_apk_warn).setVisibility(View.INVISIBLE);
        }

        if (!tv2.getText().toString().contains("?N") && !tv2.getText().toString().contains("?P") && !tv2.getText().toString().contains("?C") && !tv2.getText().toString().contains("?V")) {
            findViewById(R.id.filename_zip_warn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.filename_zip_warn).setVisibility(View.INVISIBLE);
        }

        // 初始化输入变化监听
        tv1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The preview covers both patterns, so both fields are re-read on any edit.
                tv3.setText(buildPreview(tv1.getText().toString(), tv2.getText().toString()));
                // While editing, the warning shows by the same rule as at load: none of ?N, ?P, ?C or ?V.
                if (!tv1.getText().toString().contains("?N") && !tv1.getText().toString().contains("?P") && !tv1.getText().toString().contains("?C") && !tv1.getText().toString().contains("?V")) {
                    findViewById(R.id.filename_apk_warn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filename_apk_warn).setVisibility(View.INVISIBLE);
                }
            }
        });

        tv2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv3.setText(buildPreview(tv1.getText().toString(), tv2.getText().toString()));
                if (!tv2.getText().toString().contains("?N") && !tv2.getText().toString().contains("?P") && !tv2.getText().toString().contains("?C") && !tv2.getText().toString().contains("?V")) {
                    findViewById(R.id.filename_zip_warn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.filename_zip_warn).setVisibility(View.INVISIBLE);
                }
            }
        });

        // 初始化点击事件
        findViewById(R.id.filename_appname).setOnClickListener(this);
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirming can fail validation, in which case the activity stays open. This still
        // returns true so the menu event is consumed.
        if (item.getItemId() == R.id.confirm1) {
            confirmSettings();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged fires every time the window regains focus. The flag limits the
        // initial float to the first call, after layout has given the hints their widths. Both
        // hints float here whether or not their field holds text.
        if (isFirstLoad) {
            isFirstLoad = false;
            playHintOffset(tvv1);
            playHintOffset(tvv2);
        }
    }
}
