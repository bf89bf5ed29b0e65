package com.jalvino.bmap.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalvino.bmap.WidgetContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part that Robolectric leaves out, for the tests and the example: it puts the
 * stand-in app on the device, fills the widget's list from WidgetService with the intent the widget
 * gave setRemoteAdapter, as the launcher does, and taps through the widget's own PendingIntents.
 */
class Launcher {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final Map<Integer, RemoteViewsService.RemoteViewsFactory> factories = new HashMap<>();

    Launcher() {
        // Redraws apply the widget's views afresh under a host view, so its remote adapter is set.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** Installs the stand-in app: its package with a launcher activity, and its provider. */
    Uri installApp(String appPackage) {
        ComponentName activity = new ComponentName(appPackage, appPackage + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, launcher);
        String authority = appPackage + ".widget_provider";
        Robolectric.setupContentProvider(WidgetContentProvider.class, authority);
        return Uri.parse("content://" + authority);
    }

    long addList(Uri app, String name, int color) {
        ContentValues list = new ContentValues();
        list.put("name", name);
        list.put("color", color);
        return ContentUris.parseId(context.getContentResolver().insert(Uri.withAppendedPath(app, "lists"), list));
    }

    long addProduct(Uri app, long listId, String name, String amount, int group, boolean purchased) {
        ContentValues product = new ContentValues();
        product.put("list_id", listId);
        product.put("name", name);
        product.put("amount", amount);
        product.put("group_id", group);
        product.put("purchased", purchased);
        return ContentUris.parseId(context.getContentResolver().insert(Uri.withAppendedPath(app, "products"), product));
    }

    int place() {
        return widgets.createWidget(WidgetProvider.class, R.layout.widget);
    }

    String listName(int widgetId) {
        return text(widgets.getViewFor(widgetId), R.id.widget_list_name);
    }

    int titleColor(int widgetId) {
        return ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(R.id.widget_title).getBackground()).getColor();
    }

    /** WidgetService's factory for the widget, bound once with the widget's own intent, requeried. */
    RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        // As the host does, the factory is kept and requeried on each redraw. It is made before
        // list() first sets its own adapter, so the widget's remote adapter still holds its intent.
        RemoteViewsService.RemoteViewsFactory factory = factories.get(widgetId);
        if (factory == null) {
            ListAdapter adapter = ((ListView) widgets.getViewFor(widgetId).findViewById(R.id.widget_list)).getAdapter();
            factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(((RemoteViewsAdapter) adapter).getRemoteViewsServiceIntent());
            factory.onCreate();
            factories.put(widgetId, factory);
        }
        factory.onDataSetChanged();
        return factory;
    }

    /** Lays the list's rows out as the launcher does, each applied as a collection child. */
    ListView list(int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = factory(widgetId);
        View widget = widgets.getViewFor(widgetId);
        ListView list = widget.findViewById(R.id.widget_list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 1600);
        return list;
    }

    /** Each row as the user sees it: name, amount, group background, bought, divider hidden. */
    List<String> rows(int widgetId) {
        ListView list = list(widgetId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.list_item_name);
            if (name == null) {
                rows.add(row instanceof TextView ? "(" + ((TextView) row).getText() + ")" : "----");
                continue;
            }
            String text = name.getText() + " " + text(row, R.id.list_item_amount);
            View group = row.findViewById(R.id.list_item_group);
            if (group != null)
                text += " " + context.getResources().getResourceEntryName(shadowOf(group.getBackground()).getCreatedFromResId());
            if ((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0)
                text += " bought";
            if (row.findViewById(R.id.list_item_separator).getVisibility() != View.VISIBLE)
                text += " last";
            rows.add(text);
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Sends a broadcast as the app or the system does, and lets it reach the widget. */
    void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The analytics events the widget logged: category, action and label. */
    List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Config.LOG_TAG)) {
            if (item.msg.startsWith("GA.sendEvent: "))
                events.add(item.msg.substring("GA.sendEvent: ".length()));
        }
        return events;
    }

    /** A tap on a view of the widget, through the PendingIntent the widget set on it. */
    void tap(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a row: the list's item click merges the row's fill-in intent into the template. */
    void tapRow(int widgetId, int position) {
        ListView list = list(widgetId);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
