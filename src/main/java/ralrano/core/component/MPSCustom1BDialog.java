/*
 * Builds a dialog with one button. Builder collects a title, a body view, and the button's text
 * and listener. create() then lays them out with MPSDialogViews in this order: title, custom view
 * if one was given, then the button. The finished panel becomes the dialog's content.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import ralrano.core.R;

/**
 * Dialog with a title, a caller's view as its body and one button.
 */
public class MPSCustom1BDialog extends Dialog {

	/**
	 * The constructor is private, so dialogs come only from Builder.create().
	 */
	private MPSCustom1BDialog(Context context) {
		super(context, R.style.MPS_AlertDialogTheme);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private View mCustomView;
		private CharSequence mPositiveText;
		private MPSAlertInterface.PositiveClickListener mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleRes) {
			mTitle = mContext.getText(titleRes);
			return this;
		}

		public Builder setCustomView(View view) {
			mCustomView = view;
			return this;
		}

		/** A null listener makes the button just dismiss the dialog. */
		public Builder setOnPositiveClickListener(int textRes, MPSAlertInterface.PositiveClickListener listener) {
			mPositiveText = mContext.getText(textRes);
			mPositiveListener = listener;
			return this;
		}

		public MPSCustom1BDialog create() {
			MPSCustom1BDialog dialog = new MPSCustom1BDialog(mContext);
			MPSDialogViews views = new MPSDialogViews(mContext, mTitle);
			// The view is detached from any earlier parent before it is added. Calling create()
			// twice moves it into the newer dialog.
			if (mCustomView != null) {
				views.addCustomView(mCustomView);
			}
			// The button is always added. If setOnPositiveClickListener was never called, its text
			// is null, so it shows empty, and a tap just dismisses.
			views.addButton(mPositiveText, dialog, MPSDialogViews.positive(mPositiveListener));
			dialog.setContentView(views.root);
			return dialog;
		}
	}
}
