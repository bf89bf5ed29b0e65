package com.jalvino.bmap.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows, named by WidgetProvider.setUpdateList.
 */
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetFactory(getApplicationContext(), intent);
    }
}
