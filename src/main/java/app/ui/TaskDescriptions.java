/*
 * Builds an ActivityManager.TaskDescription by passing a label, an icon resource id and a primary
 * color straight to its constructor.
 */
package app.ui;

import android.app.ActivityManager;

public abstract class TaskDescriptions {

  /**
   * Creates new ActivityManager.TaskDescription instance.
   */
  public static ActivityManager.TaskDescription newTaskDescription(
      String label,
      int iconRes,
      int colorPrimary) {
    return new ActivityManager.TaskDescription(label, iconRes, colorPrimary);
  }

}
