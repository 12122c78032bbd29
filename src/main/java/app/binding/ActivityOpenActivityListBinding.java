/*
 * Gives typed access to the three required children of the activity_open_activity_list layout,
 * whose root must be a RelativeLayout. Both inflate overloads funnel into bind, which can also
 * wrap a tree inflated elsewhere. Children are looked up in field order. The first null result
 * aborts with a NullPointerException naming that resource.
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

public final class ActivityOpenActivityListBinding {
  public final RelativeLayout rootView;

  public final View actionBarShadows;

  public final ListView listviewApp2333;

  public final Space topBarSpace;

  public ActivityOpenActivityListBinding(RelativeLayout rootView,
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

  public static ActivityOpenActivityListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOpenActivityListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the inflated root itself comes back. It is added to
    // parent by hand only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_open_activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOpenActivityListBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the ID that was not found.
    missingId: {
      id = R.id.actionBarShadows;
      View actionBarShadows = ViewLookup.findById(rootView, id);
      if (actionBarShadows == null) {
        break missingId;
      }

      id = R.id.listviewApp2333;
      ListView listviewApp2333 = (ListView) ViewLookup.findById(rootView, id);
      if (listviewApp2333 == null) {
        break missingId;
      }

      id = R.id.topBarSpace;
      Space topBarSpace = (Space) ViewLookup.findById(rootView, id);
      if (topBarSpace == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivityOpenActivityListBinding((RelativeLayout) rootView, actionBarShadows,
          listviewApp2333, topBarSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
