package com.welvatix.Utils;

import updatelog.hok;
import updatelog.launcher_logger;

public class LogWriter {
	public static void writeLog(String message) {
		launcher_logger launcher = hok.launcher;
		// Each message is put into the {0} slot, after the "HOK_JAVA : " prefix.
		launcher.info(launcher.cat.common, "HOK_JAVA : {0}.", message);
	}
}
