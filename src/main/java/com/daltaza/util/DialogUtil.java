/*
 * Shows a simple alert dialog with a title, a message and one closing button.
 */
package com.daltaza.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

	//只有一个按钮的提示框,点击按钮关闭
	public static void showDialog(Context context, String title, String message, String button) {
		// With a null listener, the positive button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, null).show();
	}
}
