/*
 * Base for an overlay view that adds itself directly to the WindowManager as its own window and
 * later takes itself off again. show() builds the subclass's content view and layout params, adds
 * the window and plays an optional entry animation. dismiss() and dismissImmediately() both go
 * through hide(), which can play an exit animation before removeFromWindow() detaches the window.
 * The showing flag is the shared state that turns a repeated show or hide into a no-op. Subclasses
 * supply the content and the pre-removal cleanup, and may override the animator and layout-param
 * factories.
 */
package org.dorralor.notificationhelper.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class FloatWindow extends FrameLayout {
    public WindowManager.LayoutParams layoutParams;
    public View contentView;
    public Animator showAnimator;
    public Animator hideAnimator;
    public WindowManager windowManager;
    /**
     * Set at the start of show() and cleared at the start of hide(), so it tracks intent rather
     * than attachment: during an exit animation it is already false.
     */
    public boolean showing;
    public DismissListener dismissListener;

    public FloatWindow(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    public abstract void onBeforeRemove();

    /**
     * Returning null, as here, makes show() skip the entry animation. show() calls this after the
     * window is added, so contentView is already set.
     */
    public AnimatorSet createShowAnimator() {
        return null;
    }

    /**
     * Returning null makes hide(true) remove the window at once, the same as hide(false).
     */
    public AnimatorSet createHideAnimator() {
        return null;
    }

    /**
     * 创建窗口。
     */
    public void show() {
        if (showing) {
            return;
        }
        // The flag is set before any work; a failure inside the try clears it again so a later
        // show() can try once more.
        showing = true;
        try {
            contentView = createContentView();
            if (contentView != null) {
                addView(contentView);
            }
            layoutParams = createLayoutParams();
            windowManager.addView(this, layoutParams);
            if ((showAnimator = createShowAnimator()) != null) {
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showAnimator = null;
                    }
                });
                showAnimator.start();
            }
        } catch (Exception ignored) {
            showing = false;
            if (contentView != null) {
                removeView(contentView);
            }
        }
    }

    /**
     * 销毁窗口。<br>
     * 销毁会有一个动画过程，动画完成后在真正销毁窗口。<br>
     * 该方法只有当窗口显示后才会生效。
     */
    public void dismiss() {
        hide(true);
    }

    /**
     * 销毁窗口。<br>
     * 与 {@link #dismiss()} 不同，该方法执行后，不会执行销毁动画。
     */
    public void dismissImmediately() {
        hide(false);
    }

    public void hide(boolean animate) {
        if (!showing) {
            return;
        }
        // Cleared before any animation starts, so a second dismiss() during the exit animation
        // returns early and the window is not removed twice.
        showing = false;


        if (animate) {
            hideAnimator = createHideAnimator();
        }
        // Removal waits for the end of the exit animation. With animate false or no animator, it
        // happens immediately.
        if (hideAnimator != null && animate) {
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideAnimator = null;
                    removeFromWindow();
                }
            });
            hideAnimator.start();
        } else {
            removeFromWindow();
        }
    }

    public abstract View createContentView();

    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // No window animation style is set, so only the animator sets move the content.
        layoutParams.windowAnimations = 0;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return layoutParams;
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private void removeFromWindow() {
        try {
            // onBeforeRemove runs while the view is still attached. Any exception is swallowed,
            // and if removeView throws, the dismiss listener is not called.
            onBeforeRemove();
            windowManager.removeView(this);
            if (this.dismissListener != null) {
                this.dismissListener.onDismissed();
            }
        } catch (Exception ignored) {
        }
    }

    public interface DismissListener {
        void onDismissed();
    }
}
