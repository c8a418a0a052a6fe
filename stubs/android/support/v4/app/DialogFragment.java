/*
 * Stand-in for android.support.v4.app.DialogFragment (support-v4 23+, not served by any registry).
 * It rides on a framework android.app.DialogFragment, which creates, shows and dismisses the
 * dialog (onCreateDialog's, holding onCreateView's content) and hands the calls on to this one.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    public DialogFragment() {
    }

    @Override
    android.app.Fragment createHost() {
        HostDialogFragment host = new HostDialogFragment();
        host.mFragment = this;
        return host;
    }

    private HostDialogFragment host() {
        return (HostDialogFragment) mHost;
    }

    public void setStyle(int style, int theme) {
        host().setStyle(style, theme);
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.mManager, tag);
    }

    public void dismiss() {
        host().dismiss();
    }

    public Dialog getDialog() {
        return host().getDialog();
    }

    public void setCancelable(boolean cancelable) {
        host().setCancelable(cancelable);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host().superOnCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Empty here because the host's framework onDismiss already removes the fragment before
     * calling this, so an override that skips super still dismisses, unlike the support library,
     * where this method does the removal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /** The framework dialog fragment a support dialog fragment rides on. */
    public static class HostDialogFragment extends android.app.DialogFragment implements Host {
        DialogFragment mFragment;

        public HostDialogFragment() {
        }

        @Override
        public Fragment fragment() {
            return mFragment;
        }

        Dialog superOnCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mFragment.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mFragment.onCancel(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            mFragment.onDismiss(dialog);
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
