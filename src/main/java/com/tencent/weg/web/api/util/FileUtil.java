/*
 * Static file helpers for the web module's directories, zipping and unzipping, reading, deleting,
 * sharing and naming log files. The three directory getters resolve paths under the global
 * context's external files, cache and internal files directories, create them on demand, and
 * return null when no context is set. Temp files and cache cleanup build on getTempDir, and log
 * file names depend on AppUtil's process name.
 */
package com.tencent.weg.web.api.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

  private static final String TAG = "FileUtil";

  /**
   * 获取md5
   */
  public static String getMd5(String text) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // getBytes() uses the platform default charset, so for non-ASCII text the digest depends on
      // that charset.
      md5.update(text.getBytes());
      StringBuilder builder = new StringBuilder();
      byte[] hash = md5.digest();
      for (byte b : hash) {
        int i = (b & 0xff);
        String hexString = Integer.toHexString(i);
        // Pads bytes below 0x10, e.g. 0x0a gives "a" and becomes "0a", so every byte takes exactly
        // two hex digits.
        if (hexString.length() == 1) {
          builder.append("0");
        }
        builder.append(hexString);
      }
      // The full hex string is 32 characters; substring(8, 24) returns only the 16 in the middle.
      return builder.substring(8, 24);
    } catch (NoSuchAlgorithmException e) {
      WebLog.e("md5", "get md5 failed, value=" + text, e);
      return "";
    }
  }

  /**
   * 获取日志文件路径
   */
  public static String getLogDir() {
    Context context = UIUtil.getGlobalContext();
    if (context == null) {
      return null;
    }
    // The path ends with a separator so callers can append a file name directly; the mkdirs result
    // is ignored and the path is returned either way.
    String dirPath = context.getExternalFilesDir(null) + "/weg_web" + "/log/";
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dirPath;
  }

  /**
   * 获取缓存路径
   */
  public static File getTempDir() {
    Context context = UIUtil.getGlobalContext();
    if (context == null) {
      return null;
    }
    String dirPath = context.getCacheDir() + "/weg_web" + "/cache/";
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * 获取离线资源路径
   */
  public static File getOfflineResourceDir() {
    Context context = UIUtil.getGlobalContext();
    if (context == null) {
      return null;
    }
    File dir = new File(context.getFilesDir(), "weg_web/offline_resource");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Joins parent and each non-null child with the platform separator, e.g. file("/a", "b", null,
   * "c") gives /a/b/c; a null parent or null varargs array gives null.
   */
  public static File file(String parent, String... childs) {
    if (parent == null || childs == null) {
      return null;
    }
    try {
      StringBuilder builder = new StringBuilder(parent);
      for (String child : childs) {
        if (child != null) {
          builder.append(File.separator).append(child);
        }
      }
      return new File(builder.toString());
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * False when file() gives null, otherwise whether the joined path exists.
   */
  public static boolean exits(String parent, String... childs) {
    File file = file(parent, childs);
    if (file == null) {
      return false;
    }
    return file.exists();
  }

  /**
   * Deletes depth-first, children before the directory, because File.delete cannot remove a
   * non-empty directory. Only the top-level delete decides the result, so a child that failed
   * shows up as that final delete returning false; any exception also yields false.
   */
  public static boolean delete(File file) {
    try {
      if (!file.exists()) {
        return false;
      }
      if (file.isDirectory()) {
        File[] list = file.listFiles();
        if (list != null) {
          for (File entry : list) {
            delete(entry);
          }
        }
      }
      return file.delete();
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * 创建文件夹
   */
  public static boolean createDir(String path) {
    // True only when the path did not exist and mkdirs created it; an existing path, even a
    // regular file, gives false.
    File file = new File(path);
    if (!file.exists()) {
      return file.mkdirs();
    }
    return false;
  }

  /**
   * Writes every regular file under folder as an entry named by its path below the zip root, e.g.
   * logs/a.txt or logs/sub/b.txt, recursing into subfolders; empty directories produce no entries.
   */
  private static void addFolderToZip(File folder, String parentFolderName, ZipOutputStream zos) throws IOException {
    File[] files = folder.listFiles();
    if (files == null) {
      zos.closeEntry();
      return;
    }
    for (File file : files) {
      if (!file.isDirectory()) {
        // 记录文件
        byte[] buffer = new byte[1024];
        FileInputStream fis = new FileInputStream(file);
        // Zip entry names use forward slashes whatever the platform separator is.
        zos.putNextEntry(new ZipEntry(parentFolderName + "/" + file.getName()));
        int length;
        while ((length = fis.read(buffer)) > 0) {
          zos.write(buffer, 0, length);
        }
        zos.closeEntry();
        fis.close();
      } else {
        // 递归文件夹
        addFolderToZip(file, parentFolderName + "/" + file.getName(), zos);
      }
    }
  }

  /**
   * 压缩文件夹
   *
   * @param folderPath 待压缩目录
   * @param zipPath    zip文件路径
   */
  public static void zipFolder(String folderPath, String zipPath) {
    try (FileOutputStream fos = new FileOutputStream(zipPath);
        ZipOutputStream zos = new ZipOutputStream(fos)) {
      File folder = new File(folderPath);
      if (!folder.exists()) {
        return;
      }
      // The folder's own name is the root prefix of every entry, so extracting the zip recreates
      // the folder.
      addFolderToZip(folder, folder.getName(), zos);
      zos.close();
      fos.close();
    } catch (IOException e) {
      // Failures are only logged; the method returns normally either way.
      WebLog.e(TAG, "zipFolder failed", e);
    }
  }

  /**
   * 读取文件内容
   */
  public static byte[] readFile(File file) {
    // Reads the whole file into memory in 1024-byte chunks; any error, including a missing file,
    // returns null.
    try (FileInputStream fis = new FileInputStream(file)) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int readSize;
      while ((readSize = fis.read(buffer)) != -1) {
        bos.write(buffer, 0, readSize);
      }
      byte[] data = bos.toByteArray();
      bos.close();
      return data;
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * 读取文件转byte输入流
   */
  public static ByteArrayInputStream toByteArrayInputStream(File file) {
    try {
      byte[] data = readFile(file);
      // When readFile gives null, the ByteArrayInputStream constructor throws, and the catch turns
      // that into a null return.
      return new ByteArrayInputStream(data);
    } catch (Throwable e) {
      return null;
    }
  }


  /**
   * 解压文件
   *
   * @param zipFile   zip文件
   * @param directory 解压路径
   */
  public static boolean unzip(File zipFile, File directory) {
    try {
      if (!directory.exists()) {
        directory.mkdirs();
      }
      // The trailing separator makes the prefix check exact: with target /x/out, an entry
      // resolving to /x/outside would otherwise pass startsWith.
      String directoryPath = directory.getCanonicalPath() + File.separator;
      FileInputStream fis = new FileInputStream(zipFile);
      try (ZipInputStream zis = new ZipInputStream(fis)) {
        ZipEntry entry = zis.getNextEntry();
        while (entry != null) {
          File entryFile = new File(directory, entry.getName());
          // 防止条目路径跳出解压目录
          if (!entryFile.getCanonicalPath().startsWith(directoryPath)) {
            // Throwing aborts the whole extraction; files already written stay on disk and the
            // method returns false.
            throw new IOException("zip entry outside target dir: " + entry.getName());
          }
          String filePath = entryFile.getAbsolutePath();
          if (!entry.isDirectory()) {
            // 写文件
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
              parentFile.mkdirs();
            }
            // Copies the current entry from the zip stream until that entry ends; closing the
            // buffered stream also closes fos.
            FileOutputStream fos = new FileOutputStream(filePath);
            try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
              byte[] bytesIn = new byte[1024];
              int read = 0;
              while ((read = zis.read(bytesIn)) > 0) {
                bos.write(bytesIn, 0, read);
              }
            }
          } else {
            // 创建目录
            File dir = new File(filePath);
            if (!dir.exists()) {
              dir.mkdirs();
            }
          }
          zis.closeEntry();
          entry = zis.getNextEntry();
        }
      }
      // Reached only after every entry is processed; any exception, including the path check, is
      // logged and gives false.
      return true;
    } catch (Throwable e) {
      WebLog.e(TAG, "unzip file failed", e);
      return false;
    }
  }

  /**
   * Only builds the File object, named by current millis plus suffix, without creating it; two
   * calls in the same millisecond with the same suffix get the same name.
   */
  public static File createTempFile(String suffix) {
    File dir = getTempDir();
    if (dir == null) {
      return null;
    }
    String fileName = System.currentTimeMillis() + suffix;
    return new File(dir.getAbsolutePath(), fileName);
  }
  /**
   * Measures, then deletes the whole temp directory including itself; the next getTempDir call
   * recreates it. The size is logged in KB, e.g. 2048 bytes logs 2.0KB.
   */
  public static void cleanCache() {
    File dir = getTempDir();
    if (dir != null && dir.exists()) {
      long cleanSize = sizeOf(dir);
      delete(dir);
      WebLog.i(TAG, "clean cache dir, clean size:" +
          (float) cleanSize / 1024 + "KB");
    }
  }

  /**
   * Recursively sums regular file lengths; a directory whose listing is null counts as 0.
   */
  private static long sizeOf(File file) {
    if (!file.isDirectory()) {
      return file.length();
    }
    long size = 0;
    File[] list = file.listFiles();
    if (list != null) {
      for (File entry : list) {
        size += sizeOf(entry);
      }
    }
    return size;
  }

  /**
   * 分享文件内容
   */
  public static void shareFile(Context context, File file) {
    if (!file.exists()) {
      return;
    }
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();

    // Null when there is no context or the file is missing.
    Uri uri = FileUtil.fileToUri(file);

    Intent intent = new Intent(Intent.ACTION_SEND);
    // NEW_TASK lets the chooser be started from a context that is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.setType("*/*");
    Intent chooser = Intent.createChooser(intent, "分享提单助手日志");
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooser);
  }

  /**
   * 转化成uri
   */
  public static Uri fileToUri(File file) {
    Context context = UIUtil.getGlobalContext();
    if (context == null) {
      return null;
    }
    if (!file.exists()) {
      return null;
    }
    // The authority is the package name plus a fixed suffix; FileProvider resolves it only if a
    // provider is registered under that exact authority.
    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".wegweb.fileprovider", file);
    return uri;
  }

  /**
   * 创建日志名字
   */
  public static String createLogFileName() {
    Date date = new Date();
    String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
    // Colons in process names become dots, e.g. process com.example:web gives
    // com.example.web.yyyy-MM-dd.log, one file per process per day.
    return AppUtil.getProcessName().replace(":", ".")  + "." + time + ".log";
  }

  /**
   * 创建导出的日志文件名
   */
  public static String createLogExportFileName() {
    Date date = new Date();
    String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
    // One name per day, so a second export on the same day reuses the same zip path.
    return time + ".zip";
  }

}
