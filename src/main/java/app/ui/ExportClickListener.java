package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.aldevex.apkexport.activities.MainActivity;

/**
 * Captures the views at construction and forwards every click to MainActivity.onFilterButtonClick.
 */
public final class ExportClickListener implements View.OnClickListener {

  public final RadioGroup radioGroup1;
  public final RadioGroup radioGroup2;
  public final RadioGroup radioGroup3;
  public final RadioGroup radioGroup4;
  public final CheckBox checkBox;
  public final MainActivity activity;

  public ExportClickListener(MainActivity activity,
                             RadioGroup radioGroup1,
                             RadioGroup radioGroup2,
                             RadioGroup radioGroup3,
                             RadioGroup radioGroup4,
                             CheckBox checkBox) {
    this.activity = activity;
    this.radioGroup1 = radioGroup1;
    this.radioGroup2 = radioGroup2;
    this.radioGroup3 = radioGroup3;
    this.radioGroup4 = radioGroup4;
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(View v) {
    // The clicked view is passed last, after the activity, the four groups and the checkbox.
    MainActivity.onFilterButtonClick(activity, radioGroup1, radioGroup2, radioGroup3, radioGroup4, checkBox, v);
  }
}
