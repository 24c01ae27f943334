package com.welvatix.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tornenor.module_umi.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Device and file facts that the game's C# side asks SGameUtility for, on the running game. */
@RunWith(RobolectricTestRunner.class)
public class SGameUtilityTest {
    @Test
    public void filesAppsAndVideoTier() throws Exception {
        LauncherRun.newProcess();
        ZalvetraEx game = (ZalvetraEx) LauncherRun.launch().get();
        File dir = game.getFilesDir();
        File from = new File(dir, "a.bin");
        Files.write(from.toPath(), "header-one".getBytes());
        File to = new File(dir, "sub/b.bin");

        assertTrue(SGameUtility.CopyFile(from.getPath(), to.getPath()));
        assertFalse("an existing target is not overwritten", SGameUtility.CopyFile(from.getPath(), to.getPath()));
        assertEquals(SGameUtility.GetFileHeaderChecksum(from.getPath()), SGameUtility.GetFileHeaderChecksum(to.getPath()));
        Files.write(to.toPath(), "header-two".getBytes());
        assertNotEquals(SGameUtility.GetFileHeaderChecksum(from.getPath()), SGameUtility.GetFileHeaderChecksum(to.getPath()));

        assertTrue(SGameUtility.IsAppInstalled(game.getPackageName()));
        assertFalse(SGameUtility.IsAppInstalled("no.such.app"));
        assertEquals("a host without 6 GB and 8 cores gets the standard video", 1, SGameUtility.GetVideoQualityTier());
    }
}
