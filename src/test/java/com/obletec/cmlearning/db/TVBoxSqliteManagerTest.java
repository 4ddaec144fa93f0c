/*
 * Checks that a newly made TVBoxSqliteManager starts with an empty box table, and that a box added
 * through TVBoxUtils comes back with its name and port.
 */
package com.obletec.cmlearning.db;

import com.chinamobile.multiscreen.TVBox;
import com.chinamobile.multiscreen.TVBoxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TVBoxSqliteManagerTest {

    @Test
    public void aNewDatabaseListsNoBoxesThenTheBoxesAdded() throws Exception {
        // a new process, as on a phone: not the database an earlier test's app left in the singleton
        TVBoxSqliteManager.SingletonHolder.instance = new TVBoxSqliteManager();
        // Every read below goes through getSqliteDataBase, which now serves the database of the
        // manager set one line above.
        assertEquals(0, TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase()).size());

        // The box is stored with port 9000 and must be the only row afterwards.
        TVBoxUtils.addNewTVBox(TVBoxSqliteManager.getSqliteDataBase(), "box-1", "电视0", "00:11", "127.0.0.1", 9000);
        List<TVBox> boxes = TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase());
        assertEquals(1, boxes.size());
        assertEquals("电视0", boxes.get(0).getDeviceName());
        assertEquals(9000, boxes.get(0).getPort());
    }
}
