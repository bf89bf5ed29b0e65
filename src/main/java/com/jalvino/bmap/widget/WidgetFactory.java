/*
 * Supplies the rows of the widget's list from two provider cursors, one of non-purchased products
 * and one of purchased products. onDataSetChanged closes the old cursors and queries both again.
 * The rows are all non-purchased items, then one separator row, then all purchased items. getCount
 * and getViewAt both depend on this layout, so a change to one must be matched in the other. Each
 * row sets a fill-in intent carrying its product id, which is merged into the template set by
 * WidgetProvider.setListClick.
 */
package com.jalvino.bmap.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private int _widgetId;
    private Context _context;
    private Cursor _nonPurchasedProducts;
    private Cursor _purchasedProducts;

    public WidgetFactory(Context context, Intent intent) {
        _context = context;
        // Defaults to 0 when the extra is missing; only non-purchased rows copy it into their
        // fill-in intent.
        _widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Log.d(Config.LOG_TAG, "WidgetFactory.onDataSetChanged() widgetId = " + _widgetId);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        Log.d(Config.LOG_TAG, "WidgetFactory.onDataSetChanged()");
        // Frees the previous results before the fields are overwritten, so old cursors are never
        // reused.
        closeCursors();
        // Get all the data
        _nonPurchasedProducts = Utils.query(_context, Config.getNonPurchasedProductsURI());
        _purchasedProducts = Utils.query(_context, Config.getPurchasedProductsURI());
    }

    @Override
    public void onDestroy() {
        closeCursors();
    }

    private void closeCursors() {
        if(_nonPurchasedProducts != null)
            _nonPurchasedProducts.close();
        if(_purchasedProducts != null)
            _purchasedProducts.close();
    }

    @Override
    public int getCount() {
        // Stays 1 when either query failed. With 3 non-purchased and 2 purchased items the count
        // is 6: rows 0–2 are items, row 3 is the separator, rows 4–5 are purchased.
        int result = 1;
        if(_nonPurchasedProducts != null && _purchasedProducts != null)
            result = _nonPurchasedProducts.getCount() + _purchasedProducts.getCount() + 1;
        return result;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews result = null;

        // A null cursor counts as 0, which agrees with getCount returning 1 and the empty-list
        // branch.
        int nonPurchasedItemsAmount = _nonPurchasedProducts != null ? _nonPurchasedProducts.getCount() : 0;
        int totalItems = getCount();

        Log.d(Config.LOG_TAG, "WidgetFactory.getViewAt(): position = " + position + " totalItems = " + totalItems + " nonPurchasedItemsAmount = " + nonPurchasedItemsAmount);

        // A single row means both lists are empty or a query failed, so that row shows the
        // empty-list layout instead of a separator.
        if(totalItems == 1) {
            result = new RemoteViews(_context.getPackageName(), R.layout.empty_list);
        }
        else if(position < nonPurchasedItemsAmount) {
            result = getNonPurchasedProductView(position);
        }
        else if(position == nonPurchasedItemsAmount) {
            result = new RemoteViews(_context.getPackageName(), R.layout.item_separator);
        }
        else if(position < totalItems) {
            // With 3 non-purchased items, position 4 maps to purchased index 0 (4 − 3 − 1).
            result = getPurchasedProductView(position - nonPurchasedItemsAmount - 1);
        }
        else {
            // Out-of-range positions get a null view.
            Log.d(Config.LOG_TAG, "WidgetFactory.getViewAt: illegal position = " + position + " totalItems = " + totalItems);
        }
        return result;
    }

    private RemoteViews getNonPurchasedProductView(int position) {
        _nonPurchasedProducts.moveToPosition(position);
        int group = _nonPurchasedProducts.getInt(_nonPurchasedProducts.getColumnIndex("group_id"));

        // Only ids at or above the table length fall back to background 0.
        if(group >= Config.GROUPS_LIST_BACKGROUNDS.length)
            group = 0;

        RemoteViews view = new RemoteViews(_context.getPackageName(), R.layout.non_purchased_item);
        view.setInt(R.id.list_item_group, "setBackgroundResource", Config.GROUPS_LIST_BACKGROUNDS[group]);
        view.setTextViewText(R.id.list_item_name, _nonPurchasedProducts.getString(_nonPurchasedProducts.getColumnIndex("name")));
        view.setTextViewText(R.id.list_item_amount, _nonPurchasedProducts.getString(_nonPurchasedProducts.getColumnIndex("amount")));

        // The row divider is hidden on the last item of this cursor.
        view.setInt(R.id.list_item_separator, "setVisibility", (_nonPurchasedProducts.isLast() ? View.INVISIBLE : View.VISIBLE));
        Intent fillInIntent = new Intent();
        // onReceive treats a product id above -1 as a request to call change_product.
        fillInIntent.putExtra(Config.PRODUCT_ID, _nonPurchasedProducts.getLong(_nonPurchasedProducts.getColumnIndex("_id")));
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);
        view.setOnClickFillInIntent(R.id.list_item_content, fillInIntent);

        return view;
    }

    private RemoteViews getPurchasedProductView(int position) {
        _purchasedProducts.moveToPosition(position);
        RemoteViews view = new RemoteViews(_context.getPackageName(), R.layout.purchased_item);
        view.setTextViewText(R.id.list_item_name, _purchasedProducts.getString(_purchasedProducts.getColumnIndex("name")));
        // The strike-through paint flag marks purchased rows, here and on the amount below.
        view.setInt(R.id.list_item_name, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG);
        view.setTextViewText(R.id.list_item_amount, _purchasedProducts.getString(_purchasedProducts.getColumnIndex("amount")));
        view.setInt(R.id.list_item_amount, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG);
        view.setInt(R.id.list_item_separator, "setVisibility", (_purchasedProducts.isLast() ? View.INVISIBLE : View.VISIBLE));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(Config.PRODUCT_ID, _purchasedProducts.getLong(_purchasedProducts.getColumnIndex("_id")));
        // No widget id is added here; the template intent from setListClick already carries one.
        view.setOnClickFillInIntent(R.id.list_item_content, fillInIntent);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when a query returns different rows.
        return false;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the number of distinct layouts returned, which is four here: empty
        // list, separator, non-purchased and purchased.
        return 20;
    }
}
