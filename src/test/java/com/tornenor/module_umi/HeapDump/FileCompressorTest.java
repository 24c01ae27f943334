/*
 * Checks FileCompressor.compress_file on real files in a temporary folder. On success it returns
 * true, writes a zip whose single entry carries the source's file name and bytes, deletes the
 * source and leaves no ".tmp" file beside the archive. A missing source returns false and creates
 * no archive.
 */
package com.tornenor.module_umi.HeapDump;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCompressorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressesTheDumpIntoAZipAndRemovesTheSource() throws Exception {
        File src = tmp.newFile("hok.hprof");
        try (FileOutputStream o = new FileOutputStream(src)) { o.write("heap-bytes".getBytes(StandardCharsets.UTF_8)); }
        File zip = new File(tmp.getRoot(), "hok_hdx.zip");

        assertTrue(FileCompressor.compress_file(src.getPath(), zip.getPath()));
        assertFalse(src.exists());
        // The path checked is the archive path with ".tmp" appended, for example hok_hdx.zip.tmp,
        // which must be gone once compress_file returns true.
        assertFalse(new File(zip.getPath() + ".tmp").exists());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e = in.getNextEntry();
            // The entry is named by the file name alone, with no folder part from the source path.
            assertEquals("hok.hprof", e.getName());
            assertEquals("heap-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void missingSourceFailsAndLeavesNoArchive() {
        File zip = new File(tmp.getRoot(), "out.zip");
        // The file "none" is never created, so the source is missing and no zip may appear at the
        // output path.
        assertFalse(FileCompressor.compress_file(new File(tmp.getRoot(), "none").getPath(), zip.getPath()));
        assertFalse(zip.exists());
    }
}
