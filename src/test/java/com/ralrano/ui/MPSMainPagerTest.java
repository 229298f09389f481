package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generic main pager: menus switch the content, the right menu with plan rights, the metro home. */
@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest {

    @Test
    public void leftMenuSwitchesContentAndOpensProfile() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        AppEnv.waitUntil(() -> visible(pager, TaskFragment.TAG));
        assertTrue(rightMenuOpens(pager));
        assertNotNull(pager.getSupportFragmentManager().findFragmentById(R.id.menu_second_frame));
        pager.findViewById(R.id.menu_history).performClick();
        AppEnv.waitUntil(() -> visible(pager, LearnRecordFragment.TAG) && !visible(pager, TaskFragment.TAG));
        assertFalse(rightMenuOpens(pager));
        pager.findViewById(R.id.menu_news).performClick();
        AppEnv.waitUntil(() -> visible(pager, MPSNewsFragment.TAG) && !visible(pager, LearnRecordFragment.TAG));
        pager.findViewById(R.id.menu_headphoto_default).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuTabOfAnotherScreenOpensThatScreen() throws Exception {
        AppEnv.login("test02", "secret02");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        AppEnv.waitUntil(() -> visible(pager, TaskFragment.TAG));
        assertFalse(rightMenuOpens(pager));
        ((OnMenuTabChangedListener) MPSMenuFragment.listeners.getListener()).changeMenuTab(LearnRecordFragment.TAG);
        AppEnv.waitUntil(() -> visible(pager, LearnRecordFragment.TAG));
        assertTrue(pager.getSupportFragmentManager().findFragmentByTag(LearnRecordFragment.TAG) instanceof LearnRecordFragment);
    }

    @Test
    public void metroHomeShowsCreditsAndComesBackFromTasks() throws Exception {
        AppEnv.login("test01", "secret01");
        Preferences.putBoolean("is_metro_style", true);
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        AppEnv.waitUntil(() -> "82".equals(Preferences.getString("tei", "")));
        assertTrue(pager.getSupportFragmentManager().findFragmentById(R.id.menu_second_frame) instanceof MPSSecondaryMenuFragment);
        TextView tasks = (TextView) pager.findViewById(R.id.metro_task_des);
        AppEnv.waitUntil(() -> tasks.getText().toString().contains("2"));
        pager.findViewById(R.id.metro_task_ll).performClick();
        AppEnv.waitUntil(() -> visible(pager, TaskFragment.TAG) && !visible(pager, MetroDefaultFragment.TAG));
        Fragment task = pager.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG);
        task.getView().findViewById(R.id.menu_left).performClick();
        AppEnv.waitUntil(() -> visible(pager, MetroDefaultFragment.TAG) && !visible(pager, TaskFragment.TAG));
        assertEquals(1, pager.getSupportFragmentManager().findFragmentById(R.id.metro_content_frame) == null ? 0 : 1);
        assertFalse(pager.isFinishing());
    }

    static boolean rightMenuOpens(MPSMainPager pager) {
        pager.showSecondaryMenu();
        AppEnv.waitUntil(() -> true);
        boolean open = pager.getSlidingMenu().isSecondaryMenuShowing();
        pager.getSlidingMenu().showContent();
        return open;
    }

    static boolean visible(MPSMainPager pager, String tag) {
        Fragment f = pager.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
    }
}
