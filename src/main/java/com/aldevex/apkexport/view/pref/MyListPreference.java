package com.aldevex.apkexport.view.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldevex.apkexport.R;

public class MyListPreference extends ListPreference {

  public MyListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.pref_widget_edittext);
  }

  public MyListPreference(Context context, AttributeSet attrs,
                          int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWidgetLayoutResource(R.layout.pref_widget_edittext);
  }


  /**
   * Shows the entry label matching the stored value, not the value itself. entries and entryValues
   * must be parallel arrays. A value that matches no entry (or none stored) is shown as it is.
   */
  public void onBindView(View view) {
    super.onBindView(view);
    TextView widget = view.findViewById(R.id.pref_widget);
    if (widget != null) {

      int index = findIndexOfValue(getValue());
      CharSequence sValue = index >= 0 ? getEntries()[index] : getValue();
      widget.setText(sValue);
    }
  }
}
