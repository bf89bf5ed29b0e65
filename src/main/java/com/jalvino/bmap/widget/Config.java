/*
 * Holds the constants the widget shares: the actions its own buttons and rows broadcast, the two
 * actions it accepts from outside, and the content-provider URIs it reads. The provider authority
 * depends on a static flag that WidgetProvider.updateConnect sets. Each URI getter rebuilds its
 * Uri on every call, so a change of the flag takes effect on the next call. Two resource tables
 * map group ids and list colour indexes to drawables and colours.
 */
package com.jalvino.bmap.widget;

import android.net.Uri;

public class Config {
    public static final String LITE_APP_ADDRESS = "com.jalvino.bmap";
    public static final String PRO_APP_ADDRESS = "com.jalvino.bmap.pro";

    public static final String STORE_NAME = "Google";

    public static final String LOG_TAG = "bmp_widget";

    public static final String ACTION_OPEN_BMP = "com.jalvino.bmap.widget.action.open_bmp";
    public static final String ACTION_CLICK_ITEM = "com.jalvino.bmap.widget.action.click_item";
    public static final String ACTION_MOVE_TO_PREV_LIST = "com.jalvino.bmap.widget.action.move_to_prev_list";
    public static final String ACTION_MOVE_TO_NEXT_LIST = "com.jalvino.bmap.widget.action.move_to_next_list";

    public static final String WIDGET_UPDATE_INTENT = "com.jalvino.android.bmp.intent.action.WIDGET_UPDATE";
    public static final String WIDGET_RESET_INTENT = "com.jalvino.android.bmp.intent.action.WIDGET_RESET";

    /**
     * Extra key under which each list row stores its product's _id; WidgetProvider.onReceive reads
     * it back.
     */
    public static final String PRODUCT_ID = "item_position";

    /**
     * The pro package when the flag is set, else the lite one; used as the provider authority
     * prefix and as the package to launch.
     */
    public static String getAppAddress() {
        return _connectToPro ? PRO_APP_ADDRESS : LITE_APP_ADDRESS;
    }

    /**
     * Starts true until setConnectToPro runs; static, so every caller in the process sees the same
     * value.
     */
    private static boolean _connectToPro = true;
    public static void setConnectToPro(boolean value) {
        _connectToPro = value;
    }

    private static String getProviderAddress() {
        return "content://" + getAppAddress() + ".widget_provider";
    }

    public static Uri getNonPurchasedProductsURI() {
        return Uri.parse(getProviderAddress() + "/non_purchased_products");
    }

    public static Uri getPurchasedProductsURI() {
        return Uri.parse(getProviderAddress() + "/purchased_products");
    }

    public static Uri getNextListUri() {
        return Uri.parse(getProviderAddress() + "/next_list");
    }

    public static Uri getPrevListUri() {
        return Uri.parse(getProviderAddress() + "/prev_list");
    }

    public static Uri getChangeProductUri() {
        return Uri.parse(getProviderAddress() + "/change_product");
    }

    public static Uri getListNameUri() {
        return Uri.parse(getProviderAddress() + "/list_name");
    }

    public static Uri getListColorUri() {
        return Uri.parse(getProviderAddress() + "/list_color");
    }

    public static Uri getInitListUri() {
        return Uri.parse(getProviderAddress() + "/current_list_init");
    }

    /**
     * Indexed by a row's group_id in WidgetFactory; ids of 8 or more fall back to index 0.
     */
    public static final int[] GROUPS_LIST_BACKGROUNDS = new int[]{
            R.drawable.bg_list_group_0,
            R.drawable.bg_list_group_1,
            R.drawable.bg_list_group_2,
            R.drawable.bg_list_group_3,
            R.drawable.bg_list_group_4,
            R.drawable.bg_list_group_5,
            R.drawable.bg_list_group_6,
            R.drawable.bg_list_group_7
    };

    /**
     * Indexed by the colour index read through getListColorUri; any index outside 0..7 falls back
     * to the last entry, title_color_0.
     */
    public static final int[] LIST_TITLE_COLORS = new int[]{
            R.color.group_color_7,
            R.color.group_color_6,
            R.color.group_color_5,
            R.color.group_color_4,
            R.color.group_color_3,
            R.color.group_color_2,
            R.color.group_color_1,
            R.color.title_color_0,
    };
}
