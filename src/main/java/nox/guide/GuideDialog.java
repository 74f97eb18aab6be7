/*
 * Shows a dismissible dialog telling the user which system switch to turn on for installing apps,
 * using the switch label the device's Settings app uses. onCreate sets up an untitled,
 * transparent, dimmed window and inflates the layout. It then calls loadTexts to fill title and
 * summary before formatting title into the content text and handing both fields to the banner
 * view. loadTexts prefers labels read from the Settings package's resources and keeps this app's
 * own strings when that lookup throws.
 */
package nox.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.azcki.GuideBannerImageView;
import com.miralor.R;

public class GuideDialog extends Dialog {
    public String title;
    public String summary;

    public GuideDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if ( window != null ) {
            // requestFeature has to run before setContentView below, or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent background leaves only the layout's own shapes visible, while
            // the 0.5 dim darkens the screen behind.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setDimAmount(0.5f);
        }

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.nox_unknown_source_guide);

        final View okButton = findViewById(R.id.app_update_guide_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must run before the text is built, since title is formatted into nox_guide_text_content
        // and passed to the banner together with summary.
        loadTexts();

        String text = getContext().getResources().getString(R.string.nox_guide_text_content, title);
        TextView content = (TextView) findViewById(R.id.nox_guide_dialog_content);
        content.setText(text);
        GuideBannerImageView bannerImageView = (GuideBannerImageView) findViewById(R.id.nox_guide_banner);
        // summary is null on O and later, because loadTexts sets it only below O.
        bannerImageView.setGuideText(title,summary);
    }

    private void loadTexts() {
        Context context = getContext();
        title = context.getString(R.string.app_update_guide_switch_title);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            summary = context.getString(R.string.app_update_guide_switch_summary);
        }
        // If the Settings package or the named string cannot be found, the exception is swallowed
        // and title keeps this app's own string.
        try {
            String pack = "com.android.settings";
            Resources res = context.getPackageManager().getResourcesForApplication(pack);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                title = getSettingsString(res, "external_source_switch_title");
            } else {
                title = getSettingsString(res, "install_applications");
            }
        } catch (Exception ignored) { }
    }

    /**
     * Looks up a string by name in the Settings package. getIdentifier returns 0 for an unknown
     * name, and getString then throws Resources.NotFoundException, which loadTexts catches.
     */
    public static String getSettingsString(Resources res, String key) {
        return res.getString(res.getIdentifier(key, "string", "com.android.settings"));
    }

}
