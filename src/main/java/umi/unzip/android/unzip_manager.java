/*
 * Extracts native libraries from an APK into app storage and loads them. A libs directory is
 * recorded and registered with a class loader, an APK entry is streamed through a chunked decoder
 * into a file, and a library is then loaded either by absolute path or by name. The directory in
 * app_libs_dir_ is shared static state, so hack_load_library_path must run first; until it does,
 * get_libs_dir returns an empty string and loading a .so file name fails.
 */
package umi.unzip.android;

import android.content.Context;

import ralsatro.ralsatro_api;
import ralsatro.ralsatro_decoder_handle;
import ralsatro.ralsatro_decoder_result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import umi.utils.log;

public class unzip_manager {
    private static String app_libs_dir_;

    public static String get_libs_dir() {
        // Callers get an empty string instead of null when the directory was never set, so they
        // must check for it.
        if (app_libs_dir_ == null || app_libs_dir_.isEmpty()) {
            log.get().error(log.get().cat.unzip, "unzip_manager get_libs_dir app_libs_dir_ is null or empty");

            return "";
        }

        return app_libs_dir_;
    }

    private static boolean hack_load_library_path(final Context r_context, String app_libs_dir) {
        if (null == r_context.getApplicationContext().getClassLoader()){
            log.get().error(log.get().cat.unzip, "init classloader is null");
            
            return false;
        }

        // The path is stored before the folder is created or registered, so it stays set even when
        // this method returns false.
        app_libs_dir_ = app_libs_dir;

        File tmp_fi = new File(app_libs_dir_);
        if (!tmp_fi.exists()) {
            if (!tmp_fi.mkdirs()) {
                log.get().error(log.get().cat.unzip, "create folder {} failed!", app_libs_dir_);

                return false;
            }
        }

        try {
            LoadLibrary.installNativeLibraryPath(r_context.getClassLoader(), tmp_fi);
            return true;
        } catch (Throwable e)
        {
            log.get().error(log.get().cat.unzip, "installNativeLibraryPath failed!, exception:{}, message:{}", e.getClass().getCanonicalName(), e.getMessage());

            return false;
        }
    }

    private static void load_unzipped_library(String name) {
        try {
            // A name ending in .so is loaded by absolute path, e.g. dir /data/app/libs plus
            // libfoo.so gives /data/app/libs/libfoo.so; any other name goes through
            // System.loadLibrary. Failures are only logged, never rethrown.
            if (name.endsWith(".so")) {
                String afi_dir = app_libs_dir_;
                if (!app_libs_dir_.endsWith("/")) {
                    afi_dir += "/";
                }

                System.load(afi_dir + name);
            } else {
                System.loadLibrary(name);
            }

            log.get().info(log.get().cat.unzip, "Load Library {} Success", name);
        } catch (Throwable e)
        {
            log.get().error(log.get().cat.unzip, "Load Library {} failed!, exception:{}, message:{}", name, e.getClass().getCanonicalName(), e.getMessage());
        }
    }

    private static boolean unzip_oodle_to_file(ZipFile r_apk, String so_path_in_apk, String so_path_in_internal, long compressed_chunk_size, long dictionary_size) {

        // Only a zero dictionary size is rejected here; a missing APK entry returns false without
        // a log line.
        if (0 == dictionary_size) {
            log.get().error(log.get().cat.unzip, "dictionary_size must be power of 2");
            return false;
        }

        ZipEntry afi = r_apk.getEntry(so_path_in_apk);
        if (null == afi) {
            return false;
        }

        File out_file = new File(so_path_in_internal);
        if (!out_file.getParentFile().exists()) {
            // The mkdirs result is ignored; if the folder is still missing, opening the stream
            // throws and the catch returns false.
            out_file.getParentFile().mkdirs();
        }

        // Append is false, so an earlier file is truncated.
        try (FileOutputStream out_stream = new FileOutputStream(so_path_in_internal, false);
             FileChannel out_fc = out_stream.getChannel();) {

            InputStream zip_file_stream = null;

            try {
                zip_file_stream = r_apk.getInputStream(afi);

                ralsatro_decoder_handle decoder = ralsatro_api.api_ralsatro_create_decoder(
                        compressed_chunk_size,
                        dictionary_size);

                ralsatro_decoder_result decode_ret = null;
                // A failed decode returns false and leaves the partly written file; a result with
                // decoded_compressed_data_size 0 ends the loop.
                do {
                    decode_ret = ralsatro_api.api_ralsatro_decode(decoder, zip_file_stream);
                    if (!decode_ret.success) {
                        // decode failed
                        log.get().error(log.get().cat.unzip, "oodle unzip {} failed", so_path_in_apk);

                        return false;
                    }

                    if (decode_ret.decoded_compressed_data_size == 0) {
                        // src_buffer is end
                        break;
                    }


                    out_fc.write(decode_ret.decoded_raw_data);

                } while (true);

            } finally {
                if (null != zip_file_stream){
                    zip_file_stream.close();
                }
            }

            out_stream.flush();
        } catch (Throwable e)
        {
            log.get().error(log.get().cat.unzip, "unzip_oodle_to_file failed!, exception:{}, message:{}", e.getClass().getCanonicalName(), e.getMessage());
            return false;
        }

        return true;
    }
}
