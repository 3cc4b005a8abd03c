/*
 * Confirmation dialog for deleting a picture. Confirming sends DELETE_MESSAGE with the picture to
 * the given handler and dismisses; cancelling only dismisses.
 */
package com.app.choumei.hairstyle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.app.choumei.hairstyle.vo.AdPictureVO;

public class DeletePicDialog extends Dialog {	
	private String mMessage;
	private Handler mHandler;
	private AdPictureVO mPicture;
	private HistoryPicture mHistoryPicture;
	/**
	 * Sets only the message, leaving the handler and both picture fields null.
	 */
	public DeletePicDialog(Context context,  String message) {
		super(context);
		mMessage = message;
	}
	public DeletePicDialog(Context context,int theme,  String message,Object object,Handler handler) {
		super(context, theme);
		mMessage = message;
		mHandler=handler;
		// Any object that is not an AdPictureVO is cast to HistoryPicture. The history fragment
		// passes the grid item here.
		if (object instanceof AdPictureVO) {
			mPicture=(AdPictureVO) object;
		}else {
			mHistoryPicture=(HistoryPicture) object;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);
		View btn0 = findViewById(R.id.exitBtn0);
		View btn1 = findViewById(R.id.exitBtn1);
		TextView messageView=(TextView) findViewById(R.id.message);
		TextView title=(TextView) findViewById(R.id.title);
		// The title comes from AdPictureVO's set name when one was given, otherwise from the
		// HistoryPicture's title.
		title.setText(mPicture==null?mHistoryPicture.getTitle():mPicture.getPicSetName());
		messageView.setText(mMessage);
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message=mHandler.obtainMessage();
				message.what=ChooseHairTryHistoryFragment.DELETE_MESSAGE;
				// obj carries whichever picture was given. The history fragment's handler casts it
				// back to HistoryPicture.
				message.obj=mPicture==null?mHistoryPicture:mPicture;
				mHandler.sendMessage(message);
				dismiss();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
