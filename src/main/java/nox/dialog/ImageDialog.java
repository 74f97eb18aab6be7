/*
 * Builds the image variant of the update dialog on DialogLayout: title, text and a highlighted
 * button tied to the shared positive listener. The image starts as the configured default, if any,
 * and is replaced when the configured loader delivers the remote bitmap. Both outcomes are logged
 * under this dialog's show id, with 1 for success and 0 for failure. Without a loader only the
 * default image, or none, appears.
 */
package nox.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.miralor.NoxImageLoader;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import nox.install2.EventBundles;
import nox.install2.EventLogger2;

/**
 * A Dialog style as follows
 *
 * --------------------------
 * |       Title            |
 * |                        |
 * |       #Image#          |
 * |                        |
 * |       #Message#        |
 * |                        |
 * |         [OK]           |
 * ---------------------------
 *
 */
@SuppressLint("LongLogTag") public
class ImageDialog extends BaseDialog {

  public ImageDialog(boolean dismissPre, boolean keepRef) {
    super(dismissPre, keepRef);
  }

  @Override public Dialog createDialog(final Activity activity, final NoxInfo info) {
    Context ctx = activity.getApplicationContext();
    final DialogLayout dialogLayout = new DialogLayout(activity)
        .setTitleText(info.title)
        .setContentText(info.text)
        .setPositiveButton(info.button, true, createPositiveListener(ctx));
    final ImageView imageView = dialogLayout.getImageView();
    Drawable defaultImg =
        NoxCore.getInstance().getConfig().getDefaultDialogImage(ctx);
    if (defaultImg != null) {
      dialogLayout.setImage(defaultImg);
    }
    NoxImageLoader imageLoader = NoxCore.getInstance().getConfig().getImageLoader();
    if (imageLoader != null) {
      imageLoader.load(activity, info.image_url, new NoxImageLoader.ImageLoadCallback() {
        @Override public void onImageLoadComplete(final Bitmap bitmap) {
          // The loader may call back off the main thread, and views may only be touched on the UI
          // thread, so the bitmap is applied there. Visibility is set too, since no default image
          // may have been shown.
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              EventLogger2.logEvent(67305333,
                  EventBundles.imageLoadBundle(getShowId(), info.image_url, 1), true);
              imageView.setImageBitmap(bitmap);
              imageView.setVisibility(View.VISIBLE);
            }
          });
        }

        // A failure leaves any default image already shown in place and touches no views.
        @Override public void onImageFailed(String exception) {
          EventLogger2.logEvent(67305333,
              EventBundles.imageLoadBundle(getShowId(), info.image_url, 0), true);
        }
      });
    }
    info.shouldShowForceDialog();
    return dialogLayout;
  }
}
