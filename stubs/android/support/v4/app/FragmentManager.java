/*
 * Stand-in for android.support.v4.app.FragmentManager (support-v4 23+, not served by any registry).
 * It hands on to a framework android.app.FragmentManager (an activity's or a fragment's child one),
 * which holds the framework hosts of the support fragments.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    public boolean isStateSaved() {
        return mManager.isStateSaved();
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(mManager.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(mManager.findFragmentByTag(tag));
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment host : mManager.getFragments()) {
            Fragment fragment = Fragment.of(host);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }
}
