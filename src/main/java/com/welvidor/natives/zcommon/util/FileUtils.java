package com.welvidor.natives.zcommon.util;

import java.io.File;

public class FileUtils {

	/** 文件是否存在 */
	public static boolean exists(String path) {
		// existsIn joins directory and name with no separator, so directory needs its trailing
		// one.
		return new File(path).exists();
	}

	/** 文件是否存在 */
	public static boolean existsIn(String directory, String fileName) {
		return exists(directory + fileName);
	}

}
