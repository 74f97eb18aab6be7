/*
 * Adapts behaviour across Android versions for two jobs: sending the user to the unknown-sources
 * install setting and reporting whether this app may install packages, and building ellipsized
 * text layouts. The two permission helpers branch on API 26 (O). createStaticLayout first tries a
 * hidden StaticLayout constructor and caches it in the shared static layoutCtor. On any failure it
 * sets the static useFallback flag, so every later call goes straight to the public constructor.
 * createLayout is the null-tolerant entry point that ellipsizes at the end to the given width.
 */
package nox.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

/**
 * 部分功能适配工具方法
 */
public class CompatUtils {

    /**
     * Returns true once the settings screen was started, and false if building or starting the
     * intent threw, for example when no activity handles the action; callers use false to take
     * another path.
     */
    public static boolean openUnknownSourceSettings(Context context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //manage unknown source
                intent = new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // On O and later the per-app screen is scoped with a package: URI, so the user
                // lands on this app's toggle rather than a list of apps.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
            // A non-Activity context such as the application has no task to join, so startActivity
            // would throw without NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Below a target of O the platform applies no per-app grant, so install is reported as
     * allowed. Otherwise the per-app grant decides, or on pre-O devices the global secure setting
     * does.
     */
    public static boolean canInstallUnknownApps(Context context) {
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
            //targetSdk<26时默认无开关, 返回true
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            //全局未知来源app开关
            boolean isEnabled = false;
            try {
                // The setting counts as on only when stored as 1; a missing setting leaves
                // isEnabled false.
                isEnabled = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            } catch (Settings.SettingNotFoundException ignored) {
            }
            return isEnabled;
        }
    }

    //-------------------StaticLayout----------------//
    public static boolean useFallback = false;
    /**
     * Reflected constructor, looked up once and reused on later calls; useFallback above is set
     * after any failure so reflection is never tried again.
     */
    public static Constructor<StaticLayout> layoutCtor = null;

    /**
     * Lays out source from 0 to bufend within outerwidth, ellipsizing to ellipsizedWidth. The
     * hidden 13-argument constructor fixes first-strong LTR direction, spacing multiplier 1 and
     * extra 0, and no font padding. Its final argument is maxLines, set to 2, so long text is cut
     * after two lines.
     */
    @SuppressLint("NewApi")
    public static Layout createStaticLayout(CharSequence source, int bufend, TextPaint paint,
                                            int outerwidth, Layout.Alignment align, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        if (!useFallback) {
            try {
                if (layoutCtor == null) {
                    layoutCtor = StaticLayout.class.getConstructor(CharSequence.class, int.class, int.class,
                            TextPaint.class, int.class, Layout.Alignment.class, TextDirectionHeuristic.class,
                            float.class, float.class,
                            boolean.class, TextUtils.TruncateAt.class, int.class, int.class);
                    // Allows newInstance to succeed even where the platform hides the constructor
                    // from normal access.
                    layoutCtor.setAccessible(true);
                }
                return layoutCtor.newInstance(source, 0, bufend, paint, outerwidth, align,
                        TextDirectionHeuristics.FIRSTSTRONG_LTR,
                        1.0f, 0.0f, false, ellipsize, ellipsizedWidth, 2);
            } catch (Exception e) {
                //抛出异常降级使用老版本方法
                useFallback = true;
            }
        }

        // Reached when reflection failed now or on an earlier call; spacing and padding are the
        // same, but direction is the default and there is no line cap.
        return new StaticLayout(source, 0, bufend, paint, outerwidth, align, 1.0f, 0.0f,
                false, ellipsize, ellipsizedWidth);
    }

    /**
     * Substituted for null so createLayout can call length() without a null check.
     */
    public static final CharSequence emptyText = "";

    /**
     * For example, a null info gives an empty layout of the given width; any other text is laid
     * out from 0 to its full length with normal alignment and an end ellipsis at width.
     */
    public static Layout createLayout(CharSequence info, TextPaint paint, int width) {
        CharSequence text = (info == null) ? emptyText : info;
        return CompatUtils.createStaticLayout(text, text.length(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                TextUtils.TruncateAt.END, width);
    }
}
