/*
 * Builds ChooseImageAdapter grids the way the poster fills them and checks, through the viewer's
 * index label, which picture a tapped position opens. GroupJobs.open returns the
 * PictureViewerActivity the tap started, and tearDown calls closeAll after each test.
 */
package com.obletec.cmlearning.ui;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Pic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A picked picture, tapped in the poster's grid, opens the viewer at that picture. */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageAdapterTest {

    @After
    public void tearDown() {
        closeAll();
    }

    /** The grid as the poster fills it: the add tile first, dropped once the grid is full. */
    private static ChooseImageAdapter grid(Activity poster, int max, int pictures) {
        ChooseImageAdapter adapter = new ChooseImageAdapter(poster);
        adapter.setMaxPicCount(max);
        Pic add = new Pic();
        add.setId(ChooseImageAdapter.PIC_ID_ADD);
        adapter.addPic(add);
        for (int i = 0; i < pictures; i++) {
            Pic pic = new Pic();
            pic.setId("p" + i);
            pic.setUrl("/sdcard/DCIM/p" + i + ".png");
            // Before a picture is added to a grid already at its maximum, the add tile is removed.
            // With max 3 and 3 pictures: add, p0, p1 fills the grid, so the add tile goes before
            // p2, leaving p0, p1, p2.
            if (adapter.getCount() == adapter.getMaxPicCount()) {
                adapter.deletePic(ChooseImageAdapter.PIC_ID_ADD);
            }
            adapter.addPic(pic);
        }
        return adapter;
    }

    private static String viewerIndex(Activity poster) {
        PictureViewerActivity viewer = open(poster, PictureViewerActivity.class);
        return ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString();
    }

    @Test
    public void theTappedPictureOpensInTheViewerWithAndWithoutTheAddTile() {
        Activity poster = Robolectric.buildActivity(Activity.class).setup().get();

        // two of three: the add tile leads the grid
        grid(poster, 3, 2).onItemClick(null, null, 2, 0);
        assertEquals("2/2", viewerIndex(poster));

        // three of three: the grid is full, no add tile
        ChooseImageAdapter full = grid(poster, 3, 3);
        assertEquals(3, full.getCount());
        // Without the add tile positions map straight to pictures: position 0 shows 1/3 and
        // position 2 shows 3/3.
        full.onItemClick(null, null, 0, 0);
        assertEquals("1/3", viewerIndex(poster));
        full.onItemClick(null, null, 2, 0);
        assertEquals("3/3", viewerIndex(poster));
    }
}
