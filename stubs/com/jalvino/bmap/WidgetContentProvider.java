package com.jalvino.bmap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the companion app's content provider, which the widget reads under
 * "<app package>.widget_provider" (lite com.jalvino.bmap or pro com.jalvino.bmap.pro). The app is
 * another program; this one keeps its lists and products in memory. They come in through insert()
 * on "lists" (name, color) and "products" (list_id, name, amount, group_id, purchased); the ids are
 * given in insertion order from 1.
 */
public class WidgetContentProvider extends ContentProvider {
    private static final String WIDGET_UPDATE_INTENT = "com.jalvino.android.bmp.intent.action.WIDGET_UPDATE";

    private final List<ContentValues> _lists = new ArrayList<>();
    private final List<ContentValues> _products = new ArrayList<>();
    private int _currentList = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = "lists".equals(uri.getLastPathSegment()) ? _lists : _products;
        ContentValues row = new ContentValues(values);
        long id = table.size() + 1;
        row.put("_id", id);
        table.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uri.getLastPathSegment()) {
            case "current_list_init":
                _currentList = _lists.isEmpty() ? -1 : 0;
                return null;
            case "next_list":
                moveList(1);
                return null;
            case "prev_list":
                moveList(-1);
                return null;
            case "list_name":
                MatrixCursor names = new MatrixCursor(new String[]{"name"});
                if (_currentList >= 0)
                    names.addRow(new Object[]{_lists.get(_currentList).getAsString("name")});
                return names;
            case "non_purchased_products":
                return products(uri, false);
            case "purchased_products":
                return products(uri, true);
            case "change_product":
                for (ContentValues product : _products) {
                    if (product.getAsLong("_id") == Long.parseLong(selection))
                        product.put("purchased", !product.getAsBoolean("purchased"));
                }
                getContext().sendBroadcast(new Intent(WIDGET_UPDATE_INTENT));
                return null;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * The widget reads the current list's colour index as the row count of an empty update.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return _currentList >= 0 ? _lists.get(_currentList).getAsInteger("color") : -1;
    }

    private void moveList(int step) {
        if (!_lists.isEmpty())
            _currentList = Math.floorMod(_currentList + step, _lists.size());
    }

    private Cursor products(Uri uri, boolean purchased) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "amount", "group_id"});
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        if (_currentList < 0)
            return cursor;
        long listId = _lists.get(_currentList).getAsLong("_id");
        for (ContentValues product : _products) {
            if (product.getAsLong("list_id") == listId && product.getAsBoolean("purchased") == purchased)
                cursor.addRow(new Object[]{product.get("_id"), product.get("name"), product.get("amount"), product.get("group_id")});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
