/*
 * Compresses one file into a ZIP archive that holds a single entry named after the source file.
 * The archive is first written to the target path plus ".tmp", then renamed over the target, and
 * then the source is deleted, in that order. If any step fails, the method logs it, removes the
 * temporary file and returns false.
 */
package com.tornenor.module_umi.HeapDump;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileCompressor {

    private static final String TAG = "HeapDump";
    /**
     * Each read moves up to 4,194,304 bytes into the entry, and this buffer is allocated anew on
     * every compression.
     */
    private static final int BUFFER_SIZE = 4 * 1024 * 1024;
    /**
     * Level 9 is the slowest and strongest Deflater setting, used here for every archive.
     */
    private static final int COMPRESSION_LEVEL = 9;

    /**
     * Returns true only when compression, rename and source deletion all succeed, so on success
     * the source is gone and the target holds the archive. If only the source deletion fails, it
     * returns false while the target archive already exists and the source remains.
     */
    public static boolean compress_file(String sourcePath, String targetPath) {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        File tempFile = null;
        boolean success = false;

        if (!sourceFile.exists() || !sourceFile.isFile()) {
            Log.e(TAG, "Source file does not exist or is not a valid file: " + sourcePath);
            return false;
        }

        // For example, a target of "/x/a.zip" is written first as "/x/a.zip.tmp", so a partial
        // archive never carries the final name.
        tempFile = new File(targetPath + ".tmp");

        if (compress_with_zip(sourceFile, tempFile, COMPRESSION_LEVEL)) {
            if (rename_file(tempFile, targetFile)) {
                if (delete_file(sourceFile)) {
                    success = true;
                    new StringBuilder()
                            .append("File compressed successfully: ")
                            .append(sourcePath).append(" -> ")
                            .append(targetPath);
                } else {
                    Log.e(TAG, "Failed to delete the original source file after compression");
                    success = false;
                }
            } else {
                Log.e(TAG, "Failed to rename temporary compressed file to final name");
                success = false;
            }
        } else {
            Log.e(TAG, "Compression process failed for file: " + sourcePath);
            success = false;
        }

        // At this point the temporary file can only still exist if compression or the rename
        // failed, because a successful rename has already moved it away.
        if (!success) {
            clean_up_temp_file(tempFile);
        }

        return success;
    }

    /**
     * Any IOException is logged and reported as false. A partly written target may remain, and the
     * caller has to delete it.
     */
    private static boolean compress_with_zip(File sourceFile, File targetFile, int compressionLevel) {
        FileInputStream fis = null;
        ZipOutputStream zos = null;
        boolean success = false;

        try {
            fis = new FileInputStream(sourceFile);
            // This stream has no separate reference, because closing the ZipOutputStream that
            // wraps it also closes it.
            FileOutputStream fos = new FileOutputStream(targetFile);
            zos = new ZipOutputStream(fos);

            zos.setLevel(compressionLevel);

            ZipEntry entry = new ZipEntry(sourceFile.getName());
            zos.putNextEntry(entry);

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            // The final chunk is usually shorter than the buffer, so only bytesRead bytes are
            // written; read returns -1 at end of file.
            while ((bytesRead = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, bytesRead);
            }

            zos.closeEntry();
            success = true;

            StringBuilder logBuilder = new StringBuilder()
                    .append("ZIP compression completed. Original: ")
                    .append(sourceFile.length())
                    .append(" bytes.");


        } catch (IOException e) {
            success = false;
            Log.e(TAG, "Fatal error during ZIP compression: " + e.getMessage());
        } finally {
            // The ZIP stream is closed before the input, and closing it writes the archive's
            // central directory.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing ZipOutputStream: " + e.getMessage());
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing FileInputStream: " + e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Accepts null, and turns an IOException on close into a warning instead of throwing it.
     */
    private static void close_quietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Error closing resource: " + e.getMessage());
            }
        }
    }

    /**
     * File.delete reports failure by returning false rather than throwing, and that value is
     * passed through here.
     */
    private static boolean delete_file(File file) {
        if (file == null) {
            Log.e(TAG, "File to delete is null");
            return false;
        }
        if (file.delete()) {
            return true;
        } else {
            Log.e(TAG, "Failed to delete file: " + file.getAbsolutePath());
            return false;
        }
    }

    /**
     * A destination that already exists is deleted first so that an archive from an earlier run is
     * replaced. If that delete succeeds but renameTo then fails, the destination is gone.
     */
    private static boolean rename_file(File source, File dest) {
        if (source == null || !source.exists()) {
            Log.e(TAG, "Source file for renaming is invalid or does not exist");
            return false;
        }

        if (dest.exists()) {
            if (!dest.delete()) {
                Log.e(TAG, "Existing target file could not be deleted before renaming: " + dest.getAbsolutePath());
                return false;
            }
        }

        return source.renameTo(dest);
    }

    /**
     * A failed delete only logs a warning, and callers get no result from it.
     */
    private static void clean_up_temp_file(File tempFile) {
        if (tempFile != null && tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.w(TAG, "Warning: Temporary file could not be cleaned up: " + tempFile.getAbsolutePath());
            }
        }
    }
}
