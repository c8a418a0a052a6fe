/*
 * Hosts a common view-creation sequence for the main page's fragments. onCreateView saves the
 * inflater and container, runs the hooks initArgs, initState, initModules, initTitle, initLoad and
 * initViews in that order, then returns rootView. rootView is never assigned here, so a subclass
 * must set it in a hook before initTitle, which calls findViewById on it.
 */
package com.welvidor.natives.ivp.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.widget.Title;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected ViewGroup container;
    private String logTag = "BaseFragment";
    protected Title title;
    /**
     * Set in onAttach, which runs before onCreateView, so every hook may use it.
     */
    protected Context context;
    protected Handler handler;

    protected void initArgs() {
    }

    protected void initState() {

    }

    protected void initModules() {
    }


    protected void initTitle() {
        this.title = ((Title) this.rootView.findViewById(R.id.title));
    }

    protected void initLoad() {
    }

    protected void initViews() {
        // A subclass that overrides initViews without calling super loses this bindEvents call.
        bindEvents();
    }


    protected void bindEvents() {
    }

    protected void refreshData() {
    }

    public void onClick(View paramView) {
    }

    /**
     * IvpMainActivity calls this when the user id or server zone changes; the empty body means
     * subclasses that don't override it ignore such changes.
     */
    public void onRefresh2() {
    }

    public Title getTitle() {
        return this.title;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        this.initArgs();
        this.initState();
        this.initModules();
        this.initTitle();
        this.initLoad();
        this.initViews();

        return this.rootView;
    }
}
