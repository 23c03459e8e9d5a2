package net.meldevex.FunnyFaceFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MyUtil {

	/**
	 * Shows an alert with one button. A non-zero animation is the window animation style; with
	 * finish set, the button also closes the activity.
	 */
	public static void showAlert(final Activity activity, String title, int animation,
			String message, String button, final boolean finish) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish)
							activity.finish();
					}
				})
				.create();
		if (animation != 0)
			dialog.getWindow().setWindowAnimations(animation);
		dialog.show();
	}
}
