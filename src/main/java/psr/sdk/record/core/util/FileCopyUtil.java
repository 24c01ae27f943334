package psr.sdk.record.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyUtil {

    /** Copies src to dest; an existing dest is kept unless overwrite. */
    public static void copyFile(String src, String dest, boolean overwrite) throws IOException {
        File out = new File(dest);
        if (out.exists() && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
    }

    /** Deletes a file, or a folder with its content when recursive. */
    public static boolean deleteFile(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        return file.delete();
    }
}
