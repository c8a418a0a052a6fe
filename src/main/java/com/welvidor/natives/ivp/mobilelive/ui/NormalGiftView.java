/*
 * Shows queued gifts from senders as a sliding banner, one gift at a time. Each gift slides in
 * from the left, counts up as "×N" digit images, may pop up "+N" award numbers, then slides out to
 * the right. Control moves through posted Runnables and animator end callbacks: showNextGift,
 * GiftInfoTask, playInAnimation, then repeated playNextCount, showCount, playCountAnimation and
 * CountTask steps, and finally playOutAnimation. That last step either starts the next queued gift
 * or hides the view and hands it to the release listener. The steps share currentGift,
 * currentPosition, totalAnimationCount and the two flags, and they read the three callbacks
 * without null checks.
 */
package com.welvidor.natives.ivp.mobilelive.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.animation.ObjectAnimator;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftIdListener;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftReleaseListener;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftTextProvider;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.helper.GiftDownloader;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DensityUtils;
import com.welvidor.natives.zcommon.util.FileUtils;
import com.welvidor.natives.zcommon.util.UnicodeUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 移动直播的普通礼物显示视图
 */
public class NormalGiftView extends RelativeLayout implements View.OnClickListener {

    /**
     * This is set only by the two-argument constructor and is used to create the digit ImageViews.
     */
    private Context context;

    /**
     * Each play method builds a new animator into these fields; cancelAnimations removes their
     * listeners before cancelling, so a cancel does not run the end callbacks that chain the next
     * step.
     */
    private AnimatorSet inAnimator;
    private AnimatorSet outAnimator;
    private AnimatorSet countAnimator;
    private AnimatorSet awardAnimator;
    private AnimatorSet awardOutAnimator;

    private View rootView;

    private ImageView headPicView;
    private ImageView giftPicView;

    private LinearLayout countLayout;
    /**
     * This holds the count layout's width from the XML layout params; four-digit counts widen the
     * layout relative to this value.
     */
    private int countLayoutWidth;
    private LinearLayout awardLayout;

    private TextView nameView;
    private TextView detailView;

    private View headBgView;

    private GiftIdListener showUserDialogAction;
    private GiftTextProvider findHeadUrlAction;
    private GiftReleaseListener releaseGiftViewAction;

    //动画滑动需要的数据
    private int slideOffsetX;
    /**
     * This is the vertical travel, in pixels, of the award number's rise in and rise out.
     */
    private int slideHeight;
    /**
     * The exit animation moves the banner this far to the right.
     */
    private int screenWidth;

    private final int initialCount = 1;

    /**
     * This is the number the count climbs to for the current gift, taken from the gift's
     * getLianSongTime.
     */
    private int totalAnimationCount = 0;
    /**
     * This is the last count number shown; playNextCount raises it by one per step until it equals
     * totalAnimationCount.
     */
    private int currentPosition = 0;
    //本地图片下载对象
    private GiftDownloader imageDownloader;
    //待显示的礼物列表
    private LinkedList<WaitToShowGiftBean> waitToShowGiftBeanList = new LinkedList<WaitToShowGiftBean>();
    //记录当前正在展示的礼物信息
    private WaitToShowGiftBean currentGift;
    //本地匹配的礼物信息
    private GiftInfo matchedGiftInfo;
    //记录入场动画是否结束
    private boolean inAnimationDone = false;
    //标志位，表示大礼包是否正在显示
    private boolean awardShowing = false;
    //礼物配置信息
    private List<GiftInfo> giftInfoList;

    /**
     * This constructor inflates no layout and looks up no views, so the view fields stay null and
     * the show methods cannot be used.
     */
    public NormalGiftView(Context context) {
        super(context);
    }

    /**
     * The layout is inflated into this view first because findViews looks up children of rootView;
     * initDimens needs the context stored just above.
     */
    public NormalGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.ivp_common_base_live_normal_gift, this);
        initPlaceholder();
        findViews();
        setListeners();
        initDimens();
    }

    /**
     * 显示礼物数量的个位数、十位数、百位数等
     *
     * @param digitStr 礼物个数
     */
    private void showCount(String digitStr) {
        // For each character of digitStr, this maps the digit to its drawable and appends an
        // ImageView after the "×" icon; for example, "12" appends the images for 1 and 2. A
        // character that is not a digit makes parseInt throw.
        int imageId = 0;
        for (int i = 0; i < digitStr.length(); i++) {
            LogUtil.d("subDigit:" + digitStr);
            switch (Integer.parseInt(digitStr.substring(i, i + 1))) {
                case 0:
                    imageId = R.drawable.yellow_digit_0;
                    break;
                case 1:
                    imageId = R.drawable.yellow_digit_1;
                    break;
                case 2:
                    imageId = R.drawable.yellow_digit_2;
                    break;
                case 3:
                    imageId = R.drawable.yellow_digit_3;
                    break;
                case 4:
                    imageId = R.drawable.yellow_digit_4;
                    break;
                case 5:
                    imageId = R.drawable.yellow_digit_5;
                    break;
                case 6:
                    imageId = R.drawable.yellow_digit_6;
                    break;
                case 7:
                    imageId = R.drawable.yellow_digit_7;
                    break;
                case 8:
                    imageId = R.drawable.yellow_digit_8;
                    break;
                case 9:
                    imageId = R.drawable.yellow_digit_9;
                    break;
                default:
                    imageId = 0;
                    break;
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(lp);
            imageView.setImageResource(imageId);
            countLayout.addView(imageView);
            //当礼物个数达到四位数时扩大countLayout的宽度，1.5倍
            if (digitStr.length() >= 4) {
                RelativeLayout.LayoutParams params = (LayoutParams) countLayout.getLayoutParams();
                params.width = countLayoutWidth * 150 / 100;
                countLayout.setLayoutParams(params);
            }
        }
        //播放数字动画
        playCountAnimation();
    }

    /**
     * 显示大礼包的数字
     *
     * @param digitStr 大礼包的个数
     */
    private void showAward(String digitStr) {
        // This is the same digit-to-image mapping as showCount, but it fills awardLayout and
        // starts no animation; showAwardPlus runs first to clear the layout and add the "+".
        int imageId = 0;
        for (int i = 0; i < digitStr.length(); i++) {
            switch (Integer.parseInt(digitStr.substring(i, i + 1))) {
                case 0:
                    imageId = R.drawable.yellow_digit_0;
                    break;
                case 1:
                    imageId = R.drawable.yellow_digit_1;
                    break;
                case 2:
                    imageId = R.drawable.yellow_digit_2;
                    break;
                case 3:
                    imageId = R.drawable.yellow_digit_3;
                    break;
                case 4:
                    imageId = R.drawable.yellow_digit_4;
                    break;
                case 5:
                    imageId = R.drawable.yellow_digit_5;
                    break;
                case 6:
                    imageId = R.drawable.yellow_digit_6;
                    break;
                case 7:
                    imageId = R.drawable.yellow_digit_7;
                    break;
                case 8:
                    imageId = R.drawable.yellow_digit_8;
                    break;
                case 9:
                    imageId = R.drawable.yellow_digit_9;
                    break;
                default:
                    imageId = 0;
                    break;
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(lp);
            imageView.setImageResource(imageId);
            awardLayout.addView(imageView);
        }
    }

    private void initPlaceholder() {
    }

    private void findViews() {
        // Each banner creates its own downloader, which showNextGift uses to fetch gift images
        // that are not stored locally.
        imageDownloader = new GiftDownloader();
        headBgView = rootView.findViewById(R.id.ivp_normal_gift_head_bg);
        giftPicView = (ImageView) rootView.findViewById(R.id.ivp_nomal_gift_pic);
        headPicView = (ImageView) rootView.findViewById(R.id.ivp_normal_gift_head_pic);
        nameView = (TextView) rootView.findViewById(R.id.ivp_normal_gift_name);
        detailView = (TextView) rootView.findViewById(R.id.ivp_nomal_gift_detail);
        countLayout = (LinearLayout) rootView.findViewById(R.id.ivp_nomal_gift_count);
        // The width is read before any widening, so the 1.5× rule in showCount always starts from
        // the XML width.
        countLayoutWidth = countLayout.getLayoutParams().width;
        awardLayout = (LinearLayout) rootView.findViewById(R.id.ivp_nomal_gift_award);
    }

    private void setListeners() {
        headBgView.setOnClickListener(this);
    }

    private void initDimens() {
        slideHeight = context.getResources().getDimensionPixelSize(R.dimen.ivp_normal_gift_h);
        // The offset is negative, so the entry animation starts one banner width to the left of
        // the resting position.
        slideOffsetX = -context.getResources().getDimensionPixelOffset(R.dimen.ivp_normal_gift_w);
        screenWidth = DensityUtils.getScreenWidth(context);
    }

    private void playCountAnimation() {
        // The parent is laid out again so the freshly added digit images are measured before the
        // scale animation, and bringToFront draws the count above its siblings.
        final View parentView = ((View) countLayout.getParent());
        parentView.requestLayout();
        parentView.invalidate();
        countLayout.bringToFront();
        countAnimator = new AnimatorSet();
        // The keyframes 2.2 → 0.6 → 1.2 → 1.0 make the number pop in large, shrink past its size
        // and settle over 400 ms, while alpha rises from 0.2 to 1.
        ObjectAnimator vpHolder = ObjectAnimator.ofFloat(countLayout, "scaleX", new float[]{2.2f, 0.6f, 1.2f, 1.0f});
        ObjectAnimator vpHolder2 = ObjectAnimator.ofFloat(countLayout, "scaleY", new float[]{2.2f, 0.6f, 1.2f, 1.0f});
        ObjectAnimator vpHolder3 = ObjectAnimator.ofFloat(countLayout, "alpha", new float[]{0.2f, 0.8f, 1.0f, 1.0f});
        countAnimator.playTogether(vpHolder, vpHolder2, vpHolder3);
        countAnimator.setDuration(400);
        countAnimator.setInterpolator(new DecelerateInterpolator());
        // The listener goes on before start(): start() reports onAnimationStart at once.
        countAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After each number's animation, a 150 ms pause passes before CountTask calls
                // playNextCount. This loop repeats until currentPosition reaches
                // totalAnimationCount.
                new Handler().postDelayed(new CountTask(NormalGiftView.this), 150);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                countLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        countAnimator.start();

    }

    /**
     * 显示大礼包图标
     */
    private void showAwardPlus() {
        // Clearing first makes "+" the first child, with the award digits appended after it by
        // showAward.
        awardLayout.removeAllViews();//删除所有的view
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.yellow_digit_plus);
        awardLayout.addView(imageView);
    }

    /**
     * 显示乘号图标
     */
    private void showMultiplyIcon() {
        // The count layout is cleared each step, so every step redraws "×" and then only the new
        // number.
        countLayout.removeAllViews();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.yello_digit_multiply);
        countLayout.addView(imageView);
    }

    /**
     * This cancels and drops every animator and zeroes both counters. It does not touch the queue,
     * currentGift, inAnimationDone or awardShowing, and does not remove tasks already posted to
     * the view or handler.
     */
    public void cancelAnimations() {
        if (inAnimator != null) {
            inAnimator.removeAllListeners();
            inAnimator.cancel();
            inAnimator = null;
        }
        if (outAnimator != null) {
            outAnimator.removeAllListeners();
            outAnimator.cancel();
            outAnimator = null;
        }
        if (countAnimator != null) {
            countAnimator.removeAllListeners();
            countAnimator.cancel();
            countAnimator = null;
        }
        if (awardAnimator != null) {
            awardAnimator.removeAllListeners();
            awardAnimator.cancel();
            awardAnimator = null;
        }
        if (awardOutAnimator != null) {
            awardOutAnimator.removeAllListeners();
            awardOutAnimator.cancel();
            awardOutAnimator = null;
        }
        currentPosition = 0;
        totalAnimationCount = 0;
    }

    /**
     * 下一份礼物
     */
    public boolean showNextGift() {
        // This takes the first queued gift, resolves its config, sets the count range, loads the
        // avatar and gift images, and posts GiftInfoTask. It returns false, changing nothing, when
        // the queue is null or empty.
        if (waitToShowGiftBeanList != null && waitToShowGiftBeanList.size() > 0) {
            //从待显示的礼物队列中弹出一份
            currentGift = waitToShowGiftBeanList.pop();
            // Takes the global list only if no list has been loaded yet. If both are null or
            // empty, giftInfoList stays null and the loop below is skipped.
            if (giftInfoList == null && CommonData.mobileGiftDisplayList != null && CommonData.mobileGiftDisplayList.size() > 0) {
                giftInfoList = CommonData.mobileGiftDisplayList;
            }
            //从礼物列表中找出该礼物的详细信息
            for (int i = 0; giftInfoList != null && i < giftInfoList.size(); i++) {
                // The config id is an int and is turned into a string to compare with the bean's
                // id, so 105 matches "105"; the first matching entry is used.
                String gid = giftInfoList.get(i).getGiftId() + "";
                if (gid.equals(currentGift.getGiftId())) {
                    matchedGiftInfo = giftInfoList.get(i);
                    break;
                }
            }
            //获取该礼物的动画总次数
            totalAnimationCount = currentGift.getLianSongTime();
            //计算当前的播放位置
            currentPosition = Math.abs(totalAnimationCount - currentGift.getCount());
            LogUtil.d("curPosition:" + currentPosition);
            //加载头像和礼物图片
            String avatarUrl = findHeadUrlAction.findHeadUrlById(currentGift.getFromId());
            ImageLoader.bindWithOptions(headPicView, avatarUrl, ImageLoader.avatarOptions);
            // A file already in png32Dir is loaded from there. When the file is absent, the
            // download is started and the image is loaded from the remote URL meanwhile.
            if (FileUtils.existsIn(CommonData.png32Dir, currentGift.getGiftId() + ".png")) {
                ImageLoader.bind(giftPicView, CommonData.png32Dir + currentGift.getGiftId() + ".png");
            } else {
                imageDownloader.downloadGift(CommonData.png32Dir, CommonData.png32Url, currentGift.getGiftId() + ".png");
                ImageLoader.bind(giftPicView, CommonData.png32Url + currentGift.getGiftId() + ".png");
            }
            // The text setup and the entry animation run later from the view's message queue,
            // through GiftInfoTask.
            post(new GiftInfoTask(NormalGiftView.this));
            return true;
        }
        return false;
    }

    /**
     * 礼物入场动画
     */
    public void playInAnimation() {
        // The banner slides from slideOffsetX to 0 while fading in over 500 ms; the end listener
        // is added right after start() and still fires at the end.
        inAnimator = new AnimatorSet();
        ObjectAnimator vpHolder = ObjectAnimator.ofFloat(NormalGiftView.this, "translationX", new float[]{slideOffsetX, 0});
        ObjectAnimator vpHolder2 = ObjectAnimator.ofFloat(NormalGiftView.this, "alpha", new float[]{0, 1.0f});
        inAnimator.playTogether(vpHolder, vpHolder2);
        inAnimator.setDuration(500).start();
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Counting begins only once the banner has arrived, and setting inAnimationDone
                // lets tryShowAward start any pending award.
                playNextCount();
                //表示入场动画结束
                inAnimationDone = true;
                //尝试播放大礼包动画
                tryShowAward();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 播放大礼包动画入场动画
     */
    public void playAwardAnimation() {
        // The award number rises from slideHeight below its place to 0 while going from half to
        // full alpha over 600 ms, and then its exit animation is chained.
        awardAnimator = new AnimatorSet();
        ObjectAnimator vpHolder = ObjectAnimator.ofFloat(awardLayout, "translationY", new float[]{slideHeight, 0});
        ObjectAnimator vpHolder2 = ObjectAnimator.ofFloat(awardLayout, "alpha", new float[]{0.5f, 1.0f});
        awardAnimator.playTogether(vpHolder, vpHolder2);
        awardAnimator.setDuration(600).start();
        awardAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playAwardOutAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 播放大礼包动画出场动画
     */
    public void playAwardOutAnimation() {
        awardOutAnimator = new AnimatorSet();
        // After a 1200 ms hold, the award moves up by slideHeight and fades out over 1000 ms.
        ObjectAnimator vpHolder = ObjectAnimator.ofFloat(awardLayout, "translationY", new float[]{0, -slideHeight});
        ObjectAnimator vpHolder2 = ObjectAnimator.ofFloat(awardLayout, "alpha", new float[]{1.0f, 0});
        awardOutAnimator.playTogether(vpHolder, vpHolder2);
        awardOutAnimator.setStartDelay(1200);
        awardOutAnimator.setDuration(1000).start();

        awardOutAnimator.addListener(new Animator.AnimatorListener() {
            // When an award finishes, the flag is cleared so tryShowAward can post the next
            // number; awards play one after another until the list is empty.
            @Override
            public void onAnimationEnd(Animator animation) {
                //表示当前大礼包显示完毕
                awardShowing = false;
                //尝试显示大礼包
                tryShowAward();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 出场动画
     */
    public void playOutAnimation() {
        // The banner slides right by the full screen width and fades out after a 500 ms delay,
        // using the animator's default duration.
        outAnimator = new AnimatorSet();
        ObjectAnimator vpHolder = ObjectAnimator.ofFloat(NormalGiftView.this, "translationX", new float[]{0, screenWidth});
        ObjectAnimator vpHolder2 = ObjectAnimator.ofFloat(NormalGiftView.this, "alpha", new float[]{1.0f, 0});
        outAnimator.playTogether(vpHolder, vpHolder2);
        outAnimator.setStartDelay(500);
        outAnimator.start();
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //未播放完的礼物重新放回礼物队列中，下一次当做新的礼物展现
                //判断当前播放的进度是否小于总的播放次数
                if (currentPosition < totalAnimationCount) {
                    //将礼物数量设置为1
                    currentGift.setCount(1);
                    // push puts the gift at the head of the queue, so it is shown again before the
                    // gifts that were already waiting.
                    waitToShowGiftBeanList.push(currentGift);
                }
                currentPosition = 0;//重置计数值
                //下一份礼物
                if (!showNextGift()) {
                    LogUtil.d("test outAnimation");
                    setVisibility(View.INVISIBLE);
                    reset();
                    releaseGiftViewAction.onGiftViewReleased(NormalGiftView.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 显示乘号然后播动画
     */
    public void playNextCount() {
        // This either shows the next number or, once the count has reached the total, starts the
        // exit: with a total of 3 and a start of 0, it shows ×1, ×2 and ×3, then plays the out
        // animation.
        if (currentPosition < totalAnimationCount) {
            currentPosition++;
            showMultiplyIcon();
            String digitStr = String.valueOf(currentPosition);
            LogUtil.d("subDigit: curPosition:" + currentPosition);
            LogUtil.d("subDigit: digitStr:" + digitStr);
            showCount(digitStr);
        } else {
            playOutAnimation();
        }

    }

    public GiftIdListener getShowUserDialogAction() {
        return showUserDialogAction;
    }

    public WaitToShowGiftBean getWaitToShowGiftBean() {
        return currentGift;
    }

    public LinkedList<WaitToShowGiftBean> getWaitToShowGiftBeanList() {
        return waitToShowGiftBeanList;
    }

    /**
     * 尝试播放大礼包动画
     */
    public void tryShowAward() {
        // An award is posted only when the current gift has award numbers, no award is on screen
        // and the entry animation has ended; getAwardList must not return null.
        if (currentGift.getAwardList().size() != 0 && !awardShowing && inAnimationDone) {
            //通过post放到视图的消息队列中执行
            post(new AwardTask(NormalGiftView.this));
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // This clears the counters, both flags, the queue and the count digits, but leaves
        // animators, awardLayout and currentGift as they are.
        currentPosition = 0;
        awardShowing = false;
        inAnimationDone = false;
        totalAnimationCount = 0;
        waitToShowGiftBeanList.clear();
        countLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Only the head background is wired to this handler; it opens the dialog for the sender of
        // the gift now on screen.
        switch (v.getId()) {
            case R.id.ivp_normal_gift_head_bg:
                showUserDialogAction.showUserDialog(currentGift.getFromId());
                break;
            default:
                break;
        }
    }

    public void setFindHeadUrlByIdAction(GiftTextProvider findHeadUrlAction) {
        this.findHeadUrlAction = findHeadUrlAction;
    }

    public void setReleaseGiftViewAction(GiftReleaseListener releaseGiftViewAction) {
        this.releaseGiftViewAction = releaseGiftViewAction;
    }

    public void setShowUserDialogAction(GiftIdListener showUserDialogAction) {
        this.showUserDialogAction = showUserDialogAction;
    }

    public void setTotalAnimationCount(int totalAnimationCount) {
        this.totalAnimationCount = totalAnimationCount;
    }

    public void setWaitToShowGiftBean(WaitToShowGiftBean waitToShowGiftBean) {
        this.currentGift = waitToShowGiftBean;
    }

    /**
     * getWaitToShowGiftBeanList returns the live list, so callers can add gifts to the queue
     * directly; this setter replaces the queue object.
     */
    public void setWaitToShowGiftBeanList(LinkedList<WaitToShowGiftBean> waitToShowGiftBeanList) {
        this.waitToShowGiftBeanList = waitToShowGiftBeanList;
    }

    /**
     * The task holds the view weakly, so a queued task does not keep a discarded view alive; it
     * reads the view's private fields as a nested class.
     */
    static class AwardTask implements Runnable {

        private WeakReference<NormalGiftView> viewWeakReference;

        public AwardTask(NormalGiftView giftView) {
            this.viewWeakReference = new WeakReference<NormalGiftView>(giftView);
        }

        @Override
        public void run() {

            NormalGiftView giftView = viewWeakReference.get();
            if (giftView != null) {
                // This removes the first award number from the gift's list, so each number is
                // shown once.
                int awardNumber = giftView.currentGift.getAwardList().pop();
                //给大礼包的LinearLayout添加“＋”的icon
                giftView.showAwardPlus();
                LogUtil.d("subDigit awardNumber:" + awardNumber);
                giftView.showAward(awardNumber + "");
                //设置标识位为true，表示大礼包正在播放动画
                giftView.awardShowing = true;
                //播放大礼包动画入场动画
                giftView.playAwardAnimation();
            }

        }
    }

    /**
     * This runs the next count step from the handler after the 150 ms pause, doing nothing if the
     * view has been collected.
     */
    static class CountTask implements Runnable {

        private WeakReference<NormalGiftView> viewWeakReference;

        public CountTask(NormalGiftView giftView) {
            this.viewWeakReference = new WeakReference<NormalGiftView>(giftView);
        }

        @Override
        public void run() {

            NormalGiftView giftView = viewWeakReference.get();
            if (giftView != null) {
                giftView.playNextCount();
            }

        }
    }

    /**
     * This fills the sender name, and the gift name when one was matched, then makes the banner
     * visible and starts the entry animation.
     */
    static class GiftInfoTask implements Runnable {

        private WeakReference<NormalGiftView> viewWeakReference;

        public GiftInfoTask(NormalGiftView giftView) {
            this.viewWeakReference = new WeakReference<NormalGiftView>(giftView);
        }

        @Override
        public void run() {

            NormalGiftView giftView = viewWeakReference.get();
            if (giftView != null) {

                // Without a matched config that has a name, the detail text keeps whatever it
                // showed before.
                if (giftView.matchedGiftInfo != null && giftView.matchedGiftInfo.getGiftName() != null) {
                    giftView.detailView.setText(giftView.getResources().getString(R.string.ivp_common_gift_normal_send)
                            + giftView.matchedGiftInfo.getGiftName());
                }
                giftView.nameView.setText(UnicodeUtils.unescapeJava(giftView.currentGift.getFromName()));
                giftView.setVisibility(View.VISIBLE);
                giftView.playInAnimation();
            }

        }
    }
}
