/*
 * Walks the widget through a short session under Robolectric with two lists in the lite app, and
 * after each step prints the list name, the header colour and the rows as Launcher reads them from
 * the drawn views. It asserts nothing, so it fails only if a step throws.
 */
package com.jalvino.bmap.widget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The widget's start: runs it under Robolectric with the stand-in lite app and prints what the
 * user sees after each step. Run with {@code mvn -B -q test -Dtest=WidgetExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {
    private final Launcher launcher = new Launcher();

    @Test
    public void run() {
        Uri app = launcher.installApp(Config.LITE_APP_ADDRESS);
        long groceries = launcher.addList(app, "Groceries", 3);
        launcher.addProduct(app, groceries, "Milk", "2 l", 1, false);
        launcher.addProduct(app, groceries, "Bread", "1", 2, false);
        // Cheese is already bought, so it is drawn after the separator row.
        launcher.addProduct(app, groceries, "Cheese", "200 g", 1, true);
        long hardware = launcher.addList(app, "Hardware", 6);
        launcher.addProduct(app, hardware, "Nails", "100", 5, false);
        launcher.addProduct(app, hardware, "Glue", "1", 7, false);

        int widget = launcher.place();
        print("placed on the home screen", widget);
        launcher.tapRow(widget, 0);
        print("tapped the first product", widget);
        // With only two lists, next and prev reach the same neighbour, so these taps show Hardware
        // and then Groceries again.
        launcher.tap(widget, R.id.widget_btn_next);
        print("tapped next", widget);
        launcher.tap(widget, R.id.widget_btn_prev);
        print("tapped prev", widget);
        launcher.tap(widget, R.id.widget_list_name);
        // getNextStartedActivity gives the intent the tap started, or null if it started none.
        System.out.println("== tapped the list name: started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        launcher.broadcast(new Intent(Config.WIDGET_RESET_INTENT));
        print("the app's reset broadcast", widget);
    }

    private void print(String step, int widget) {
        // %08X prints the colour as eight hex digits, alpha first.
        System.out.printf("== %s%n[%s] header colour #%08X%n", step, launcher.listName(widget), launcher.titleColor(widget));
        for (String row : launcher.rows(widget))
            System.out.println("  " + row);
    }
}
