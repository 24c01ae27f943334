package com.welvatix.Utils;

import updatelog.hok;

public class LogWriter {
	public static void writeLog(String message) {
		// Each message is put into the {0} slot, after the "HOK_JAVA : " prefix.
		hok.launcher.info(hok.launcher.cat.common, "HOK_JAVA : {0}.", message);
	}
}
