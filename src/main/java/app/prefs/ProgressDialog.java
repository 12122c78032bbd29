package app.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppSettings;

/**
 * Transfer progress: a bar and "done / total  speed/s". Not cancelable; it closes through its
 * button or when the transfer ends.
 */
public class ProgressDialog extends AlertDialog {
   public final ProgressBar bar;
   public final TextView text;

   public ProgressDialog(Context context, String title) {
      super(context);
      setTitle(title);
      setCancelable(false);
      bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
      bar.setMax(1000);
      text = new TextView(context);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
      layout.setPadding(pad, pad / 2, pad, 0);
      layout.addView(bar);
      layout.addView(text);
      setView(layout);
   }

   /**
    * @param speed bytes per second
    */
   public void updateProgress(long done, long total, long speed) {
      bar.setProgress(total > 0 ? (int) (done * 1000 / total) : 0);
      text.setText(AppSettings.formatSize(done) + " / " + AppSettings.formatSize(total) + "   " + AppSettings.formatSize(speed) + "/s");
   }

   public void setProgress(long done, long total, long speed) {
      updateProgress(done, total, speed);
   }
}
