/*
 * Boolean setting shown with a switch, which is set from the stored value, or the declared
 * default, each time the row is bound.
 */
package com.aldevex.apkexport.view.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.aldevex.apkexport.R;

public class MySwitchPreference extends Preference {
  public Switch switchWidget = null;

  public MySwitchPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.pref_widget_swtich);
  }

  public MySwitchPreference(Context context, AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWidgetLayoutResource(R.layout.pref_widget_swtich);
  }


  /**
   * Only changes the switch on screen, and only after the row has been bound; nothing is stored.
   */
  public void setSwitchChecked(boolean checked) {
    if (this.switchWidget != null) {
      this.switchWidget.setChecked(checked);
    }
  }


  public void onBindView(View view) {
    super.onBindView(view);
    this.switchWidget = view.findViewById(R.id.pref_widget);
    if (this.switchWidget != null) {
      this.switchWidget.setChecked(getPersistedBoolean(defaultValue));
    }
  }


  /**
   * Read from the declared default; it stays false when none is declared.
   */
  public boolean defaultValue;

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    defaultValue = a.getBoolean(index, false);
    return defaultValue;
  }

}
