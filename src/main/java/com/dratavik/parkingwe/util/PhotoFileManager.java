/*
 * Picks a storage directory, names timestamped JPEG files in its Pictures folder, and deletes
 * files or directory trees. The single instance keeps the Context from the first getInstance call.
 * createImageFile makes the folder but not the file.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFileManager {
	private Context context;
	private static PhotoFileManager instance;

	private PhotoFileManager(Context context) {
		this.context = context;
	}

	public static PhotoFileManager getInstance(Context context) {
		if (null == instance) {
			instance = new PhotoFileManager(context);
		}
		return instance;
	}

	public File createImageFile() {
		String imageFileName = createTimestamp() + ".JPG";
		File file = new File(this.getStorageDirectory() + "/Pictures/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File image = new File(file, imageFileName);
		return image;
	}

	private String createTimestamp() {
		// Millisecond precision, so two calls in one millisecond give the same name.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HHmmssSSS");
		String timestamp = timeStampFormat.format(new Date());
		return timestamp;
	}

	public String getStorageDirectory() {
		// From API 29 it uses the app-specific external files directory, or internal storage when
		// that is absent; earlier versions use the shared external storage root.
		if (Build.VERSION.SDK_INT >= 29) {
			File appSpecificExternalDir = context.getExternalFilesDir(null);
			if (appSpecificExternalDir != null && appSpecificExternalDir.exists()) {
				return appSpecificExternalDir.getPath();
			} else {
				return context.getFilesDir().getPath();
			}
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	/**
	 * Depth-first: stops at the first failure and returns false, leaving the rest; the directory
	 * itself goes only after all its contents. A missing path or plain file gives false.
	 */
	public static boolean deleteDirectory(String dir) {

		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
		}

		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);

		// False for directories and missing paths.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}

		return false;
	}

}
