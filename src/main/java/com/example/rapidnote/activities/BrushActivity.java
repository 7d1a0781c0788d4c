/*
 * Hosts a drawing screen: it reads a file path from the starting Intent, hands it to an
 * MBrushView, and lets the user pick a pen color, a pen width and an eraser width before saving.
 * Pen and eraser settings are kept in the "rapidNote_preferences" store and are reapplied to the
 * view's Paint each time a tool is chosen, so the one paint field serves both tools. The color and
 * width popups are built on demand and report back through this activity's click and seek bar
 * callbacks. Saving returns the path with result code 4, while backing out without drawing deletes
 * the file.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.example.rapidnote.R;
import com.example.rapidnote.common.MBrushView;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ScreenTransform;

public class BrushActivity extends Activity implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener {

    MBrushView mBrushView;
    String path;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;
    Paint paint;
    private ImageButton ibtnBrushColor;
    /**
     * Kept in a field because the color buttons inside this popup dismiss it from later onClick
     * calls.
     */
    PopupWindow paintColorPPW;
    LayoutInflater layoutInflater;

    /**
     * Preference keys shared by the read and write paths; widths are stored as final stroke
     * widths, not as seek bar progress.
     */
    final String STROKE_WIDTH = "strokeWidth";
    final String PAINT_COLOR = "paintColor";
    final String ERASER_WIDTH = "eraserWidth";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);

        // Order matters: init and setPaint both use the mBrushView found here, and setPaint
        // creates the inflater that onClick needs.
        findView();
        init();
        setPaint();

    }

    private void init() {
        path = getIntent().getStringExtra("path");
        mBrushView.setFilePath(path);
    }

    private void setPaint() {
        //初始化自定义的属性
        mSharedPreferences = getSharedPreferences("rapidNote_preferences", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        paint = mBrushView.getPaint();
        //设置画笔宽度,默认为4px
        paint.setStrokeWidth(mSharedPreferences.getInt(STROKE_WIDTH, 4));
        //设置画笔颜色,默认为黑色
        paint.setColor(mSharedPreferences.getInt(PAINT_COLOR, Color.BLACK));

        layoutInflater = LayoutInflater.from(this);

    }

    private void findView() {
        mBrushView = (MBrushView) findViewById(R.id.brush_view);
        ibtnBrushColor = (ImageButton) findViewById(R.id.ibtn_brush_color);
        ibtnBrushColor.setOnClickListener(this);
        findViewById(R.id.ibtn_brush_cancle).setOnClickListener(this);
        findViewById(R.id.ibtn_brush_eraser).setOnClickListener(this);
        findViewById(R.id.ibtn_brush_confirm).setOnClickListener(this);
        findViewById(R.id.ibtn_brush_clear).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When the view's isDraw flag is set the drawing is saved and returned; otherwise the file
        // at path is deleted and the screen closes with no result set.
        if (mBrushView.isDraw) {
            saveAndReturn();
        } else {
            FileUtils.delete(path);
            finish();
        }
    }

    private void saveAndReturn() {
        Intent intent = new Intent();
        // Checked before save(), so "update" marks a file that already existed before this session
        // wrote to it.
        if (FileUtils.isExist(path)) {
            intent.putExtra("update", 0);
        }
        intent.putExtra("path", path);
        // The caller gets result code 4 with the path, whether or not "update" was added.
        setResult(4, intent);
        mBrushView.save();
        finish();
        overridePendingTransition(R.anim.out_to_bottom, R.anim.out_to_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_brush_eraser:
                //橡皮擦
                View viewEraserWidth = layoutInflater.inflate(R.layout.ppw_brush_earser, null);
                SeekBar seekBarEraser = (SeekBar) viewEraserWidth.findViewById(R.id.seekbar_eraser_width);
                seekBarEraser.setOnSeekBarChangeListener(this);
                // Progress is the stored width divided by 6, the inverse of onStopTrackingTouch: a
                // stored 30 shows as 5, and the default 0 shows as 0.
                seekBarEraser.setProgress(mSharedPreferences.getInt(ERASER_WIDTH, 0) / 6);

                // The eraser paints white strokes at the eraser width; with the default 0, Paint
                // treats the width as a hairline.
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(mSharedPreferences.getInt(ERASER_WIDTH, 0));

                // true makes the popup focusable.
                PopupWindow eraserWidthPPW = new PopupWindow(viewEraserWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                // A background drawable plus outside touchability lets a tap outside the popup
                // dismiss it.
                eraserWidthPPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                eraserWidthPPW.setOutsideTouchable(true);

                // Anchored to the color button and shifted upward by Dp2Px(100), so the popup sits
                // above that button.
                eraserWidthPPW.showAsDropDown(ibtnBrushColor, 0, -ScreenTransform.Dp2Px(100));
                break;
            case R.id.ibtn_brush_clear:
                //清空画布
                mBrushView.clearCanvas();
                break;
            case R.id.ibtn_brush_confirm:
                //保存
                saveAndReturn();
                break;
            case R.id.ibtn_brush_color:
                //更改画笔
                paint.setXfermode(null);
                paint.setColor(mSharedPreferences.getInt(PAINT_COLOR, Color.BLACK));
                paint.setStrokeWidth(mSharedPreferences.getInt(STROKE_WIDTH, 4));

                View view = layoutInflater.inflate(R.layout.ppw_brush_paintcolor, null);

                paintColorPPW = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                paintColorPPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                paintColorPPW.setOutsideTouchable(true);

                view.findViewById(R.id.ibtn_brush_paint_black).setOnClickListener(this);
                view.findViewById(R.id.ibtn_brush_paint_blue).setOnClickListener(this);
                view.findViewById(R.id.ibtn_brush_paint_gray).setOnClickListener(this);
                view.findViewById(R.id.ibtn_brush_paint_green).setOnClickListener(this);
                view.findViewById(R.id.ibtn_brush_paint_yellow).setOnClickListener(this);

                SeekBar seekBarStrokeWidth = (SeekBar) view.findViewById(R.id.seekbar_paint_stroke_width);
                seekBarStrokeWidth.setOnSeekBarChangeListener(this);
                // Progress is half the stored width: the default 4 shows as 2.
                seekBarStrokeWidth.setProgress(mSharedPreferences.getInt(STROKE_WIDTH, 4) / 2);

                paintColorPPW.showAsDropDown(ibtnBrushColor, 0, -ScreenTransform.Dp2Px(180));

                break;
            case R.id.ibtn_brush_cancle:
                //取消当前画笔内容,退出界面
                finish();
                break;
            // These ids get this listener only inside the color popup, right after paintColorPPW
            // is assigned; each choice closes the popup, applies the color and stores it for the
            // next time the pen is chosen.
            case R.id.ibtn_brush_paint_black:
                paintColorPPW.dismiss();
                mEditor.commit();

                paint.setColor(Color.BLACK);
                mEditor.putInt(PAINT_COLOR, Color.BLACK);
                mEditor.commit();

                break;
            case R.id.ibtn_brush_paint_blue:
                paintColorPPW.dismiss();
                paint.setColor(Color.BLUE);
                mEditor.putInt(PAINT_COLOR, Color.BLUE);
                mEditor.commit();

                break;
            case R.id.ibtn_brush_paint_gray:
                paintColorPPW.dismiss();
                paint.setColor(Color.GRAY);
                mEditor.putInt(PAINT_COLOR, Color.GRAY);
                mEditor.commit();
                break;
            case R.id.ibtn_brush_paint_green:
                paintColorPPW.dismiss();
                paint.setColor(Color.GREEN);
                mEditor.putInt(PAINT_COLOR, Color.GREEN);
                mEditor.commit();
                break;
            case R.id.ibtn_brush_paint_yellow:
                paintColorPPW.dismiss();
                paint.setColor(Color.YELLOW);
                mEditor.putInt(PAINT_COLOR, Color.YELLOW);
                mEditor.commit();
                break;
        }
    }

    /**
     * Left empty: widths take effect only when the thumb is released, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_paint_stroke_width:
                // Progress 3 becomes width 6, matching the halving used when the popup opens.
                int value = seekBar.getProgress() * 2;
                mEditor.putInt(STROKE_WIDTH, value);
                mEditor.commit();
                paint.setStrokeWidth(value);
                break;
            case R.id.seekbar_eraser_width:
                // Progress 5 becomes width 30; apply() writes asynchronously, whereas the pen
                // branch uses commit().
                int widthValue = seekBar.getProgress() * 6;
                mEditor.putInt(ERASER_WIDTH, widthValue);
                mEditor.apply();
                // Applied at once because opening the eraser popup already switched the paint to
                // white.
                paint.setStrokeWidth(widthValue);
                break;
        }
    }
}
