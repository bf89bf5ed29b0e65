/*
 * Checks the widget end to end through Launcher: each test puts the companion app's provider on
 * the device with some lists and products, places widgets, then taps, broadcasts or requeries and
 * asserts on the drawn header and rows, on the activity started and on the analytics events
 * logged. Robolectric gives each test a fresh application, so lists, widgets, logs and cursors
 * never carry over. The first four logged events are those present once a widget is placed, as the
 * size checks of 4 show, so subList(4, 6) picks out the events of the two steps that follow.
 */
package com.jalvino.bmap.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Launcher launcher = new Launcher();
    /**
     * Records the activities started through the application, read back with
     * getNextStartedActivity.
     */
    private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Milk and Eggs are to buy and Bread is bought; the app's URI is returned so a test can add
     * more lists.
     */
    private Uri appWithGroceries(String appPackage) {
        Uri app = launcher.installApp(appPackage);
        long list = launcher.addList(app, "Groceries", 2);
        launcher.addProduct(app, list, "Milk", "1 l", 1, false);
        launcher.addProduct(app, list, "Eggs", "12", 9, false);
        launcher.addProduct(app, list, "Bread", "1", 3, true);
        return app;
    }

    /**
     * An explicit intent reaches WidgetProvider directly, whatever actions its receiver declares.
     */
    private Intent toWidget(String action) {
        return new Intent(action).setClass(launcher.context, WidgetProvider.class);
    }

    @Test
    public void placedWidgetShowsTheCurrentList() {
        appWithGroceries(Config.LITE_APP_ADDRESS);

        int widget = launcher.place();

        assertEquals("Groceries", launcher.listName(widget));
        assertEquals(launcher.context.getColor(R.color.group_color_5), launcher.titleColor(widget));
        // Group 9 is past the backgrounds table, so it takes background 0.
        assertEquals(Arrays.asList("Milk 1 l bg_list_group_1", "Eggs 12 bg_list_group_0 last", "----", "Bread 1 bought last"),
                launcher.rows(widget));
    }

    @Test
    public void refreshClosesTheCursorsItReplaced() {
        appWithGroceries(Config.LITE_APP_ADDRESS);
        RemoteViewsService.RemoteViewsFactory factory = launcher.factory(launcher.place());

        // launcher.factory has already queried once, so this is the second query; an observer left
        // by the first cursor would make the count 2.
        factory.onDataSetChanged();

        // Each open cursor watches its URI until it is closed.
        assertEquals(1, shadowOf(launcher.context.getContentResolver()).getContentObservers(Config.getPurchasedProductsURI()).size());
    }

    @Test
    public void unreachableAppGivesOneEmptyListRow() {
        int widget = launcher.place();

        // No app is installed, so the provider cannot be reached and the list holds one plain
        // TextView, which rows() wraps in brackets.
        assertEquals(Collections.singletonList("(" + launcher.context.getString(R.string.empty_list) + ")"), launcher.rows(widget));
    }

    @Test
    public void rowsAreToBuyThenSeparatorThenBought() {
        Uri app = launcher.installApp(Config.LITE_APP_ADDRESS);
        long list = launcher.addList(app, "Groceries", 0);
        // P0 to P2 are to buy and P3, P4 bought.
        for (int i = 0; i < 5; i++)
            launcher.addProduct(app, list, "P" + i, "1", 0, i >= 3);

        RemoteViewsService.RemoteViewsFactory factory = launcher.factory(launcher.place());

        // Three to-buy rows, one separator and two bought rows make 6; position 2 is the last
        // to-buy row and 3 the separator.
        assertEquals(6, factory.getCount());
        assertEquals(R.layout.non_purchased_item, factory.getViewAt(2).getLayoutId());
        assertEquals(R.layout.item_separator, factory.getViewAt(3).getLayoutId());
        assertEquals(R.layout.purchased_item, factory.getViewAt(4).getLayoutId());
        // Position 6 is one past the end and gives null rather than throwing.
        assertNull(factory.getViewAt(6));
    }

    @Test
    public void listColorOutOfRangeTakesTheLastTitleColor() {
        Uri app = launcher.installApp(Config.LITE_APP_ADDRESS);
        // A colour index equal to the table's length is one past its end; the expected header
        // colour is title_color_0.
        launcher.addList(app, "Groceries", Config.LIST_TITLE_COLORS.length);

        assertEquals(launcher.context.getColor(R.color.title_color_0), launcher.titleColor(launcher.place()));
    }

    @Test
    public void enablingSendsTheInstallEventsOnceAndSetsUpTheCurrentList() {
        appWithGroceries(Config.LITE_APP_ADDRESS);

        int widget = launcher.place();
        assertEquals("Groceries", launcher.listName(widget));
        // The ENABLED broadcast is delivered by hand after placing, and adds only the second
        // screen event, so the install events are not sent twice.
        new WidgetProvider().onReceive(launcher.context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

        List<String> categories = new ArrayList<>();
        for (String event : launcher.events())
            categories.add(event.split(" ")[0]);
        assertEquals(Arrays.asList("installed", "platform", "store", "screen", "screen"), categories);
    }

    @Test
    public void tappingAProductMovesItToBoughtAndBack() {
        appWithGroceries(Config.LITE_APP_ADDRESS);
        int widget = launcher.place();

        // Milk becomes bought: it moves below the separator ahead of Bread, which sorts after it
        // by insertion order, and Eggs becomes the last to-buy row.
        launcher.tapRow(widget, 0);
        assertEquals(Arrays.asList("Eggs 12 bg_list_group_0 last", "----", "Milk 1 l bought", "Bread 1 bought last"),
                launcher.rows(widget));

        // Row 2 is now Milk in the bought section; tapping it returns it to its place above Eggs.
        launcher.tapRow(widget, 2);
        assertEquals(Arrays.asList("Milk 1 l bg_list_group_1", "Eggs 12 bg_list_group_0 last", "----", "Bread 1 bought last"),
                launcher.rows(widget));
        assertEquals(Arrays.asList("items purchase null", "items purchase null"), launcher.events().subList(4, 6));
    }

    @Test
    public void clickWithoutProductOnlyRedraws() {
        Uri app = appWithGroceries(Config.LITE_APP_ADDRESS);
        launcher.addList(app, "Fruit", 0);
        int widget = launcher.place();
        // Moves the provider's current list to Fruit without telling the widget, which still shows
        // Groceries.
        launcher.context.getContentResolver().query(Uri.withAppendedPath(app, "next_list"), null, null, null, null);

        // A click carrying a widget id but no product redraws the widget, which picks up Fruit,
        // and logs no event.
        launcher.broadcast(toWidget(Config.ACTION_CLICK_ITEM).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));

        assertEquals("Fruit", launcher.listName(widget));
        assertEquals(4, launcher.events().size());
    }

    @Test
    public void tappingTheListNameOpensTheInstalledApp() {
        int widget = launcher.place();
        launcher.tap(widget, R.id.widget_list_name);
        // With no app installed the tap starts nothing, yet it still logs app_open, as the later
        // subList shows.
        assertNull(device.getNextStartedActivity());

        launcher.installApp(Config.LITE_APP_ADDRESS);
        launcher.tap(widget, R.id.widget_list_name);
        assertEquals(Config.LITE_APP_ADDRESS, device.getNextStartedActivity().getComponent().getPackageName());
        assertEquals(Arrays.asList("app_open  null", "app_open  null"), launcher.events().subList(4, 6));
    }

    @Test
    public void nextAndPrevShowTheNeighbouringList() {
        Uri app = appWithGroceries(Config.LITE_APP_ADDRESS);
        long fruit = launcher.addList(app, "Fruit", 6);
        launcher.addProduct(app, fruit, "Apples", "6", 2, false);
        // A third list tells next from prev, which both wrap round.
        launcher.addList(app, "Hardware", 0);
        int widget = launcher.place();

        launcher.tap(widget, R.id.widget_btn_next);
        assertEquals("Fruit", launcher.listName(widget));
        assertEquals(launcher.context.getColor(R.color.group_color_1), launcher.titleColor(widget));
        // Fruit has no bought products, yet the separator row is still drawn.
        assertEquals(Arrays.asList("Apples 6 bg_list_group_2 last", "----"), launcher.rows(widget));

        launcher.tap(widget, R.id.widget_btn_prev);
        assertEquals("Groceries", launcher.listName(widget));
        assertEquals(Arrays.asList("lists_swipe  null", "lists_swipe  null"), launcher.events().subList(4, 6));
    }

    @Test
    public void updateAndResetFromTheAppRedrawEveryWidget() {
        Uri app = appWithGroceries(Config.LITE_APP_ADDRESS);
        launcher.addList(app, "Fruit", 0);
        int first = launcher.place();
        int second = launcher.place();
        // Moves the provider to Fruit behind both widgets' backs.
        launcher.context.getContentResolver().query(Uri.withAppendedPath(app, "next_list"), null, null, null, null);

        launcher.broadcast(new Intent(Config.WIDGET_UPDATE_INTENT));
        assertEquals(Arrays.asList("Fruit", "Fruit"), Arrays.asList(launcher.listName(first), launcher.listName(second)));

        launcher.broadcast(new Intent(Config.WIDGET_RESET_INTENT));
        // Reset brings both widgets back to the first list.
        assertEquals(Arrays.asList("Groceries", "Groceries"), Arrays.asList(launcher.listName(first), launcher.listName(second)));
    }

    @Test
    public void installedProAppIsReadAndOpened() {
        // With the lite and pro apps both installed, the widget reads and opens the pro app.
        appWithGroceries(Config.LITE_APP_ADDRESS);
        Uri pro = launcher.installApp(Config.PRO_APP_ADDRESS);
        launcher.addList(pro, "Pro list", 0);

        int widget = launcher.place();
        assertEquals("Pro list", launcher.listName(widget));

        launcher.tap(widget, R.id.widget_list_name);
        assertEquals(Config.PRO_APP_ADDRESS, device.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void actionWithoutWidgetIdIsIgnored() {
        Uri app = appWithGroceries(Config.LITE_APP_ADDRESS);
        launcher.addList(app, "Fruit", 0);
        launcher.place();

        // No EXTRA_APPWIDGET_ID is put on the intent, so the widget must leave the provider's
        // current list as it is.
        launcher.broadcast(toWidget(Config.ACTION_MOVE_TO_NEXT_LIST));

        // Reads the current list straight from the provider, since an ignored action leaves the
        // widget's drawing unchanged either way; the cursor is closed after use.
        Cursor name = launcher.context.getContentResolver().query(Uri.withAppendedPath(app, "list_name"), null, null, null, null);
        name.moveToFirst();
        assertEquals("Groceries", name.getString(0));
        name.close();
        // Four events means the ignored action logged nothing.
        assertEquals(4, launcher.events().size());
    }
}
