/*
 * Stand-in for android.support.v7.widget.SearchView (appcompat-v7, not served by any registry):
 * the framework SearchView (so SearchView.OnQueryTextListener is the framework's). Its query
 * field, plate and close button also take the app's ids search_src_text, search_plate and
 * search_close_btn (as appcompat's layout names them) when the app defines those ids.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String name : new String[] {"search_src_text", "search_plate", "search_close_btn"}) {
            View view = findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
            int appId = context.getResources().getIdentifier(name, "id", context.getPackageName());
            if (view != null && appId != 0) {
                view.setId(appId);
            }
        }
    }
}
