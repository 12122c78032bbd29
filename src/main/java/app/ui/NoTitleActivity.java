package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Activity that requests the options panel window feature before it is created.
 *
 */
public abstract class NoTitleActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, or Android throws.
    requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
    super.onCreate(savedInstanceState);
  }
}
