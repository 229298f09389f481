package ralrano.core.share;

import android.app.Dialog;

/**
 * Told when the user closes the share dialog with its close button.
 */
public interface OnDialogCloseListener {
	void onClose(Dialog dialog);
}
