/*
 * Shows a small floating logo in its own application-level window. The user can drag it, tap it to
 * toggle a two-item menu, and it docks to the nearest side edge. Touch handling on the logo moves
 * the window through the WindowManager layout params. On release, a zero-delay timer task posts a
 * snap message, and a 3-second timer task posts a half-hide message that tucks the logo partly
 * past the edge. Timer tasks run on the Timer thread and only post messages, so every view and
 * window change happens in the handler on the thread that built the view. Static lastX and lastY,
 * written by destroy(), let the next instance reappear on the same side and height.
 */
package com.pridanix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanix.util.Logger;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to touches on the logo image only; the whole FrameLayout is the view added to the
 * window.
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {
    private static final String TAG = "FloatView";
    /**
     * Message codes the handler receives: MSG_HALF_HIDE comes from the idle timer task, and the
     * two snap codes come from scheduleSnap.
     */
    private static final int MSG_HIDE = 100;
    private static final int MSG_HALF_HIDE = 101;
    private static final int MSG_SNAP_LEFT = 102;
    private static final int MSG_SNAP_RIGHT = 103;
    /**
     * Values for pendingAction, which scheduleSnap maps onto MSG_SNAP_LEFT or MSG_SNAP_RIGHT.
     */
    private static final int SNAP_LEFT = 10011;//吸附到左边
    private static final int SNAP_RIGHT = 10012;//吸附到右边
    private static byte[] LOCK = new byte[0];
    /**
     * Static, so they outlive this instance: destroy() stores the window position here and init()
     * of the next FloatView reads it. Both start at 0, which init treats as the left side at
     * vertical centre.
     */
    private static int lastX;
    private static int lastY;
    /**
     * Top limit for dragging; filled in init, and 50 px when the system height can't be found.
     */
    private static int statusBarHeight;
    private WindowManager windowManager;
    /**
     * One params object shared by every move, snap and half-hide; changes take effect only when
     * passed to updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private Context mContext;
    private int screenWidth;
    private int screenHeight;
    /**
     * Snap direction picked on the last touch release.
     */
    private int pendingAction;
    /**
     * Which edge the view is docked to; it drives gravity, margins and the half-hide image.
     */
    private boolean isRight;
    /**
     * Set by scheduleHide and cleared by the first half-hide message, so the menu is closed and
     * the edge layout redone only once per countdown.
     */
    private boolean canHide;
    /**
     * True once a gesture moved past the drag threshold; the click listener reads it so a drag
     * doesn't toggle the menu.
     */
    private boolean isDragged;
    /**
     * Touch-down point inside the logo, in the logo's own coordinates; subtracting it from the raw
     * screen position keeps the grab point under the finger.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Created in init and cancelled in stopHandler; after that scheduleHide schedules nothing.
     */
    private Timer timer;
    private TimerTask hideTask;

    private FrameLayout rootLayout;
    private TextView accountView;
    private TextView feedbackView;
    private LinearLayout menuLayout;
    private ImageView logoImage;
    private boolean includeMenuWidth = false;
    private boolean touchAgain = false;
    private boolean animationDone = false;
    private long lastClickTime = 0;
    /**
     * Menu state captured at touch-down and after each click; it is read while dragging from the
     * right edge.
     */
    private boolean wasMenuShown = false;

    /**
     * Builds the view and adds it to the window at once, so constructing it shows the float.
     */
    public FloatView(Context context) {
        super(context);
        init(context);
    }

    private void onAccountClicked() {

    }

    private void onFeedbackClicked() {

    }

    /**
     * Inflates the layout by resource name, wires the two menu items and the logo, and measures
     * the tree with no limits so it has a natural size before it is added to the window.
     */
    private View inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "whale_widget_float_view"), null);
        rootLayout = (FrameLayout) view.findViewById(ResUtil.getId(context, "whale_float_view"));
        logoImage = (ImageView) view.findViewById(ResUtil.getId(context, "whale_float_view_icon_imageView"));
        menuLayout = (LinearLayout) view.findViewById(ResUtil.getId(context, "ll_menu"));
        accountView = (TextView) view.findViewById(ResUtil.getId(context, "tv_account"));
        // Each menu item runs its action, then closes the menu.
        accountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountClicked();
                menuLayout.setVisibility(GONE);
            }
        });
        feedbackView = (TextView) view.findViewById(ResUtil.getId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFeedbackClicked();
                menuLayout.setVisibility(GONE);
            }
        });
        // The touch listener returns false, so the same touches still reach the click listener
        // below.
        logoImage.setOnTouchListener(this);
        logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long nowTime = System.currentTimeMillis();
                // Clicks within 200 ms of the last accepted one are dropped; for example, a second
                // click 150 ms later does nothing.
                if (nowTime - lastClickTime < 200) {
                    return;
                }
                lastClickTime = nowTime;
                // A click that ends a drag leaves the menu as it was.
                if (!isDragged) {
                    if (isMenuShown()) {
                        setMenuVisible(false);
                    } else {
                        setMenuVisible(true);
                    }
                }
                wasMenuShown = isMenuShown();
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return view;
    }

    /**
     * Stops a pending half-hide before it fires; the Timer itself stays usable.
     */
    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * If clearing the children throws, the window is left attached. removeViewImmediate detaches
     * synchronously, and any failure from it, such as the view no longer being attached, is
     * ignored.
     */
    private void removeFromWindow() {
        try {
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the 3-second idle countdown. Any pending task is dropped so only the latest one can
     * fire, and when it runs it posts MSG_HALF_HIDE to the handler. Once stopHandler has nulled
     * the timer nothing is scheduled, though canHide is still set.
     */
    private void scheduleHide() {
        Logger.d(TAG, "HMTian_set mCanHide->true");
        canHide = true;
        if (null != hideTask) {
            Logger.d(TAG, "HMTian mTimerTask!=null ");
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }
        hideTask = new TimerTask() {
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_HALF_HIDE;
                handler.sendMessage(msg);
            }
        };
        if (canHide && timer != null) {
            timer.schedule(hideTask, 3000);
        }
    }

    /**
     * Posts the snap message from the timer thread with no delay; any value other than the two
     * snap codes does nothing.
     */
    private void scheduleSnap(int i) {
        if (i == SNAP_LEFT) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_SNAP_LEFT);

                }
            }, 0);
        } else if (i == SNAP_RIGHT) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_SNAP_RIGHT);
                }
            }, 0);
        }
    }

    /**
     * Measures the screen, sets up a non-focusable, top-left-anchored application window and
     * places it at the saved side and height. Example: the first instance on a 1080x1920 screen
     * has lastX 0, so it docks left at x 0, and lastY 0 gives y 960.
     */
    private void init(Context context) {
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // isRight compares the saved x with half the width; x is then pinned to 0 or to the full
        // width.
        isRight = lastX > screenWidth / 2;
        windowParams.x = isRight ? screenWidth : 0;
        windowParams.y = (lastY == 0 ? screenHeight / 2 : lastY);
        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;

        addView(inflateView(context));
        windowManager.addView(this, windowParams);

        timer = new Timer();
        // Starts the first idle countdown. The handler field is already set, since field
        // initializers run before this constructor body.
        scheduleHide();
        updateEdgeLayout(isRight);
        setMenuVisible(false);
        // -1 means neither lookup worked, so 50 px is used.
        statusBarHeight = getStatusBarHeight();
        statusBarHeight = statusBarHeight != -1 ? statusBarHeight : 50;
    }

    /**
     * Docks the logo and its container to the given side. It resets the logo margin on that side
     * (all margins when left) and spaces the menu items 4dp apart, with 55dp on the outer side of
     * the item at the logo's end (last when right, first when left).
     */
    private void updateEdgeLayout(boolean toRight) {
        int subLayoutLateralMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, mContext.getResources().getDisplayMetrics());
        int lastandFirstMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                55, mContext.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayout.setLayoutParams(lp);
        FrameLayout.LayoutParams lp_logo = (LayoutParams) logoImage.getLayoutParams();
        if (toRight) {
            lp_logo.gravity = Gravity.RIGHT;
            lp.gravity = Gravity.RIGHT;
            lp_logo.rightMargin = 0;
        } else {
            lp_logo.gravity = Gravity.LEFT;
            lp.gravity = Gravity.LEFT;
            lp_logo.setMargins(0, 0, 0, 0);
        }
        logoImage.setLayoutParams(lp_logo);
        ArrayList<TextView> viewList = new ArrayList<>();
        viewList.add(accountView);
        viewList.add(feedbackView);
        for (int i = 0; i < viewList.size(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewList.get(i).getLayoutParams();
            params.rightMargin = subLayoutLateralMargin;
            params.leftMargin = subLayoutLateralMargin;
            // Example for right docking: account gets 4dp on both sides, and feedback gets 4dp
            // left and 55dp right.
            if (toRight && i == viewList.size() - 1) {
                params.rightMargin = lastandFirstMargin;
            }
            if (!toRight && i == 0) {
                params.leftMargin = lastandFirstMargin;
            }
            viewList.get(i).setLayoutParams(params);
        }
    }


    /**
     * 获得状态栏的高度
     */
    private int getStatusBarHeight() {
        // -1 is returned when both lookups fail; init turns that into 50.
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            Log.e("9yu", "状态栏-方法1:" + statusBarHeight);
        } else {
            // The fallback reads the same dimen id by reflection from the platform's internal R
            // class; any failure leaves -1.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                final int height = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
                statusBarHeight = getResources().getDimensionPixelSize(height);
                Log.e("9yu", "状态栏-方法2:" + statusBarHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * False when the menu view wasn't found.
     */
    private boolean isMenuShown() {
        return menuLayout != null && menuLayout.getVisibility() == VISIBLE;
    }

    private void setMenuVisible(boolean visibility) {
        if (menuLayout != null) {
            if (visibility) {
                menuLayout.setVisibility(VISIBLE);
                animationDone = false;
            } else {
                menuLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * The position is saved before removal so the next instance reappears where this one was; then
     * the timer and queued messages are dropped.
     */
    public void destroy() {
        lastX = windowParams.x;
        lastY = windowParams.y;
        removeFromWindow();
        stopHandler();
    }

    /**
     * Hides the view and cancels the pending half-hide, so the countdown can't fire while it is
     * gone.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        Message m = handler.obtainMessage();
        m.what = MSG_HIDE;
        touchAgain = false;
        handler.sendMessage(m);
        cancelHideTask();
    }

    public void hideMenu() {
        setMenuVisible(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int currentX = windowParams.x;
        int currentY = windowParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isRight) {
                    windowParams.x = screenWidth;
                    windowParams.y = currentY;
                } else {
                    windowParams.x = currentX;
                    windowParams.y = currentY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (isRight) {
                    windowParams.x = screenWidth;
                    windowParams.y = currentY;
                } else {
                    windowParams.x = currentX;
                    windowParams.y = currentY;
                }
                break;
            default:
                break;
        }
        windowManager.updateViewLayout(this, windowParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        cancelHideTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            // Records the grab point and current menu state, and clears isDragged for the new
            // gesture.
            case MotionEvent.ACTION_DOWN:
                Logger.d(TAG, "starAni ACTION_DOWN");
                touchAgain = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                animationDone = false;
                isDragged = false;
                wasMenuShown = isMenuShown();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d(TAG, "starAni ACTION_MOVE");
                float moveX = event.getX();
                float moveY = event.getY();
                float disX = Math.abs(touchDownX - moveX);
                float disY = Math.abs(touchDownY - moveY);
                // A move of more than 3 px on either axis drags; the offsets are relative to the
                // view, so they add up while it stays put.
                if (disX > 3 || disY > 3) {
                    isDragged = true;
                    if (isRight && wasMenuShown) {
                        windowParams.x = (int) (rawX - (touchDownX / 6));
                    } else {
                        windowParams.x = (int) (rawX - touchDownX);
                    }
                    windowParams.y = (int) (rawY - touchDownY);
                    // Keeps the window below the status bar.
                    if (windowParams.y < statusBarHeight) {
                        windowParams.y = statusBarHeight;
                    }
                    windowManager.updateViewLayout(this, windowParams);
                    // Dragging closes the menu and reapplies the current side's layout.
                    menuLayout.setVisibility(GONE);
                    updateEdgeLayout(isRight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is decided from the window's left x, plus the menu width when
                // includeMenuWidth is set. Example: a 1080 px screen and a 120 px logo give a
                // threshold of 480, so releasing at x 500 snaps right and at 400 snaps left.
                int width;
                if (includeMenuWidth) {
                    width = windowParams.x + menuLayout.getLayoutParams().width;
                } else {
                    width = windowParams.x;
                }
                // The two conditions are complements, so every release sets pendingAction and
                // isRight.
                if (width >= screenWidth / 2 - logoImage.getWidth() / 2) {
                    pendingAction = SNAP_RIGHT;
                    isRight = true;
                } else if (width < screenWidth / 2 - logoImage.getWidth() / 2) {
                    pendingAction = SNAP_LEFT;
                    isRight = false;
                }
                updateEdgeLayout(isRight);
                logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                // Restarts the idle countdown, then posts the snap. The snap has no delay, so it
                // lands before the half-hide 3 s later.
                scheduleHide();
                scheduleSnap(pendingAction);
                // Clears the grab point once the gesture ends.
                touchDownY = 0;
                touchDownX = 0;
                break;
            default:
                logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                break;

        }
        return false;
    }

    /**
     * Only acts when hidden: it restores the full image and opacity and restarts the idle
     * countdown. Called while visible, it just logs.
     */
    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
            logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
            windowParams.alpha = 1.0F;
            windowManager.updateViewLayout(this, windowParams);
            scheduleHide();
            Logger.d(TAG, "THMTYPEAPP getVisibility() != View.VISIBLE");
        } else {
            Logger.d(TAG, "THMTYPEAPP getVisibility() == View.VISIBLE");
        }
    }

    /**
     * Cancels the pending half-hide and the Timer, which can't be reused once cancelled. It then
     * clears queued messages of every code this class sends.
     */
    public void stopHandler() {
        cancelHideTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeMessages(MSG_HIDE);
            handler.removeMessages(MSG_HALF_HIDE);
            handler.removeMessages(MSG_SNAP_LEFT);
            handler.removeMessages(MSG_SNAP_RIGHT);
        } catch (Exception e) {
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view; all window and view updates from timer tasks pass through it.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.d(TAG, "anim msg = " + msg.what + "x = " + windowParams.x);
            // On the first run after scheduleHide, this closes the menu and redoes the edge
            // layout. Each run then pulls the logo 13dp past its docked side with a negative
            // margin and swaps to the half image for that side.
            if (msg.what == MSG_HALF_HIDE) {
                Logger.d(TAG, "starAni mTouchAgain = " + touchAgain);
                if (canHide) {
                    Logger.d(TAG, "HMTian_set mCanHide->false");
                    canHide = false;
                    setMenuVisible(false);
                    windowManager.updateViewLayout(FloatView.this, windowParams);
                    updateEdgeLayout(isRight);
                }
                int half = 0 - WhaleUtil.dip2px(mContext, 13.0F);
                Logger.d(TAG, "mIsRight = " + isRight);
                FrameLayout.LayoutParams lp = (LayoutParams) logoImage.getLayoutParams();
                logoImage.setLayoutParams(lp);
                if (isRight) {
                    lp.setMargins(0, 0, half, 0);
                    lp.gravity = Gravity.RIGHT;
                } else {
                    lp.setMargins(half, 0, 0, 0);
                    lp.gravity = Gravity.LEFT;
                }
                if (isRight) {
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_right"));
                } else {
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_left"));
                }
                animationDone = true;
            } else if (msg.what == MSG_SNAP_LEFT) {
                // Snapping sets x to 0 or to the full screen width and applies it.
                windowParams.x = 0;
                windowManager.updateViewLayout(FloatView.this, windowParams);
            } else if (msg.what == MSG_SNAP_RIGHT) {
                windowParams.x = screenWidth;
                windowManager.updateViewLayout(FloatView.this, windowParams);
            }
            super.handleMessage(msg);
        }
    };

}
