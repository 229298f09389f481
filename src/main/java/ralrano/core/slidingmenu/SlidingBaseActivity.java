package ralrano.core.slidingmenu;

import ralrano.core.slidingmenu.app.SlidingFragmentActivity;

/**
 * Base of the app's main screens that have side menus.
 */
public class SlidingBaseActivity extends SlidingFragmentActivity {
}
