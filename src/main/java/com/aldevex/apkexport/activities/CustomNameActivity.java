/*
 * Lets the user edit three file-name patterns, for exported APKs, shared APKs and text output,
 * built from placeholder tokens such as ?P and ?C, and pick a zip level from a spinner. onCreate
 * resolves the theme accent colour and screen density before findViews, which loads the saved
 * patterns, wires focus, text and click listeners, and draws the first preview. Every edit,
 * whether typed or inserted by a token button through onClick, reruns buildPreviewText and the
 * warning check for that field. Confirming runs checkAndSave, which validates all three patterns
 * and writes them with the zip level to shared preferences before finishing.
 */
package com.aldevex.apkexport.activities;

import app.prefs.FileNameUtils;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ToastUtil;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.util.Calendar;

import app.ui.NoTitleActivity;

public class CustomNameActivity extends NoTitleActivity implements View.OnClickListener {
    public EditText apkFilenameEdit;
    public EditText shareFilenameEdit;
    public EditText textFilenameEdit;
    public TextView previewText;
    /**
     * Screen density from onCreate, used to turn the 26-unit label lift into pixels; at density 2
     * the label moves up 52 px.
     */
    public float density;
    /**
     * True until the window first gains focus; onWindowFocusChanged uses it so the labels are
     * floated once only.
     */
    public boolean hasNotBeenVisible = true;
    public TextView apkTV;
    public TextView textTV;
    public TextView shareTV;
    /**
     * Accent colour from the theme, given to a label while its field has focus.
     */
    public int themeAccentColor;

    /**
     * Always reports RESULT_OK, so a caller sees the same result whether checkAndSave saved or the
     * home button closed without saving.
     */
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Inserts the tapped button's token at the cursor of the focused apk or text field; with a
     * selection, the token goes in at its start and the selected text stays. Only those two fields
     * are checked, so a tap with neither focused changes nothing. The insertion fires that field's
     * TextWatcher, which refreshes the preview and warning.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.filename_appname) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?N");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?N");
            }
        } else if (view.getId() == R.id.filename_packagename) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?P");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?P");
            }
        } else if (view.getId() == R.id.filename_version) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?V");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?V");
            }
        } else if (view.getId() == R.id.filename_versioncode) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?C");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?C");
            }
        } else if (view.getId() == R.id.filename_connector) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "-");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "-");
            }
        } else if (view.getId() == R.id.filename_underline) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "_");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "_");
            }
        } else if (view.getId() == R.id.filename_year) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?Y");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?Y");
            }
        } else if (view.getId() == R.id.filename_month) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?M");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?M");
            }
        } else if (view.getId() == R.id.filename_day_of_month) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?D");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?D");
            }
        } else if (view.getId() == R.id.filename_hour_of_day) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?H");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?H");
            }
        } else if (view.getId() == R.id.filename_minute) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?I");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?I");
            }
        } else if (view.getId() == R.id.filename_second) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?S");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?S");
            }
        } else if (view.getId() == R.id.filename_sequence_number) {
            if (this.apkFilenameEdit.isFocused()) {
                this.apkFilenameEdit.getText().insert(this.apkFilenameEdit.getSelectionStart(), "?A");
            }
            if (this.textFilenameEdit.isFocused()) {
                this.textFilenameEdit.getText().insert(this.textFilenameEdit.getSelectionStart(), "?A");
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it, and before the
        // accent colour is resolved from it.
        setTheme(AppSettings.currentTheme);
        setContentView(R.layout.activity_custom_name);
        AppUtils.setCloseIcon(this);
        this.themeAccentColor = AppUtils.resolveThemeAttr(this, android.R.attr.colorAccent);
        // Both values must be ready before findViews, since the focus listeners it attaches
        // animate labels with them.
        this.density = AppUtils.getWindowDensity(this);
        findViews();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The confirm item saves only if checkAndSave's checks pass; otherwise the screen stays
        // open with a toast.
        if (item.getItemId() == R.id.confirm1) {
            checkAndSave();
            return true;
        }
        else if (item.getItemId() == android.R.id.home) {
            // Home leaves without saving anything.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only: the fields start prefilled, so their labels must sit
        // in the floated position, and by the time the window has focus the labels are laid out,
        // so getWidth is no longer zero for the X shift.
        if (this.hasNotBeenVisible) {
            this.hasNotBeenVisible = false;
            resetInputTextNotHintLabel(this.apkTV);
            resetInputTextNotHintLabel(this.textTV);
            resetInputTextNotHintLabel(this.shareTV);
        }
    }

    public final void checkAndSave() {
        // A pattern that is empty or only spaces in any of the three fields stops the save with a
        // toast, before any formatting.
        if ("".equals(this.apkFilenameEdit.getText().toString().trim()) || "".equals(this.textFilenameEdit.getText().toString().trim()) || "".equals(this.shareFilenameEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.dialog_filename_toast_blank));
            return;
        }
        // The formatted names are used only for validation; the raw pattern text with its tokens
        // is what gets stored.
        String apkName = FileNameUtils.formatFileName(this.apkFilenameEdit.getText().toString());
        String textName = FileNameUtils.formatFileName(textFilenameEdit.getText().toString());
        String shareName = FileNameUtils.formatFileName(shareFilenameEdit.getText().toString());
        if (FileNameUtils.isValidFileName(apkName) && FileNameUtils.isValidFileName(textName) && FileNameUtils.isValidFileName(shareName)) {
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            editor.putString("font_apk", this.apkFilenameEdit.getText().toString());
            editor.putString("font_zip", this.textFilenameEdit.getText().toString());
            editor.putString("font_share_apk", this.shareFilenameEdit.getText().toString());
            // The spinner index goes back to the zip_level that findViews maps to it.
            editor.putInt("zip_level", new int[]{-1, 0, 1, 5, 9}[((Spinner) findViewById(R.id.spinner_zip_level)).getSelectedItemPosition()]);
            editor.apply();
            finish();
            return;
        }
        ToastUtil.showShortToast(this, getResources().getString(R.string.file_invalid_name));
    }

    public final void findViews() {
        this.apkFilenameEdit = findViewById(R.id.filename_apk);
        this.textFilenameEdit = findViewById(R.id.et_detail_text_rule);
        this.shareFilenameEdit = findViewById(R.id.share_filename_apk);
        this.apkTV = findViewById(R.id.editTV1);
        this.textTV = findViewById(R.id.editTV2);
        this.shareTV = findViewById(R.id.editTV3);
        // Focus changes move each field's label and swap its border through resetInputTextLabel.
        this.apkFilenameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            apkEditOnFocusChange(v, hasFocus);
        });
        this.textFilenameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            textEditOnFocusChange(v, hasFocus);
        });
        this.shareFilenameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            shareEditOnFocusChange(v, hasFocus);
        });
        this.previewText = findViewById(R.id.filename_preview);
        Spinner spinner = findViewById(R.id.spinner_zip_level);
        // Saved values are set before the TextWatchers are added further down, so these calls do
        // not trigger them; the preview is therefore built once explicitly right after. Each
        // pattern defaults to ?P-?C.
        this.apkFilenameEdit.setText(AppSettings.getString2("font_apk", "?P-?C"));
        this.textFilenameEdit.setText(AppSettings.getString2("font_zip", "?P-?C"));
        this.shareFilenameEdit.setText(AppSettings.getString2("font_share_apk", "?P-?C"));
        this.previewText.setText(buildPreviewText());
        // The five entries are in the order the zip level maps use: index 0 default, 1 stored, 2
        // low, 3 normal, 4 high.
        spinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_single_text, R.id.spinner_text, new String[]{getResources().getString(R.string.zip_level_default), getResources().getString(R.string.zip_level_stored), getResources().getString(R.string.zip_level_low), getResources().getString(R.string.zip_level_normal), getResources().getString(R.string.zip_level_high)}));
        // Maps the saved level to a spinner index: 0 to 1, 1 to 2, 5 to 3, 9 to 4, and anything
        // else, including the default -1, to 0. A saved 3, for example, shows as the default entry
        // and is saved back as -1 by checkAndSave.
        int zipSelect = AppSettings.getInt2("zip_level", -1);
        try {
            switch (zipSelect) {
                case 0:
                    spinner.setSelection(1);
                    break;
                case 1:
                    spinner.setSelection(2);
                    break;
                default:
                    // The inner switch handles the levels not matched above; the outcome is the
                    // same as one flat switch.
                    switch (zipSelect) {
                        case 5:
                            spinner.setSelection(3);
                            break;
                        case 9:
                            spinner.setSelection(4);
                            break;
                        default:
                            spinner.setSelection(0);
                            break;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The warning views are set once for the loaded text; afterwards each watcher keeps its
        // own field's warning current.
        checkFontHasCustomed(this.apkFilenameEdit.getText().toString(), R.id.filename_apk_warn);
        checkFontHasCustomed(this.textFilenameEdit.getText().toString(), R.id.filename_zip_warn);
        checkFontHasCustomed(this.shareFilenameEdit.getText().toString(), R.id.share_filename_apk_warn);
        // Each watcher rebuilds the whole preview, since it shows all three patterns, but checks
        // only its own field's warning.
        this.apkFilenameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                CustomNameActivity.this.previewText.setText(CustomNameActivity.this.buildPreviewText());
                CustomNameActivity.this.checkFontHasCustomed(CustomNameActivity.this.apkFilenameEdit.getText().toString(), R.id.filename_apk_warn);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.shareFilenameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                CustomNameActivity.this.previewText.setText(CustomNameActivity.this.buildPreviewText());
                CustomNameActivity.this.checkFontHasCustomed(CustomNameActivity.this.shareFilenameEdit.getText().toString(), R.id.share_filename_apk_warn);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.textFilenameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                CustomNameActivity.this.previewText.setText(CustomNameActivity.this.buildPreviewText());
                CustomNameActivity.this.checkFontHasCustomed(CustomNameActivity.this.textFilenameEdit.getText().toString(), R.id.filename_zip_warn);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // All thirteen token buttons share onClick, which tells them apart by view id.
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

    public final void apkEditOnFocusChange(View v, boolean hasFocus) {
        // Each of the three handlers pairs its field with its own label for resetInputTextLabel.
        resetInputTextLabel(this.apkFilenameEdit, this.apkTV, hasFocus);
    }

    public final void textEditOnFocusChange(View v, boolean hasFocus) {
        resetInputTextLabel(this.textFilenameEdit, this.textTV, hasFocus);
    }

    public final void shareEditOnFocusChange(View v, boolean hasFocus) {
        resetInputTextLabel(this.shareFilenameEdit, this.shareTV, hasFocus);
    }

    // Shows the warning view when the pattern has none of the app-specific placeholders
    public final void checkFontHasCustomed(String text, int resId) {
        // One of ?N, ?P, ?C or ?V is enough to hide the warning; date, sequence and separator
        // tokens are not. For example "?Y-?M" shows it, while "?N_?Y" hides it. INVISIBLE keeps
        // the warning's space so the layout does not shift.
        if (text.contains("?N") || text.contains("?P") || text.contains("?C") || text.contains("?V")) {
            findViewById(resId).setVisibility(View.INVISIBLE);
        } else {
            findViewById(resId).setVisibility(View.VISIBLE);
        }
    }

    public final void resetInputTextLabel(EditText editText, TextView label, boolean isFocus) {
        // On focus the label takes the accent colour and the field the focused border; on losing
        // focus the label turns grey and the border reverts. The label moves only when the field
        // is empty, because a non-empty field keeps its label floated. For a 200 px wide label at
        // density 2 it shifts to -23 px in X and -52 px in Y and shrinks to 0.75 over 100 ms, and
        // the blur animation undoes the same offsets.
        if (isFocus) {
            label.setTextColor(this.themeAccentColor);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke1);
            final AnimatorSet set = new AnimatorSet();
            if (editText.length() == 0) {
                set.playTogether(
                        ObjectAnimator.ofFloat(label, "translationX", 0, -0.115f * label.getWidth()),
                        ObjectAnimator.ofFloat(label, "translationY", 0, -26 * density),
                        ObjectAnimator.ofFloat(label, "scaleX", 1f, 0.75f),
                        ObjectAnimator.ofFloat(label, "scaleY", 1f, 0.75f)
                );
                set.setDuration(100).start();
            }
        } else {
            label.setTextColor(0xFF666666);
            editText.setBackgroundResource(R.drawable.bg_edit_stroke2);
            if (editText.length() == 0) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(label, "translationX", -0.115f * label.getWidth(), 0),
                        ObjectAnimator.ofFloat(label, "translationY", -26 * density, 0),
                        ObjectAnimator.ofFloat(label, "scaleX", 0.75f, 1f),
                        ObjectAnimator.ofFloat(label, "scaleY", 0.75f, 1f)
                );
                set.setDuration(100).start();
            }
        }
    }

    public final void resetInputTextNotHintLabel(TextView label) {
        // Snaps a label straight to the floated offsets with zero duration, for fields that start
        // with text; the offsets match resetInputTextLabel so later blur and focus animations
        // start from the right place.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(label, "translationX", 0, -0.115f * label.getWidth()),
                ObjectAnimator.ofFloat(label, "translationY", 0, -26 * density),
                ObjectAnimator.ofFloat(label, "scaleX", 1f, 0.75f),
                ObjectAnimator.ofFloat(label, "scaleY", 1f, 0.75f)
        );
        set.setDuration(0).start();
    }

    public final String buildPreviewText() {
        // Shows the APK and share names with .apk appended and the text name with no extension,
        // separated by blank lines; for the default ?P-?C the APK line reads the sample package
        // name, a dash, the sample version code, then .apk.
        return "APK:  " + this.replaceFilenamePlaceholders(this.apkFilenameEdit.getText().toString()) + ".apk" +
                "\n\n" + "Share:  " + this.replaceFilenamePlaceholders(this.shareFilenameEdit.getText().toString()) + ".apk" +
                "\n\n" + "Text:  " + this.replaceFilenamePlaceholders(this.textFilenameEdit.getText().toString());
    }

    // Date placeholders use Calendar field numbers (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND)
    public final String replaceFilenamePlaceholders(String text) {
        // The preview fills tokens with sample strings from resources, not a real app's values.
        String appName = getResources().getString(R.string.dialog_filename_preview_appname);
        String packageName = getResources().getString(R.string.dialog_filename_preview_packagename);
        String version = getResources().getString(R.string.dialog_filename_preview_version);
        String versionCode = getResources().getString(R.string.dialog_filename_preview_versioncode);
        // Each replace swaps every occurrence of one two-character token, in this order, so text
        // brought in by an earlier replacement can still be matched by a later one. ?A always
        // shows as 2 in the preview.
        return text.replace("?N", appName)
                .replace("?P", packageName)
                .replace("?V", version)
                .replace("?C", versionCode)
                .replace("?Y", FileNameUtils.getCalendarPart(Calendar.YEAR))
                .replace("?M", FileNameUtils.getCalendarPart(Calendar.MONTH))
                .replace("?D", FileNameUtils.getCalendarPart(Calendar.DAY_OF_MONTH))
                .replace("?H", FileNameUtils.getCalendarPart(Calendar.HOUR_OF_DAY))
                .replace("?I", FileNameUtils.getCalendarPart(Calendar.MINUTE))
                .replace("?S", FileNameUtils.getCalendarPart(Calendar.SECOND))
                .replace("?A", String.valueOf(2));
    }
}
