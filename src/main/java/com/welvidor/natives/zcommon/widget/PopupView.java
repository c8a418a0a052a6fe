/*
 * Gift banner that slides one message and its gift image leftward across the screen, starting just
 * past the right edge. Each call to move shifts the x position by GiftTrackView.unitWidth and
 * reports progress through the callback. It calls reset once the whole banner is on screen, and
 * setView once the banner has gone past the left edge. A global layout listener keeps trackWidth
 * at the text width plus gift size plus 50 px. bind reuses the view for new data by resetting the
 * position and the state.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DensityUtils;
import com.welvidor.natives.zcommon.chatroom.listener.ChatRoomCallback;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;

/**
 *
 * 弹出礼物轨道
 */
public class PopupView extends RelativeLayout {
    /**
     * 弹出轨道布局
     */
    private View runnerView;
    /**
     * 文本控件
     */
    private TextView textView;
    /**
     * 图片控件
     */
    private ImageView iconView;
    /**
     * 当前在轨道上的位置
     */
    private float currentX;
    /**
     * 轨道文本长度
     */
    private int trackWidth;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 礼物礼物,图片宽度
     */
    private int giftSize;
    /**
     * 礼物图片
     */
    private Drawable giftDrawable;
    private ChatRoomCallback callback;
    /**
     * 礼物轨道实体
     */
    private GiftTrackBean bean;
    /**
     * 当前状态
     */
    private int state;
    /**
     * 屏幕上一个轨道的最小长度
     */
    private int minWidth;
    private Context context;

    public PopupView(Context context, ChatRoomCallback callback, GiftTrackBean bean) {
        super(context);
        setVisibility(View.GONE);
        this.callback = callback;
        // bean must be set before init, because init reads its message and gift path.
        this.bean = bean;
        init(context);
    }

    public void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (giftSize == 0) {
                    giftSize = getResources().getDimensionPixelOffset(R.dimen.ivp_webroom_gift_height);
                }
                trackWidth = textView.getWidth() + giftSize + 50;
            }
        });
    }

    public void init(Context context) {
        this.context = context;
        registerLayoutListener();
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        runnerView = inflater.inflate(R.layout.ivp_webroom_gift_track_runner, this);
        textView = (TextView) runnerView.findViewById(R.id.gift_track_tv);
        iconView = (ImageView) runnerView.findViewById(R.id.gift_track_iv);
        textView.setText(bean.getMessage());
        ImageLoader.bind(iconView, bean.getGiftPath());
        screenWidth = DensityUtils.getScreenWidth(context);
        // Starting at the screen width places the banner just beyond the right edge.
        currentX = screenWidth;
        if (giftSize == 0) {
            giftSize = getResources().getDimensionPixelOffset(R.dimen.ivp_webroom_gift_height);
        }
        giftDrawable = getResources().getDrawable(R.drawable.ivp_webroom_gift_track);
        // set giftDrawable as the TextView's left drawable
        giftDrawable.setBounds(0, 0, giftSize, giftSize);
        textView.setCompoundDrawables(giftDrawable, null, null, null);
        setVisibility(View.VISIBLE);
        minWidth = context.getResources().getDimensionPixelOffset(R.dimen.margin_s) + giftSize * 2 + 50;
    }

    /**
     * 重新绑定数据
     *
     * @param data 礼物数据
     */
    public void bind(GiftTrackBean data) {
        textView.setText(data.getMessage());
        state = 0;
        currentX = screenWidth;
        ImageLoader.bind(iconView, data.getGiftPath());
    }

    public void move() {
        if (minWidth < trackWidth) {
            // Example: with a screen of 1080 and a trackWidth of 400, the state becomes 1 once
            // currentX <= 680 and 2 once currentX < -400.
            currentX -= GiftTrackView.unitWidth;
            if (currentX < -trackWidth) {
                if (state != 2) {
                    state = 2;
                    callback.setView(this);
                }
            } else {
                if (currentX <= screenWidth - trackWidth) {
                    if (state != 1) {
                        state = 1;
                        callback.reset();
                    }
                } else {
                    state = 0;
                }
                postInvalidate();
            }
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(currentX, 0);
    }

    public void setState(int state) {
        this.state = state;
    }
}
