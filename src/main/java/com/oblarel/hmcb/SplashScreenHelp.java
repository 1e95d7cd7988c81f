/*
 * Stores splash bitmaps as PNG files in the app's files directory and reads them back. Each file
 * is named by hashing its url, so the same url always maps to the same file.
 */
package com.oblarel.hmcb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the splash images in the app's own storage, each under a file name made from its url.
 */
public class SplashScreenHelp {
	public static String SPLASH1;
	public static String SPLASH2;
	public static boolean isSingleSplash;

	/**
	 * The file name is the MD5 hex of the url plus ".png".
	 */
	private static File getFile(String url, Context context) {
		String name;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest gives a
				// 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			name = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name comes from String.hashCode, which can be negative and gives a
			// shorter name such as "-12345".
			name = String.valueOf(url.hashCode());
		} catch (IOException e) {
			name = String.valueOf(url.hashCode());
		}
		return new File(context.getFilesDir(), name + ".png");
	}

	public static void saveBitmap(Bitmap bitmap, String url, Context context) {
		File file = getFile(url, context);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Logger.e("saveBitmap " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isFileExist(String url, Context context) {
		return getFile(url, context).exists();
	}

	public static Bitmap getBitmap(String url, Context context) {
		// decodeFile returns null when the file is missing or cannot be decoded, so callers should
		// check isFileExist first or test the result for null.
		return BitmapFactory.decodeFile(getFile(url, context).getPath());
	}
}
