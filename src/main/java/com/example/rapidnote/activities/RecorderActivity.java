/*
 * Records microphone audio into a file whose path comes from the launching intent's extras, for as
 * long as the button is held down. Pressing starts the recorder and a handler tick, message 0,
 * that adds one second to the time shown every second. Releasing either throws away a take of two
 * seconds or less and returns to INIT, or stops the recorder. In the second case message 1 is
 * posted 100 ms later, and it hands the path back with result code 3 and finishes. The state enum
 * gates every step: INIT leads to RUN, which leads back to INIT or on to STOP, and touches in STOP
 * do nothing.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.rapidnote.R;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.TimeTransform;
import com.example.rapidnote.utils.ToastUtils;

import java.io.IOException;

public class RecorderActivity extends Activity implements View.OnTouchListener {
	/**
	 * STOP is terminal: no touch branch acts in it, so one activity instance makes at most one
	 * kept recording.
	 */
	private enum RecorderState {INIT,RUN,STOP}
	
	ImageButton btnRecorderClick;
	TextView tvRecorderTime;
	MediaRecorder mMediaRecorder;
	RecorderState mRecorderState = RecorderState.INIT;
	Handler mHandler;
	String path;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick, so no message 0 tries to update the view after the activity is
		// gone.
		mHandler.removeMessages(0);
		mMediaRecorder.release();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Starting only from INIT means a second ACTION_DOWN during RUN or STOP cannot
			// reconfigure the recorder.
			if(mRecorderState == RecorderState.INIT){
				startRecorder();
				v.setBackgroundResource(R.drawable.btn_recorder_press);
			}
				break;
		case MotionEvent.ACTION_UP:
			
			if(mRecorderState == RecorderState.RUN){
				v.setBackgroundResource(R.drawable.btn_recorder_normal);
				
				// Recordings of two seconds or less are discarded
				if(TimeTransform.toSecond(tvRecorderTime.getText().toString()) <= 2){
					ToastUtils.showShort(this, R.string.audio_too_short);
					tvRecorderTime.setText(R.string.start_record_time);
					// Reset puts the recorder back to its initial state, so the next press can set
					// the source, format and file again.
					mMediaRecorder.reset();
					// Cancels the queued tick, so the cleared time label is not incremented again.
					if(mHandler.hasMessages(0)){
						mHandler.removeMessages(0);
					}
					FileUtils.delete(path);
					
					mRecorderState = RecorderState.INIT;
					break;
				}
				
				stopRecorder();
			}
				break;

		default:
			break;
		}
		
		// Consuming every event keeps this view as the touch target, so the ACTION_UP that follows
		// ACTION_DOWN arrives here.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		findViewById();
		init();
	}

	private void init() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply extras containing Constant.PATH; this same path is used for
		// recording, for deletion and for the result.
		path = bundle.getString(Constant.PATH);
		
		mMediaRecorder = new MediaRecorder();
		// The handler is built on the UI thread, so handleMessage runs there and may touch the
		// views directly.
		mHandler = new MHandler();
		btnRecorderClick.setOnTouchListener(this);
	}

	private void findViewById() {
		btnRecorderClick = (ImageButton) findViewById(R.id.btn_recorder_click);
		btnRecorderClick.setBackgroundResource(R.drawable.btn_recorder_normal);
		tvRecorderTime = (TextView) findViewById(R.id.tv_recorder_time);
	}
	
	private void stopRecorder() {
		mMediaRecorder.stop();
		mMediaRecorder.release();
		// Message 1 is delayed 100 ms, so finishing happens after stop() and release() have
		// returned.
		mHandler.sendEmptyMessageDelayed(1, 100);
		mRecorderState = RecorderState.STOP;
	}
	
	private void startRecorder(){
		// MediaRecorder needs this order: source, then output format, then encoder and file, then
		// prepare() before start().
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mMediaRecorder.setOutputFile(path);
		
		try {
			mMediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed prepare() the recorder is reset and the state stays INIT, so the next
			// press tries again from scratch.
			mMediaRecorder.reset();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder.reset();
			return;
		}
		
		mMediaRecorder.start();
		tvRecorderTime.setVisibility(View.VISIBLE);

		// The first tick comes one second after start, matching the one-second step of each later
		// tick.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		
		mRecorderState = RecorderState.RUN;
	}
	
	private class MHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int oldTime;
			String newTime;
			switch (msg.what) {
			case 0:
				// Elapsed seconds are kept only in the label text, which is parsed, incremented
				// and written back; if toSecond gives 5, the label becomes transToMmAndSs(6).
				oldTime = TimeTransform.toSecond(tvRecorderTime.getText().toString());
				newTime = TimeTransform.transToMmAndSs(oldTime+1);
				tvRecorderTime.setText(newTime);
				// Each tick schedules the next one, so ticking goes on until message 0 is removed.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			break;
			case 1:
				mHandler.removeMessages(0);
				Intent intent = new Intent();
				intent.putExtra(Constant.PATH, path);
				setResult(3, intent);
 				finish();
			    break;
			}
		}
		
	}
}
