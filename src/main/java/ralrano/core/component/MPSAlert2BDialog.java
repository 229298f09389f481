package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;

import ralrano.core.R;

/**
 * Alert with a title, a message and two buttons: positive on the left, negative on the right.
 */
public class MPSAlert2BDialog extends Dialog {

	private MPSAlert2BDialog(Context context) {
		super(context, R.style.MPS_AlertDialogTheme);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private MPSAlertInterface.PositiveClickListener mPositiveListener;
		private MPSAlertInterface.NegativeClickListener mNegativeListener;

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
			return setOnPositiveClickListener(mContext.getString(textRes), listener);
		}

		public Builder setOnPositiveClickListener(String text, MPSAlertInterface.PositiveClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		/** A null listener makes the button just dismiss the dialog. */
		public Builder setOnNegativeClickListener(int textRes, MPSAlertInterface.NegativeClickListener listener) {
			return setOnNegativeClickListener(mContext.getString(textRes), listener);
		}

		public Builder setOnNegativeClickListener(String text, MPSAlertInterface.NegativeClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public MPSAlert2BDialog create() {
			MPSAlert2BDialog dialog = new MPSAlert2BDialog(mContext);
			MPSDialogViews views = new MPSDialogViews(mContext, mTitle);
			views.addMessage(mMessage);
			views.addButton(mPositiveText, dialog, MPSDialogViews.positive(mPositiveListener));
			views.addButton(mNegativeText, dialog, MPSDialogViews.negative(mNegativeListener));
			dialog.setContentView(views.root);
			return dialog;
		}
	}
}
