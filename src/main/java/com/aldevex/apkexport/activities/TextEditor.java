package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.Text.MyEdit;

import java.nio.charset.StandardCharsets;

import app.util.AppUtils;

/**
 * Shows an APK entry's text, read as UTF-8, in an editable MyEdit. The starter puts the entry's
 * bytes in data before starting it; extras "plugin" (the title) and "mainTheme".
 */
public class TextEditor extends Activity {
    public static byte[] data;
    public MyEdit editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getIntent().getIntExtra("mainTheme", R.style.WhiteTheme));
        setContentView(R.layout.activity_text_editor);
        AppUtils.enableHomeUp(this);
        setTitle(getIntent().getStringExtra("plugin"));
        editText = findViewById(R.id.textEditorEdit);
        // A null data (started without bytes) shows an empty text.
        editText.setText(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
