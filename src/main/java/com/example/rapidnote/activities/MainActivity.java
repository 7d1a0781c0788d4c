/*
 * Lists each note folder under Constant.ROOT_PATH as a grid tile, opens a note on tap, starts a
 * new note from the add button and deletes selected notes. A long press enters multi-choice mode:
 * the add button becomes a delete button, and per-position check states go into
 * mHashMapMultiChoice. The back key, or unchecking the last tile, leaves that mode.
 * GridViewAdapter rescans the disk in getCount, builds each tile from the folder's index.json and
 * decodes picture thumbnails on background tasks into ImageUtils.mBitmapCache. A weekly timestamp
 * in preferences decides when NewVersionServer is started.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.rapidnote.R;
import com.example.rapidnote.common.AlertCustomDialog;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.common.GridViewItem;
import com.example.rapidnote.common.SlideMenuView;
import com.example.rapidnote.service.NewVersionServer;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ImageUtils;
import com.example.rapidnote.utils.MyJson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    public SlidingMenu mSlidingMenu;
    public View mMenuView;
    private GridView mGridView;
    private Button btnAddNote;
    public GridViewAdapter mGridAdapter;
    /**
     * Keys are grid positions. Unchecked tiles keep a false entry, which is why emptiness is
     * tested with containsValue(true) rather than isEmpty.
     */
    public HashMap<Integer, Boolean> mHashMapMultiChoice = new HashMap<Integer, Boolean>();
    public boolean isMultiChoiceMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        initGridView();
        setSlidingMenu();
        startUpdateService();
    }

    private void startUpdateService() {
        SharedPreferences sp = getSharedPreferences("rapidNote_preferences",
                Context.MODE_APPEND);
        // The default of 10 ms is earlier than any current clock, so the first launch always
        // starts the service. After that, the next check is set a week ahead: 1000*60*60*24*7 =
        // 604,800,000 ms, which still fits in an int.
        long nextVersionCheck = sp.getLong("nextVersionCheck", 10);
        if (System.currentTimeMillis() > nextVersionCheck) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("nextVersionCheck", System.currentTimeMillis()
                    + 1000 * 60 * 60 * 24 * 7);
            editor.commit();
            Intent intent = new Intent(this, NewVersionServer.class);
            startService(intent);
        }
    }

    private void setSlidingMenu() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);// 设置左滑菜单
        // While the menu is open, a third of the screen width of the main content stays visible.
        mSlidingMenu.setBehindOffset(Constant.displayWidth / 3);
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mMenuView = new SlideMenuView(this);
        mSlidingMenu.setMenu(mMenuView);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-choice mode, clearing the checks and restoring the add button;
        // only outside that mode does it close the activity.
        if (isMultiChoiceMode) {
            isMultiChoiceMode = false;
            mHashMapMultiChoice.clear();
            mGridAdapter.notifyDataSetChanged();
            btnAddNote.setBackgroundResource(R.drawable.btn_add_note);
        } else {
            super.onBackPressed();
        }
    }

    private void initGridView() {
        mGridAdapter = new GridViewAdapter(this);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isMultiChoiceMode) {
                    GridViewItem gridViewItem = (GridViewItem) view;
                    // Toggles the tile and records its new state under its position. When no true
                    // value remains, multi-choice mode ends on its own.
                    gridViewItem.setChecked(!gridViewItem.mChecked);
                    mHashMapMultiChoice.put(position, gridViewItem.mChecked);
                    if (!mHashMapMultiChoice.containsValue(true)) {
                        isMultiChoiceMode = false;
                        btnAddNote.setBackgroundResource(R.drawable.btn_add_note);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this,
                            ShowNoteActivity.class);
                    // A tap outside multi-choice mode opens ShowNoteActivity with the folder path
                    // and the note's JSON text.
                    intent.putExtra("path", parent.getAdapter()
                            .getItem(position).toString());
                    intent.putExtra(
                            "json",
                            MyJson.getJsonString(parent.getAdapter()
                                    .getItem(position).toString()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press always checks its tile, even one already checked. Returning true
                // consumes the event, so the item click listener does not also toggle it.
                isMultiChoiceMode = true;
                ((GridViewItem) view).setChecked(true);
                mHashMapMultiChoice.put(position, true);
                btnAddNote.setBackgroundResource(R.drawable.btn_multi_delete);
                return true;
            }
        });
    }

    private void findView() {
        btnAddNote = (Button) findViewById(R.id.btn_add_note);
        btnAddNote.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gridView);
        findViewById(R.id.btn_slide_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_slide_menu:
                mSlidingMenu.showMenu();
                break;
            case R.id.btn_add_note:
                // In multi-choice mode the button asks for confirmation; Cancel leaves the
                // selection as it is.
                if (isMultiChoiceMode) {
                    btnAddNote.setBackgroundResource(R.drawable.btn_multi_delete);
                    new AlertCustomDialog.Builder(this)
                            .setMessage(R.string.sure_delete)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Each getCount() rescans the root folder and rebuilds
                                            // notesDir, while the deletions run on their own
                                            // threads, so the listing is taken once.
                                            for (int i = 0, count = mGridAdapter.getCount(); i < count; i++) {
                                                if (mHashMapMultiChoice.containsKey(i)) {
                                                    if (mHashMapMultiChoice.get(i)) {
                                                        FileUtils.delete(mGridAdapter
                                                                .getItem(i));
                                                    }
                                                }
                                            }
                                            // After the deletions are queued, the grid is
                                            // invalidated so it rescans, and the selection map is
                                            // emptied so stale positions do not check new tiles.
                                            isMultiChoiceMode = false;
                                            mGridAdapter.notifyDataSetInvalidated();
                                            mHashMapMultiChoice.clear();
                                            btnAddNote.setBackgroundResource(R.drawable.btn_add_note);
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, EditNoteActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every return, so notes saved or deleted in other activities show up.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class GridViewAdapter extends BaseAdapter {

        Context context;
        /**
         * Built by the latest getCount call; getItem and getView index into this list.
         */
        private ArrayList<File> notesDir;

        public GridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A missing root is created and shows 0 notes, with notesDir left null. Subfolders
            // without index.json are deleted during the count; plain files are left alone.
            File fileNotePath = new File(Constant.ROOT_PATH);
            if (!fileNotePath.exists()) {
                notesDir = null;
                fileNotePath.mkdirs();
                return 0;
            } else {
                notesDir = new ArrayList<File>();
                File[] files = fileNotePath.listFiles();
                for (File dir : files) {
                    if (!dir.isDirectory())
                        continue;
                    File f = new File(dir.toString() + "/index.json");
                    if (!f.exists()) {
                        FileUtils.delete(dir);
                    } else
                        notesDir.add(dir);
                }
                return notesDir.size();
            }
        }

        @Override
        public String getItem(int position) {
            // Returns the note folder's path as a string, which the click handler and delete use.
            return notesDir.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewItem gridViewItem;
            // Recycled tiles have their preview text and images cleared so the previous note's
            // content doesn't linger; title and time are always overwritten below.
            if (convertView == null)
                gridViewItem = new GridViewItem(context);
            else {
                gridViewItem = (GridViewItem) convertView;
                gridViewItem.mText.setText("");
                gridViewItem.mImageView.setImageBitmap(null);
                gridViewItem.mImageView.setBackgroundDrawable(null);
            }
            try {
                JSONObject jsonRoot = new JSONObject(MyJson.getJsonString(notesDir
                        .get(position).toString()));
                gridViewItem.mTitle.setText(jsonRoot.getString("title"));
                gridViewItem.mTime.setText(jsonRoot.getString("createTime"));
                JSONArray jsonArray = jsonRoot.getJSONArray("list");
                // The first eText entry becomes the tile's preview text.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    if (jsonItem.getString("type").equals("eText")) {
                        gridViewItem.mText.setText(jsonItem.getString("value"));
                        break;
                    }
                }
                // The first picture, brush or audio entry decides the thumbnail; each branch
                // breaks, so later entries are never looked at.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    String imageType = jsonItem.getString("type");
                    String imagePath = jsonItem.getString("value");
                    if (imageType.equals("picture") || imageType.equals("brush")) {

                        // The cache key is the image path plus "m", the same key the background
                        // task writes, so a second showing is filled at once.
                        if (ImageUtils.mBitmapCache.get(imagePath + "m") != null) {
                            gridViewItem.mImageView
                                    .setBackgroundDrawable(new BitmapDrawable(
                                            ImageUtils.mBitmapCache.get(imagePath
                                                    + "m")));
                            break;
                        } else {
                            // The position travels as a String because the task's parameters are
                            // all Strings.
                            new AsynckLoadGridImage(context,
                                    gridViewItem.mImageView).execute(imagePath,
                                    String.valueOf(position));
                            break;
                        }
                    } else if (imageType.equals("audio")) {
                        if (ImageUtils.mBitmapCache.get("audio") != null) {
                            gridViewItem.mImageView
                                    .setBackgroundDrawable(new BitmapDrawable(
                                            ImageUtils.mBitmapCache.get("audio")));
                        } else {
                            // The recorder icon is rounded once and shared by all audio notes
                            // under the "audio" key.
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.img_gridview_recorder);
                            bitmap = getRoundCornerImage(bitmap, 10);
                            gridViewItem.mImageView
                                    .setBackgroundDrawable(new BitmapDrawable(bitmap));
                            ImageUtils.mBitmapCache.put("audio", bitmap);
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Views are recycled, so the check state is restored from the map on every bind.
            if (mHashMapMultiChoice.containsKey(position)) {
                gridViewItem.setChecked(mHashMapMultiChoice.get(position));
            } else {
                gridViewItem.setChecked(false);
            }

            return gridViewItem;
        }

        public Bitmap getRoundCornerImage(Bitmap bitmap, int roundPx) {// 把图片变成圆角
            // Draws an anti-aliased rounded rectangle as a mask. SRC_IN then keeps the source
            // bitmap's pixels only where the mask was drawn, which gives rounded corners.
            Bitmap roundCornerImage = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundCornerImage);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, rect, paint);
            return roundCornerImage;
        }

        class AsynckLoadGridImage extends AsyncTask<String, Void, Bitmap> {

            ImageView imageView;
            Context context;
            String imagePath;
            int position;

            public AsynckLoadGridImage(Context context, ImageView imageView) {
                this.imageView = imageView;
                this.context = context;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                imagePath = params[0];
                Bitmap bitmap;
                if (!FileUtils.isExist(imagePath))
                    bitmap = null;
                else {
                    // Parsed only when the file exists. For a missing or undecodable file this
                    // returns null and onPostExecute leaves the view unchanged.
                    position = Integer.valueOf(params[1]);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Triples the sample size for grid thumbnails; for example, 2 becomes 6, which
                    // requests about one sixth of the width and height.
                    opts.inSampleSize = ImageUtils.getSampleSize(imagePath) * 3;
                    bitmap = BitmapFactory.decodeFile(imagePath, opts);
                    if (bitmap == null) {
                        return null;
                    }
                    // Portrait images are cut to their middle third. Example: 600x900 starts at y
                    // 300 with height 300, giving a 600x300 strip.
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(bitmap, 0,
                                (bitmap.getHeight() / 3), bitmap.getWidth(),
                                bitmap.getHeight() / 3);
                    }
                    bitmap = getRoundCornerImage(bitmap, 20);
                    // The thumbnail is cached before returning, so getView can reuse it without
                    // another decode.
                    ImageUtils.mBitmapCache.put(imagePath + "m", bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // The result is skipped when its position has scrolled out of the visible range,
                // or when its view was recycled for another note.
                if (result != null && imageView != null
                        && position >= mGridView.getFirstVisiblePosition()
                        && position <= mGridView.getLastVisiblePosition()
                        && mGridView.getPositionForView(imageView) == position) {
                    // The thumbnail fades in using the in_fade animation.
                    imageView.setBackgroundDrawable(new BitmapDrawable(result));
                    imageView.setAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.in_fade));
                }

            }
        }
    }

}
