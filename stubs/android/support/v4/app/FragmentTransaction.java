/*
 * Stand-in for android.support.v4.app.FragmentTransaction (support-v4 23+, not served by any
 * registry). It hands on to a framework android.app.FragmentTransaction with the fragments' hosts:
 * commit runs on the main looper, executePendingTransactions runs it at once.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mTransaction.add(fragment.mHost, tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mTransaction.add(containerViewId, fragment.mHost);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment.mHost, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mTransaction.replace(containerViewId, fragment.mHost);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mTransaction.replace(containerViewId, fragment.mHost, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mTransaction.remove(fragment.mHost);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mTransaction.hide(fragment.mHost);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mTransaction.show(fragment.mHost);
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mTransaction.attach(fragment.mHost);
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mTransaction.detach(fragment.mHost);
        return this;
    }

    public int commit() {
        return mTransaction.commit();
    }

    public int commitAllowingStateLoss() {
        return mTransaction.commitAllowingStateLoss();
    }
}
