/*
 * A confirmation dialog whose layout is built in code. The Builder collects a message resource,
 * two button texts and their listeners. create assembles the message above two equal-width buttons
 * and returns the dialog without showing it.
 */
package com.landerex.pack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义确认对话框（退出登录确认），按钮文字为空时显示“确定”/“取消”
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Takes a string resource id. Without this call the message stays null and the message row
		 * shows no text.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// The title feature must be requested before setContentView below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// This is 16 dp in pixels, e.g. 32 at density 2.0. The bottom padding uses half of it.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad / 2);
			// 提示内容
			TextView msg = new TextView(context);
			msg.setText(message);
			msg.setTextSize(16);
			msg.setGravity(Gravity.CENTER);
			msg.setPadding(0, pad, 0, pad);
			root.addView(msg);
			// 按钮行：确定、取消
			LinearLayout btns = new LinearLayout(context);
			btns.setOrientation(LinearLayout.HORIZONTAL);
			btns.addView(makeButton(dialog, positiveText, "确定", positiveListener, DialogInterface.BUTTON_POSITIVE),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			btns.addView(makeButton(dialog, negativeText, "取消", negativeListener, DialogInterface.BUTTON_NEGATIVE),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			root.addView(btns);
			dialog.setContentView(root);
			return dialog;
		}

		// 生成一个按钮，没有监听时点击只关闭对话框
		private Button makeButton(final MyDialog dialog, String text, String deftext,
				final DialogInterface.OnClickListener listener, final int which) {
			Button btn = new Button(context);
			// A null or empty text falls back to the default label.
			btn.setText(text == null || text.equals("") ? deftext : text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener receives the dialog and which, and must dismiss the
					// dialog itself; otherwise the click only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return btn;
		}
	}
}
