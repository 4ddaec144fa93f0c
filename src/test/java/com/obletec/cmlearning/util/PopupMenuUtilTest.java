package com.obletec.cmlearning.util;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obletec.cmlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuUtilTest {

    @Test
    public void theMoreMenuShowsThePlayersItemsAndReportsTheChoice() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View more = new View(activity);
        activity.setContentView(more);
        final List<Integer> chosen = new ArrayList<>();
        final boolean[] dismissed = {false};
        PopupMenu menu = PopupMenuUtil.showPopupMenuWithIcon(activity, more, R.menu.player_menu,
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        chosen.add(item.getItemId());
                        return false;
                    }
                }, new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        dismissed[0] = true;
                    }
                });

        assertSame(menu, ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(shadowOf(menu).isShowing());
        assertEquals(3, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.lesson_notes));
        assertEquals(R.id.lesson_notes, (int) chosen.get(0));
        menu.dismiss();
        assertTrue(dismissed[0]);
    }
}
