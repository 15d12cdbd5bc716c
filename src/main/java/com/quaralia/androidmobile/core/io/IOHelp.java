/*
 * Writes a whole byte array to a path in one call, creating missing folders, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.quaralia.androidmobile.core.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the framework's file helper.
 */
public class IOHelp {

	/** Writes the bytes to path, making its folders; false when it fails. */
	public static boolean saveFile(byte[] data, String path) {
		File file = new File(path);
		// A bare file name has no parent folder, so mkdirs is skipped.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after both the success and failure returns; a failing close is ignored and does
			// not change the result already chosen.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
