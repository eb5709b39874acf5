/*
 * Checks that StorageConfiguration puts saved pictures in a Darkroom folder inside a Darkroom
 * Photo Editor folder under public Downloads.
 */
package com.example.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageConfigurationTest {

    @Test
    public void saveLocationIsDarkroomFolderInDownloads() {
        File location = StorageConfiguration.getSaveLocation();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(new File(downloads, "Darkroom Photo Editor"), "Darkroom"), location);
        // Nothing in the test creates the folders, so asking for the location must make them
        // exist.
        assertTrue(location.isDirectory());
    }
}
