/*
 * Turns touches on one image view of a page template into three gestures: a one-finger drag moves
 * its image matrix, a two-finger pinch scales it around the fingers' midpoint, and a one-second
 * hold (only when source and target differ) lifts a snapshot into a floating window that follows
 * the finger. On release over the target view, bitmaps are handed over or swapped through the
 * LocalTouchListener callbacks; a lifted image released elsewhere is put back. ACTION_DOWN must
 * come first, since it seeds the bitmaps, currentMatrix and start points that later events read.
 * Every handled event ends by writing the working matrix back to the source view, and once
 * setImageBitmapNull(true) is called events are consumed with no effect.
 */
package viva.reader.fragment.magshow.template;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import viva.reader.R;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.VivaLog;
import viva.reader.util.WindowManagerUtil;
import viva.reader.widget.MagImageView;

public class TouchListener implements View.OnTouchListener {
    public static final String TAG = "TouchListener";
    /**
     * MODE_DRAG translates the image, MODE_ZOOM scales it, and MODE_MOVE means the long press
     * fired and a floating copy is being dragged.
     */
    private static final int MODE_INIT = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_MOVE = 3;
    /**
     * Both bitmaps come from the same drawable at ACTION_DOWN; bitmap restores the source after a
     * lifted drag ends outside the target, and srcBitmap is what is given to the target.
     */
    Bitmap bitmap;
    Bitmap srcBitmap;
    /**
     * Raw screen coordinates; in MODE_MOVE they are reset on each move so each window update uses
     * only that event's offset.
     */
    int startX;
    int startY;
    /**
     * Set to null once the runnable has fired or a pinch cancels it; after a drag past the slop it
     * is only unposted, not nulled.
     */
    Runnable longPressThread;
    Handler mHandler = new Handler();
    private WindowManagerUtil mWindowUtil = WindowManagerUtil.getInstance();
    private Bitmap mDragBitmap;
    private MagshowMakeActivity activity;
    private int mode = MODE_INIT;
    private float startDis;// the distance between two points
    private PointF midPoint;// the mid point between two points
    private float maxScale = 10;// max scale times
    private float minScale = 0.3f;// min scale times
    private PointF startPoint = new PointF();
    /**
     * currentMatrix is the snapshot taken when a gesture starts; matrix is rebuilt from it on
     * every move so offsets and scales do not pile up from event to event.
     */
    private Matrix currentMatrix = new Matrix(); // current matrix
    public Matrix matrix = new Matrix();        // operate matrix
    private ImageView source;				    // source image view
    private ImageView target;					// target image view
    private boolean mIsImageBitmapNull;
    private LocalTouchListener mLocalTouchLister;

    public TouchListener(MagshowMakeActivity activity,
                         ImageView source, ImageView target, LocalTouchListener mKeyValueListener) {
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.mLocalTouchLister = mKeyValueListener;
        // Starts from the view's present matrix so an early setImageMatrix call does not reset the
        // image.
        this.matrix.set(this.source.getImageMatrix());
    }

    public void setImageBitmapNull(boolean isImageBitmapNull) {
        mIsImageBitmapNull = isImageBitmapNull;
    }

    private boolean getIsImageBitmapNull() {
        return mIsImageBitmapNull;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        source.requestFocus();
        if (!getIsImageBitmapNull()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The casts assume the source drawable is a BitmapDrawable.
                    bitmap = ((BitmapDrawable) source.getDrawable()).getBitmap();
                    srcBitmap = ((BitmapDrawable) source.getDrawable()).getBitmap();
                    ((MagImageView) source).operateStroke(true);
                    // operateStroke(true) is in effect only while the snapshot is taken and is
                    // switched back right after.
                    mDragBitmap = MagshowXmlUtil.getInstance().getImageViewBitmap(source);
                    ((MagImageView) source).operateStroke(false);
                    activity.stopViewPagerScroll(false);
                    this.currentMatrix.set(source.getImageMatrix());
                    this.matrix.set(this.currentMatrix);
                    // startPoint is view-local and drives drag offsets; startX/startY are raw and
                    // drive the slop test and the floating window.
                    startPoint.set(event.getX(), event.getY());
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    longPressThread = new Runnable() {
                        @Override
                        public void run() {
                            mode = MODE_MOVE;
                            if (mDragBitmap != null) {
                                // Centers the snapshot on the finger horizontally and puts its
                                // center 50 px above it; for a 200x100 snapshot at raw (500, 800)
                                // this passes y 700 and x 400.
                                mWindowUtil.getWindowInstance(activity, mDragBitmap, startY - mDragBitmap.getHeight() / 2 - 50,
                                        startX - mDragBitmap.getWidth() / 2);
                            }
                            // Empties the source so only the floating copy is visible while it
                            // moves.
                            source.setImageBitmap(null);
                            mHandler.removeCallbacks(longPressThread);
                            longPressThread = null;
                        }
                    };
                    // 判断是否为同一View
                    if (source != target) {
                        mHandler.postDelayed(longPressThread, 1000);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activity.cancelInput();
                    // This broadcast goes out on every ACTION_UP, whether or not a long press
                    // happened.
                    activity.sendBroadcast(new Intent("long_press_action"));
                    activity.stopViewPagerScroll(true);
                    // Cancels a pending long press so a quick tap cannot lift the image after the
                    // finger is gone.
                    mHandler.removeCallbacks(longPressThread);
                    mWindowUtil.removeWindow();
                    // 如果移动中起立,判断是局部还是整体Image
                    if (mode == MODE_MOVE && isPointTouchInView(target, (int) event.getRawX(), (int) event.getRawY())) {
                        exchangeDrawable();
                    } else if (mode == MODE_MOVE) {
                        source.setImageBitmap(bitmap);
                    }
                    mode = MODE_INIT;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    activity.stopViewPagerScroll(false);
                    mode = MODE_ZOOM;
                    // Below 10 px, midPoint and currentMatrix are not refreshed; if midPoint is
                    // still null, pinch moves leave the matrix unchanged.
                    this.startDis = distance(event);
                    if (this.startDis > 10f) {
                        this.midPoint = mid(event);
                        this.currentMatrix.set(source.getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    activity.stopViewPagerScroll(true);
                    // With one finger left the mode is MODE_INIT, so its later moves neither drag
                    // nor zoom.
                    mode = MODE_INIT;
                    break;

                case MotionEvent.ACTION_MOVE:
                    activity.stopViewPagerScroll(false);
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    if (longPressThread != null) {
                        if (mode != MODE_ZOOM) {
                            // Raw distance from the down point against the touch slop; with a slop
                            // of 24, a move of (15, 20) gives 25 and turns into a drag.
                            float distance = distance(x - startX, y - startY);
                            int singleSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                            if (distance > singleSlop) {
                                // cancel long click
                                mHandler.removeCallbacks(longPressThread);
                                mode = MODE_DRAG;
                            }
                        }
                        // A pinch cancels the long press for the rest of this gesture.
                        if (mode == MODE_ZOOM) {
                            mHandler.removeCallbacks(longPressThread);
                            longPressThread = null;
                        }
                    }
                    if (mode == MODE_DRAG) {
                        // Offsets are measured from the down point and applied to the starting
                        // matrix, not added to the previous move.
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        this.matrix.set(this.currentMatrix);
                        this.matrix.postTranslate(dx, dy);
                    } else if (mode == MODE_ZOOM) {
                        float endDis = distance(event);
                        if (endDis > 10f && this.midPoint != null) {
                            // Ratio of the current spread to the starting spread; fingers going
                            // from 200 px to 100 px apart give 0.5.
                            float scale = endDis / startDis;
                            // getMinScale reads the matrix as last set; if it is already under
                            // 0.15 and the fingers close further, break leaves the switch and the
                            // previous matrix is written unchanged.
                            if (this.getMinScale() < this.minScale / 2.0 && scale < 1) {// below minScale/2
                                break;
                            }
                            // The ratio is relative to the gesture start, so one pinch can shrink
                            // the image to at most 0.3 of its starting size.
                            if (scale < minScale) {
                                scale = minScale;
                            }
                            this.matrix.set(this.currentMatrix);
                            this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                    } else if (mode == MODE_MOVE) {
                        // Only the change since the last event is sent, because startX/startY are
                        // moved to the current point right after.
                        int offsetX = x - startX;
                        int offsetY = y - startY;
                        mWindowUtil.updatePosition(offsetX, offsetY);
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                    }

                    break;
            }
            // Runs after every handled action, including DOWN, where matrix equals the view's own
            // matrix.
            source.setImageMatrix(this.matrix);
        }
        return true;
    }

    /**
     * two point distance
     */
    private float distance(MotionEvent event) {
        try {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Euclidean length of an integer pixel offset, used for the slop test.
     */
    private float distance(int x, int y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * center point between two points
     */
    private PointF mid(MotionEvent event) {
        float midx = (event.getX(1) + event.getX(0)) / 2;
        float midy = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midx, midy);
    }

    /**
     * Bounds are inclusive and use the measured size; a view at (100, 200) sized 300x400 is hit
     * for x 100..400 and y 200..600.
     */
    private boolean isPointTouchInView(View mView, int x, int y) {
        int location[] = new int[2];
        mView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + mView.getMeasuredWidth();
        int bottom = top + mView.getMeasuredHeight();
        return ((y >= top && y <= bottom) && (x >= left && x <= right));
    }

    /**
     * 交换图片和数据
     */
    private void exchangeDrawable() {
        if (mLocalTouchLister == null)
            return;
        boolean isOneImage = mLocalTouchLister.isOneImage();
        if (!isOneImage) {
            if (source != target) {
                // 设置LocalTouchListener
                mLocalTouchLister.setLocalTouchListener(source, target, srcBitmap);
                target.setImageBitmap(srcBitmap);
                target.requestFocus();
                source.setBackgroundResource(R.drawable.magshow_default_bg);
                setImageBitmapNull(true);
            } else {
                source.setImageBitmap(srcBitmap);
            }
        } else if (isOneImage) {
            // The target drawable must also be a BitmapDrawable here.
            Bitmap sourceBit = ((BitmapDrawable) target.getDrawable()).getBitmap();
            if (sourceBit != null) {
                source.setImageBitmap(sourceBit);
                target.setImageBitmap(srcBitmap);
                target.requestFocus();
                mLocalTouchLister.exchangeKeyValue();
            }
        }
    }

    /**
     * let the move image donot exceed the scope.
     */
    private boolean matrixCheck(int left, int top, int right, int bottom, Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float arr_x[] = new float[4];
        float arr_y[] = new float[4];
        arr_x[0] = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];     //左上
        arr_y[0] = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];

        arr_x[1] = matrixValues[0] * left + matrixValues[1] * 0 + matrixValues[2];  //右上
        arr_y[1] = matrixValues[3] * left + matrixValues[4] * 0 + matrixValues[5];

        arr_x[2] = matrixValues[0] * 0 + matrixValues[1] * top + matrixValues[2];   //左下
        arr_y[2] = matrixValues[3] * 0 + matrixValues[4] * top + matrixValues[5];

        arr_x[3] = matrixValues[0] * left + matrixValues[1] * top + matrixValues[2];//右下
        arr_y[3] = matrixValues[3] * left + matrixValues[4] * top + matrixValues[5];

        if ((arr_x[0] < right / 3)
                && (arr_x[1] < right / 3)
                && (arr_x[2] < right / 3)
                && (arr_x[3] < right / 3)) {
            return true;
        } else if ((arr_x[0] > 2 * right / 3)
                && (arr_x[1] > 2 * right / 3)
                && (arr_x[2] > 2 * right / 3)
                && (arr_x[3] > 2 * right / 3)) {
            return true;
        } else if ((arr_y[0] < bottom / 3)
                && (arr_y[1] < bottom / 3)
                && (arr_y[2] < bottom / 3)
                && (arr_y[3] < bottom / 3)) {
            return true;
        } else if ((arr_y[0] > 2 * bottom / 3)
                && (arr_y[1] > 2 * bottom / 3)
                && (arr_y[2] > 2 * bottom / 3)
                && (arr_y[3] > 2 * bottom / 3)) {
            return true;
        }
        return false;
    }

    /**
     * In zoom mode, an x scale over maxScale reverts to the gesture-start matrix, and the image is
     * then centered.
     */
    private void checkScaleLimit() {
        float[] matrixValues = new float[9];
        this.matrix.getValues(matrixValues);
        float max = matrixValues[Matrix.MSCALE_X];
        if (this.mode == MODE_ZOOM) {
            if (max > this.maxScale) {
                this.matrix.set(this.currentMatrix);
            }
            this.center(true, true);
        }
    }

    /**
     * be centered when the images is moved to the original place.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = source.getHeight();
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = source.getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = source.getWidth();
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        this.matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * scale times than the view
     */
    public float getMinScale() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        int x = Matrix.MSCALE_X;
        int y = Matrix.MSKEW_X;
        VivaLog.d(TAG, "x scale: " + values[x] + " skew: "
                + Math.abs(values[y]));
        return values[x] == 0 ? Math.abs(values[y]) : Math.abs(values[x]);
    }

    /**
     * scale times than the origin images
     */
    public float getMaxScale() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        int x = Matrix.MSCALE_X;
        int y = Matrix.MSCALE_Y;
        return Math.max(values[x], values[y]);
    }

    /**
     * Resyncs both matrices with the view after its matrix is changed from outside this listener.
     */
    public void resetMatrix() {
        this.currentMatrix.set(source.getImageMatrix());
        this.matrix.set(this.currentMatrix);
    }

    /**
     * Implemented by the owner to hand images between views and to swap their stored data.
     */
    public interface LocalTouchListener {
        public void setLocalTouchListener(View targetImg, View middleImg, Bitmap bit);

        public boolean isOneImage();

        public void exchangeKeyValue();
    }

}
