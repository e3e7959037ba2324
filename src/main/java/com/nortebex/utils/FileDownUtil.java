package com.nortebex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件下载工具类
 */
public class FileDownUtil {
	/**
	 * Ends with "/", so every name passed in is relative to the external storage root.
	 */
	private String SDPath;

	public FileDownUtil() {
		SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/";
	}

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 */
	public File createSDFile(String fileName) {
		// The File is returned even when it already existed or createNewFile threw.
		File file = new File(SDPath + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPath + dirName);
		// mkdir creates only the last level; parent directories must already exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return true：已经存在，false：未存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/**
	 * 保存下载文件
	 * 
	 * @param path
	 *            路径名
	 * @param fileName
	 *            文件名
	 * @param input
	 *            文件
	 * @return 最后保存的文件
	 */
	public File writeToSDfromInput(String path, String fileName,
			InputStream input) {
		// Target is SDPath + path + fileName, so path must end with a separator. Returns null when
		// the file can't be opened, otherwise the file, whether or not the copy completed.
		File file = null;
		OutputStream output = null;
		try {
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output == null)
				return null;
			try {
				byte buffer[] = new byte[4 * 1024];
				int count;
				// Copies in 4 KB chunks until read returns -1.
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
