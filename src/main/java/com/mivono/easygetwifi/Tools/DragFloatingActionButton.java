/*
 * A floating action button the user can drag. ACTION_DOWN records the raw pointer position, each
 * ACTION_MOVE of at least 2 px shifts the view by the pointer delta and clamps it to the screen,
 * and a gesture that moved is consumed so it ends without a click, while a plain tap falls through
 * to normal FloatingActionButton handling.
 */
package com.mivono.easygetwifi.Tools;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class DragFloatingActionButton extends FloatingActionButton
{
    private int statusHeight;
    private int screenWidth;
    private int screenHeight;
    private int lastX;
    private int lastY;
    private boolean isDrag;

    public DragFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public DragFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Screen size is read once at construction and used as the drag bounds.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves; coordinates relative to
        // it would shift after each setX.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                // Keeps parent views from intercepting the rest of the gesture, so a scrolling
                // parent cannot take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx =  rawX - lastX;
                int dy =  rawY - lastY;
                // The distance is truncated, so a move with dx=1, dy=1 (sqrt 2 ≈ 1.41) counts as 1
                // and is ignored. lastX and lastY are not updated then, so small moves add up
                // until they reach 2 px. A small move after a drag leaves it a drag.
                int distance = (int) Math.sqrt(dx*dx + dy*dy);
                if (distance < 2) {
                    break;
                }
                isDrag = true;
                float tranX = getX() + dx;
                float tranY = getY() + dy;
                //边界
                if (tranX < 0) {
                    tranX = 0;
                } else if (tranX > screenWidth-getWidth()) {
                    tranX = screenWidth-getWidth();
                }
                if (tranY < statusHeight) {
                    tranY = statusHeight;
                } else if (tranY + getHeight() > screenHeight) {
                    tranY = screenHeight-getHeight();
                }
                setX(tranX);
                setY(tranY);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (isDrag) {
                    // Clears the pressed highlight, since super.onTouchEvent is skipped for this
                    // up event.
                    setPressed(false);
                }
                break;
        }
        // While isDrag is true the short-circuit consumes the event without calling super, so no
        // click fires at the end of a drag.
        return isDrag || super.onTouchEvent(event);
    }
}
