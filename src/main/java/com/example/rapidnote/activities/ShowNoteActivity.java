/*
 * Displays one saved note from the JSON in the launching intent as a column of text, timestamp,
 * picture, brush and audio rows, and renders the same note into one image for browsing and
 * sharing. getData parses the JSON twice: into a JSONObject that drives the on-screen views, and
 * into a NoteItem that drives the background render and the share titles. The render saves
 * note.jpg in the note's directory and keeps a decoded copy in shareBitmap, which the share
 * actions attach. All audio rows share one MediaPlayer, and MHandler ticks the active row's time
 * and progress once a second, while audioCurrentItem and audioPreItem track which row that is. The
 * toolbar also opens details, the browse image and editing, and deletes the note's directory.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.rapidnote.R;
import com.example.rapidnote.common.AlertCustomDialog;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.entity.NoteItem;
import com.example.rapidnote.utils.AsyncLoadImage;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ImageUtils;
import com.example.rapidnote.utils.ScreenTransform;
import com.example.rapidnote.utils.TimeTransform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every toolbar button and share-dialog target is handled by the one onClick below, which
 * dispatches on the view id.
 */
public class ShowNoteActivity extends Activity implements View.OnClickListener {

	TextView tvTitle;
	LinearLayout linearLayout;
	Button btnBack;
	JSONObject jsonRoot;
	JSONArray jsonArray;
	LayoutInflater layoutInflater;
	RelativeLayout relativeLayoutTitle;
	NoteItem noteItem;

	/**
	 * Note directory from the intent. It holds index.json and note.jpg, its size is counted in the
	 * details dialog, and the delete action removes it whole.
	 */
	String path;
	/**
	 * One player shared by every audio row. setLinearLayout prepares it per row only to read
	 * durations, and a play click prepares it again for that row's file.
	 */
	MediaPlayer mediaPlayer;
	MHandler mHandler;
	/**
	 * Creation time string copied from the JSON by setTitle and shown in the details dialog.
	 */
	String mCreateTime;

	/**
	 * Row whose play button was clicked last; MHandler copies it into audioPreItem on each tick.
	 */
	AudioItem audioCurrentItem;
	/**
	 * Row the handler is driving or last drove. It is reset to 0:00 on stop, on completion, or
	 * when another row starts.
	 */
	AudioItem audioPreItem;
	/**
	 * Rendered note image, null until the background render's saveBitmap has run; every share
	 * action wraps it in a UMImage.
	 */
	Bitmap shareBitmap;
	/**
	 * Share dialog. shareStart dismisses it, so the share button must have created it first.
	 */
	AlertCustomDialog alertDialog;
	/**
	 * Share controller. Content and media set on it are posted by shareStart, and its config maps
	 * request codes to SSO handlers in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * App id and secret passed to both UMWXHandler setups in onClick.
	 */
	String appId = "YOUR_WEIXIN_APP_ID";
	String appSecret = "YOUR_WEIXIN_APP_SECRET";

	/**
	 * findViewById must run before getData, which fills tvTitle and linearLayout. The background
	 * render runs last because it reads noteItem and linearLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_note);
		findViewById();
		getData();
		new AsynBroweNote(this).execute((Object)null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release sends no completion, so the progress ticks are removed with the player.
		mediaPlayer.release();
		mHandler.removeMessages(1);
	}

	/**
	 * Binds the title views and toolbar buttons to this activity's onClick and creates the handler
	 * and the player. The player's completion listener posts message 0, so the playing row's
	 * display resets when a file ends.
	 */
	private void findViewById() {

		tvTitle = (TextView) findViewById(R.id.tv_show_note_title);
		relativeLayoutTitle = (RelativeLayout) findViewById(R.id.layout_title_show_aty);
		linearLayout = (LinearLayout) findViewById(R.id.llyt_show_note);
		findViewById(R.id.ibtn_shownote_detail).setOnClickListener(this);
		findViewById(R.id.ibtn_shownote_browse).setOnClickListener(this);
		findViewById(R.id.ibtn_show_note_edit).setOnClickListener(this);
		findViewById(R.id.ibtn_show_note_delete).setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		findViewById(R.id.ibtn_shownote_share).setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mHandler = new MHandler();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * Reads the path and json extras. A JSONException is only printed, and the title and item
	 * views are still attempted afterwards.
	 */
	public void getData() {
		layoutInflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		try {
			jsonRoot = new JSONObject(intent.getStringExtra("json"));
			Gson gson = new GsonBuilder().create();
			// The same JSON is kept as jsonRoot for the views and mapped to NoteItem for the
			// render and the share titles.
			noteItem = gson.fromJson(jsonRoot.toString(), NoteItem.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setTitle();
		setLinearLayout();

	}

	/**
	 * Adds one view per entry of the list array, in order, choosing the view by the entry's type
	 * string; an entry with any other type adds nothing. Every non-audio row gets a 14 px top
	 * margin.
	 */
	private void setLinearLayout() {
		JSONObject jsonItem;
		try {
			jsonArray = jsonRoot.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonItem = jsonArray.getJSONObject(i);
				String type = jsonItem.getString("type");

				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lParams.setMargins(0, 14, 0, 0);
				// eText renders as 20sp black text; timeStamp has its own 14sp branch below.
				if (type.equals("eText")) {
					TextView textView = (TextView) layoutInflater.inflate(
							R.layout.textview, null);
					textView.setText(jsonItem.getString("value"));
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(20);
					linearLayout.addView(textView, lParams);
				} else if (type.equals("picture")) {

					// Picture rows load asynchronously with a sample size from ImageUtils, are
					// cropped to a third of the display height, and open ImageShowActivity on
					// click.
					ImageView imageView = new ImageView(this);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize=ImageUtils.getSampleSize(jsonItem.getString("value"));
					final String imagePath = jsonItem.getString("value");
					new AsyncLoadImage(this, imageView, options).execute(jsonItem.getString("value"));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowNoteActivity.this,
									ImageShowActivity.class);
							intent.putExtra("path", imagePath);
							startActivity(intent);
						}
					});
					lParams.height = Constant.displayHeight / 3;
					linearLayout.addView(imageView, lParams);

				} else if (type.equals("audio")) {

					// Audio rows use their own params, with no top margin.
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					final String audioPath = jsonItem.getString("value");
					RelativeLayout audioRelativeLayout = (RelativeLayout) layoutInflater
							.inflate(R.layout.layout_audio_item, null);
					ProgressBar pBarAudio = (ProgressBar) audioRelativeLayout
							.findViewById(R.id.pbar_audio);
					TextView currentTime = (TextView) audioRelativeLayout
							.findViewById(R.id.tv_time_now);
					TextView textViewAudioDuration = (TextView) audioRelativeLayout
							.findViewById(R.id.tv_time_end);
					ImageButton audioPlay = (ImageButton) audioRelativeLayout
							.findViewById(R.id.ibtn_audio_play);
					final AudioItem audioItem = new AudioItem();
					audioItem.progressBar = pBarAudio;
					audioItem.textView = currentTime;
					audioItem.ibtnPlay = audioPlay;

					// Preparing the shared player here only reads this file's duration; after the
					// loop the player holds the last audio entry.
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(audioPath);
						mediaPlayer.prepare();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Duration is in ms. For example, 65,300 ms gives 65 seconds, so the bar max
					// is 67 and the end label gets 66. MHandler adds one step per 998 ms tick.
					pBarAudio.setMax(mediaPlayer.getDuration() / 1000 + 2);
					textViewAudioDuration.setText(TimeTransform.transToMmAndSs(
							mediaPlayer.getDuration() / 1000 + 1));

					audioPlay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The clicked row is recorded before any message is posted, so
							// MHandler knows which row to drive.
							audioCurrentItem = audioItem;
							// While anything plays, any row's button stops playback instead of
							// switching rows. Message 0 then resets the row that was playing,
							// which is held in audioPreItem.
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								mHandler.sendEmptyMessage(0);

							} else {

								// The player is reset and prepared with this row's file because a
								// previous row or the duration reads may have left another source
								// loaded. If preparing fails, nothing starts.
								try {
									mediaPlayer.reset();
									mediaPlayer.setDataSource(audioPath);
									mediaPlayer.prepare();
								} catch (IOException e) {
									e.printStackTrace();
									return;
								}

								mediaPlayer.start();
								// Starts the tick loop; the first tick also clears a different row
								// that was driven before.
								mHandler.sendEmptyMessage(1);
							}

						}
					});
					linearLayout.addView(audioRelativeLayout, lparams);
				} else if (type.equals("brush")) {
					// Brush rows load without sample options and, on click, open BurshShowActivity
					// with type brush and the file path.
					ImageView imageView = new ImageView(this);
					final String brush_path = jsonItem.getString("value");
					new AsyncLoadImage(this, imageView).execute(jsonItem.getString("value"));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowNoteActivity.this,
									BurshShowActivity.class);
							intent.putExtra("type", "brush");
							intent.putExtra("path", brush_path);
							startActivity(intent);
						}
					});
					lParams.height = Constant.displayHeight / 3;
					linearLayout.addView(imageView, lParams);
				} else if (type.equals("timeStamp")) {
					TextView textView = new TextView(this);
					textView.setText(jsonItem.getString("value"));
					textView.setTextSize(14);
					textView.setTextColor(Color.BLACK);
					linearLayout.addView(textView, lParams);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * If title is missing, the exception also skips createTime, so mCreateTime stays null and the
	 * details dialog appends "null".
	 */
	private void setTitle() {
		try {
			tvTitle.setText(jsonRoot.getString("title"));
			mCreateTime = jsonRoot.getString("createTime");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Social SDK logins return through activity results. The handler registered for this
		// request code completes authorization, and other codes are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_shownote_detail:
				View view;
				TextView createTime, alterTime, noteSize;
				// Modified time is that of the note's index.json, rewritten by each save.
				String lastModifiedTime = DateFormat.format("yyyy-MM-dd HH:mm:ss",
						new File(path, Constant.INDEX_JSON).lastModified()).toString(); //修改时间(yyyy-MM-dd HH:mm:ss)
				String fileSize = "";
				try {
					// Sizes over 1 MiB are shown in MB, over 1 KiB in KB, and otherwise in bytes.
					// For example, 3,500,000 bytes: 3,500,000/1024 truncates to 3417, and
					// 3417/1024.0 prints 3.34 MB; exactly 1024 prints 1024 byte. Any exception
					// leaves the size text empty.
					long len = FileUtils.getFileSize(new File(path));
					if (len > 1048576L) {
						fileSize = String.format("%.2f", (len / 1024L / 1024.0)) + " MB";
					} else if (len > 1024L) {
						fileSize = String.format("%.2f", (len / 1024.0)) + " KB";
					} else {
						fileSize = len + " byte";
					}
				} catch (Exception e) {

				}
				view = layoutInflater.inflate(R.layout.layout_show_detail, null);
				createTime = (TextView) view.findViewById(R.id.tv_show_detail_create_time);
				alterTime = (TextView) view.findViewById(R.id.tv_show_detail_alter_time);
				noteSize = (TextView) view.findViewById(R.id.tv_show_detail_note_size);
				// Each TextView keeps its layout text as a caption, and the value is appended
				// after it.
				createTime.setText(createTime.getText() + mCreateTime);
				alterTime.setText(alterTime.getText() + lastModifiedTime);
				noteSize.setText(noteSize.getText() + fileSize);

				AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(this);
				builder.setContentView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case R.id.ibtn_shownote_browse:
				Intent intent = new Intent(ShowNoteActivity.this, BrowseActivity.class);
				// Opens the note.jpg that the background render writes into the note directory.
				intent.putExtra("path", path + "/note.jpg");
				startActivity(intent);
				break;
			case R.id.ibtn_shownote_share:
				// Each share target calls back into this onClick, whose platform cases below build
				// content and call shareStart.
				View shareView = layoutInflater.inflate(R.layout.layout_share, null);
				shareView.findViewById(R.id.share_qq).setOnClickListener(this);
				shareView.findViewById(R.id.share_qq_zone).setOnClickListener(this);
				shareView.findViewById(R.id.share_weixin).setOnClickListener(this);
				shareView.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
				shareView.findViewById(R.id.share_sina_web_blog).setOnClickListener(this);
				shareView.findViewById(R.id.share_tencent_web_blog).setOnClickListener(this);
				alertDialog = new AlertCustomDialog.Builder(this)
					.setContentView(shareView)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				}).createDialog();
				alertDialog.show();

				// Default text and image are set when the dialog opens; the two web-blog cases
				// replace the text with the note title.
				mController.setShareContent(getResources().getString(R.string.share_content));
				mController.setShareMedia(new UMImage(this, shareBitmap));
				break;
			case R.id.ibtn_show_note_edit:
				// Editing replaces this screen: the editor receives only the note path, and this
				// activity finishes.
				Intent editIntent = new Intent(ShowNoteActivity.this, EditNoteActivity.class);
				editIntent.putExtra("path", path);
				startActivity(editIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
				break;
			case R.id.ibtn_show_note_delete:
				new AlertCustomDialog.Builder(this).setMessage(R.string.sure_delete)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the whole note directory, then closes the screen.
							FileUtils.delete(path);
							dialog.dismiss();
							finish();
							overridePendingTransition(R.anim.zoom_out, R.anim.zoom_out);
						}
					}).show();
				break;

			case R.id.share_qq:
				// Each platform case registers its handler with the SDK, builds content from the
				// note title and shareBitmap, sets it as the share media and posts it through
				// shareStart.
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qqSsoHandler.addToSocialSDK();
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setTitle(noteItem.getTitle());
				qqShareContent.setShareImage(new UMImage(this, shareBitmap));
				qqShareContent.setTargetUrl("https://www.baidu.com");
				mController.setShareMedia(qqShareContent);
				shareStart(SHARE_MEDIA.QQ);
				break;
			case R.id.share_qq_zone:
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,"YOUR_QZONE_APP_ID","YOUR_QZONE_APP_KEY");

				qZoneSsoHandler.addToSocialSDK();
				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setShareContent(getResources().getString(R.string.share_content));
				qzone.setTargetUrl("https://baidu.com");
				qzone.setTitle(noteItem.getTitle());
				qzone.setShareImage(new UMImage(this, shareBitmap));
				mController.setShareMedia(qzone);
				shareStart(SHARE_MEDIA.QZONE);
				break;
			case R.id.share_weixin:
				UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
				wxHandler.addToSocialSDK();
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setTitle(noteItem.getTitle());
				weixinContent.setTargetUrl("https://www.baidu.com");
				weixinContent.setShareImage(new UMImage(this, shareBitmap));// 设置分享图片
				mController.setShareMedia(weixinContent);
				shareStart(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.share_weixin_circle:
				UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
				// setToCircle sends this handler's shares to the circle target instead of a chat.
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();



				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setShareContent(getResources().getString(R.string.share_content));
				circleMedia.setTitle(noteItem.getTitle());
				circleMedia.setShareImage(new UMImage(this, shareBitmap));
				circleMedia.setTargetUrl("https://www.baidu.com");

				mController.setShareMedia(circleMedia);
				shareStart(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.share_sina_web_blog:
				// These two cases set an SSO handler on the controller config, which
				// onActivityResult later looks up by request code, and share the title as plain
				// text.
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.setShareContent(noteItem.getTitle());
				mController.setShareMedia(new UMImage(this, shareBitmap));
				shareStart(SHARE_MEDIA.SINA);
				break;
			case R.id.share_tencent_web_blog:
				mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
				mController.setShareContent(noteItem.getTitle());
				mController.setShareMedia(new UMImage(this, shareBitmap));
				shareStart(SHARE_MEDIA.TENCENT);
				break;
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.zoom_out, R.anim.zoom_out);
				break;
			default:
				break;

		}

	}
	/**
	 * Renders the full note to one bitmap off the main thread, writes it as note.jpg and keeps a
	 * decoded copy in shareBitmap. The height must be measured before the bitmap can be created.
	 */
	class AsynBroweNote extends AsyncTask {
		Context context;
		Bitmap bitmap;
		Canvas canvas;

		public AsynBroweNote(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// Width is the display width plus Dp2Px(20), which leaves room for the Dp2Px(10) left
			// margin used in drawBitmap.
			bitmap = Bitmap.createBitmap(Constant.displayWidth+ ScreenTransform.Dp2Px(20),
					getBrowseNoteHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			drawBitmap();
			saveBitmap();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
		}

		/**
		 * Sums the canvas height: 20 dp at the top, the title laid out at 40 px text plus 10, then
		 * for each non-audio item 20 dp plus either displayWidth times getScaleHw of the image or
		 * the text layout height, and 30 dp at the bottom. Audio adds nothing, just as drawBitmap
		 * skips it. For example, a factor of 0.75 on a 1080 px display adds 810 px.
		 */
		private int getBrowseNoteHeight() {
			int height = 0;
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(40f);
			int space = ScreenTransform.Dp2Px(20);
			height += ScreenTransform.Dp2Px(20);

			height += new StaticLayout("标题：" + noteItem.getTitle(),
					textPaint, Constant.displayWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false).getHeight() + 10;
			for (int i = 0; i < noteItem.getList().size(); i++) {
				String type = noteItem.getList().get(i).getType();
				if (type.equals("audio")) {
				} else {
					height += space;
					if (type.equals("picture") || type.equals("brush")) {
						String path = noteItem.getList().get(i).getValue();
						height += (int) (Constant.displayWidth * ImageUtils
								.getScaleHw(path));
					} else if (type.equals("eText") || type.equals("timeStamp")) {
						height += new StaticLayout(
								noteItem.getList().get(i).getValue(), textPaint,
                                Constant.displayWidth,
								Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false)
								.getHeight();
					}
				}
			}
			height += ScreenTransform.Dp2Px(30);
			return height;
		}

		/**
		 * Paints the background, the gray title and a rule under it, then the items from top to
		 * bottom, with drawIndex as the running y. Each drawn item is preceded by 10 dp of
		 * spacing.
		 */
		public void drawBitmap() {
			canvas.drawColor(getResources().getColor(R.color.whitesmoke));
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.GRAY);
			textPaint.setTextSize(40f);
			TextPaint picturePaint = new TextPaint();
			picturePaint.setColor(Color.GRAY);
			Paint linePaint = new Paint();
			linePaint.setColor(getResources().getColor(R.color.skyblue));
			linePaint.setTextSize(200);
			int marginLeft = ScreenTransform.Dp2Px(10);
			int marginTop = ScreenTransform.Dp2Px(20);
			int spaceHeight = ScreenTransform.Dp2Px(10);
			int width = canvas.getWidth();
			int drawIndex = marginTop;

			drawIndex += drawText("标题： " + noteItem.getTitle(),
					textPaint, width - marginLeft * 2, marginLeft, drawIndex).getHeight() + 10;

			// The rule sits at the y just below the title and runs from the left margin to the
			// right edge.
			canvas.drawLine(marginLeft, drawIndex, width, drawIndex, linePaint);
			textPaint.setColor(Color.BLACK);
			for (int i = 0; i < noteItem.getList().size(); i++) {
				String type = noteItem.getList().get(i).getType();
				String path = noteItem.getList().get(i).getValue();
				if (type.equals("audio")) {
				} else {
					drawIndex += spaceHeight;
					if (type.equals("picture") || type.equals("brush")) {
						// A missing or undecodable image file is skipped, and the items after it are
						// still drawn.
						if (!FileUtils.isExist(path)) {
							continue;
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Decoding is sampled toward the canvas width and the scaled height, then
						// zoomBitmap sizes the image to the display width using the same
						// getScaleHw factor as the height measure.
						opts.inSampleSize=ImageUtils.getSampleSize(path, canvas.getWidth(),
                                (int) (canvas.getWidth() * ImageUtils
                                        .getScaleHw(path)));
                        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                        if (bitmap == null) {
                            continue;
                        }
                        Bitmap bitmap2 = ImageUtils.zoomBitmap(bitmap,Constant.displayWidth ,
                                (int) (Constant.displayWidth* ImageUtils
                                        .getScaleHw(path)));
						canvas.drawBitmap(bitmap2,marginLeft,drawIndex,picturePaint);
						drawIndex += bitmap2.getHeight();
					} else if (type.equals("eText") || type.equals("timeStamp")) {

						StaticLayout staticLayout = drawText(
								noteItem.getList().get(i).getValue()
								, textPaint, width - marginLeft * 2, marginLeft, drawIndex);
						drawIndex += staticLayout.getHeight();
					}

				}

			}
			// The bottom signature is placed at 70% of the width, with its baseline 15 px above
			// the bottom edge.
			picturePaint.setTextSize(30);
			canvas.drawText(getResources().getString(R.string.sign_bottom),
					canvas.getWidth()*0.7f,
					canvas.getHeight()-15, picturePaint);
		}

		/**
		 * Writes a quality-100 JPEG to note.jpg in the note directory, then decodes that file into
		 * shareBitmap. Exceptions are only printed.
		 */
		private void saveBitmap() {

			try {
				FileOutputStream fos = new FileOutputStream(new File(path,
						"note.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				shareBitmap = BitmapFactory.decodeFile(path + "/note.jpg");
				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		/**
		 * Lays the text out to textWidth and translates to (x, y) to draw it, then translates back
		 * so later absolute draws are unaffected. Callers advance by the returned layout's height.
		 */
		private StaticLayout drawText(String content, TextPaint textPaint,
									  int textWidth, int x, int y) {
			StaticLayout staticLayout = new StaticLayout(content, textPaint, textWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			canvas.translate(x, y);
			staticLayout.draw(canvas);
			canvas.translate(-x, -y);
			return staticLayout;
		}

	}
	/**
	 * Views of one audio row that MHandler updates.
	 */
	class AudioItem {
		ProgressBar progressBar;
		TextView textView;
		ImageButton ibtnPlay;

	}

	/**
	 * Message 1 is the once-a-second tick, and message 0 stops the ticks and resets the last
	 * driven row. The handler is created in onCreate, so it runs on the main thread's looper.
	 */
	class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Pending ticks are dropped first so that a tick already scheduled cannot
					// advance the display after the reset.
					removeMessages(1);
					audioPreItem.textView.setText("0:00");
					audioPreItem.progressBar.setProgress(0);
					audioPreItem.ibtnPlay
							.setImageResource(R.drawable.ibtn_audio_play);
					break;
				case 1:
					// When a different row starts, the old row is cleared before the new one takes
					// over.
					if (audioPreItem != null
							&& audioPreItem != audioCurrentItem) {
						audioPreItem.textView.setText("0:00");
						audioPreItem.progressBar.setProgress(0);
						audioPreItem.ibtnPlay
								.setImageResource(R.drawable.ibtn_audio_play);
					}
					audioPreItem = audioCurrentItem;
					audioPreItem.textView.setText(TimeTransform
							.timeAdd(audioPreItem.textView.getText().toString()));

					audioPreItem.progressBar.setProgress(audioPreItem.progressBar
							.getProgress() + 1);
					audioPreItem.ibtnPlay
							.setImageResource(R.drawable.ibtn_audio_stop);
					// Re-posts itself every 998 ms until message 0 or onDestroy removes it.
					sendEmptyMessageDelayed(1, 998);

					break;
			}
		}
	}
	/**
	 * Closes the share dialog and posts the controller's current content to the chosen platform.
	 * The listener toasts success on code 200, and otherwise a failure message with the code,
	 * adding extra text for -101.
	 */
	private void shareStart(SHARE_MEDIA share_media) {
		alertDialog.dismiss();
		mController.postShare(ShowNoteActivity.this,
			share_media,
			new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
									   SocializeEntity entity) {
					String showText = "";
					if (eCode == 200) {
						showText = "完成分享";
						Toast.makeText(getApplicationContext(), showText, Toast.LENGTH_SHORT).show();
					} else {
						showText = "分享失败[" + eCode + "] ";
						String eMsg = "";
						if (eCode == -101) {
							eMsg = "没有授权";
						}
						Toast.makeText(getApplicationContext(), showText + eMsg, Toast.LENGTH_SHORT).show();
					}

				}
			});
	}

}
