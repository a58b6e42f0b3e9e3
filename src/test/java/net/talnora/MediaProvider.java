/*
 * Answers content queries for the MediaStore authority once AppTest.setUpStorage registers it; any
 * URI, selection or sort order gets the same single row. pick() sets pickedPath just before
 * answering the picker, so the activity's lookup of the returned URI yields that file. Insert,
 * delete, update and getType do nothing.
 */
package net.talnora;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Plays the system's media provider: answers the DATA query with the file the test picked. */
public class MediaProvider extends ContentProvider {
	/**
	 * Static and package-visible so AppTest.pick can set it; it keeps its value into later tests
	 * until set again.
	 */
	static String pickedPath;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns are the caller's projection and the row holds one value, so the query needs a
		// one-column projection to fill it.
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(new Object[]{pickedPath});
		return cursor;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
