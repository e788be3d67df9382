/*
 * Writes, reads and deletes whole UTF-8 text files in the app's private storage through the
 * Context file API. Files are addressed by plain name.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Text files in the app's private file area.
 */
public class FileHelper {
	public static void writeFileData(Context context, String fileName, String message) {
		try {
			// MODE_PRIVATE replaces any existing content rather than appending to it.
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fout.write(message.getBytes("UTF-8"));
			fout.close();
		} catch (Exception e) {
			Log.i("FileHelper", "write " + fileName + ": " + e.getMessage());
		}
	}

	// Returns "" when the file is absent or cannot be read.
	public static String readFileData(Context context, String fileName) {
		try {
			FileInputStream fin = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// All bytes are gathered before decoding, so a UTF-8 character split between two
			// 1024-byte reads still decodes correctly.
			while ((len = fin.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			fin.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.i("FileHelper", "read " + fileName + ": " + e.getMessage());
			return "";
		}
	}

	public static boolean deleteFile(Context context, String fileName) {
		// Returns false when no such file existed or it could not be removed.
		return context.deleteFile(fileName);
	}
}
