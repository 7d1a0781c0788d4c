/*
 * A finger-drawing view. Each stroke is built as a Path, smoothed with quadratic segments and
 * drawn live on top of an off-screen bitmap, then burned into that bitmap when the finger lifts.
 * The bitmap starts white at Constant's display size, or is replaced by an existing image through
 * setFilePath. save() writes it as a PNG to filePath, so setFilePath must come first. isDraw tells
 * callers that content exists.
 */
package com.example.rapidnote.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MBrushView extends View {

	private Path path = new Path();
	private float preX;
	private float preY;
	Bitmap cacheBitmap;
	Canvas cacheCanvas;
	public Paint paint;
	String filePath;
	public boolean isDraw = false;
	

	public MBrushView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCanvas();
		initPaint();
	}

	private void initCanvas() {
		// The size is read from the Constant statics at construction, so later changes to them do
		// not resize this bitmap.
		cacheBitmap = Bitmap.createBitmap(Constant.displayWidth, Constant.displayHeight, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.drawColor(Color.WHITE);
	}

	private void initPaint() {
		paint=new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);              
		paint.setDither(true);
	}
	
	public void clearCanvas(){
		cacheCanvas.drawColor(Color.WHITE);
		isDraw = false;
		invalidate();
	}
	
	public Paint getPaint(){
		return paint;
	}
	
	@Override
	public void onDraw(Canvas canvas) {

		// Draw order matters: committed strokes first, then the unfinished path on top.
		canvas.drawBitmap(cacheBitmap, 0, 0, null);                 
		canvas.drawPath(path, paint);
		// With a white paint, a radius-4 circle at the last touch point shows where the pen is.
		if(paint.getColor() == Color.WHITE)
			canvas.drawCircle(preX, preY, 4, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);                                  
		canvas.restore();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN:                        
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_MOVE:                       

			float dx=Math.abs(x-preX);
			float dy=Math.abs(y-preY);
			// Moves under 5 px on both axes are skipped. Otherwise the old point becomes the
			// control point and the midpoint the end point: from (10,10) to (20,10) the curve ends
			// at (15,10).
			if (dx>=5||dy>=5) {
				path.quadTo(preX, preY, (x + preX)/2, (y + preY)/2);
				preX=x;
				preY=y;
			}
			break;
		case MotionEvent.ACTION_UP:                               
			// The stroke is committed to the bitmap and the path is then reset, so the next
			// ACTION_DOWN starts a new stroke.
			cacheCanvas.drawPath(path, paint);     
			path.reset();
			break;
		}
		invalidate();
		// Set on any touch event, even a plain tap with no movement.
		isDraw=true;
		return true;
	}


	public void changeEraser() {
		// CLEAR mode wipes the pixels under the stroke in cacheBitmap rather than painting over
		// them; it stays on this shared paint.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setStrokeWidth(50);

	}
	
	public void setFilePath(String filepath){
		filePath = filepath;
		
		if(FileUtils.isExist(filepath)){
			// The decoded bitmap is copied as mutable so a Canvas can draw on it, and the canvas
			// then takes the image's own size.
			cacheBitmap = BitmapFactory.decodeFile(filepath).copy(Bitmap.Config.ARGB_8888, true);
			cacheCanvas = new Canvas(cacheBitmap);
			isDraw = true;
			ImageUtils.mBitmapCache.remove(filepath);
			invalidate();
		}
	}
	
	public void save(){
		File file = new File(filePath);
		FileOutputStream fileOS = null;
		try {
			file.createNewFile();
			fileOS = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
			fileOS.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether or not the compress or flush step
			// threw.
			try {
				if (fileOS != null)
					fileOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
