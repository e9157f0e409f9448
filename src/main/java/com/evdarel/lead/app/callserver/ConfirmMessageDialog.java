/*
 * Shows a title-less dialog with a message and two labelled buttons, and reports which one was
 * pressed through an optional callback. The constructors only store the texts and the listener;
 * the views are looked up and filled in onCreate, and each button first notifies the callback, if
 * one was given, and then dismisses the dialog.
 */
package com.evdarel.lead.app.callserver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ConfirmMessageDialog extends Dialog{

	private static Log log = Log.getInstance();

	public interface MyCallback {
        void done();
        void cancel();
    }
    
	private TextView okBt;
	private TextView cancelBt;
	private TextView msgTv;

	/**
	 * Null when the two-argument constructor is used, so both buttons then only dismiss.
	 */
	private MyCallback mCallback;
	private Context mContext;

	private String message;
	private String positive;
	private String negative;

	/**
	 * The button labels default to the app's common OK and Cancel strings.
	 */
	public ConfirmMessageDialog(Context context, String message) {
		super(context);
		mContext = context;
		this.message = message;
		this.positive = context.getString(R.string.common_ok);
		this.negative = mContext.getString(R.string.common_cancel);

	}

	public ConfirmMessageDialog(Context context, String message, MyCallback listener) {
		super(context);
		mContext = context;
		mCallback = listener;
		this.message = message;
		this.positive = context.getString(R.string.common_ok);
		this.negative = mContext.getString(R.string.common_cancel);
	}

	public ConfirmMessageDialog(Context context, String positive, String negative, String message, MyCallback listener) {
		super(context);
		mContext = context;
		mCallback = listener;
		this.message = message;
		this.positive = positive;
		this.negative = negative;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.i("onCreate");

		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so layout parameters set on the layout's root element are not
		// applied.
		View dialog = inflater.inflate(R.layout.dialog_confirm_message, null);

		setContentView(dialog);

		// Remove default background.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		okBt = findViewById(R.id.dialog_ok_bt);
		okBt.setText(positive);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
				if(mCallback != null) mCallback.done();
				dismiss();
			}
		});

		cancelBt = findViewById(R.id.dialog_cancel_bt);
		cancelBt.setText(negative);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCallback != null) mCallback.cancel();
				dismiss();
			}
		});

		msgTv = findViewById(R.id.dialog_confirm_msg_value);
		msgTv.setText(message);
	}
}
