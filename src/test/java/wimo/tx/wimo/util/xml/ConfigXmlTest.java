/*
 * Tests that a value set on ConfigXml is written to wimoConfig.xml by the next update.
 * freshInstance sets the static instance to null through reflection, so getInstance reads the file
 * again as a new process would.
 */
package wimo.tx.wimo.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen-sharing source's settings in wimoConfig.xml. */
@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {

    /** a new process: the settings are read again from the file */
    private static ConfigXml freshInstance(Context context) throws Exception {
        Field f = ConfigXml.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return ConfigXml.getInstance(context);
    }

    @Test
    public void aSetValueIsSavedByTheNextUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigXml config = freshInstance(context);
        // The file is created first. setWidth then only changes the value held by this instance.
        config.createXml();
        config.setWidth(1920);

        // Returns 0 here. The saved file ends up holding both the passed height and the width set
        // earlier.
        assertEquals(0, config.update(Collections.singletonMap("height", "1080")));

        // Settings are kept as "key:value" lines that end in \r\n.
        assertTrue(config.getSourceInfoConfig().contains("width:1920\r\n"));
        // A second instance reads the file back, so the check sees what update saved, not just
        // this instance's memory.
        String saved = freshInstance(context).getSourceInfoConfig();
        assertTrue(saved, saved.contains("width:1920\r\n"));
        assertTrue(saved, saved.contains("height:1080\r\n"));
    }
}
