package ralrano.core.component;

import android.app.Dialog;

/**
 * Button callbacks of the MPS dialogs. A button given no listener just dismisses its dialog.
 */
public interface MPSAlertInterface {

	interface PositiveClickListener {
		void onPositiveClick(Dialog dialog);
	}

	interface NegativeClickListener {
		void onNegativeClick(Dialog dialog);
	}
}
