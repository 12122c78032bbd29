/*
 * Applies the theme in AppSettings.currentTheme during onCreate. Subclasses get onFirstFocus once
 * per instance, on the first window focus change.
 */
package app.ui;

import app.util.AppSettings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity with themes support.
 *
 */
public abstract class ThemedActivity extends Activity {
  public boolean  firstFocus = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(AppSettings.currentTheme);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // hasFocus is not checked, so onFirstFocus runs on the first change whether focus was gained
    // or lost.
    if (firstFocus) {
      firstFocus = false;
      onFirstFocus();
    }
  }

  public abstract void onFirstFocus();

}
