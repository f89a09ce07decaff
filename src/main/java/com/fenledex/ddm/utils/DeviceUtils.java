/*
 * Android helpers with no shared state: one reads a string from the manifest's application
 * meta-data, one turns a picked picture's Uri into a file path, and one starts the camera writing
 * to a new file. The caller of openCamera keeps the returned path to find the picture once request
 * 100 comes back.
 */
package com.fenledex.ddm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class DeviceUtils {

	/** A meta-data value of the manifest's application element. */
	public static String getMetaValue(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Null when the manifest has no meta-data bundle, and also when the name is absent,
			// since Bundle.getString returns null then.
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The file path of a picked picture. */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already carries the path, so no content query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are asked for the media DATA column; the path stays null when the cursor is
		// null or has no rows.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Starts the camera (request code 100) writing to a new file; returns its path. */
	public static String openCamera(Activity activity) {
		// The name comes from the current milliseconds, so each call makes a new file in the app's
		// external pictures folder.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 100);
		return file.getPath();
	}
}
