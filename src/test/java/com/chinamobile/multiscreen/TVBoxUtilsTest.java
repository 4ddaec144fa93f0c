package com.chinamobile.multiscreen;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obletec.cmlearning.StandIns;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keeping and connecting a TV box, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TVBoxUtilsTest {

    @Test
    public void aBoxFromItsCodeIsKeptAndConnectsOnlyWithTheRightPassword() throws Exception {
        StandIns.start();
        Uri code = Uri.parse(StandIns.tvBox.getBarcodeText());
        String ip = code.getQueryParameter("ip");
        int port = Integer.parseInt(code.getQueryParameter("port"));
        SQLiteDatabase db = SQLiteDatabase.create(null);
        TVBoxUtils.addNewTVBox(db, code.getQueryParameter("deviceid"), "电视1", code.getQueryParameter("mac"), ip, port);
        List<TVBox> boxes = TVBoxUtils.getAllTVBoxes(db);
        assertEquals(1, boxes.size());
        assertEquals(port, boxes.get(0).getPort());

        JSONObject refused = new JSONObject(TVBoxUtils.connectToTVBox(ip, port, "phone-1", "10001", "13800000001", "wrong"));
        assertEquals("1011", refused.getString("resultCode"));
        JSONObject connected = new JSONObject(TVBoxUtils.connectToTVBox(ip, port, "phone-1", "10001", "13800000001", "123456"));
        assertEquals("1009", connected.getString("resultCode"));
    }
}
