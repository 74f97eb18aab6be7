/*
 * Shows a notification's RemoteViews as a draggable card in an overlay window anchored at the top
 * of the screen. The card is wrapped in a RoundedBackgroundLayout. Tapping it fires the
 * notification's content intent, and a touch outside the window dismisses it with the exit
 * animation. A ViewDragHelper, configured by the inner DragCallback, lets the user drag the card
 * along one axis per gesture. On release the card either settles back to the origin or slides off
 * an edge, and computeScroll drives that settle. Once the drag goes idle away from the origin, the
 * window is dismissed without animation, and an optional StateDraggingListener hears when dragging
 * starts or the card rests at the origin.
 */
package org.dorralor.notificationhelper.window;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.customview.widget.ViewDragHelper;

import org.dorralor.notificationhelper.drawable.DensityUtil;

@SuppressLint("ViewConstructor")
public class HeadsUpFloatWindow extends FloatWindow implements DialogInterface.OnDismissListener {
    public final RemoteViews remoteViews;
    public final ViewDragHelper dragHelper;
    public Notification notification;
    public Context context;
    public StateDraggingListener stateDraggingListener;

    public HeadsUpFloatWindow(Context context, RemoteViews remoteViews, Notification notification) {
        super(context);
        this.context = context;
        this.remoteViews = remoteViews;
        this.notification = notification;
        // A sensitivity of 0.5 doubles the helper's touch slop, so a finger must move twice as far
        // before a drag is recognised.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback(context));
    }

    @Override
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = super.createLayoutParams();
        // Keeps the base full width but wraps the height to the card. Outside-touch watching makes
        // ACTION_OUTSIDE reach dispatchTouchEvent, while not-touch-modal and not-focusable let
        // touches and key input elsewhere go to the windows behind.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.systemUiVisibility = 1;
        return layoutParams;
    }

    @Override
    public View createContentView() {
        // With no RemoteViews this returns null, and FloatWindow.show() then adds the window with
        // no content.
        View remoteView = inflateRemoteView();
        if (remoteView == null) {
            return null;
        }
        FrameLayout layout = new RoundedBackgroundLayout(context);
        layout.addView(remoteView);
        final PendingIntent pendingIntent = notification.contentIntent;
        // The click listener is set only when the notification has a content intent. The window is
        // dismissed after the send attempt even if sending throws.
        if (pendingIntent != null) {
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        pendingIntent.send();
                    } catch (Exception e) {
                    }
                    HeadsUpFloatWindow.this.dismiss();
                }
            });
        }
        return layout;
    }


    private View inflateRemoteView() {
        if (remoteViews != null) {
            // The window is passed as the parent for inflation; the inflated view is added to the
            // rounded wrapper by the caller, not here.
            return remoteViews.apply(context, this);
        }
        return null;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances a settle started in onViewReleased, and while it returns true
        // another frame is requested so the card keeps moving. The request is guarded because
        // postInvalidateOnAnimation needs API 16.
        if (dragHelper.continueSettling(true)) {
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. A touch outside the card
        // dismisses it with the exit animation and the event is consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBeforeRemove() {
        // Stops any settle still running before the view leaves the window.
        dragHelper.abort();
    }

    @Override
    public AnimatorSet createShowAnimator() {
        // Targets contentView, which show() sets before calling this. The card starts 40 px up, 40
        // px left and transparent, then overshoots into place over 400 ms.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, -40, 0);
        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, -40, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator).with(transAnimator).with(transXAnimator);
        set.setDuration(400);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    @Override
    public AnimatorSet createHideAnimator() {
        // Fades out while sliding 500 px to the right over 300 ms, speeding up. FloatWindow
        // removes the window when the animation ends.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0);
        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0, 500);
        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator).with(transXAnimator);
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(300);
        return set;
    }

    public void clearStateDraggingListener(){
        if (stateDraggingListener!=null){
            stateDraggingListener = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("HeadsUpFloatWindow", "onDetachedFromWindow() called" );
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Closing a dialog that uses this window as its dismiss listener removes the card without
        // the exit animation.
        dismissImmediately();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Up and cancel end any drag and are never intercepted, so a plain tap still reaches the
        // card's click listener. Other events are intercepted only once the helper judges that a
        // drag has started.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the whole gesture coming here, so the helper sees every move.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public class DragCallback extends ViewDragHelper.Callback {
        /**
         * Combined release speed on both axes that flings the card away even below the distance
         * threshold. The value is 200 dp, converted by DensityUtil.dpToPx.
         */
        public final int dismissVelocity;
        public Interpolator alphaInterpolator = new DecelerateInterpolator(2.0f);
        /**
         * Set in onViewPositionChanged when the card is past a quarter of the width or height, and
         * read on release.
         */
        public boolean passedThreshold;
        public Boolean dragDirection;// null - 还未拖动，true - 水平拖动， false - 垂直拖动

        private DragCallback(Context context) {
            dismissVelocity = DensityUtil.dpToPx(context, 200.0F);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured, so a drag can start anywhere on the card.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Whichever clamp method runs first after capture sets dragDirection, and the other
            // clamp then returns 0, so one gesture moves along one axis. For example, once
            // horizontal is locked, later vertical moves keep top at 0.
            if (dragDirection == null || dragDirection) {
                dragDirection = true;
                return left;
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragDirection == null || !dragDirection) {
                dragDirection = false;
                return top;
            }
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Nonzero ranges let the helper intercept drags on both axes. The window's measured
            // size is used as the range.
            return getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Reset here so each new drag picks its axis again.
            dragDirection = null;
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            View groupChild = getChildAt(0);
            if (groupChild == null) {
                return;
            }
            // Alpha is derived from horizontal movement only. For example, with left equal to half
            // the width, alpha is 1 minus the value of DecelerateInterpolator(2) at 0.5, which is
            // 1 minus 0.9375, about 0.06. Negative left uses its magnitude, so both sides fade alike.
            groupChild.setAlpha(1 - alphaInterpolator.getInterpolation((float) Math.abs(left) / getMeasuredWidth()));
            boolean hh = false ;// 水平
            boolean vv = false ;// 竖直
            // The threshold is a quarter of the size on either axis. With a width of 1000 px, a
            // left of -260 exceeds 250 and sets passedThreshold.
            if (Math.abs(left) > getMeasuredWidth() / 4) {
                hh = true;
            }
            if (Math.abs(top) > getMeasuredHeight() / 4) {
                vv = true;
            }

            passedThreshold = hh || vv;
            HeadsUpFloatWindow.this.invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The card snaps back only when no threshold was passed and the summed speed is below
            // dismissVelocity. For example, with dismissVelocity 400, a release at xvel 150 and
            // yvel 100 (sum 250) returns the card to (0,0).
            if (!passedThreshold && Math.abs(xvel) + Math.abs(yvel) < dismissVelocity) {
                dragHelper.settleCapturedViewAt(0, 0);
            } else {

                // An upward fling settles the card off the top; otherwise the card settles to the
                // left or right edge.
                if (yvel < 0 ) {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), -HeadsUpFloatWindow.this.getMeasuredHeight());

                } else if (xvel > 0F) {
                    // Past this point, a release with zero or negative xvel and non-negative yvel,
                    // such as a slow downward drag past the threshold, settles off the left edge.
                    dragHelper.settleCapturedViewAt(HeadsUpFloatWindow.this.getMeasuredWidth(), 0);
                } else {
                    dragHelper.settleCapturedViewAt(-HeadsUpFloatWindow.this.getMeasuredWidth(), 0);
                }
            }
            HeadsUpFloatWindow.this.invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View groupChild = getChildAt(0);
            if (groupChild == null) {
                return;
            }
            // Positions are read from the card itself, so the checks below see where the drag or
            // settle actually stopped.
            int top = groupChild.getTop();
            int left = groupChild.getLeft();
            // The listener fires when a drag starts and on any state change while the card sits at
            // the origin, such as the idle state after snapping back.
            if(state == ViewDragHelper.STATE_DRAGGING ||(top == 0 && left == 0)){
                if (stateDraggingListener !=null){
                    stateDraggingListener.onDragging();
                }
            }
            if (state == ViewDragHelper.STATE_IDLE) {
                // 竖直位置不为0或水平偏移超过200时，解散弹窗
                if (top != 0 || Math.abs(left) > 200) {// 重置回原处不消失
                    // 200 is compared in raw pixels, unlike dismissVelocity, which comes from dp.
                    // For example, settling to -width gives |left| equal to the width, so the
                    // window goes unless the width is 200 px or less.
                    HeadsUpFloatWindow.this.dismissImmediately();
                }
            }
            super.onViewDragStateChanged(state);
        }
    }

    /**
     * Only one listener is held. A new call replaces the old one, and clearStateDraggingListener
     * sets it back to null.
     */
    public void setStateDraggingListener(StateDraggingListener stateDraggingListener){
        this.stateDraggingListener = stateDraggingListener;
    }

    public interface StateDraggingListener{
        void onDragging();
    }
}
