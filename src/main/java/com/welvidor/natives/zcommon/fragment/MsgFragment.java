package com.welvidor.natives.zcommon.fragment;

import com.welvidor.natives.ivp.mainpage.hostlist.HostListFragment;
import com.welvidor.natives.zcommon.BaseActivity;

/**
 * One tab of the hall page: the host list of the tab tabId (1 all, 2 hot, 3 new, 4 followed,
 * which needs a signed-in user), as HostListFragment loads and shows it.
 */
public class MsgFragment extends HostListFragment {

    /**
     * 0 means the fragment has no tab of its own and leaves "tab_index" as it is.
     */
    private final int tabId;

    public MsgFragment() {
        this(null, 0);
    }

    public MsgFragment(BaseActivity activity, int tabId) {
        this.tabId = tabId;
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        // HostListFragment reads its tab from "tab_index"; the hall page's arguments carry only
        // the user.
        // A recreated fragment has no tabId of its own; its restored arguments keep "tab_index".
        if (tabId != 0) {
            // Needs arguments set on the fragment before initArgs runs; getArguments() is null
            // otherwise.
            getArguments().putInt("tab_index", tabId);
        }
    }

    /**
     * True once the list has been created, so it can be refreshed.
     */
    public boolean isReady() {
        // getView() is null before onCreateView and after onDestroyView, so a tab selected at
        // those times skips the refresh.
        return isAdded() && getView() != null;
    }

    public void onTabScrolled() {
    }

    /**
     * A tab that comes into view reloads its hosts.
     */
    public void onTabSelected() {
        if (isReady()) {
            refreshData();
        }
    }
}
