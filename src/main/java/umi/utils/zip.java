/*
 * Wraps java.util.zip file access so that failures come back as null or zero instead of
 * exceptions. A ZipFile is opened, an entry is looked up, its bytes are read into a ByteBuffer,
 * and then the file is closed. Each failure is logged with the exception class and message and
 * then swallowed, so callers must test each result.
 */
package umi.utils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class zip {
    public static void close_zip_file(ZipFile zipFile) {
        // Null is ignored, so a failed open_zip_file result can be passed straight in.
        if (zipFile == null) return;

        try {
            zipFile.close();
        }
        catch (Exception e) {
            log.get().error("failed to close zip file, exception:{}, msg:{}", e.getClass().getCanonicalName(), e.getMessage());
        }
    }

    public static ZipEntry get_entry(ZipFile zipFile, String entryName) {
        try {
            // A null zipFile throws here and is caught, so it also yields null.
            return zipFile.getEntry(entryName);
        }
        catch (Exception e) {
            log.get().error("failed to get zip entry :{}, exception:{}, msg:{}", entryName, e.getClass().getCanonicalName(), e.getMessage());
            return null;
        }
    }

    public static ZipFile open_zip_file(String file_path) {
        try {
            return new ZipFile(file_path);
        }
        catch (Exception e) {
            log.get().error("failed to open file path:{}, exception:{}, msg:{}", file_path, e.getClass().getCanonicalName(), e.getMessage());
            return null;
        }
    }

    public static long read_entry(ZipFile zipFile, ZipEntry entry, ByteBuffer buf) {
        if (zipFile == null || entry == null || buf == null) {
            log.get().error("failed to read zip entry, null param was passed");
            return 0;
        }

        try (InputStream is = zipFile.getInputStream(entry)) {
            try (ReadableByteChannel rbc = Channels.newChannel(is)) {
                // Bytes are appended from the buffer's current position, which keeps what already
                // sits before it.
                int startPos = buf.position();
                while (buf.hasRemaining() && rbc.read(buf) != -1);
                // Counts only the bytes added; reading stops when buf is full or the entry ends,
                // so for example a 40-byte entry read into a buffer with 25 bytes remaining
                // returns 25.
                return buf.position() - startPos;
            }
            catch (Exception e) {
                log.get().error("failed to read zip entry :{}, exception:{}, msg:{}", entry.getName(), e.getClass().getCanonicalName(), e.getMessage());
                return 0;
            }
        }
        catch (Exception e) {
            log.get().error("failed to open input stream from zip entry :{}, exception:{}, msg:{}", entry.getName(), e.getClass().getCanonicalName(), e.getMessage());
            return 0;
        }
    }
}
