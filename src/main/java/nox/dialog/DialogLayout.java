/*
 * Custom dialog built from an inflated layout with an optional image, an optional title, a content
 * text and a positive button. The constructor hides the image, the title and both buttons. The
 * chained setters reveal each part as it is given, so the dialog shows only what the caller sets,
 * and the content text is never hidden. The negative button is bound but has no setter here, so it
 * stays hidden.
 */
package nox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.miralor.R;

public class DialogLayout extends Dialog {

  public final ImageView imageView;
  public final TextView titleView;
  public final TextView contentView;
  public final Button negativeButton;
  public final Button positiveButton;

  public int accentColor;

  public DialogLayout(Context ctx) {
    super(ctx);
    Window window = getWindow();
    if (window != null) {
      // Must run before setContentView below, because the platform rejects feature requests once
      // content is set.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setBackgroundDrawableResource(R.drawable.nox_dialog_bg);
      window.setDimAmount(0.6f);
    }
    accentColor = ContextCompat.getColor(ctx, R.color.app_update_accent_color);
    // Touches outside do nothing, but Back still cancels unless a caller turns cancelling off.
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.nox_dialog);
    // bind views
    imageView = findViewById(R.id.nox_dialog_img);
    imageView.setVisibility(View.GONE);
    titleView = findViewById(R.id.nox_dialog_title);
    titleView.setVisibility(View.GONE);
    contentView = findViewById(R.id.nox_dialog_content);
    negativeButton = findViewById(R.id.nox_dialog_neg_button);
    negativeButton.setVisibility(View.GONE);
    positiveButton = findViewById(R.id.nox_dialog_pos_button);
    positiveButton.setVisibility(View.GONE);
    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
  }

  public DialogLayout setImage(Drawable drawable) {
    imageView.setVisibility(View.VISIBLE);
    imageView.setImageDrawable(drawable);
    return this;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public DialogLayout setTitleText(@NonNull CharSequence text) {
    titleView.setVisibility(View.VISIBLE);
    titleView.setText(text);
    return this;
  }

  public DialogLayout setContentText(@NonNull CharSequence text) {
    contentView.setText(text);
    return this;
  }

  public DialogLayout setPositiveButton(@NonNull CharSequence text, boolean highlight,
      final DialogInterface.OnClickListener listener) {
    positiveButton.setVisibility(View.VISIBLE);
    positiveButton.setText(text);
    if (highlight) {
      // Without highlight the button keeps the text color from the layout.
      positiveButton.setTextColor(accentColor);
    }

    // The listener receives -1, the platform's positive-button value. The dialog then dismisses
    // itself whatever the listener did, and a null listener just closes it.
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onClick(DialogLayout.this, -1);
        }
        dismiss();
      }
    });

    return this;
  }
}
