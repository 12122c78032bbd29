/*
 * Text setting whose row shows its current text in a widget and whose edit dialog is inflated from
 * a custom layout. An empty entry falls back to the default declared for the preference. The
 * dialog's EditText is restyled each time it is bound and is given the keyboard when shown. An
 * optional listener hears every dialog close, whether confirmed or not.
 */
package com.aldevex.apkexport.view.pref;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.SettingActivity;

public class MyEditPreference extends EditTextPreference {
  public EditText editText;
  public OnDialogClosedListener dialogClosedListener;

  public MyEditPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.pref_widget_edittext);
  }

  /**
   * Filled by onGetDefaultValue during construction and not reset afterwards, since the field has
   * no initializer. With no default declared it stays null, so empty text is stored as null.
   */
  public String defaultValue;

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    defaultValue = (String) super.onGetDefaultValue(a, index);
    return defaultValue;
  }

  @Override
  public void setText(String text) {
    super.setText(TextUtils.isEmpty(text) ? defaultValue : text);
  }

  public MyEditPreference(Context context, AttributeSet attrs,
                          int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWidgetLayoutResource(R.layout.pref_widget_edittext);
  }


  @Override
  public void onAddEditTextToDialogView(View v, EditText et) {
    final ViewGroup container = v.findViewById(R.id.edittext_container);
    if (container != null) {
      // Without this container in the layout, the EditText is never added to the dialog.
      container.addView(et, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override
  public void onBindDialogView(View view) {
    super.onBindDialogView(view);
    final float density = AppUtils.getDensity(getContext());
    editText = view.findViewById(android.R.id.edit);
    if (null == editText) {
      return;
    }
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);

    editText.setBackground(null);
    editText.setGravity(Gravity.TOP);
    // Padding is given in dp: at density 3 it is 54, 51, 30 and 51 pixels.
    editText.setPadding((int) (density * 18), (int) (density * 17),
        (int) (density * 10), (int) (density * 17));

    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

  }


  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    TextView widget = view.findViewById(R.id.pref_widget);
    if (widget != null) {
      // Empty text shows a fixed label instead of a blank widget.
      widget.setText(TextUtils.isEmpty(getText()) ? "默认" : getText());
    }
  }

  @Override
  public View onCreateDialogView() {
    return ((LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preference_dialog_edittext, null);
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // On a positive close the base class stores the text first, so the listener already sees the
    // new value.
    super.onDialogClosed(positiveResult);
    if (dialogClosedListener != null) {
      dialogClosedListener.onDialogClosed2(positiveResult);
    }
  }

  public void setOnDialogClosedListener(
      OnDialogClosedListener dialogClosedListener) {
    this.dialogClosedListener = dialogClosedListener;
  }

  @Override
  public void showDialog(Bundle state) {
    // The base call builds and binds the dialog view, and that binding sets editText before it is
    // used here.
    super.showDialog(state);
    if (editText != null) {
      SettingActivity.showKeyboard(editText);
    }
  }

  public interface OnDialogClosedListener {
    void onDialogClosed2(boolean okPressed);
  }
}
