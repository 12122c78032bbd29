/*
 * Gives typed access to the seven required children of the activity_qrcodetest layout. Unlike the
 * other bindings, it keeps the root as a plain View, so any root type is accepted. inflate creates
 * the tree and passes it to bind, which looks up each child by ID in field order. bind returns a
 * binding only when all of them are found, and otherwise throws a NullPointerException naming the
 * first missing resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import app.util.ViewLookup;

import com.aldevex.apkexport.R;

public final class ActivityQrcodetestBinding {
  /**
   * Typed as View, not a layout class, so getRoot never casts and works for whatever root the
   * layout declares.
   */
  public final View rootView;

  public final TextView fragmentMainIpTextview;

  public final Switch fragmentStatusSwitch;

  public final ImageView ivQrcodeSharingHugeIllustrations;

  public final ProgressBar progressBar;

  public final ImageButton qrcodeImgbtn1;

  public final View qrcodeLin1;

  public final Space spaceLessAndroidM;

  /**
   * Stores the arguments unchecked. Only bind ensures the children are non-null.
   */
  public ActivityQrcodetestBinding(View rootView,
      TextView fragmentMainIpTextview, Switch fragmentStatusSwitch,
      ImageView ivQrcodeSharingHugeIllustrations, ProgressBar progressBar,
      ImageButton qrcodeImgbtn1, View qrcodeLin1,
      Space spaceLessAndroidM) {
    this.rootView = rootView;
    this.fragmentMainIpTextview = fragmentMainIpTextview;
    this.fragmentStatusSwitch = fragmentStatusSwitch;
    this.ivQrcodeSharingHugeIllustrations = ivQrcodeSharingHugeIllustrations;
    this.progressBar = progressBar;
    this.qrcodeImgbtn1 = qrcodeImgbtn1;
    this.qrcodeLin1 = qrcodeLin1;
    this.spaceLessAndroidM = spaceLessAndroidM;
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityQrcodetestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityQrcodetestBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the layout's own root. With
    // attachToParent true it is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_qrcodetest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityQrcodetestBinding bind(View rootView) {
    int id;
    // Any break leaves this block with id set to the child that came back null, and control goes
    // to the error path.
    missingId: {
      id = R.id.fragment_main_ip_textview;
      // Each child is cast to its field type. A view with the expected ID but a different class
      // throws ClassCastException here.
      TextView fragmentMainIpTextview = (TextView) ViewLookup.findById(rootView, id);
      if (fragmentMainIpTextview == null) {
        break missingId;
      }

      id = R.id.fragment_status_switch;
      Switch fragmentStatusSwitch = (Switch) ViewLookup.findById(rootView, id);
      if (fragmentStatusSwitch == null) {
        break missingId;
      }

      id = R.id.ivQrcodeSharingHugeIllustrations;
      ImageView ivQrcodeSharingHugeIllustrations = (ImageView) ViewLookup.findById(rootView, id);
      if (ivQrcodeSharingHugeIllustrations == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewLookup.findById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qrcode_imgbtn1;
      ImageButton qrcodeImgbtn1 = (ImageButton) ViewLookup.findById(rootView, id);
      if (qrcodeImgbtn1 == null) {
        break missingId;
      }

      id = R.id.qrcode_lin1;
      // Kept as a plain View with no cast, so any view class with this ID is accepted.
      View qrcodeLin1 = ViewLookup.findById(rootView, id);
      if (qrcodeLin1 == null) {
        break missingId;
      }

      id = R.id.spaceLessAndroidM;
      Space spaceLessAndroidM = (Space) ViewLookup.findById(rootView, id);
      if (spaceLessAndroidM == null) {
        break missingId;
      }

      // rootView is passed through as is, with no cast, so this return succeeds for any root once
      // all children are found.
      return new ActivityQrcodetestBinding(rootView, fragmentMainIpTextview, fragmentStatusSwitch,
          ivQrcodeSharingHugeIllustrations, progressBar, qrcodeImgbtn1, qrcodeLin1,
          spaceLessAndroidM);
    }
    // The numeric ID is turned into its full resource name for the exception message. For example,
    // a missing progressBar is reported by its id/progressBar name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
