/*
 * Renders each asset locale string as white 20sp text in three letter-case forms and, after a
 * short delay, saves each rendered TextView as a PNG under /sdcard/pngs/. onCreate builds the
 * views and posts one delayed capture per view. Each capture copies the view's drawing cache and
 * passes it to writePngFile.
 */
package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 图标生成器
 */
public class IconGeneratorActivity extends Activity {
    public LinearLayout container;

    /**
     * Creates the folder if it is missing and writes the bitmap as PNG, where quality 100 has no
     * effect because PNG is lossless. An existing file with the same name is overwritten, and an
     * IOException is logged so that file is simply skipped.
     */
    public void writePngFile(Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        try {
            File sdCardDir = new File("/sdcard/pngs/");// 设置保存路径
            if (!sdCardDir.exists()) {
                sdCardDir.mkdirs();
            }

            out = new FileOutputStream(new File(sdCardDir, fileName));// 设置文件名称
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 保存图片
            out.close();
        } catch (IOException e) {
            Log.i("IconGeneratorActivity", "failed to write PNG", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon11);

        container = findViewById(R.id.parentLayout);

        String locales[] = getAssets().getLocales();
        Arrays.sort(locales);
        ArrayList<Locale> parsedLocales = new ArrayList();// 初始化
        for (String locale : locales) {
            int separator = locale.indexOf('-');
            if (separator < 0) {
                // 走下一轮循环
                continue;
            }
            parsedLocales.add(new Locale(locale.substring(0, separator), locale.substring(separator + 1)));
        }
        // abc 小写 Abc 首字母大写 ABC 全部大写
        String variants[] = {"abc", "Abc", "ABC"};

        // Iterates the raw sorted strings; only empty entries are skipped.
        for (String locale : locales) {
            if (TextUtils.isEmpty(locale)) {
                continue;
            }

            for (int i = 0; i < 3; i++) {
                // 取得abc或Abc或ABC
                final String variant = variants[i];
                String text;
                // abc：保持原样
                if (variants[0].equals(variant)) {
                    text = locale;
                }
                // 转换成Abc，首字母大写
                else if (variants[1].equals(variant)) {
                    // Example: "en-US" gives "en-US", "En-US" and "EN-US" for variants 0, 1 and 2.
                    text = locale.substring(0, 1).toUpperCase() + locale.substring(1);
                }
                // 转换成ABC全部大写
                else if (variants[2].equals(variant)) {
                    text = locale.toUpperCase();
                } else {
                    text = locale;
                }
                final TextView textView = new TextView(this);
                container.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                textView.setText(text);
                // Enabling the drawing cache lets the delayed capture read the rendered text
                // through getDrawingCache.
                textView.setDrawingCacheEnabled(true);
                textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                textView.setPadding(0, 0, 0, 0);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setTextSize(20);

                // 去掉下面
                textView.setIncludeFontPadding(false);

                // The 300 ms delay gives the new view time to be laid out; a capture whose cache
                // is still null writes nothing.
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null && textView.getDrawingCache() != null) {
                            int variantIndex = 0;
                            // 按大小写样式取得文件序号
                            if (variants[0].equals(variant)) {
                                variantIndex = 0;
                            } else if (variants[1].equals(variant)) {
                                variantIndex = 1;
                            } else if (variants[2].equals(variant)) {
                                variantIndex = 2;
                            }
                            // The cache is copied before writing. For "en-US" with variant Abc the
                            // file name is ic_locale_en_us_1.png.
                            writePngFile(textView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false),
                                    "ic_locale_" + locale.replaceAll("-", "_").toLowerCase() + "_"
                                            + variantIndex + ".png");
                        }
                    }
                }, 300);
            }
        }

    }
}
