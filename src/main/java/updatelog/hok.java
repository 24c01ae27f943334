package updatelog;

/**
 * The game's loggers. launcher writes the launcher's and the game activity's lines.
 */
public class hok {
	public static final launcher_logger launcher = launcher_logger.create_log("launcher", "");
}
