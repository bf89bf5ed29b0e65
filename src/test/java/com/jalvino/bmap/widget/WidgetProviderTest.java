package com.jalvino.bmap.widget;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Launcher launcher = new Launcher();

    @Test
    public void placedWidgetShowsTheCurrentList() {
        Uri app = launcher.installApp(Config.LITE_APP_ADDRESS);
        long list = launcher.addList(app, "Groceries", 2);
        launcher.addProduct(app, list, "Milk", "1 l", 1, false);
        launcher.addProduct(app, list, "Eggs", "12", 9, false);
        launcher.addProduct(app, list, "Bread", "1", 3, true);

        int widget = launcher.place();

        assertEquals("Groceries", launcher.listName(widget));
        assertEquals(launcher.context.getColor(R.color.group_color_5), launcher.titleColor(widget));
        assertEquals(Arrays.asList("Milk 1 l bg_list_group_1", "Eggs 12 bg_list_group_0 last", "----", "Bread 1 bought last"),
                launcher.rows(widget));
    }

    @Test
    public void unreachableAppGivesOneEmptyListRow() {
        int widget = launcher.place();

        assertEquals(Collections.singletonList("(" + launcher.context.getString(R.string.empty_list) + ")"), launcher.rows(widget));
    }
}
