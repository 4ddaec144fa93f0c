/*
 * Tests GreenDaoDBManager's records of downloaded lessons. A course cover saved twice under one id
 * is replaced, and lessons are listed under the cover with their course id. Deleting a course's
 * lessons also deletes their files, and a lesson whose file is gone drops out of queries.
 */
package com.obletec.cmlearning.greendao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoDBManagerTest {

    /**
     * Creates an empty file in the app's files directory, so a lesson can point at a path that
     * exists.
     */
    private File newFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void downloadedLessonsAreListedUnderTheirCourseAndDeletedWithTheirFiles() throws Exception {
        GreenDaoDBManager manager = GreenDaoDBManager.getInstance();
        File file = newFile("lesson-a.mp4");
        manager.insertOrReplace(new LessonCover("c1", "cover.png", "课程一", "简介"));
        // A second save of the same course replaces it.
        manager.insertOrReplace(new LessonCover("c1", "cover.png", "课程一", "新简介"));
        manager.insertOrReplace(new LessonMedia("l1", "c1", "55", file.getPath(), "http://x/l1", false, 10, 10, "第一课"));
        // l2 belongs to course c2, so deleting c1's lessons must leave it in place.
        manager.insertOrReplace(new LessonMedia("l2", "c2", "55", file.getPath(), "http://x/l2", false, 10, 10, "别的课"));

        List<LessonCover> covers = manager.getLessonCover("c1");
        assertEquals(1, covers.size());
        assertEquals("新简介", covers.get(0).getDesc());
        // The cover's lesson list holds only lessons whose course id is c1, so it contains l1
        // alone.
        List<LessonMedia> medias = covers.get(0).getLessonMedias();
        assertEquals(1, medias.size());
        assertEquals("第一课", medias.get(0).getLessonName());

        // Deleting by the covers removes their lessons' rows and the lesson files on disk.
        manager.deleteLessonMediasBy(new ArrayList<>(covers));
        assertTrue(manager.getLessonMedia("l1").isEmpty());
        assertFalse(file.exists());
        assertEquals(1, manager.getLessonMedia("l2").size());
    }

    @Test
    public void aLessonWhoseFileIsGoneLeavesTheDatabase() throws Exception {
        GreenDaoDBManager manager = GreenDaoDBManager.getInstance();
        File file = newFile("lesson-b.mp4");
        manager.insertOrReplace(new LessonMedia("l3", "c3", "55", file.getPath(), "http://x/l3", false, 10, 10, "第三课"));
        LessonMedia media = manager.getLessonMedia("l3").get(0);
        assertTrue(media.isFileExit());

        // Once the file is deleted, isFileExit on the loaded object turns false, and a new query
        // no longer returns l3.
        file.delete();
        assertFalse(media.isFileExit());
        assertTrue(manager.getLessonMedia("l3").isEmpty());
    }
}
