/*
 * Stand-in for android.support.v4.app.FragmentActivity (support-v4 23+, not served by any
 * registry), with appcompat's getSupportActionBar() for the project's base activities. The
 * framework Activity drives the fragments' lifecycle; fragments are not brought back from saved
 * state (the activity's code creates them again).
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class FragmentActivity extends Activity {
    private FragmentManager mSupportFragmentManager;
    private ActionBar mSupportActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If this were left in, the framework would rebuild hosts with no support fragment,
            // and their callbacks would throw.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null) {
            mSupportActionBar = new ActionBar(this);
        }
        return mSupportActionBar;
    }
}
