/*
 * Compound login input row, inflated from a layout, with a left icon or left label, an edit field,
 * a clear icon and a divider line. The XML attributes set the hint, the field kind and whether the
 * divider shows. initViews applies them once after inflation. A text watcher shows the clear icon
 * only while the field has text, and tapping that icon empties the field. The public setters
 * restyle the row afterwards; later calls override earlier ones.
 */
package ralrano.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralrano.core.R;

public class LoginItemEditor extends RelativeLayout {
	
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private EditText mEditor;
	private View mGapLine;
	/**
	 * Field kind read from XML: 0 shows the username icon, 1 makes a password field, 2 hides the
	 * left icon; any other value leaves the layout's defaults.
	 */
	private int mEditorType = 0;
	private String mEditorHint = "";
	private boolean mShowGap;
	private TextView mLeftText;

	/**
	 * Without attributes, the kind stays 0, the hint empty and mShowGap false, so the divider is
	 * hidden.
	 */
	public LoginItemEditor(Context context) {
		super(context);
		initViews(context);
	}
	
	public LoginItemEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray mattrs = context.obtainStyledAttributes(attrs, R.styleable.LoginItemEditor);
		mEditorHint = mattrs.getString(R.styleable.LoginItemEditor_editor_hint);
		mEditorType = mattrs.getInt(R.styleable.LoginItemEditor_editor_type, 0);
		// From XML, the divider defaults to shown.
		mShowGap = mattrs.getBoolean(R.styleable.LoginItemEditor_editor_showgap, true);
		mattrs.recycle();
		// initViews must follow the attribute reads, because it consults all three values.
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.login_item_editor, this, true);
		mLeftIcon = (ImageView)findViewById(R.id.login_left_icon);
		mRightIcon = (ImageView)findViewById(R.id.login_right_icon);
		mLeftText = (TextView) findViewById(R.id.login_left_text);
		mEditor = (EditText)findViewById(R.id.login_input);
		mGapLine = findViewById(R.id.login_editor_gapline);
		if(0 == mEditorType) {
			mLeftIcon.setImageResource(R.drawable.login_username_icon);
		} else if (1 == mEditorType) {
			mLeftIcon.setImageResource(R.drawable.login_password_icon);
			mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// A password input type switches the field to a monospace face, so the default face is
			// put back here.
			mEditor.setTypeface(Typeface.DEFAULT);
		} else if (2 == mEditorType) {
			mLeftIcon.setVisibility(View.GONE);
			// Padding values here and in the setters are raw pixels, not density-scaled.
			mEditor.setPadding(8, 0, 0, 0);
		}
		if(mShowGap) {
			mGapLine.setVisibility(View.VISIBLE);
		} else {
			mGapLine.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mEditorHint)) {
			mEditor.setHint(mEditorHint);
		} else {
			mEditor.setHint("");
		}
		
		mEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the clear button's setText(""), which therefore
				// hides the icon again.
				if(null != s) {
					if(s.length() > 0) {
						mRightIcon.setVisibility(View.VISIBLE);
					} else {
						mRightIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mRightIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditor.setText("");
			}
		});
	}
	
	/**
	 * Hides the left icon and label, shows a gray divider and dark text. The hint comes from
	 * string resources: 0 for user, 1 for password; other values keep the current hint.
	 */
	public void setHuaweiTELoginUI(int editType) {
		mGapLine.setVisibility(View.VISIBLE);
		mGapLine.setBackgroundColor(Color.parseColor("#a6a6a6"));
		mLeftIcon.setVisibility(View.GONE);
		mEditor.setPadding(10, 0, 0, 0);
		mLeftText.setVisibility(View.GONE);
		if(0 == editType){
			mEditor.setHint(R.string.login_user_hint);
		} else if(1 == editType) {
			mEditor.setHint(R.string.login_pwd_hint);
		}
		mEditor.setTextColor(Color.parseColor("#101010"));
	}
	
	/**
	 * Despite its name, the argument is a string resource id used as the hint, and all padding is
	 * removed.
	 */
	public void setLeftTextHint(int editType) {
		mEditor.setHint(editType);
		mEditor.setPadding(0, 0, 0, 0);
	}
	
	public void setTextVisibility(boolean flag) {
		if(flag) {
			mLeftText.setVisibility(VISIBLE);
		} else {
			mLeftText.setVisibility(GONE);
		}
	}
	
	public void setCFETCGapLineOrHint() {
		// The hint is cleared, so any hint set earlier is lost.
		mGapLine.setBackgroundColor(Color.parseColor("#80ffffff"));
		mEditor.setTextColor(Color.WHITE);
		mEditor.setHint("");
	}
	
	public void setTextColor(int textColor, int bgColor) {
		mGapLine.setBackgroundColor(bgColor);
		mEditor.setTextColor(textColor);
		mEditor.setHint("");
	}
	
	public void setVWGapLineOrHint() {
		mGapLine.setBackgroundColor(Color.parseColor("#ffffff"));
		mEditor.setTextColor(Color.WHITE);
		mEditor.setHintTextColor(Color.parseColor("#80ffffff"));
	}
	
	public void setIconVisibility(boolean flag) {
		if(flag) {
			mLeftIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftIcon.setVisibility(View.GONE);
			// Showing the icon again does not restore the earlier padding.
			mEditor.setPadding(8, 0, 0, 0);
		}
	}
	
	public void setEditBackground() {
		mEditor.setBackgroundResource(R.drawable.login_edit_bg);
	}
	
	public void setIconRes(int resourceId) {
		mLeftIcon.setImageResource(resourceId);
	}
	
	
	public void setLeftText(int res){
		mLeftText.setText(res);
	}

	public void setLeftTextColor(int mColor) {
		mLeftText.setTextColor(mColor);
	}
	
	public void setGapLineVisibility(boolean flag) {
		if(flag) {
			mGapLine.setVisibility(View.VISIBLE);
		} else {
			mGapLine.setVisibility(View.GONE);
		}
	}
	
	public String getContent() {
		// The text is trimmed, so surrounding spaces never reach the caller.
		return (null == mEditor) ? null : mEditor.getText().toString().trim();
	}
	
	public void setContent(String content) {
		// Null is turned into empty text, which also hides the clear icon through the watcher.
		if(null == content){
			content = "";
		}
		mEditor.setText(content);
	}
	
}
