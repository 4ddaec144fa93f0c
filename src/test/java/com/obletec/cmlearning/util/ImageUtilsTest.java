/*
 * Asks ImageUtils to download a picture absent from the learning server and then one that exists
 * into the start-up ad cache folder, waits for the second file to appear, then checks that the
 * absent one left neither its file nor a ".part" file.
 */
package com.obletec.cmlearning.util;

import com.obletec.cmlearning.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;

/**
 * The splash screen's start-up ad rests on this: a picture that the server does not have leaves no
 * file, not even a part of one, in the ad folder, so the next start does not show it as the ad
 * (StartUpADUtil shows a picture that is there). The splash test gets only a picture that exists.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void aMissingAdPictureLeavesNoFile() throws Exception {
        StandIns.start();
        File missing = new File(ImageUtils.getADStartUpCachePath(), "missing.png");
        File ad = new File(ImageUtils.getADStartUpCachePath(), "ad.png");
        ImageUtils.LoadImage2File(StandIns.learningServer + "media/missing.png", missing.getPath());
        // a picture that is there, asked for after it: once it is in, the missing one was answered too
        ImageUtils.LoadImage2File(StandIns.learningServer + "media/ad.png", ad.getPath());
        // Polls up to 200 × 25 ms, about 5 s, for the existing picture to land.
        for (int i = 0; i < 200 && !ad.exists(); i++) {
            Thread.sleep(25);
        }
        // A further 200 ms gives any late write for the missing picture time to show before the
        // checks.
        Thread.sleep(200);
        assertFalse(missing.exists());
        assertFalse(new File(missing.getPath() + ".part").exists());
    }
}
