/*
 * Gives typed access to the three required children of the activity_normal_listview_noanim layout,
 * whose root must be a RelativeLayout. inflate creates the tree and hands it to bind, and bind can
 * also wrap a tree inflated elsewhere. Lookups run in field order and stop at the first absent
 * view. That view is reported by resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;

import app.util.ViewLookup;

import com.aldevex.apkexport.R;

public final class ActivityNormalListviewNoanimBinding {
  public final RelativeLayout rootView;

  public final View actionBarShadows;

  public final ListView listviewApp2333;

  public final Space topBarSpace;

  public ActivityNormalListviewNoanimBinding(RelativeLayout rootView,
      View actionBarShadows, ListView listviewApp2333,
      Space topBarSpace) {
    this.rootView = rootView;
    this.actionBarShadows = actionBarShadows;
    this.listviewApp2333 = listviewApp2333;
    this.topBarSpace = topBarSpace;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityNormalListviewNoanimBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityNormalListviewNoanimBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so the inflated root, not parent, is returned. parent
    // still supplies layout params when one is given, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_normal_listview_noanim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityNormalListviewNoanimBinding bind(View rootView) {
    int id;
    // A break skips the return, and id still names the lookup that came back null.
    missingId: {
      id = R.id.actionBarShadows;
      View actionBarShadows = ViewLookup.findById(rootView, id);
      if (actionBarShadows == null) {
        break missingId;
      }

      id = R.id.listiewApp2333;
      ListView listviewApp2333 = (ListView) ViewLookup.findById(rootView, id);
      if (listviewApp2333 == null) {
        break missingId;
      }

      id = R.id.topBarSpace;
      Space topBarSpace = (Space) ViewLookup.findById(rootView, id);
      if (topBarSpace == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-ID error.
      return new ActivityNormalListviewNoanimBinding((RelativeLayout) rootView, actionBarShadows,
          listviewApp2333, topBarSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
