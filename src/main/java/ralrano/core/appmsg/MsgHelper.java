package ralrano.core.appmsg;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's short messages: AppMsg bars on an activity, and toasts.
 */
public class MsgHelper {

	public static AppMsg createSimpleMsg(Activity activity, int msgRes, AppMsg.Style style) {
		return AppMsg.makeText(activity, activity.getText(msgRes), style);
	}

	/**
	 * @param duration milliseconds on screen
	 * @param gravity where the bar sits in the content, e.g. Gravity.TOP (48)
	 */
	public static AppMsg createComplexMsg(Activity activity, int msgRes, AppMsg.Style style,
			int duration, int gravity) {
		AppMsg msg = AppMsg.makeText(activity, activity.getText(msgRes), style);
		msg.mDuration = duration;
		msg.mGravity = gravity;
		return msg;
	}

	public static Toast createToast(Context context, String msg) {
		return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
	}

	public static Toast createToast(Context context, int msgRes) {
		return Toast.makeText(context, msgRes, Toast.LENGTH_SHORT);
	}

	public static Toast createToast(Context context, String msg, int gravity) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		return toast;
	}

	public static Toast createToast(Context context, int msgRes, int gravity) {
		Toast toast = Toast.makeText(context, msgRes, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		return toast;
	}
}
