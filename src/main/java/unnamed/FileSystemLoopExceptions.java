package unnamed;

import java.nio.file.FileSystemLoopException;

/**
 * Creates, without throwing, a FileSystemLoopException for the given file path.
 */
public final class FileSystemLoopExceptions {

  public static FileSystemLoopException create(String file) {
    return new FileSystemLoopException(file);
  }
}
