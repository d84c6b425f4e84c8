/*
 * Keeps one shared loading Dialog in a static field: createLoadingDialog builds and shows it
 * unless one is already showing, and cancelLoadingDialog dismisses it and clears the field. A
 * second create while the first still shows does nothing, so one cancel closes the single dialog.
 */
package com.jaldevo.paotui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldevo.paotui.R;

public class DialogView {
	public static Dialog loadingDialog = null;


	public static void createLoadingDialog(Activity context,
			boolean cancelable) {
		// A null Activity makes the call a no-op.
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.view_loading_dialog, null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.dialog_view);
			// A dialog that exists but is no longer showing is replaced, not reshown.
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				// An Activity hosted inside a parent Activity gives the dialog to the parent as
				// its window owner.
				if (context.getParent() != null) {
					loadingDialog = new Dialog(context.getParent(),
							R.style.loading_dialog);
				} else {
					loadingDialog = new Dialog(context, R.style.loading_dialog);
				}
				loadingDialog.setCancelable(cancelable);
				loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				loadingDialog.setContentView(layout);
				// 判断Activity是不是".finish()"了,如果不是执行显示Dialog的方法
				if (!context.isFinishing()) {
					loadingDialog.show();
				}
			}
		}
	}
	
	public static void createLoadingDialog(Activity context){
		// Defaults to cancelable, so the back key can dismiss the dialog.
		createLoadingDialog(context, true);
	}

	public static void cancelLoadingDialog() {
		// Dismisses only a showing dialog, then lets go of it and of its Activity.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

}
