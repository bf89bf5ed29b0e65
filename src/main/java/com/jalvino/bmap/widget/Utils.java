/*
 * Thin wrappers over the content resolver for the widget's provider URIs. query returns null
 * instead of throwing on a RuntimeException, so callers must check for null and close the cursor.
 * getInt takes its integer from the row count that update returns.
 */
package com.jalvino.bmap.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class Utils {
    private static final ContentValues EMPTY_CONTENT_VALUES = new ContentValues();

    public static Cursor query(Context context, Uri uri, String parameter) {
        Log.d(Config.LOG_TAG, "Utils.query() parameter = " + parameter + " uri = " + uri);
        Cursor cursor = null;
        try {
            // The parameter is passed as the selection string; projection, selection args and sort
            // order are null.
            cursor = context.getContentResolver().query(uri, null, parameter, null, null);
        } catch(RuntimeException ex) {
            cursor = null;
        }
        return cursor;
    }

    public static Cursor query(Context context, Uri uri) {
        return query(context, uri, null);
    }

    public static int getInt(Context context, Uri uri) {
        Log.d(Config.LOG_TAG, "Utils.query() uri = " + uri);
        // The provider's update result is the value, for example the list colour index; unlike
        // query, exceptions are not caught.
        return context.getContentResolver().update(uri, EMPTY_CONTENT_VALUES, null, null);
    }
}
