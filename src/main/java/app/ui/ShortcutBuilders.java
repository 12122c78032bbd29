/*
 * Creates a ShortcutInfo.Builder for the given context and shortcut id.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilders {

  /**
   * Creates new ShortcutInfo.Builder instance.
   */
  public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
    return new ShortcutInfo.Builder(context, id);
  }

}
