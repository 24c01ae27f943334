package updatelog;

/**
 * The module_umi name of the game's loggers: the same instances as hok.
 */
public class AppLoggers {
	public static final launcher_logger launcher = hok.launcher;
}
