package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;

import ralrano.core.R;

/**
 * Alert with a title, a message and one button.
 */
public class MPSAlert1BDialog extends Dialog {

	private MPSAlert1BDialog(Context context) {
		super(context, R.style.MPS_AlertDialogTheme);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private MPSAlertInterface.PositiveClickListener mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleRes) {
			mTitle = mContext.getText(titleRes);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageRes) {
			mMessage = mContext.getText(messageRes);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** A null listener makes the button just dismiss the dialog. */
		public Builder setOnPositiveClickListener(int textRes, MPSAlertInterface.PositiveClickListener listener) {
			mPositiveText = mContext.getText(textRes);
			mPositiveListener = listener;
			return this;
		}

		public MPSAlert1BDialog create() {
			MPSAlert1BDialog dialog = new MPSAlert1BDialog(mContext);
			MPSDialogViews views = new MPSDialogViews(mContext, mTitle);
			views.addMessage(mMessage);
			views.addButton(mPositiveText, dialog, MPSDialogViews.positive(mPositiveListener));
			dialog.setContentView(views.root);
			return dialog;
		}
	}
}
