/*
 * Builds a themed dialog from one inflated layout. A Builder collects an optional message, an
 * optional extra view and up to two button labels with listeners, and createDialog wires them into
 * the layout; show calls createDialog and then shows the result. Anything left unset is hidden
 * rather than shown empty: a null message hides the message view, and a null label hides that
 * button. When the Builder's context is not an Activity, the dialog window gets the system-alert
 * type so it can appear without an activity window.
 */
package com.example.rapidnote.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.rapidnote.R;

/**
 * 自定义对话框：消息或自定义内容，加上取消/确定按钮
 */
public class AlertCustomDialog extends Dialog {

	public AlertCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource-id overloads resolve the string through the Builder's context and delegate
		 * to the String setters, so both forms end in the same field.
		 */
		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		/**
		 * Each call inflates a fresh layout and a new dialog from the Builder's current settings.
		 */
		public AlertCustomDialog createDialog() {
			AlertCustomDialog dialog = new AlertCustomDialog(context,
					R.style.CustomDialogTheme);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.layout_custom_dialog, null);
			dialog.setContentView(layout);
			TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.dialog_content_layout))
						.addView(contentView);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.btn_dialog_positive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.btn_dialog_negative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// 从Service弹出时没有Activity的窗口，使用系统提示窗口
			if (!(context instanceof Activity)) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			return dialog;
		}

		/**
		 * A click forwards to the listener with the dialog and the DialogInterface constant, so
		 * one shared listener can tell positive from negative; nothing here dismisses the dialog,
		 * so closing it is left to the listener.
		 */
		private void setButton(final AlertCustomDialog dialog, Button button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}

		public AlertCustomDialog show() {
			AlertCustomDialog dialog = createDialog();
			dialog.show();
			return dialog;
		}
	}
}
