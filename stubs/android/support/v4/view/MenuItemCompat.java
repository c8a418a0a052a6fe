/*
 * Stand-in for android.support.v4.view.MenuItemCompat (support-v4, not served by any registry):
 * hands on to the framework MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }
}
