/*
 * A dialog pinned to the bottom of the screen that pages through the shared gift list eight at a
 * time and lets the user pick a gift and send it. onAttach gets the room info and the GiftSender
 * from the host activity, and onCreate splits CommonData.mobileGiftDisplayList into pages.
 * onActivityCreated then sizes the window and builds the page dots and a pager of
 * GiftPageFragments. Child grids report selections through onGiftMessage, which moves the check
 * mark and hands the gift to the sender. After a send, a quick-send area replaces the send button
 * for a countdown, and tapping it raises the count back to 30.
 */
package com.welvidor.natives.ivp.mobilelive.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobilelive.LiveRoomInfo;
import com.welvidor.natives.ivp.mobilelive.adapter.GiftPageAdapter;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.ivp.mobilelive.gift.GiftSender;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 礼物表情展示面板
 */
public class GiftPanelFragment extends DialogFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, GiftMessageListener {
    private LiveRoomInfo roomInfo;
    private GiftSender presenter;
    private ViewPager pager;
    private LinearLayout dots;
    private TextView balance;
    private TextView charge;
    private RelativeLayout fastSendLayout;
    private TextView countdownView;
    /**
     * Created by startCountdown and cancelled in stopCountdown; it is null when no countdown is
     * running.
     */
    private Timer countdownTimer;
    private Button sendButton;
    /**
     * The timer thread decrements this value, and the UI thread reads it for the label and raises
     * it in resetCountdown.
     */
    private int countdown;

    private int pageCount;
    private List<ArrayList<GiftInfo>> pageGifts = new ArrayList<>();
    private List<Fragment> pageFragments = new ArrayList<>();
    private GiftPageAdapter pageAdapter;
    private ImageView selectedView;
    /**
     * One dot per page, built only when there is more than one page.
     */
    private ImageView[] dotViews;

    public GiftPanelFragment() {
        // STYLE_NO_FRAME removes the dialog frame, so the inflated layout draws to its own edges.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ivp_live_room_gift_panel, container);
        pager = (ViewPager) v.findViewById(R.id.vp_gift);
        dots = (LinearLayout) v.findViewById(R.id.ll_dots);
        balance = (TextView) v.findViewById(R.id.tv_balance);
        charge = (TextView) v.findViewById(R.id.tv_charge);
        sendButton = (Button) v.findViewById(R.id.btn_sendGift);
        fastSendLayout = (RelativeLayout) v.findViewById(R.id.rl_fast_send);
        countdownView = (TextView) v.findViewById(R.id.tv_time_count);

        // The quick-send area stays hidden until startCountdown shows it after a send.
        fastSendLayout.setVisibility(View.GONE);

        fastSendLayout.setOnClickListener(this);
        // Clicks on the root view also reach onClick, where they match no case.
        v.setOnClickListener(this);
        charge.setOnClickListener(this);
        balance.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // roomInfo is set in onAttach, which runs before the view is created.
        balance.setText(roomInfo.amount + "");

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splitGiftPages();
    }

    // Splits the gift list into pages of 8 gifts each
    private void splitGiftPages() {
        // This is ceiling division: 17 gifts give 16/8 + 1 = 3 pages, and 16 gifts give 2. An
        // empty list gives -1/8 + 1 = 1, because integer division truncates -1/8 to 0, so there is
        // one empty page.
        pageCount = (CommonData.mobileGiftDisplayList.size() - 1) / 8 + 1;
        pageGifts.clear();
        for (int i = 0; i < pageCount; i++) {
            ArrayList<GiftInfo> subList = new ArrayList<>();
            for (int j = i * 8; j < (i + 1) * 8; j++) {
                // Ends the last page early; with 17 gifts, the third page holds only index 16.
                if (j == CommonData.mobileGiftDisplayList.size()) {
                    break;
                }
                subList.add(CommonData.mobileGiftDisplayList.get(j));
            }
            pageGifts.add(subList);
        }
    }

    private void highlightDot(int highlightIndex) {
        // With a single page, dotViews is never built, so this check keeps it from being read.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                dotViews[i].setVisibility(View.VISIBLE);
                if (i == highlightIndex) {
                    dotViews[i].setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);

        // Order matters: setupDots builds the dotViews that highlightDot reads, and both depend on
        // the pageCount set in onCreate.
        setupDots();
        setupPager();
        highlightDot(0);
    }

    private void setupDots() {
        if (pageCount > 1) {
            dots.removeAllViews();
            dotViews = new ImageView[pageCount];
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < pageCount; i++) {
                ImageView dotView = new ImageView(getActivity());
                if (i == 0) {
                    dotView.setBackgroundResource(R.drawable.ivp_common_room_gift_highlight);
                } else {
                    dotView.setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
                    dotParams.leftMargin = (int) (5 * CommonData.density);
                }
                dotView.setLayoutParams(dotParams);
                // Dots start hidden, and highlightDot makes them visible.
                dotView.setVisibility(View.GONE);
                dots.addView(dotView);
                dotViews[i] = dotView;
            }
        } else {
            dots.setVisibility(View.GONE);
        }
    }

    private void setupPager() {
        pageFragments.clear();
        for (int i = 0; i < pageGifts.size(); i++) {
            GiftPageFragment page = new GiftPageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("gifts", pageGifts.get(i));
            // Every page is given the first gift's id as its default; only the page holding that
            // gift will match it. An empty list gives no default.
            if (!CommonData.mobileGiftDisplayList.isEmpty()) {
                bundle.putInt("defaultSelectedGiftId", CommonData.mobileGiftDisplayList.get(0).getGiftId());
            }
            page.setArguments(bundle);
            pageFragments.add(page);
        }
        // The adapter is kept across calls, so a later setupPager reuses it; it still holds the
        // same pageFragments and pageGifts lists, which are refilled above.
        if (pageAdapter == null) {
            pageAdapter = new GiftPageAdapter(getChildFragmentManager(), pageFragments, pageGifts);
        }
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an IvpBaseLiveRoomActivity, or this cast throws.
        roomInfo = ((IvpBaseLiveRoomActivity) context).getRoomInfo();
        presenter = ((IvpBaseLiveRoomActivity) context).getGiftSender();
        // Pushes the room's current gift count into the sender each time the panel attaches.
        presenter.setGiftNum(roomInfo.giftNum);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the gift sender the panel has closed.
        presenter.postBundleMessage(2006, null);
    }

    @Override
    public void onPageSelected(int position) {
        // 页码改变后，调整下标数图样
        highlightDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendGift:
                // The gift is sent first, and then the countdown starts, reading the gift the
                // sender now holds.
                presenter.checkAndSend();
                startCountdown();
                break;
            case R.id.rl_fast_send:
                // Resetting before sending keeps the quick-send area up for another 30 ticks; a
                // count that has already reached 0 stays at 0.
                resetCountdown();
                presenter.fastSendGift();
                break;
            case R.id.tv_charge:
            case R.id.tv_balance:
                // The charge label and the balance label post the same message.
                presenter.postBundleMessage(2005, null);
                break;
            default:
                break;
        }
    }


    private void startCountdown() {
        GiftInfo giftInfo = presenter.getGiftInfo();
        if (giftInfo == null) {
            return;
        }
        // A gift with gif type 1 gets no countdown and keeps the normal send button.
        if (giftInfo.getGiftGifType() == 1) {
            return;
        }

        sendButton.setVisibility(View.GONE);
        fastSendLayout.setVisibility(View.VISIBLE);
        // With a 100 ms period, 30 ticks last about 3 seconds; the first tick comes after 100 ms
        // and shows 29.
        countdown = 30;
        countdownView.setText(String.valueOf(countdown));

        countdownTimer = new Timer();
        long delay = 100;
        long period = 100;
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // This runs on the timer thread, and label updates are posted to the UI thread.
                // Once the count reaches 0, or the fragment is no longer resumed, the timer stops
                // and the send button comes back.
                if (isResumed() && countdown > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownView.setText(String.valueOf(countdown));
                        }
                    });
                } else {
                    stopCountdown();
                }
            }
        }, delay, period);
    }

    private void resetCountdown() {
        // Only a running count is raised; once the count is at 0, the countdown has ended and
        // nothing here starts it again.
        if (countdown > 0) {
            countdown = 30;
        }
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The buttons are restored only while the fragment is resumed; otherwise the views are
        // left as they are.
        if (isResumed()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendButton.setVisibility(View.VISIBLE);
                    fastSendLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setBalance(long coins) {
        // An update that arrives while the panel is not resumed is dropped; createView sets the
        // starting value from roomInfo.
        if (!isResumed()) {
            return;
        }
        if (balance != null) {
            balance.setText(String.valueOf(coins));
        }
    }

    @Override
    public void onGiftMessage(Message msg) {
        if (msg.what == 2002) {
            GiftInfo info = (GiftInfo) msg.getData().getSerializable("giftInfo");
            // Only a different check-mark view counts as a new selection, so tapping the same cell
            // twice, or a repeat of the preset message, changes nothing.
            if (selectedView == null || selectedView != msg.obj) {
                if (selectedView != null) {
                    selectedView.setVisibility(View.INVISIBLE);
                }
                selectedView = (ImageView) msg.obj;
                // msg.obj is the cell's selectedIcon, sent by GiftGridAdapter.
                selectedView.setVisibility(View.VISIBLE);
                presenter.setGiftInfo(info);

                // Choosing another gift ends any quick-send countdown and brings back the send
                // button.
                stopCountdown();
            }
        }
    }
}
