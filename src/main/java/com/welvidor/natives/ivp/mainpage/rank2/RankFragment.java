/*
 * Hosts six ranking child fragments below a three-column header grid and switches between them.
 * initTitle opens the child fragment manager and recovers children by tag after a restore. It then
 * reads the header titles and installs RankHeaderAdapter with this fragment as its listener;
 * initViews opens tab 0. Every tab switch goes through onTabSelected. Each call starts a new
 * transaction, hides each known child, creates and adds the chosen child under a fixed tag the
 * first time (or updates its sort visibility on reuse), shows it, sets the title text and commits.
 * onRefresh2 forwards to every child the manager holds.
 */
package com.welvidor.natives.ivp.mainpage.rank2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.listener.TabSelectListener;
import com.welvidor.natives.ivp.mainpage.rank.adapter.RankHeaderAdapter;
import com.welvidor.natives.ivp.mainpage.rank.RankCollectionFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankGiftFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankGirlFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankStarTypeFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankWeekFragment;

import java.util.List;

public class RankFragment extends BaseFragment implements TabSelectListener  {

    private FragmentManager mFragmentManager;
    private FragmentTransaction transaction;

    protected RelativeLayout container2;
    private RankStarTypeFragment lotteryFragment;
    private RankStarTypeFragment starFragment;
    private RankGiftFragment giftFragment;
    private RankWeekFragment weekFragment;
    private RankGirlFragment girlFragment;
    private RankCollectionFragment collectionFragment;

    /**
     * These indices must match RankHeaderAdapter's icon order and the order of the
     * fragment_rank_header string array, because one position indexes all three.
     */
    private final int lotteryTab = 0;
    private final int starTab = 1;
    private final int giftTab = 2;
    private final int weekTab = 3;
    private final int girlTab = 4;
    private final int collectionTab = 5;

    private final String logTag4 = "IvpLiveFragment";

    private String[] headerTitles;
    private RecyclerView recyclerView;
    private View recyclerLayout ;
    /**
     * Set true the first time a tab other than lottery is chosen; nothing in this class sets it
     * back to false.
     */
    private boolean tabChanged = false ;
    @Override
    protected void initState() {
        super.initState();
        // rootView must exist before initTitle calls findViewById on it.
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_rank, container, false);
    }

    @Override
    protected void initModules() {
        super.initModules();

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // A child manager keeps the rank fragments inside this fragment, where they are added to
        // R.id.container and hidden or shown.
        mFragmentManager = getChildFragmentManager();
        transaction = mFragmentManager.beginTransaction();
        // This must run before any onTabSelected call, so restored children are reused rather than
        // a second copy being added under the same tag.
        findFragments();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerLayout = rootView.findViewById(R.id.recycler_rl) ;
        container2 = (RelativeLayout) rootView.findViewById(R.id.container);
        // Three columns place the six headers in two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        headerTitles = getResources().getStringArray(R.array.fragment_rank_header);
        // This fragment is the TabSelectListener, so header taps call onTabSelected.
        recyclerView.setAdapter(new RankHeaderAdapter(context, headerTitles ,RankFragment.this));
    }

    @Override
    protected void initLoad() {
        super.initLoad();

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Opens the lottery tab, creating its fragment or reusing a restored one. tabChanged stays
        // false because the position is the lottery tab.
        onTabSelected(lotteryTab);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    // Picks up child fragments that the manager already holds after a restore
    private void findFragments() {
        // Only after a restore; on a fresh start all six fields stay null and are created when
        // their tab is first chosen. Each tag looked up here matches a tag passed to
        // transaction.add in onTabSelected.
        if(((IvpMainActivity)context).getSavedState() != null) {
            lotteryFragment = (RankStarTypeFragment) mFragmentManager.findFragmentByTag("lotteryFragment");
            if (lotteryFragment != null) {
            }
            starFragment = (RankStarTypeFragment) mFragmentManager.findFragmentByTag("starFragment");
            if (starFragment != null) {
            }
            giftFragment = (RankGiftFragment) mFragmentManager.findFragmentByTag("giftFragment");
            if (giftFragment != null) {
            }
            weekFragment = (RankWeekFragment) mFragmentManager.findFragmentByTag("weekFragment");
            if (weekFragment != null) {
            }
            girlFragment = (RankGirlFragment) mFragmentManager.findFragmentByTag("girlFragment");
            if (girlFragment != null) {
            }
            collectionFragment = (RankCollectionFragment) mFragmentManager.findFragmentByTag("collectionFragment");
            if (collectionFragment != null) {
            }
        }

    }

    /**
     * Only adds hide operations to the given transaction; the caller must still show a child and
     * commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (lotteryFragment != null) transaction.hide(lotteryFragment);
        if (starFragment != null) transaction.hide(starFragment);
        if (collectionFragment != null) transaction.hide(collectionFragment);
        if (giftFragment != null) transaction.hide(giftFragment);
        if (girlFragment != null) transaction.hide(girlFragment);
        if (weekFragment != null) transaction.hide(weekFragment);
    }

    @Override
    public void onRefresh2() {
        super.onRefresh2();
        // getFragments may return null, which is checked. Each non-null child is cast to
        // BaseFragment, so every child added here must extend it.
        List<Fragment> fragments = getChildFragmentManager().getFragments() ;
        if(fragments != null){
            for(Fragment f:fragments){
                if(f != null){
                    ((BaseFragment)f).onRefresh2();
                }
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        // A new transaction is needed on every call because a committed transaction cannot be
        // reused.
        transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        // Selecting tab 2, for example, sets tabChanged to true, while selecting tab 0 leaves it
        // unchanged.
        if (position != lotteryTab) {
            tabChanged = true;
        }
        switch (position) {
            case lotteryTab:
                title.setCenterTv(headerTitles[lotteryTab]);
                if (lotteryFragment == null) {
                    lotteryFragment = new RankStarTypeFragment();
                    Bundle lotteryBundle = new Bundle();
                    // The lottery and star tabs share RankStarTypeFragment and differ only by this
                    // fragmentType argument.
                    lotteryBundle.putInt("fragmentType", 2);
                    lotteryFragment.setArguments(lotteryBundle);
                    transaction.add(R.id.container, lotteryFragment, "lotteryFragment");
                } else {
                    // On reuse, the lottery, star, gift, week and girl tabs set sort visibility to
                    // true.
                    lotteryFragment.setSortVisible(true);
                }
                // Showing after hideFragments matters: the chosen fragment was hidden earlier in
                // the same transaction, and this later show leaves it visible.
                transaction.show(lotteryFragment);
                break;
            case starTab:
                title.setCenterTv(headerTitles[starTab]);
                if(starFragment == null )
                {
                    starFragment = new RankStarTypeFragment();
                    Bundle TVbundle = new Bundle();
                    TVbundle.putInt("fragmentType" , 0) ;
                    starFragment.setArguments(TVbundle);
                    transaction.add(R.id.container , starFragment , "starFragment");
                }else{
                    starFragment.setSortVisible(true);
                }
                transaction.show(starFragment);
                break;

            case giftTab:
                title.setCenterTv(headerTitles[giftTab]);
                if (giftFragment == null) {
                    giftFragment = new RankGiftFragment();
                    transaction.add(R.id.container, giftFragment, "giftFragment");
                } else {
                    giftFragment.setSortVisible(true);
                }
                transaction.show(giftFragment);
                break;
            case weekTab:
                title.setCenterTv(headerTitles[weekTab]);
                if (weekFragment == null) {
                    weekFragment = new RankWeekFragment();
                    transaction.add(R.id.container, weekFragment, "weekFragment");
                } else {
                    weekFragment.setSortVisible(true);
                }
                transaction.show(weekFragment);
                break;

            case girlTab:
                title.setCenterTv(headerTitles[girlTab]);
                if (girlFragment == null) {
                    girlFragment = new RankGirlFragment();
                    transaction.add(R.id.container, girlFragment, "girlFragment");
                } else {
                    girlFragment.setSortVisible(true);
                }
                transaction.show(girlFragment);
                break;

            case collectionTab:
                title.setCenterTv(headerTitles[collectionTab]);
                if (collectionFragment == null) {
                    collectionFragment = new RankCollectionFragment();
                    transaction.add(R.id.container, collectionFragment, "collectionFragment");
                } else {
                    // The collection tab is the only one that sets sort visibility to false on
                    // reuse.
                    collectionFragment.setSortVisible(false);
                }
                transaction.show(collectionFragment);
                break;
            // An unknown position leaves every child hidden and the title unchanged, and the
            // transaction is still committed.
            default:
                break;
        }

        // commit schedules the transaction, so the hide and show run later on the main thread
        // rather than immediately.
        transaction.commit();
    }

    /**
     * Returns the header grid set up in initTitle; it is null before initTitle runs.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Reports whether any tab other than lottery has been chosen since this fragment was created.
     */
    public boolean isTabChanged() {
        return tabChanged;
    }
}
