/*
 * Shows one bitmap on a transparent SurfaceView and lets the user pan it with one finger and
 * pinch-zoom it with two. The view keeps a source rectangle in bitmap pixels (mRectSrc) and a
 * destination rectangle on the surface (mRectDes), and draws the one into the other. onTouch turns
 * gestures into changes of a center point and a scale. calcRect then rebuilds the source rectangle
 * from them, adjustCenter pushes it back inside the image, and showBitmap paints the result.
 * surfaceChanged and setBitmap reset the zoom through init. Every state change runs under one lock
 * on the class object, so it is shared by all instances.
 */
package com.mivono.easygetwifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class DSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    public static final String TAG = "DSurfaceView";

    //when ACTION_DOWN, status = DRAG
    //when ACTION_POINTER_DOWN, status = ZOOM
    private static final int NONE = 0;
    /**
     * Touch states: DRAG is entered on the first finger down, ZOOM on a second finger placed more
     * than 10 px from the first, and NONE on any finger up.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    //current touch status
    private int mStatus = NONE;
    //max zoom
    private static final float MAX_ZOOM_SCALE = 3;
    /**
     * Upper clamp for mCurrentScale in zoomAction. init recomputes it from the image and surface
     * sizes.
     */
    private float mCurrentMaxScale = MAX_ZOOM_SCALE;

    private static final float MIN_ZOOM_SCALE = 1; // 1 means not zoomed
    private float mCurrentScale = MIN_ZOOM_SCALE;

    //the rect area of the bitmap that is shown to the user, in bitmap coordinates
    private Rect mRectSrc = new Rect();
    //the rect drawing area of surfaceView
    private Rect mRectDes = new Rect();

    /**
     * Last finger position seen while dragging. dragAction replaces it on every move, so each move
     * applies only the step since the previous event.
     */
    private PointF mStartPoint = new PointF();
    /**
     * Finger spacing at the previous pinch event. zoomAction multiplies the scale by the ratio of
     * the new spacing to this value, then stores the new spacing here.
     */
    private float mStartDistance = 0;

    private Bitmap mBitmap = null;

    // some data for bit map
    private SurfaceHolder mSurfaceHolder = null;
    int mImageWidth,mImageHeight; //photo size , not be changed
    int mSurfaceWidth, mSurfaceHeight; // surfaceView size, can be changed
    /**
     * Center of the visible area in bitmap pixels. adjustCenter keeps it far enough from each edge
     * that the source rectangle stays inside the image.
     */
    private int mCenterX, mCenterY; //viewPort center point


    public DSurfaceView(Context context) {
        super(context);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this); //自动回调前后台等函数。
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        this.setOnTouchListener(this);
    }

    @Override
    public boolean performClick(){
        return super.performClick();
    }


    public DSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        this.setOnTouchListener(this);
    }

    /**
     * Resets zoom to 1 and centers the view on the image. It needs both image and surface sizes
     * set first. Example: a 4000x3000 image on a 1080x1920 surface gives min(3000/1920, 4000/1080)
     * = 1.5625, so the max scale is 1.5625 * 3 = 4.6875. Images smaller than the surface get 1,
     * which turns zooming off.
     */
    private void init() {
        //计算MaxScale
        mCurrentMaxScale = Math.max(1f, MAX_ZOOM_SCALE *
                Math.min((float) mImageHeight / (float) mSurfaceHeight, (float) mImageWidth / (float) mSurfaceWidth));
        mCurrentScale = MIN_ZOOM_SCALE;
        mCenterX = mImageWidth / 2;
        mCenterY = mImageHeight / 2;
        calcRect();
    }

    /**
     * Keeps the current width and height of the source rectangle and shifts it only. Example:
     * width 1687 with center 500 gives 500 - 843 < 0, so the center moves to 843 and the rectangle
     * to 0..1687.
     */
    private void adjustCenter() {
        //adjust the center whether out of picture bound
        int dx = mRectSrc.right - mRectSrc.left;
        int dy = mRectSrc.bottom - mRectSrc.top;
        if (mCenterX - dx / 2 < 0) {
            mCenterX = dx / 2;
            mRectSrc.left = 0;
            mRectSrc.right = dx;
        } else if (mCenterX + dx / 2 >= mImageWidth) {
            mCenterX = mImageWidth - dx / 2;
            mRectSrc.right = mImageWidth;
            mRectSrc.left = mRectSrc.right - dx;
        } else {
            mRectSrc.left = mCenterX - dx / 2;
            mRectSrc.right = mRectSrc.left + dx;
        }
        if (mCenterY - dy / 2 < 0) {
            mCenterY = dy / 2;
            mRectSrc.top = 0;
            mRectSrc.bottom = dy;
        } else if (mCenterY + dy / 2 >= mImageHeight) {
            mCenterY = mImageHeight - dy / 2;
            mRectSrc.bottom = mImageHeight;
            mRectSrc.top = mRectSrc.bottom - dy;
        } else {
            mRectSrc.top = mCenterY - dy / 2;
            mRectSrc.bottom = mRectSrc.top + dy;
        }
    }

    /**
     * Rebuilds both rectangles from mCurrentScale and the center. Because dw and dh start at the
     * surface size and the scale is at least 1, the min calls always pick the surface size, so the
     * destination fills the surface.
     */
    private void calcRect() {
        //calcRect , when mCurrentScale changed
        int dw = mSurfaceWidth;
        int dh = mSurfaceHeight;
        int bw = mImageWidth;
        int bh = mImageHeight;

        // Ratio of the image's long side to its short side, always at least 1.
        float scalef = 1;
        if(bw > bh)
            scalef = (float)bw/(float)bh;
        else
            scalef = (float)bh/(float)bw;

        if (mCurrentScale > MIN_ZOOM_SCALE) {
            dw = Math.min(mSurfaceWidth, (int) (dw * mCurrentScale));
            dh = Math.min(mSurfaceHeight, (int) (dh * mCurrentScale));
        } else {
            mCurrentScale = MIN_ZOOM_SCALE;
        }

        mRectDes.left = (mSurfaceWidth - dw) / 2;
        mRectDes.top = (mSurfaceHeight - dh) / 2;
        mRectDes.right = mRectDes.left + dw;
        mRectDes.bottom = mRectDes.top + dh;

        int sw, sh;
        // The source rectangle copies the surface's aspect ratio. Example: a 1080x1920 surface
        // gives 0.5625 < 1.333 for a 4000x3000 image, so at scale 1 the source height is 3000 and
        // the width is 1687, centered at (2000,1500), which gives left 1157 and top 0. The result
        // may still reach past the image until adjustCenter runs.
        float showingScale = (float) dw / (float) dh;
        if (showingScale < scalef) { //horizontal
            sh = (int) (mImageHeight / mCurrentScale);
            sw = (int) (sh * showingScale);
        } else {
            sw = (int) (mImageWidth / mCurrentScale);
            sh = (int) (sw / showingScale);
        }
        mRectSrc.left = mCenterX - sw / 2;
        mRectSrc.top = mCenterY - sh / 2;
        mRectSrc.right = mRectSrc.left + sw;
        mRectSrc.bottom = mRectSrc.top + sh;
    }

    public void setMaxZoom(float maxZoom) {
        mCurrentMaxScale = maxZoom;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Records the new surface size and redraws at zoom 1. Any earlier pan or zoom is lost.
        synchronized (DSurfaceView.class) {
            mRectDes.set(0, 0, width, height);
            mSurfaceHeight = height;
            mSurfaceWidth = width;
            init();
            showBitmap();
        }
    }

    /**
     * A null image is ignored. init runs only when the size differs from the previous bitmap, so a
     * same-size replacement keeps the current pan and zoom.
     */
    public void setBitmap(Bitmap image){
        if(image == null)
            return;
        synchronized (DSurfaceView.class) {
            mBitmap = image;
            if( (mImageHeight != mBitmap.getHeight()) || (mImageWidth!= mBitmap.getWidth()) ) {
                mImageHeight = mBitmap.getHeight();
                mImageWidth = mBitmap.getWidth();
                init();
            }
            showBitmap();
        }
    }

    private void showBitmap() {

        // Locks only the destination area as the dirty region. The canvas may be null, for example
        // before the surface exists, and then nothing is drawn.
        Canvas canvas = mSurfaceHolder.lockCanvas(mRectDes); //将画布限定至视图区

        if (canvas != null && mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mRectSrc, mRectDes, null);
        }

        // Posting happens only for a canvas that was actually locked.
        if(null != canvas)
            mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * Needs at least two pointers. Returns the straight-line distance between pointers 0 and 1 in
     * view pixels.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void dragAction(MotionEvent event){
        synchronized (DSurfaceView.class) {
            PointF pointF = new PointF();
            pointF.set(event.getX(), event.getY()); // x, y is the view coordinate
            // View-pixel deltas are used directly as bitmap-pixel offsets. Moving the finger right
            // by 30 moves the center left by 30, so the content follows the finger.
            int dx = (int) pointF.x - (int) mStartPoint.x;
            int dy = (int) pointF.y - (int) mStartPoint.y;
            mStartPoint = pointF;
            mCenterX -= dx;
            mCenterY -= dy;
            adjustCenter();
            showBitmap();
        }
    }

    private void zoomAction(MotionEvent event) {
        synchronized (DSurfaceView.class) {
            float endDistance = spacing(event);
            // Example: spacing going from 200 to 300 gives 1.5, so scale 1.2 becomes 1.8 before
            // the clamp to [1, mCurrentMaxScale].
            float scale = endDistance / mStartDistance;
            mStartDistance = endDistance;
            mCurrentScale *= scale;

            mCurrentScale = Math.max(MIN_ZOOM_SCALE,
                    Math.min(mCurrentScale, mCurrentMaxScale));

            // calcRect must run before adjustCenter because the rectangle size changes with the
            // scale. adjustCenter then clamps the resized rectangle to the image.
            calcRect();
            adjustCenter();
            showBitmap();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mStatus = NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Images wider than tall can always be dragged. Others are dragged only once
                // zoomed past 1.1.
                if (mStatus == DRAG) {
                    if(mImageWidth > mImageHeight) {
                        dragAction(event);
                    }else {
                        Log.e("mCurrentScale", "mCurrentScale : " + mCurrentScale);
                        if(mCurrentScale>1.1){
                            dragAction(event);
                        }
                    }
                } else if (mStatus == ZOOM && event.getPointerCount() != 1) {
                    zoomAction(event);
                }else{
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float startDistance = spacing(event);
                // Fingers closer than 10 px leave the state as it was, which avoids dividing by a
                // near-zero start distance.
                if (startDistance > 10.0f) {
                    mStatus = ZOOM;
                    mStartDistance = startDistance;
                }
                break;
        }
        return true;
    }

}
