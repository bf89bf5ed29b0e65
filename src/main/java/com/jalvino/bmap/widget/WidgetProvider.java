/*
 * Drives the home-screen widget. It builds each instance's RemoteViews and wires the header
 * buttons and list rows to broadcasts sent back to this receiver. Those broadcasts become provider
 * calls, usually followed by a redraw. onEnabled, onReceive and each header update call
 * updateConnect first, so Config's URIs point at whichever app is installed. A redraw sets the
 * header from list_name and list_color, attaches WidgetService as the list adapter, then notifies
 * the list so that WidgetFactory queries again.
 */
package com.jalvino.bmap.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        Log.d(Config.LOG_TAG, "WidgetProvider.onEnabled()");
        // Must run before the init-list query so the URI targets the installed app.
        updateConnect(context);
        super.onEnabled(context);
        GA.setContext(context);
        GA.launch();
        // The returned cursor is discarded; only the call to current_list_init is used.
        Utils.query(context, Config.getInitListUri());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(Config.LOG_TAG, "WidgetProvider.updateWidget()");

        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        // The incoming array is ignored and the ids are fetched again, so onReceive can pass null.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        super.onUpdate(context, appWidgetManager, widgetIds);

        for(int widgetId : widgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {

        Log.d(Config.LOG_TAG, "WidgetProvider.updateWidget() appWidgetId = " + widgetId);

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);

        setUpdateHeader(widgetView, context);
        setHeaderClick(widgetView, context, widgetId);
        setUpdateList(widgetView, context, widgetId);
        setListClick(widgetView, context, widgetId);
        // updateAppWidget pushes the layout, then notifyAppWidgetViewDataChanged makes the list's
        // factory run onDataSetChanged.
        appWidgetManager.updateAppWidget(widgetId, widgetView);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list);
    }

    private void setUpdateHeader(RemoteViews widgetView, Context context) {
        Log.d(Config.LOG_TAG, "WidgetProvider.setUpdateHeader()");

        updateConnect(context);
        String listName = "";

        // If this query fails, the header keeps whatever the layout shows; an empty cursor gives
        // the default list name.
        Cursor cursor = Utils.query(context, Config.getListNameUri());
        if (cursor != null) {
            listName = context.getResources().getString(R.string.default_list_name);
            int listColorIndex = Utils.getInt(context, Config.getListColorUri());

            Log.d(Config.LOG_TAG, "WidgetProvider.setUpdateHeader() listColorIndex = " + listColorIndex);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                listName = cursor.getString(cursor.getColumnIndex("name"));

                Log.d(Config.LOG_TAG, "WidgetProvider.setUpdateHeader() listName = " + listName);
            }

            cursor.close();

            // An index of 9 or -1 becomes 7, the last entry.
            if (listColorIndex < 0 || listColorIndex >= Config.LIST_TITLE_COLORS.length)
                listColorIndex = Config.LIST_TITLE_COLORS.length - 1;

            int listColor = context.getResources().getColor(Config.LIST_TITLE_COLORS[listColorIndex]);

            widgetView.setTextViewText(R.id.widget_list_name, listName);
            widgetView.setInt(R.id.widget_title, "setBackgroundColor", listColor);
        }
    }

    private void setHeaderClick(RemoteViews view, Context context, int widgetId) {
        Log.d(Config.LOG_TAG, "WidgetProvider.setHeaderClick()");

        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(Config.ACTION_OPEN_BMP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using widgetId as the request code keeps each instance's intents apart; the three header
        // intents share that code but differ in action, so none replaces another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.widget_list_name, pendingIntent);


        intent = new Intent(context, WidgetProvider.class);
        intent.setAction(Config.ACTION_MOVE_TO_PREV_LIST);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.widget_btn_prev, pendingIntent);

        intent = new Intent(context, WidgetProvider.class);
        intent.setAction(Config.ACTION_MOVE_TO_NEXT_LIST);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.widget_btn_next, pendingIntent);
    }

    private void setUpdateList(RemoteViews view, Context context, int widgetId) {
        Log.d(Config.LOG_TAG, "WidgetProvider.setUpdateList()");

        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // The service intent carries the widget id, which WidgetFactory's constructor reads.
        view.setRemoteAdapter(widgetId, R.id.widget_list, intent);
    }

    private void setListClick(RemoteViews view, Context context, int widgetId) {
        Log.d(Config.LOG_TAG, "WidgetProvider.setListClick()");

        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(Config.ACTION_CLICK_ITEM);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Each row's fill-in intent is merged into this template, so a click arrives as
        // ACTION_CLICK_ITEM with this widget id and the row's product id.
        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, widgetId, intent, 0);

        view.setPendingIntentTemplate(R.id.widget_list, pendingIntentTemplate);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and the other callbacks.
        super.onReceive(context, intent);

        updateConnect(context);

        GA.setContext(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if(appWidgetManager == null)
            return;

        String action = intent.getAction();
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        // -1 means no product; row clicks carry a real _id.
        long productId = -1;

        Bundle extras = intent.getExtras();
        if(extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            productId = extras.getLong(Config.PRODUCT_ID, productId);
        }

        Log.d(Config.LOG_TAG, "WidgetProvider.onReceive() action = " + action + " productId = " + productId + " appWidgetId = " + appWidgetId);

        if(Config.WIDGET_UPDATE_INTENT.equals(action)) {
            // Passing null is fine because onUpdate fetches the ids itself.
            onUpdate(context, appWidgetManager, null);
            return;
        }

        if(Config.WIDGET_RESET_INTENT.equals(action)) {
            // Reset runs list initialisation again, then redraws every instance.
            Utils.query(context, Config.getInitListUri());
            onUpdate(context, appWidgetManager, null);
            return;
        }


        // The remaining actions come from this widget's own buttons and rows, so they need its
        // instance id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        if(Config.ACTION_CLICK_ITEM.equals(action)) {
            // With a product id only change_product is called and nothing is redrawn here; a click
            // without one just redraws this instance.
            if (productId > -1) {
                GA.itemsPurchase();
                Cursor cursor = Utils.query(context, Config.getChangeProductUri(), String.valueOf(productId));
                if (cursor != null)
                    cursor.close();
                return;
            }
            updateWidget(context, appWidgetManager, appWidgetId);
            return;
        }

        if(Config.ACTION_OPEN_BMP.equals(action)) {
            try {
                GA.appOpen();
                // Any failure, such as the package being absent, is logged and swallowed.
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(Config.getAppAddress()));
            } catch(Exception ex) {
                Log.d(Config.LOG_TAG, "WidgetProvider.onReceive() exception = " + ex.toString());
            }
            return;
        }

        if(Config.ACTION_MOVE_TO_PREV_LIST.equals(action)) {
            GA.listsSwipe();
            // The provider's current list moves back one; the next branch moves it forward, and
            // both then redraw this instance.
            Utils.query(context, Config.getPrevListUri());
            updateWidget(context, appWidgetManager, appWidgetId);
            return;
        }

        if(Config.ACTION_MOVE_TO_NEXT_LIST.equals(action)) {
            GA.listsSwipe();
            Utils.query(context, Config.getNextListUri());
            updateWidget(context, appWidgetManager, appWidgetId);
            return;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    private void updateConnect(Context context) {
        // Any exception from the lookup, including the one thrown when the pro package is not
        // installed, selects the lite app.
        boolean connectToPro = true;
        try {
            context.getPackageManager().getApplicationInfo(Config.PRO_APP_ADDRESS, 0);
        }
        catch(Exception e){
            connectToPro = false;
            Log.d(Config.LOG_TAG, "WidgetProvider.updateConnect() pro version is absent");
        }
        Config.setConnectToPro(connectToPro);
    }
}
