package com.nd.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Host part: Android's media store, which Robolectric lacks, as far as the app's pictures use it.
 * A file Uri handed to the camera is scanned into a content Uri whose output goes to the file
 * (call), and a picked picture's content Uri gives the path of its file (query). Both use file.
 * Register it with Robolectric.buildContentProvider(HostMediaStore.class).create("media").
 */
public class HostMediaStore extends ContentProvider {

	/**
	 * Set by call and read by query, so call must run before query; each call replaces the path.
	 */
	public File file;

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		file = new File(path);
		// The same content Uri is answered for every path handed in.
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// The stream opens only when the Uri is opened for writing, and it reads file at that
		// time, so the bytes go to the path of the latest call.
		shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				// The supplier cannot throw checked exceptions, so a missing folder is wrapped.
				throw new RuntimeException(e);
			}
		});
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Always one row with only the DATA column, whatever uri, projection or selection asked
		// for.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { file.getPath() });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
