/*
 * Shows one image full screen and lets the user drag it with one finger and pinch-zoom it with
 * two. The image path comes from the "path" intent extra and is loaded by AsyncLoadImage. mBitmap
 * stays null until the load-complete callback runs init(), so touches before then never start a
 * drag or zoom. Each gesture rebuilds matrix from savedMatrix, which is captured when a finger
 * goes down. checkView() then bounds the scale, center() pulls the image back into the display,
 * and the result is pushed to the ImageView.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.rapidnote.R;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.utils.AsyncLoadImage;

public class ImageShowActivity extends Activity implements View.OnTouchListener {

    private Matrix matrix = new Matrix();// 图像转换矩阵,用于图像的平移和缩放
    private Matrix savedMatrix = new Matrix();//用于变化时保存样式
    private PointF point0 = new PointF();// 第一指的触点
    private PointF pointM = new PointF();// 多指中点
    private final float ZOOM_MIN_SPACE = 10f;// 两个触点距离若小于此值，则不做缩放
    /**
     * Finger spacing measured when the second finger goes down, used as the divisor of the zoom
     * ratio in whenMove. Zoom mode is entered only when this exceeds ZOOM_MIN_SPACE, so the
     * divisor is always above 10 while zooming.
     */
    private float oldDist;
    /**
     * Screen size comes from Constant when the activity is constructed. All centring and the
     * minimum scale are computed against the screen, not the ImageView's own size.
     */
    private int displayWidth = Constant.displayWidth;// 手机屏幕宽度
    private int displayHeight = Constant.displayHeight;// 手机屏幕高度
    private int mBitmapWidth;// 图像宽度
    private int mBitmapHeight;// 图像高度
    private float minScale = 1;// 最小缩放倍数

    private final int NONE = 0;// 普通模式
    private final int DRAG = 1;// 拖动模式
    private final int ZOOM = 2;// 缩放模式
    private int mode = NONE;// 当前触屏模式
    /**
     * A zoom past this does not clamp to 10. checkView restores savedMatrix, which is the matrix
     * as it was when the pinch began.
     */
    private float maxScale = 10;// 最大放大倍数
    private float currentScale = 1;// 当前放大倍数
    private Bitmap mBitmap = null;

    final int doubleClickSpace = 200;
    private ImageView mImageView;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        findView();
        loadImage();
    }

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.img_show);
        mImageView.setOnTouchListener(this);
        mPath = getIntent().getStringExtra("path");
    }

    private void loadImage() {
        AsyncLoadImage asyncLoadImage = new AsyncLoadImage(this, mImageView);
        asyncLoadImage.setOnLoadCompleteListener(new AsyncLoadImage.OnImageLoadCompleteListener() {
            @Override
            public void onComplete() {
                init();
            }
        });
        asyncLoadImage.execute(mPath);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * Called only after the asynchronous load completes, and it relies on the ImageView's drawable
     * being a BitmapDrawable. The scale is set before center() because center measures the mapped
     * rectangle.
     */
    private void init() {
        // 获取图像的初始宽度和高度
        mBitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        // 获取图像的最小缩放倍数
        minScale = getMinScale();// 最小缩放倍数
        // 设置初始缩放倍数
        matrix.setScale(minScale, minScale);
        // 图像居中
        center();
        mImageView.setImageMatrix(matrix);
    }

    long lastTouch;

    /**
     * Runs for every touch event. checkView() clamps the zoom and re-centres the matrix before it
     * is applied to the view, which keeps its own copy.
     */
    public boolean onTouch(View v, MotionEvent e) {
        ImageView imgv = (ImageView) v;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mBitmap != null) { // 确保图片已加载
                    // A snapshot is taken so that each move applies the total offset from this
                    // down point to the same base, instead of adding up per-event deltas.
                    savedMatrix.set(matrix);
                    point0.set(e.getX(), e.getY());// 原来点的位置
                    mode = DRAG;
                    lastTouch = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - lastTouch > doubleClickSpace) {
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mBitmap != null) {
                    oldDist = spacing(e);
                    if (oldDist > ZOOM_MIN_SPACE) {// 两指距离大于指定值才出发缩放
                        // The base matrix and pivot midpoint are fixed when the second finger
                        // lands, so the zoom pivots around that first midpoint even as the fingers
                        // move.
                        savedMatrix.set(matrix);
                        setMidPoint(e);
                        mode = ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After any finger lifts, the mode stays NONE until a fresh first-finger down, so
                // the remaining finger does not drag.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(e); // 响应手势
                break;
        }
        checkView();
        imgv.setImageMatrix(matrix);
        return true; // 此句决定第一指能否多点触摸放大/缩小
    }

    private void whenMove(MotionEvent e) {
        float newDist;
        switch (mode) {
            case DRAG:// 拖动
                matrix.set(savedMatrix);
                matrix.postTranslate(e.getX() - point0.x, e.getY() - point0.y);// 相对于上一次移动的位置（即down的位置）
                break;
            case ZOOM:// 缩放
                newDist = spacing(e);
                if (newDist > ZOOM_MIN_SPACE) {// 两指距离大于指定值才出发缩放
                    matrix.set(savedMatrix);
                    // The ratio is relative to the pinch start. For example, oldDist 200 and
                    // newDist 300 give 1.5, applied to savedMatrix around pointM.
                    float scale = newDist / oldDist;// 缩放比
                    System.out.println(scale + "<==放大缩小倍数");
                    matrix.postScale(scale, scale, pointM.x, pointM.y);
                }
                break;
        }
    }

    /**
     * 计算两只手指间的距离
     */
    private float spacing(MotionEvent e) {
        // Only pointer indices 0 and 1 are used; any third finger is ignored.
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两只手指间的中点
     */
    private void setMidPoint(MotionEvent e) {
        float x = e.getX(0) + e.getX(1);
        float y = e.getY(0) + e.getY(1);
        // 记录中心点
        pointM.set(x / 2, y / 2);
    }

    /**
     * 图像居中
     */
    private void center() {
        RectF rect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);// 原始位置
        matrix.mapRect(rect);// 记录改变后的位置
        float width = rect.width(), height = rect.height();
        float dX = 0, dY = 0;
        if (width < displayWidth) {// 图像的宽度比显示界面的宽度小
            // A narrower image is centred horizontally. Example: displayWidth 1080, mapped width
            // 540 at left 0 gives dX = 540 - 270 - 0 = 270.
            dX = displayWidth / 2 - width / 2 - rect.left;
        } else {
            // A wider image is only moved when a gap shows at an edge: the left edge is pulled to
            // 0 or the right edge to displayWidth.
            if (rect.left > 0)
                dX = -rect.left;
            else if (rect.right < displayWidth)
                dX = displayWidth - rect.right;
        }
        if (height < displayHeight) {
            dY = displayHeight / 2 - height / 2 - rect.top;
        } else {
            if (rect.top > 0)
                dY = -rect.top;
            else {
                if (rect.bottom < displayHeight)
                    dY = displayHeight - rect.bottom;
            }
        }
        matrix.postTranslate(dX, dY);
    }

    /* 最小缩放倍数，即图像与界面高/宽最小的比 */
    private float getMinScale() {
        // The fit scale is the smaller ratio, capped at 1 so small images are never enlarged.
        // Example: display 1080x1920 and bitmap 2160x1920 give min(0.5, 1.0) = 0.5; a 540x960
        // bitmap gives min(2, 2), which is capped to 1.
        float scaleX = (float) displayWidth / mBitmapWidth;
        float scaleY = (float) displayHeight / mBitmapHeight;
        float s = scaleX < scaleY ? scaleX : scaleY;
        return s > 1f ? 1f : s;
    }

    /*
     * 结束时检查，如果缩放过头的处理
     * */
    private void checkView() {
        // values[0] is the X scale. It equals the zoom factor because this matrix is only ever
        // scaled and translated.
        currentScale = getCurrentScale();
        if (mode == ZOOM) {
            if (currentScale < minScale) {
                // setScale also discards the translation; the center() call below places the image
                // again.
                matrix.setScale(minScale, minScale);
            }
            if (currentScale > maxScale) {
                // 如果缩放太大，还原
                matrix.set(savedMatrix);
            }
        }
        // Runs on every touch event in every mode, so a drag can never leave a gap that center
        // would close.
        center();
    }

    /**
     * 当前放大倍数
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0];
    }
}
