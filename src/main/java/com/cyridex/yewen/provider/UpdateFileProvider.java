/*
 * Serves one file, FILE_NAME in the app's internal files directory, as an APK through a content
 * URI. Every other provider operation does nothing.
 */
package com.cyridex.yewen.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read the update that UpdateActivity downloaded and checked in the app's own
 * files, which no other app can replace.
 */
public class UpdateFileProvider extends ContentProvider {

	public static final String FILE_NAME = "yewen.apk";
	/**
	 * The authority in this URI must match the one the provider is registered under, or the URI
	 * will not resolve to this provider.
	 */
	public static final Uri APK = Uri.parse("content://com.cyridex.yewen.update/" + FILE_NAME);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri and mode are ignored: every request opens the same file read-only, and a missing
		// file throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), FILE_NAME),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Queries return null, and insert, delete and update change nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
