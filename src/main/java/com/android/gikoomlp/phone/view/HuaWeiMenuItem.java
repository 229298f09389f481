/*
 * Home-screen menu entry that inflates an icon, title and description layout into itself and fills
 * them from XML attributes or from the setters.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

/**
 * 首页功能点的控件
 * 
 */
public class HuaWeiMenuItem extends RelativeLayout {

	private ImageView mMenuIcon;
	private TextView mMenuTitle;
	private TextView mMenuDesc;

	public HuaWeiMenuItem(Context context) {
		this(context, null);
	}

	public HuaWeiMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		// Inflating with this as root adds the layout's views to this RelativeLayout, so the
		// lookups below find them.
		View.inflate(context, R.layout.layout_huawei_main_menu_item, this);

		mMenuIcon = (ImageView) findViewById(R.id.menu_icon);
		mMenuTitle = (TextView) findViewById(R.id.menu_title);
		mMenuDesc = (TextView) findViewById(R.id.menu_desc);

		// Reads the styleable entries by index: 0 for the icon, 1 for the title and 2 for the
		// description. Any entry left unset comes back as null.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HuaWeiMenuItem);
		Drawable icon = arr.getDrawable(0);

		String title = arr.getString(1);
		String desc = arr.getString(2);

		// Recycled once the values are copied out, before they are applied to the views.
		arr.recycle();
		setIcon(icon);
		setTitle(title);
		setDesc(desc);
	}

	public void setIcon(Drawable icon) {
		mMenuIcon.setImageDrawable(icon);
	}

	public void setTitle(String title) {
		mMenuTitle.setText(title);
	}

	public void setDesc(String desc) {
		mMenuDesc.setText(desc);
	}
}
