/*
 * The side menu view: it inflates its layout and sends the clicks of four entries through one
 * onClick switch. Check update shows a toast if there is no network; otherwise it starts
 * NewVersionServer with userRequest set to true. Feedback shows a custom dialog whose send button
 * dismisses it and shows a thanks toast. Help and about open WebShowActivity with their URL as the
 * WEB_URL extra and a fade transition. The context must be an Activity, because those two branches
 * cast it.
 */
package com.example.rapidnote.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.rapidnote.R;
import com.example.rapidnote.activities.WebShowActivity;
import com.example.rapidnote.service.NewVersionServer;
import com.example.rapidnote.utils.HttpUtil;
import com.example.rapidnote.utils.ToastUtils;

public class SlideMenuView extends RelativeLayout implements View.OnClickListener {

	View mFeedbackView;
	Context mContext;
	
	
	public SlideMenuView(Context context) {
        this(context, null, 0);  
    } 
    public SlideMenuView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
    public SlideMenuView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle); 
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.slidingmenu, this);
        // Each listener is wired once here, and all four are told apart only by their view id in
        // onClick.
        findViewById(R.id.tv_check_update).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_help_info).setOnClickListener(this);
    } 	
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check_update:
			// The network check uses the application context, while the toast uses the view's own
			// context.
			if(!HttpUtil.isOpenNetwork(BaseApplication.getContext())){
				ToastUtils.showShort(mContext,"网络未连接");
				break;
			}

			Intent intent = new Intent(mContext, NewVersionServer.class);
			// The extra marks this as a check the user asked for, as opposed to any other start of
			// the service.
			intent.putExtra("userRequest",true);
			mContext.startService(intent);
			break;
		case R.id.tv_feedback:
			// A fresh feedback layout is inflated on each click, so no text carries over from an
			// earlier dialog.
			mFeedbackView = LayoutInflater.from(mContext).inflate(R.layout.layout_feedback, null);
			new AlertCustomDialog.Builder(mContext).setContentView(mFeedbackView)
			.setPositiveButton("发送",new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					ToastUtils.showShort(mContext, "感谢您的反馈信息");
				}
			}).show();
			break;
		case R.id.tv_help_info:
			Intent mIntent_Help_Info = new Intent();
			// The cast two lines down requires mContext to be an Activity, or a ClassCastException
			// is thrown after the activity has started.
			mIntent_Help_Info.setClass(mContext, WebShowActivity.class);
			mIntent_Help_Info.putExtra(Constant.WEB_URL, Constant.URL_HELP_INFO);
			mContext.startActivity(mIntent_Help_Info);
			((Activity)mContext).overridePendingTransition(R.anim.in_fade, R.anim.in_fade);
			break;
		case R.id.tv_about_us:
			Intent mIntentWebShow = new Intent();
			mIntentWebShow.setClass(mContext, WebShowActivity.class);
			mIntentWebShow.putExtra(Constant.WEB_URL, Constant.URL_ABOUT_US);
			mContext.startActivity(mIntentWebShow);
			((Activity)mContext).overridePendingTransition(R.anim.in_fade, R.anim.in_fade);
			break;
		default:
			break;
		}
	}
    
}
