/*
 * Stand-in for android.support.v4.app.Fragment (support-v4 23+, not served by any registry).
 * Each fragment rides on a framework android.app.Fragment (its host), which the framework
 * fragment manager adds, shows, hides and drives through the activity's lifecycle; the host hands
 * every lifecycle call on to this fragment.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    final android.app.Fragment mHost;
    private Bundle mArguments;

    public Fragment() {
        mHost = createHost();
    }

    android.app.Fragment createHost() {
        HostFragment host = new HostFragment();
        host.mFragment = this;
        return host;
    }

    /** The support fragment riding on a framework fragment, or null for a foreign one. */
    static Fragment of(android.app.Fragment host) {
        return host instanceof Host ? ((Host) host).fragment() : null;
    }

    interface Host {
        Fragment fragment();
    }

    /**
     * Nothing checks the fragment's state, while the support library throws IllegalStateException
     * once the fragment is active; the bundle is also held only on this object and never given to
     * the host.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Resources getResources() {
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mHost.getString(resId, formatArgs);
    }

    public final String getTag() {
        return mHost.getTag();
    }

    public View getView() {
        return mHost.getView();
    }

    public final boolean isAdded() {
        return mHost.isAdded();
    }

    public final boolean isResumed() {
        return mHost.isResumed();
    }

    public final boolean isHidden() {
        return mHost.isHidden();
    }

    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager fm = mHost.getFragmentManager();
        return fm == null ? null : new FragmentManager(fm);
    }

    /**
     * Each call wraps the host's child manager in a new object, while the support library returns
     * the same manager each time, so two results are not the same object.
     */
    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(mHost.getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return of(mHost.getParentFragment());
    }

    public void setMenuVisibility(boolean menuVisible) {
        mHost.setMenuVisibility(menuVisible);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mHost.setUserVisibleHint(isVisibleToUser);
    }

    public boolean getUserVisibleHint() {
        return mHost.getUserVisibleHint();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityForResult(intent, requestCode);
    }

    // Lifecycle, called by the host after the framework's own step.

    public void onAttach(Context context) {
        Activity activity = mHost.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    /**
     * These lifecycle bodies are empty and nothing checks that an override called super, while the
     * support library throws SuperNotCalledException when it did not.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** The framework fragment a support fragment rides on. */
    public static class HostFragment extends android.app.Fragment implements Host {
        Fragment mFragment;

        public HostFragment() {
        }

        @Override
        public Fragment fragment() {
            return mFragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mFragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mFragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mFragment.onSaveInstanceState(outState);
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            mFragment.onHiddenChanged(hidden);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onPause() {
            super.onPause();
            mFragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            mFragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mFragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mFragment.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mFragment.onDetach();
        }
    }
}
