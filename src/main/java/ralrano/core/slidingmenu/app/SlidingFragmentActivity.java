package ralrano.core.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ralrano.core.slidingmenu.lib.SlidingMenu;

/**
 * FragmentActivity whose window holds a SlidingMenu: setContentView fills the sliding content
 * and setBehindContentView fills the menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(layoutResID);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
		attachSlidingMenu();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	/** Puts the sliding menu in the window once, so views of both layouts can be found. */
	private void attachSlidingMenu() {
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}
}
