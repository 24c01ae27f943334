/*
 * Coordinates the game and the background updater through one lock file under the app's files
 * directory. The class also loads its native libraries when it is first initialized.
 */
package umi.update.android;

import android.content.Context;

import com.tornenor.module_umi.BaseApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import umi.utils.log;

/**
 * The lock between the game and the background updater: the game process holds an exclusive lock on
 * files/umi/bg_update.lock for its life; the updater may work only while it can take that lock.
 */
public class bg_updater_api {
    /**
     * The lock stays held only while this object is valid and its channel open.
     */
    private static FileLock game_lock_;
    private static String game_lock_path_;

    private static File lock_file() {
        Context context = BaseApplication.getAppContext();
        File file = new File(context.getFilesDir(), "umi/bg_update.lock");
        file.getParentFile().mkdirs();
        return file;
    }

    public static synchronized void api_ipc_lock_for_game() {
        try {
            File file = lock_file();
            if (game_lock_ != null && game_lock_.isValid() && file.getPath().equals(game_lock_path_)) {
                return;
            }
            // Blocks while another process holds the lock. The file is never closed, because
            // closing its channel would release the lock.
            game_lock_ = new RandomAccessFile(file, "rw").getChannel().lock();
            game_lock_path_ = file.getPath();
        } catch (Exception e) {
            log.get().error("lock for game failed, {}", e.getMessage());
        }
    }

    public static synchronized boolean api_ipc_try_lock_for_updater() {
        try (RandomAccessFile raf = new RandomAccessFile(lock_file(), "rw")) {
            FileLock lock = raf.getChannel().tryLock();
            if (lock == null) {
                return false;
            }
            // Released at once, so true only means no other process held the lock at this moment.
            lock.release();
            return true;
        } catch (OverlappingFileLockException e) {
            return false; // the game runs in this very process
        } catch (Exception e) {
            log.get().error("try lock for updater failed, {}", e.getMessage());
            return false;
        }
    }

    static {
        try {
            // BqCCS loads before UMI; if it fails, UMI is not attempted and the class still
            // initializes.
            System.loadLibrary("BqCCS");
            System.loadLibrary("UMI");
        } catch (Throwable e) {
            log.get().fatal("load library UMI failed, {}, {}", e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
