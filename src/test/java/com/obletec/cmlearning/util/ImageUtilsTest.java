package com.obletec.cmlearning.util;

import com.obletec.cmlearning.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void theStartUpAdPictureIsDownloadedWholeAndAMissingOneLeavesNoFile() throws Exception {
        StandIns.start();
        File ad = new File(ImageUtils.getADStartUpCachePath(), "ad.png");
        File missing = new File(ImageUtils.getADStartUpCachePath(), "missing.png");
        ImageUtils.LoadImage2File(StandIns.learningServer + "media/ad.png", ad.getPath());
        ImageUtils.LoadImage2File(StandIns.learningServer + "media/missing.png", missing.getPath());
        for (int i = 0; i < 200 && !ad.exists(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200);
        assertArrayEquals(Files.readAllBytes(new File("stubs/learning/media/ad.png").toPath()), Files.readAllBytes(ad.toPath()));
        assertFalse(missing.exists());
        assertFalse(new File(missing.getPath() + ".part").exists());
    }
}
