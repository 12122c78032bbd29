/*
 * Wraps the views of the activity_amain layout in one object, so callers reach each child through
 * a typed final field instead of looking it up again. Both inflate overloads end in bind, and bind
 * can also be called directly on a view tree that already exists. bind looks up every required
 * child by ID in a fixed order and builds the instance only once all of them are found. The first
 * missing child stops it with an exception that names the resource. The fields are final, so a
 * binding always reflects the tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import app.util.ViewLookup;

import com.aldevex.apkexport.R;

public final class ActivityAmainBinding {
  /**
   * Root of the inflated tree. bind stores this same object in rootLayout as well, so the two
   * fields always refer to one view.
   */
  public final RelativeLayout rootView;

  public final View actionBarShadows;

  public final Button btnBottomBarFileSend;

  public final Button btnBottomBarMore;

  public final Button btnBottomBarQrcode;

  public final Button btnBottomBarShare;

  public final ImageButton btnFloatingBackUp;

  public final ImageButton btnFloatingFastGo;

  public final LinearLayout linMultiFeatureBottomBar;

  public final LinearLayout linSnackBar1;

  public final LinearLayout linTaskProgressPanel;

  public final ListView listviewApp;

  public final RelativeLayout rootLayout;

  public final Space mainBlankSpace1;

  public final TextView mainSnackBarTv1;

  public final ProgressBar pbMultiTask;

  public final Space topBarSpace;

  public final TextView tvTaskProgressBar1;

  public final TextView tvTaskProgressBar2;

  /**
   * Stores the views as given without checking them. Only bind checks each child for null, so
   * calling this constructor directly skips those checks.
   */
  public ActivityAmainBinding(RelativeLayout rootView, View actionBarShadows,
      Button btnBottomBarFileSend, Button btnBottomBarMore,
      Button btnBottomBarQrcode, Button btnBottomBarShare,
      ImageButton btnFloatingBackUp, ImageButton btnFloatingFastGo,
      LinearLayout linMultiFeatureBottomBar, LinearLayout linSnackBar1,
      LinearLayout linTaskProgressPanel, ListView listviewApp,
      RelativeLayout rootLayout, Space mainBlankSpace1,
      TextView mainSnackBarTv1, ProgressBar pbMultiTask,
      Space topBarSpace, TextView tvTaskProgressBar1,
      TextView tvTaskProgressBar2) {
    this.rootView = rootView;
    this.actionBarShadows = actionBarShadows;
    this.btnBottomBarFileSend = btnBottomBarFileSend;
    this.btnBottomBarMore = btnBottomBarMore;
    this.btnBottomBarQrcode = btnBottomBarQrcode;
    this.btnBottomBarShare = btnBottomBarShare;
    this.btnFloatingBackUp = btnFloatingBackUp;
    this.btnFloatingFastGo = btnFloatingFastGo;
    this.linMultiFeatureBottomBar = linMultiFeatureBottomBar;
    this.linSnackBar1 = linSnackBar1;
    this.linTaskProgressPanel = linTaskProgressPanel;
    this.listviewApp = listviewApp;
    this.rootLayout = rootLayout;
    this.mainBlankSpace1 = mainBlankSpace1;
    this.mainSnackBarTv1 = mainSnackBarTv1;
    this.pbMultiTask = pbMultiTask;
    this.topBarSpace = topBarSpace;
    this.tvTaskProgressBar1 = tvTaskProgressBar1;
    this.tvTaskProgressBar2 = tvTaskProgressBar2;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  public static ActivityAmainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAmainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root itself rather
    // than parent. parent still lets the inflater create layout params suited to that container,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_amain, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in the order shown. id always holds the ID being tried, so a break out of
   * the labelled block leaves it set to the first child that was not found.
   */
  public static ActivityAmainBinding bind(View rootView) {
    int id;
    // Any break jumps past the return to the error path after the block. Reaching the return means
    // every lookup returned a non-null view.
    missingId: {
      id = R.id.actionBarShadows;
      View actionBarShadows = ViewLookup.findById(rootView, id);
      if (actionBarShadows == null) {
        break missingId;
      }

      id = R.id.btnBottomBarFileSend;
      // Each lookup result is cast to the field's type. A view with the right ID but another class
      // fails here with ClassCastException, not through the missing-ID path.
      Button btnBottomBarFileSend = (Button) ViewLookup.findById(rootView, id);
      if (btnBottomBarFileSend == null) {
        break missingId;
      }

      id = R.id.btnBottomBarMore;
      Button btnBottomBarMore = (Button) ViewLookup.findById(rootView, id);
      if (btnBottomBarMore == null) {
        break missingId;
      }

      id = R.id.btnBottomBarQrcode;
      Button btnBottomBarQrcode = (Button) ViewLookup.findById(rootView, id);
      if (btnBottomBarQrcode == null) {
        break missingId;
      }

      id = R.id.btnBottomBarShare;
      Button btnBottomBarShare = (Button) ViewLookup.findById(rootView, id);
      if (btnBottomBarShare == null) {
        break missingId;
      }

      id = R.id.btnFloatingBackUp;
      ImageButton btnFloatingBackUp = (ImageButton) ViewLookup.findById(rootView, id);
      if (btnFloatingBackUp == null) {
        break missingId;
      }

      id = R.id.btnFloatingFastGo;
      ImageButton btnFloatingFastGo = (ImageButton) ViewLookup.findById(rootView, id);
      if (btnFloatingFastGo == null) {
        break missingId;
      }

      id = R.id.linMultiFeatureBottomBar;
      LinearLayout linMultiFeatureBottomBar = (LinearLayout) ViewLookup.findById(rootView, id);
      if (linMultiFeatureBottomBar == null) {
        break missingId;
      }

      id = R.id.linSnackBar1;
      LinearLayout linSnackBar1 = (LinearLayout) ViewLookup.findById(rootView, id);
      if (linSnackBar1 == null) {
        break missingId;
      }

      id = R.id.linTaskProgressPanel;
      LinearLayout linTaskProgressPanel = (LinearLayout) ViewLookup.findById(rootView, id);
      if (linTaskProgressPanel == null) {
        break missingId;
      }

      id = R.id.listviewApp;
      ListView listviewApp = (ListView) ViewLookup.findById(rootView, id);
      if (listviewApp == null) {
        break missingId;
      }

      // The root is not looked up by ID but reused as rootLayout. The cast requires the layout's
      // root to be a RelativeLayout, and any other root type throws ClassCastException here.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.mainBlankSpace1;
      Space mainBlankSpace1 = (Space) ViewLookup.findById(rootView, id);
      if (mainBlankSpace1 == null) {
        break missingId;
      }

      id = R.id.mainSnackBarTv1;
      TextView mainSnackBarTv1 = (TextView) ViewLookup.findById(rootView, id);
      if (mainSnackBarTv1 == null) {
        break missingId;
      }

      id = R.id.pbMultiTask;
      ProgressBar pbMultiTask = (ProgressBar) ViewLookup.findById(rootView, id);
      if (pbMultiTask == null) {
        break missingId;
      }

      id = R.id.topBarSpace;
      Space topBarSpace = (Space) ViewLookup.findById(rootView, id);
      if (topBarSpace == null) {
        break missingId;
      }

      id = R.id.tvTaskProgressBar1;
      TextView tvTaskProgressBar1 = (TextView) ViewLookup.findById(rootView, id);
      if (tvTaskProgressBar1 == null) {
        break missingId;
      }

      id = R.id.tvTaskProgressBar2;
      TextView tvTaskProgressBar2 = (TextView) ViewLookup.findById(rootView, id);
      if (tvTaskProgressBar2 == null) {
        break missingId;
      }

      // The root is cast the same way for rootView, which is why rootView and rootLayout hold one
      // object.
      return new ActivityAmainBinding((RelativeLayout) rootView, actionBarShadows,
          btnBottomBarFileSend, btnBottomBarMore, btnBottomBarQrcode, btnBottomBarShare,
          btnFloatingBackUp, btnFloatingFastGo, linMultiFeatureBottomBar, linSnackBar1,
          linTaskProgressPanel, listviewApp, rootLayout, mainBlankSpace1, mainSnackBarTv1,
          pbMultiTask, topBarSpace, tvTaskProgressBar1, tvTaskProgressBar2);
    }
    // getResourceName turns the numeric ID into its full name in "package:type/entry" form. For
    // example, a missing pbMultiTask produces a message ending in its id/pbMultiTask name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate are not forced to catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
