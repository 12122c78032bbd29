/*
 * Keeps one filter panel's four radio groups, its checkbox and the owning activity in final
 * fields, so each click hands the static handler the same set of views along with the clicked
 * view.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.aldevex.apkexport.activities.MainActivity;

/**
 * Captures the views at construction and forwards every click to MainActivity.onFilterButtonClick.
 */
public final class FilterButtonsListener implements View.OnClickListener {

  /**
   * The six references are set once in the constructor and never replaced, so the listener stays
   * tied to the views it was built with.
   */
  public final RadioGroup system;
  public final RadioGroup frozen;
  public final RadioGroup installer;
  public final RadioGroup iconPack;
  public final CheckBox selectedOnly;
  public final MainActivity activity;

  public FilterButtonsListener(MainActivity activity,
                               RadioGroup system,
                               RadioGroup frozen,
                               RadioGroup installer,
                               RadioGroup iconPack,
                               CheckBox selectedOnly) {
    this.activity = activity;
    this.system = system;
    this.frozen = frozen;
    this.installer = installer;
    this.iconPack = iconPack;
    this.selectedOnly = selectedOnly;
  }

  @Override
  public final void onClick(View v) {
    // The handler is static, so the activity is passed as an argument, and v is the view that was
    // clicked.
    MainActivity.onFilterButtonClick(activity, system, frozen, installer, iconPack, selectedOnly, v);
  }
}
