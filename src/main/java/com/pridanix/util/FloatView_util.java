/*
 * Shows a draggable floating logo over the host activity by adding itself to the activity's decor
 * view, with a pop-out menu leading to an account screen and a feedback screen. The constructor
 * builds and measures the view and adds it hidden; show() centers it vertically and starts the
 * hide timer. onTouch drags the view by rewriting the shared layoutParams, and on release snaps it
 * to the nearer side, calling alignToSide to mirror the menu. A handler chain then hides the menu
 * after 3 s and, 3 s later, tucks the logo half off the edge; touches, hide() and destroy() cancel
 * that chain.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatView_util extends FrameLayout implements View.OnTouchListener {
    private Context mContext;
    private FrameLayout decorView;
    /**
     * Position of the whole float view inside the decor view: gravity plus left and top margins,
     * rewritten by onTouch, show and the snap on release.
     */
    private FrameLayout.LayoutParams layoutParams;
    private Activity activity;
    public FloatView_util(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) mContext;
        // inflateView measures the view before returning, which is why getMeasuredHeight below
        // yields a real height before any layout pass.
        View view = inflateView(context);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        addView(view);
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = 0;
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        viewHeight = view.getMeasuredHeight();
        // Centers vertically: with a 1920 px screen and a 120 px view, topMargin is 960 - 60 =
        // 900.
        layoutParams.topMargin = screenHeight / 2 - viewHeight / 2;
// 获取状态栏高度
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // Only logged; nothing below reads it.
        int statusBarHeight = frame.top;// 状态栏高度
        Log.e("stateBarHeight","stateBarHeight="+statusBarHeight);
        // Added hidden, so it appears only after show(); alignToSide(false) starts the menu laid
        // out for the left edge.
        decorView.addView(this);
        setVisibility(View.GONE);
        alignToSide(false);
    }

    private void startUserCenter() {
        Intent intent = new Intent();
        intent.setClass(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Touch point inside the logo at ACTION_DOWN, subtracted from raw screen coordinates so the
     * logo keeps its offset under the finger.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Makes the full-logo image swap happen once per drag; cleared on release.
     */
    private boolean dragStarted = false;
    /**
     * Set once a move passes the threshold; the logo's click listener reads it so a drag does not
     * also toggle the menu.
     */
    private boolean hasMoved;
    private FrameLayout floatContainer;

    private LinearLayout menuLayout;
    private ImageView logoImage;
    private TextView accountText, feedbackText;
    /**
     * One handler runs both timed steps, so cancelHide can remove both runnables from it.
     */
    FloatHandler handler = new FloatHandler(this);

    private void scheduleHide() {
        // First of two 3 s steps: messageRunnable sends message 1, whose handling hides the menu
        // and posts halfHideRunnable, so the logo tucks away about 6 s after this call.
        handler.postDelayed(messageRunnable, 3000);
    }

    private void cancelHide() {
        handler.removeCallbacks(messageRunnable);
        handler.removeCallbacks(halfHideRunnable);
    }

    private View inflateView(final Context context) {
        // Layouts and views are found by resource name through ResUtil.
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "whale_widget_float_view"), null);
        floatContainer = (FrameLayout) view.findViewById(ResUtil.getId(context, "whale_float_view"));
        logoImage = (ImageView) view.findViewById(ResUtil.getId(context, "whale_float_view_icon_imageView"));
        menuLayout = (LinearLayout) view.findViewById(ResUtil.getId(context, "ll_menu"));
        accountText = (TextView) view.findViewById(ResUtil.getId(context, "tv_account"));
        accountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserCenter();
                menuLayout.setVisibility(View.GONE);
            }
        });
        feedbackText = (TextView) view.findViewById(ResUtil.getId(context, "tv_feedback"));
        feedbackText.setOnClickListener(new OnClickListener() {

            private void openFaq() {
                CustomEntry.getInstance((Activity) context).goToFAQ((Activity) context, UserParam.getUid(), UserParam.getUserName(), UserParam.getRoleName(), UserParam.getGame(),
                        UserParam.getServerId(), UserParam.getVipLevel(), UserParam.getRoleLevel(), "1", "");
            }

            @Override
            public void onClick(View v) {
                // Only a flag of 1 opens the FAQ screen with the current user's details; any other
                // value shows the custom_tip string instead.
                if (UserParam.getEnableCustom() == 1) {
                    openFaq();//打开意见反馈界面
                } else {
                    Toast.makeText(context, context.getString(ResUtil.getStringId(context, "custom_tip")), Toast.LENGTH_LONG).show();
                }
                menuLayout.setVisibility(View.GONE);
            }
        });
        logoImage.setOnTouchListener(this);
        logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ending a drag is ignored. Both branches set the full logo image, undoing a
                // half-hidden one.
                if (!hasMoved) {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(View.GONE);
                        logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                        logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                    }
                }
            }
        });
        // The menu is hidden before measuring, so the measured size, and the viewHeight taken from
        // it, leave the menu out.
        menuLayout.setVisibility(GONE);
        // UNSPECIFIED specs let the view report its natural size without a parent.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view;
    }

    private void alignToSide(boolean isRight) {
        // One dp in pixels, for example 2 at density 2.0; every menu margin is a multiple of it.
        int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatContainer.getLayoutParams();
        floatContainer.setLayoutParams(params);
        ArrayList<TextView> itemsLayout = new ArrayList<>();
        itemsLayout.add(accountText);
        itemsLayout.add(feedbackText);
        for (int i = 0; i < itemsLayout.size(); i++) {
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemsLayout.get(i).getLayoutParams();
            itemParams.rightMargin = 3 * px1;
            itemParams.leftMargin = 3 * px1;
            itemParams.topMargin = 2 * px1;
            itemParams.bottomMargin = 1 * px1;
            // The item at the logo's end gets 35 dp on that side: the last item when aligned
            // right, the first when left. At density 2.0 that is 70 px kept clear toward the logo,
            // which takes the same gravity below.
            if (isRight && i == itemsLayout.size() - 1) {
                itemParams.rightMargin = 35 * px1;
            }
            if (!isRight && i == 0) {
                itemParams.leftMargin = 35 * px1;
            }
            itemsLayout.get(i).setLayoutParams(itemParams);
        }
        if (isRight) {
            LayoutParams layoutParams = (LayoutParams) logoImage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            logoImage.setLayoutParams(layoutParams);
            params.gravity = Gravity.RIGHT;
        } else {
            LayoutParams layoutParams = (LayoutParams) logoImage.getLayoutParams();
            // Clears the negative margin that halfHideRunnable leaves on the left side.
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.LEFT;
            logoImage.setLayoutParams(layoutParams);
            params.gravity = Gravity.LEFT;
        }
        floatContainer.setLayoutParams(params);
    }

    public void destroy() {
        cancelHide();
        try {
            // Any exception from getting the window or removing the view is only printed.
            decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(GONE);
        cancelHide();
    }

    int viewHeight;//悬浮窗高度
    /**
     * Second timed step: full alpha, a negative margin on the aligned side and the half-logo image
     * for that side.
     */
    Runnable halfHideRunnable = new Runnable() {
        @Override
        public void run() {
            logoImage.setAlpha(1.0f);
            // Minus 13 dp, for example -26 px at density 2.0. This negative margin on the aligned
            // side pushes the logo partly off the screen edge.
            int left = -WhaleUtil.dip2px(mContext, 13);
            LayoutParams layoutParams = (LayoutParams) logoImage.getLayoutParams();
            logoImage.setLayoutParams(layoutParams);
            if (alignRight) {
                layoutParams.setMargins(0, 0, left, 0);
                layoutParams.gravity = Gravity.RIGHT;
            } else {

                layoutParams.setMargins(left, 0, 0, 0);
                layoutParams.gravity = Gravity.LEFT;
            }

            if (alignRight) {
                logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_right"));
            } else {
                logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_left"));
            }

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-relative, while getX and getY below are relative to the logo.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                // LEFT gravity lets leftMargin place the view anywhere during a drag, even after a
                // right snap.
                layoutParams.gravity = Gravity.LEFT;
                hasMoved = false;
                cancelHide();
                logoImage.setAlpha(1.0f);
                LayoutParams logoParams = (LayoutParams) logoImage.getLayoutParams();
                // Undoes the negative half-hide margin on the aligned side before moving.
                if (alignRight) {
                    logoParams.rightMargin = 0;
                } else {
                    logoParams.leftMargin = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // A move of more than 3 px on either axis drags. The offsets are relative to the
                // logo, so they add up while it stays put and start again once it follows.
                if ((Math.abs(touchStartX - moveX) > 3
                        || Math.abs(touchStartY - moveY) > 3)) {
                    if (!dragStarted) {
                        logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                        dragStarted = true;
                    }
                    hasMoved = true;
                    Log.e("Touch Move", "x=" + x + ",y=" + y + ",mMoveStartX=" + moveX
                            + ",mMoveStartY=" + moveY + ",mIvFloatLogo.getMeasuredWidth()=" + logoImage.getMeasuredWidth());
                    // Horizontal position is clamped to 0 through screenWidth minus the logo
                    // width. With screenWidth 1080, a 120 px logo, raw x 1100 and a 40 px start
                    // offset, 1060 exceeds 960, so leftMargin becomes 960.
                    if (((int) (x - touchStartX)) < 0)
                        layoutParams.leftMargin = 0;
                    else if (((int) (x - touchStartX)) > screenWidth - logoImage.getMeasuredWidth())
                        layoutParams.leftMargin = screenWidth - logoImage.getMeasuredWidth();
                    else
                        layoutParams.leftMargin = (int) (x - touchStartX);
                    // The vertical test uses raw y itself, not y minus the offset: y under
                    // viewHeight pins the top margin to 0, y over screenHeight - viewHeight pins
                    // it to that limit, otherwise it follows the finger.
                    if (y < viewHeight)
                        layoutParams.topMargin = 0;
                    else if (y > screenHeight - viewHeight)
                        layoutParams.topMargin = screenHeight - viewHeight;
                    else
                        layoutParams.topMargin = (int) (y - touchStartY);
                    // Any open menu closes as soon as a drag starts.
                    menuLayout.setVisibility(GONE);
                    decorView.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragStarted = false;
                int[] location = new int[2];
                logoImage.getLocationInWindow(location);
                int logoX = location[0];
                // Snaps to whichever half holds the logo's left edge. For a 1080 px screen, logoX
                // 540 or more snaps right.
                if (logoX >= screenWidth / 2) {
                    // RIGHT gravity with a zero left margin puts the view against the right edge;
                    // alignToSide(true) mirrors the menu margins to match.
                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.leftMargin = 0;
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                    alignRight = true;
                    alignToSide(true);
                    Log.e("Float", "===============!1111111111111111111");
                } else if (logoX < screenWidth / 2) {
                    alignRight = false;
                    layoutParams.leftMargin = 0;
                    layoutParams.gravity = Gravity.LEFT;
                    alignToSide(false);
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                }
                decorView.updateViewLayout(this, layoutParams);
                touchStartY = 0;
                touchStartX = 0;
                // The hide timer restarts after every release, a plain tap included.
                scheduleHide();
                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed so the logo's click listener still fires;
        // hasMoved decides whether it acts.
        return false;
    }

    private int screenWidth;
    private int screenHeight;

    public void show() {
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Each show recenters vertically, dropping a dragged top position, while the gravity and
        // left margin stay as last set.
        layoutParams.topMargin = screenHeight / 2 - viewHeight / 2;
        decorView.updateViewLayout(this, layoutParams);
        setVisibility(VISIBLE);
        scheduleHide();
    }

    /**
     * Side chosen at the last release; read on touch-down and by the half-hide step.
     */
    private boolean alignRight;

    Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            // Defers to FloatHandler; message 1 is the only code it acts on.
            handler.sendEmptyMessage(1);
        }
    };

    public static class FloatHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep the view and its activity alive; once it
         * is collected, message 1 does nothing.
         */
        private WeakReference<FloatView_util> floatViewRef;

        private FloatHandler(FloatView_util floatView) {
            floatViewRef = new WeakReference<>(floatView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                FloatView_util floatView = floatViewRef.get();
                if (floatView != null) {
                    floatView.menuLayout.setVisibility(GONE);
                    // Chains the half-hide step 3 s after the menu hides, on this same handler so
                    // cancelHide can remove it.
                    this.postDelayed(floatView.halfHideRunnable, 3000);
                }
            }
        }
    }


}
