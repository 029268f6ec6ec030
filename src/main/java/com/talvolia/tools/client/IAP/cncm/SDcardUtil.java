/*
 * Reports whether external storage is mounted and, if it is, whether its root directory can be
 * both read and written, using the platform Environment API.
 */
package com.talvolia.tools.client.IAP.cncm;

import android.os.Environment;

import java.io.File;

public class SDcardUtil {

	/**
	 * 检测SD卡是否存在
	 */
	public static boolean isSDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检测SD卡是否可用
	 */
	public static boolean isSDAvailable() {
		if (isSDMounted()) {
			File file = Environment.getExternalStorageDirectory();
			if (file.canRead() && file.canWrite()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
}
