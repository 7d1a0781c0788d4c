/*
 * Edits one note that is stored as a folder: mLinearLayout holds the note body as an ordered list
 * of child views (text boxes, photos, recordings, drawings and time stamps), and each child is
 * tagged "type:value". On start the activity either loads index.json from the folder passed in the
 * "path" extra or creates a new folder named by time, and each add method appends a view and
 * scrolls to it. The camera, recorder and brush screens are started for a result, and
 * onActivityResult appends or refreshes the matching view. Saving walks the children in order,
 * turns each tag back into a JSON item and writes index.json on a new thread. One shared
 * MediaPlayer plus the MHandler ticks drive every audio row.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.rapidnote.R;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.utils.AsyncLoadImage;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ImageUtils;
import com.example.rapidnote.utils.MyJson;
import com.example.rapidnote.utils.TimeTransform;
import com.example.rapidnote.utils.ToastUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditNoteActivity extends Activity implements OnClickListener {

	LayoutInflater inflater;
	LinearLayout mLinearLayout;	//笔记内容的容器
	EditText mNoteTitle;  //笔记的标题
	/**
	 * Set to the given path by initOldNote, or to ROOT_PATH/createTime by initNewNote; every
	 * captured file and index.json live here.
	 */
	String mDirPath;  //存放笔记的文件夹路径
	/**
	 * Target path of the capture most recently started; the camera branch of onActivityResult
	 * reads it back because the photo path is not taken from the returned intent.
	 */
	String tempFilePath; //用于保存资源文件的路径
	/**
	 * Written back unchanged into index.json on each save, so reopening and saving an old note
	 * keeps its original value.
	 */
	String createTime;

	ScrollView mScrollView;
	MediaPlayer mediaPlayer; // 音频控制
	MHandler mHandler; // 处理音频播放进度

	/**
	 * audioPreItem is the row the tick loop last drew; audioCurrentItem is the row whose play
	 * button was last pressed. Message 1 moves the drawing from the first to the second.
	 */
	AudioItem audioPreItem;
	AudioItem audioCurrentItem;

	Button btnCancel, btnConfirm;

	/**
	 * Message 1 advances the active row by one second and one progress step, then schedules itself
	 * again; message 0 cancels the pending tick and resets the row's clock, bar and icon.
	 */
	class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 此handler用于控制进度
			switch (msg.what) {
			case 0:
				// msg.what 取值 0时说明是播放完毕(此时应停止handler)
				this.removeMessages(1);
				audioPreItem.textView.setText("00:00");
				audioPreItem.progressBar.setProgress(0);
				audioPreItem.ibtnPlay
						.setImageResource(R.drawable.ibtn_audio_play);
				break;

			case 1:
				// msg.what 取值 1时说明是开始新播放（此时改变界面，且设置1秒后发送消息）
				if (audioPreItem != null && audioPreItem != audioCurrentItem) {
					audioPreItem.textView.setText("00:00");
					audioPreItem.progressBar.setProgress(0);
					audioPreItem.ibtnPlay
							.setImageResource(R.drawable.ibtn_audio_play);
				}
				audioPreItem = audioCurrentItem;
				audioPreItem.textView
						.setText(TimeTransform
								.timeAdd(audioPreItem.textView.getText()
										.toString()));
				audioPreItem.progressBar.setProgress(audioPreItem.progressBar
						.getProgress() + 1);
				audioPreItem.ibtnPlay
						.setImageResource(R.drawable.ibtn_audio_stop);
				// Each tick queues the next, so the loop runs until message 0 or
				// removeMessages(1); 998 ms keeps it close to one step per second.
				this.sendEmptyMessageDelayed(1, 998);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		findViewById();
		init();
	}

	/**
	 * The player and handler are created before the note is loaded because addAudioView prepares
	 * the player and scrollToBottom posts to mHandler.
	 */
	private void init() {
		inflater = LayoutInflater.from(this);
		mHandler = new MHandler();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// The completion callback sends message 0 so the ticks stop and the finished row
				// returns to 00:00.
				mHandler.sendEmptyMessage(0); // 播放完毕发送消息0，让handler停止工作
			}
		});

		// No "path" extra means a new note, which starts with one empty text box for typing.
		if (getIntent().getStringExtra("path") == null) {
			initNewNote();
			addEdtv(null);
		} else {
			initOldNote(getIntent().getStringExtra("path"));// 查看已存在的笔记
		}

	}

	/**
	 * 对已存在的笔记做出的初始化操作
	 */
	private void initOldNote(String path) {
		JSONObject jsonRoot = null;
		try {
			mDirPath = path;
			// A JSONException anywhere stops loading; the items added before it stay on screen.
			jsonRoot = new JSONObject(MyJson.getJsonString(path));
			// The placeholder title written by save for an empty title is shown only as a hint, so
			// an untouched title is still empty and is saved as the placeholder again.
			if (jsonRoot.get("title").equals("无标题")) {
				mNoteTitle.setHint("请输入标题:");
			} else {
				mNoteTitle.setText(jsonRoot.get("title").toString());
			}
			createTime = jsonRoot.get("createTime").toString();
			JSONArray jsonArray = jsonRoot.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = (JSONObject) jsonArray.get(i);
				String type = jsonItem.get("type").toString();
				String value = jsonItem.get("value").toString();
				// Picture, audio and brush values are file paths. An item whose file is missing is
				// skipped, and loading goes on with the later items.
				if (type.equals("picture") || type.equals("audio") // 渲染之前判断是否有文件缺失
						|| type.equals("brush")) {
					if (!FileUtils.isExist(value)) // 无法找到本地文件
					{
						continue;
					}
				}
				// Item types other than these five are ignored.
				if (type.equals("eText")) {
					addEdtv(value);
				} else if (type.equals("picture")) {
					addImageView(value);
				} else if (type.equals("audio")) {
					addAudioView(value);
				} else if (type.equals("brush")) {
					addBrushView(value);
				} else if (type.equals("timeStamp")) {
					addTimeStamp(value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 对新的笔记做出的初始化操作
	 */
	private void initNewNote() {
		if (!Environment.getExternalStorageDirectory().exists()) {
			ToastUtils.showShort(this, "SD不可用");
			this.finish(); // 若无法访问SD，则退出程序
		}
		// Hour, minute and second are joined by underscores here, and this string also becomes the
		// folder name.
		createTime = DateFormat.format("yyyy-MM-dd_HH_mm_ss",
				System.currentTimeMillis()).toString();
		mDirPath = Constant.ROOT_PATH + "/" + createTime;
		// The folder is created at once so the camera, recorder and brush screens can write their
		// files into it.
		new File(mDirPath).mkdirs();
	}

	/**
	 * 添加文本编辑框
	 * 
	 * @param value
	 *            编辑框的初始内容，为null时添加空的编辑框
	 */
	private void addEdtv(String value) {
		inflater = LayoutInflater.from(this);
		EditText eText = (EditText) inflater.inflate(R.layout.edtv, null);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A text box's tag has an empty value part; save reads the text from the EditText itself.
		eText.setTag("eText:");
		if (value != null) {
			eText.setText(value);
		}
		lParams.setMargins(0, 5, 0, 15);
		mLinearLayout.addView(eText, lParams);
		scrollToBottom();
	}

	/**
	 * 保存笔记操作
	 */
	private void exitAndSaveNote() {
		// For an old note, emptiness deletes its whole folder, including any media files saved in
		// it.
		if (isEmpty()) {
			FileUtils.delete(mDirPath);
			ToastUtils.showShort(this, R.string.note_empty);
		} else {
			new File(mDirPath).mkdirs(); // 新建以时间命名的文件夹（可能存在）
			// The write runs on a new thread, so the toast appears before index.json is finished.
			new Thread(new SaveNoteThread()).start();
			ToastUtils.showShort(this, R.string.saved_note);
		}
		// The player cannot be used after release, so this must come after any playback use.
		// Release sends no completion, so the progress ticks are removed here.
		mediaPlayer.release();
		mHandler.removeMessages(1);
		this.finish();
		overridePendingTransition(R.anim.out_to_right, R.anim.out_to_right);
	}

	/**
	 * True only when the title is empty and the body has no children or a single empty text box.
	 * For example, one empty box plus a time stamp gives two children, so the note is kept.
	 */
	private boolean isEmpty() {
		if (mNoteTitle.getText().toString().equals("")
				&& (mLinearLayout.getChildCount() <= 1)
				&& (mLinearLayout.getChildCount() == 0 || (mLinearLayout
						.getChildAt(0).getTag().toString().equals("eText:") && ((EditText) mLinearLayout
						.getChildAt(0)).getText().toString().length() == 0))) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		exitAndSaveNote();
	}

	private void findViewById() {
		mNoteTitle = (EditText) this.findViewById(R.id.edtv_title);
		mLinearLayout = (LinearLayout) this
				.findViewById(R.id.llyt_show_body);
		mScrollView = (ScrollView) findViewById(R.id.scrollview_editnote);

		// All seven buttons share this activity's onClick, which switches on the view id.
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_audio).setOnClickListener(this);
		findViewById(R.id.btn_brush).setOnClickListener(this);
		findViewById(R.id.btn_timestamp).setOnClickListener(this);

		btnCancel = (Button) this.findViewById(R.id.btn_back);
		btnCancel.setVisibility(View.VISIBLE);
		btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		btnConfirm.setVisibility(View.VISIBLE);

		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code: RESULT_OK (-1) adds the photo at
		// tempFilePath, 3 adds the recording at the returned "path", and 4 adds a drawing or
		// refreshes it when the result carries "update".
		switch (resultCode) {
		case RESULT_OK:// 拍照之后返回，增加图片（RESULT_OK = -1,即是-1就是成功获取到了数据）
			addImageView(tempFilePath);
			break;

		case 3:// 录音之后返回，增加录音控件
			addAudioView(data.getStringExtra("path"));
			break;

		case 4:// 手写之后返回，增加图片
			if (data.hasExtra("update")) {
				updateBrushView(data.getStringExtra("path"));
			} else {
				addBrushView(data.getStringExtra("path"));
			}
			break;
		}
	}

	private void addTimeStamp(String timeStamp) {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(this);
		textView.setText(timeStamp);
		// The tag carries the full text so save can rebuild the item from the tag alone.
		textView.setTag("timeStamp:" + timeStamp);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(20.0f);
		textView.setOnLongClickListener(new MLongClickListener());
		lparams.setMargins(14, 5, 0, 10);
		mLinearLayout.addView(textView, lparams);
		scrollToBottom();
	}

	private void scrollToBottom() {
		// The 200 ms delay lets the new child be laid out first, so the scroll reaches it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);
	}

	/**
	 * Clicking reopens BrushActivity with the same path under request 4, so its result can refresh
	 * this view in place through updateBrushView's tag match.
	 */
	private void addBrushView(String path) {
		final String brushPath = path;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ImageView brushImageView = new ImageView(this.getApplicationContext());
		new AsyncLoadImage(this, brushImageView).execute(brushPath);
		brushImageView.setScaleType(ScaleType.CENTER_CROP);
		// 点击图片重新编辑手绘
		brushImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent brushIntent = new Intent(EditNoteActivity.this,
						BrushActivity.class);
				brushIntent.putExtra("path", brushPath);
				startActivityForResult(brushIntent, 4);
				overridePendingTransition(R.anim.in_from_bottom,
						R.anim.out_to_bottom);
			}
		});

		brushImageView.setOnLongClickListener(new MLongClickListener());
		brushImageView.setTag("brush:" + brushPath);
		// Picture and brush views are fixed at a third of Constant.displayHeight and cropped to
		// fill that height.
		lparams.height = Constant.displayHeight / 3;
		lparams.setMargins(14, 5, 0, 10);
		mLinearLayout.addView(brushImageView, lparams);
		scrollToBottom();
	}

	private void addAudioView(String path) {
		final String audioPath = path;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout audioRelativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.layout_audio_item, null);
		final ProgressBar pBarAudio = (ProgressBar) audioRelativeLayout
				.findViewById(R.id.pbar_audio);
		final TextView currentTime = (TextView) audioRelativeLayout
				.findViewById(R.id.tv_time_now); // 记录当前播放进度
		TextView textViewAudioDuration = (TextView) audioRelativeLayout
				.findViewById(R.id.tv_time_end); // 显示播放资源总时长
		final ImageButton audioPlay = (ImageButton) audioRelativeLayout
				.findViewById(R.id.ibtn_audio_play);

		final AudioItem audioItem = new AudioItem();
		audioItem.progressBar = pBarAudio;
		audioItem.textView = currentTime;
		audioItem.ibtnPlay = audioPlay;

		try {
			// The file is loaded into the shared player only to read its length; reset discards
			// whatever the player held before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 当将资源装载进播放器之后，显示播放器中的各种参数的初始值
		pBarAudio.setMax(mediaPlayer.getDuration() / 1000 + 1);
		textViewAudioDuration.setText(TimeTransform
				.transToMmAndSs(mediaPlayer.getDuration() / 1000 + 1));

		audioPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before either branch so that message 0 or 1 reaches this row.
				audioCurrentItem = audioItem;

				// While anything is playing, pressing any row's button stops playback and resets
				// the row that was ticking; a second press is needed to start this row.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop(); // mediaPlayer只允许同时播放一首音乐
					// （点击之前点击的按钮将会停止播放）
					mHandler.sendEmptyMessage(0);
				} else {
					// 重新加载资源，目的是将进度条退到初始位置，等待播放
					try {
						// The player is reloaded with this row's file because after stop or
						// another row's load it must be prepared again before start.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(audioPath);
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					mediaPlayer.start();
					mHandler.sendEmptyMessage(1);
				}
			}
		});

		audioRelativeLayout.setOnLongClickListener(new MLongClickListener());
		audioRelativeLayout.setTag("audio:" + audioPath);
		lparams.setMargins(10, 5, 0, 10);
		mLinearLayout.addView(audioRelativeLayout, lparams);
		scrollToBottom();
	}

	private void addImageView(String path) {
		final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final String imagePath = path;
		ImageView imageView = new ImageView(this);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The sample size from ImageUtils decodes a smaller bitmap, and AsyncLoadImage fills the
		// view after it has been added.
		opts.inSampleSize = ImageUtils.getSampleSize(imagePath);
		new AsyncLoadImage(this, imageView, opts).execute(imagePath);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// 长按图片删除
		imageView.setOnLongClickListener(new MLongClickListener());

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditNoteActivity.this,
						ImageShowActivity.class);
				intent.putExtra("path", imagePath);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		});

		imageView.setTag("picture:" + imagePath);
		lparams.height = Constant.displayHeight / 3;
		lparams.setMargins(14, 5, 0, 10);
		mLinearLayout.addView(imageView, lparams);
		scrollToBottom();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:// 添加文字
			// A text box is added only when the last child is not already one, so empty boxes do
			// not stack up.
			if (mLinearLayout.getChildCount() == 0
					|| !mLinearLayout.getChildAt(mLinearLayout.getChildCount() - 1)
					.getTag().equals("eText:"))
				addEdtv(null);
			break;

		case R.id.btn_camera:// 添加照片
			// 检测相机是否可用
			if (!getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				ToastUtils.showShort(this, "未检测到相机设备");
				break;
			}
			// Milliseconds give each capture its own file name inside the note folder.
			tempFilePath = mDirPath + "/" + System.currentTimeMillis() + ".jpg";// 以当前时间为文件名
			Uri imageUri = Uri.fromFile(new File(tempFilePath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to EXTRA_OUTPUT; onActivityResult then shows it from
			// tempFilePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("path", tempFilePath);
			this.startActivityForResult(intent, 2);
			break;

		case R.id.btn_audio:// 语音记录
			Intent iRecord = new Intent();
			iRecord.setClass(EditNoteActivity.this, RecorderActivity.class);
			tempFilePath = mDirPath + "/" + System.currentTimeMillis() + ".aac";
			iRecord.putExtra("path", tempFilePath);
			EditNoteActivity.this.startActivityForResult(iRecord, 3);
			break;

		case R.id.btn_brush:// 手写
			Intent iBrush = new Intent();
			iBrush.setClass(EditNoteActivity.this, BrushActivity.class);
			tempFilePath = mDirPath + "/" + System.currentTimeMillis() + ".png";
			iBrush.putExtra("path", tempFilePath);
			startActivityForResult(iBrush, 4);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);

			break;

		case R.id.btn_timestamp:
			String timeStamp = DateFormat.format("yyyy-MM-dd HH:mm:ss",
					System.currentTimeMillis()).toString();
			addTimeStamp(timeStamp);
			break;

		case R.id.btn_back:
			// Leaves without saving; the player is released and the tick loop cleared, the same as
			// when saving.
			mediaPlayer.release(); // 释放资源（和进入页面时对应）
			mHandler.removeMessages(1);
			this.finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.out_to_right);
			break;

		case R.id.btn_confirm:
			exitAndSaveNote();
			break;
		}
	}

	// 保存笔记的线程，将笔记内容写入index.json
	class SaveNoteThread implements Runnable {
		@Override
		public void run() {
			// An empty title is stored as the placeholder that initOldNote turns back into a hint.
			String title = mNoteTitle.getText().toString(); // 获取标题内容
			if (mNoteTitle.getText().toString().equals(""))
				title = "无标题";

			JSONObject jsonRoot = new JSONObject();
			try {
				jsonRoot.put("createTime", createTime);
				jsonRoot.put("title", title);
				JSONArray jsonArray = new JSONArray();
				// 开始遍历mLinearLayout里面所有的View
				for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
					JSONObject jsonItem = new JSONObject();
					String viewTag = (String) mLinearLayout.getChildAt(i)
							.getTag();
					// Only the first colon splits the tag, so the value may contain colons:
					// "timeStamp:12:30:05" gives type "timeStamp" and value "12:30:05".
					String type = viewTag.substring(0, viewTag.indexOf(":"));
					if (type.equals("eText")) { // 文本框
						// Empty text boxes are left out of the saved list.
						if (((EditText) mLinearLayout.getChildAt(i)).getText().toString().length() == 0) // 忽略空的文本框
							continue;
						jsonItem.put("type", "eText");
						jsonItem.put(
								"value",
								((EditText) mLinearLayout.getChildAt(i))
										.getText().toString());
					} else if (type.equals("picture")) { // 图片
						jsonItem.put("type", "picture");
						jsonItem.put(
								"value",
								viewTag.substring(viewTag.indexOf(":") + 1,
										viewTag.length()));
					} else if (type.equals("audio")) { // 音频
						jsonItem.put("type", "audio");
						jsonItem.put(
								"value",
								viewTag.substring(viewTag.indexOf(":") + 1,
										viewTag.length()));
					} else if (type.equals("brush")) { // 手绘图片
						jsonItem.put("type", "brush");
						jsonItem.put(
								"value",
								viewTag.substring(viewTag.indexOf(":") + 1,
										viewTag.length()));
					} else if (type.equals("timeStamp")) { // 时间戳
						jsonItem.put("type", "timeStamp");
						jsonItem.put(
								"value",
								viewTag.substring(viewTag.indexOf(":") + 1,
										viewTag.length()));
					}
					jsonArray.put(jsonItem);
				}
				jsonRoot.put("list", jsonArray);
				// 将数据保存为json文本文件
				File file = new File(mDirPath + "/index.json");
				FileWriter fileWriter = new FileWriter(file);
				fileWriter.write(jsonRoot.toString());
				fileWriter.flush();
				fileWriter.close();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class MLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(final View v) {
			// Offers to remove this one view or to clear the whole body; the title is kept either
			// way. Returning true consumes the long press so the view's click does not also fire.
			new AlertDialog.Builder(EditNoteActivity.this).setItems(
					new String[] { "删除", "删除全部" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								mLinearLayout.removeView(v);
								break;
							case 1:
								mLinearLayout.removeAllViews();
								break;
							}
						}
					}).show();
			return true;
		}
	}

	/** 此类用于记录播放器进度 */
	class AudioItem {
		/**
		 * The three widgets of one audio row that MHandler redraws while that row plays.
		 */
		ProgressBar progressBar;
		TextView textView;
		ImageButton ibtnPlay;
	}

	/** 此方法用于更新手绘面板的位图 */
	public void updateBrushView(String path) {
		// Every child tagged "brush:" plus the path gets its bitmap reloaded; a redraw keeps the
		// same file path, so the tag still matches.
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			if (mLinearLayout.getChildAt(i).getTag()
					.equals("brush:" + path)) {
				new AsyncLoadImage(this, (ImageView) mLinearLayout
						.getChildAt(i)).execute(path);
			}
		}
	}

}
