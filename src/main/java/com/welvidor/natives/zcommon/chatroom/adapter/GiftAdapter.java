/*
 * Builds the cells of the chat room gift grid and turns taps into callback messages for selecting
 * or quick-sending a gift. Each cell's holder binds icon, name and price, and for gift 1921 also a
 * progress ring and a free count read from the shared CommonData store list. Binding that cell
 * registers the adapter as the callback's free gift listener. Status updates then write the count
 * back to the shared list, keep the progress for later binds, and rebind the first visible cell
 * directly. An adapter built for free gifts also selects gift 1106 the first time that gift binds,
 * unless quick mode is on.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.adapter.EntityAdapter;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.FreeGiftStatusListener;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.entity.EntityInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.NumberCircleProgressBar;
import com.welvidor.natives.zcommon.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends EntityAdapter implements FreeGiftStatusListener {
    /**
     * Must be non-null for clicks and the default selection, which call it directly; bind skips
     * listener registration when it is null.
     */
    private ChatRoomCallback messageHandler;

    private List<GiftInfo> gifts;

    /**
     * Stays -1 unless the adapter is built for free gifts, and is reset to -1 after the default
     * selection so that it happens once.
     */
    private int defaultGiftId = -1; // 默认选中的礼物ID

    /**
     * Kept so onFreeGiftStatus can reach the on-screen cell for position 0 without a full redraw.
     */
    private GridView gridView;

    /**
     * Last status from onFreeGiftStatus, applied as the progress value each time the 1921 cell
     * binds.
     */
    private int freeGiftProgress;

    public GiftAdapter(Context context, GridView gridView, ArrayList<? extends EntityInfo> gifts, ChatRoomCallback messageHandler, boolean isFreeGift) {
        super(context, gifts);

        this.context = context;
        this.gifts = (List<GiftInfo>) gifts;
        this.messageHandler = messageHandler;

        if (isFreeGift) {
            defaultGiftId = 1106;
        }

        this.gridView = gridView;
    }

    /**
     * Returns the store count of the first entry with id 1921; a null list or no match gives 0.
     */
    private int getFreeGiftStoreNum() {
        int count = 0;
        if (null == CommonData.storeGiftList) {
            return count;
        }
        for (int i = 0; i < CommonData.storeGiftList.size(); i++) {
            if (CommonData.storeGiftList.get(i).getGiftId() == 1921) {
                return CommonData.storeGiftList.get(i).getStoreNum();
            }
        }
        return count;
    }

    /**
     * Sets the count on every entry with id 1921. If the scan reaches the last index with no
     * match, it appends a category 6 entry with that id, the count and a fixed name. Because the
     * size grew, the loop then visits the new entry and sets it again. On an empty list the loop
     * body never runs, so nothing is added.
     */
    private void setFreeGiftStoreNum(int num) {
        if (null == CommonData.storeGiftList) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < CommonData.storeGiftList.size(); i++) {
            if (CommonData.storeGiftList.get(i).getGiftId() == 1921) {
                CommonData.storeGiftList.get(i).setStoreNum(num);
                found = true;
            } else {
                if (!found && i == CommonData.storeGiftList.size() - 1) {
                    GiftInfo info1 = new GiftInfo();
                    info1.setGiftId(1921);
                    info1.setStoreNum(num);
                    info1.setGiftCategoryType(6);
                    info1.setGiftName("玫瑰花雨");
                    CommonData.storeGiftList.add(info1);
                }
            }
        }
    }

    /**
     * Packs what, obj and a bundle into a fresh Message for the callback; obj is the view the
     * message refers to, or null.
     */
    private void sendMessage(int what, Object obj, Bundle data) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        message.setData(data);
        messageHandler.onSendMsg(message);
    }


    @Override
    public void onFreeGiftStatus(int status, int count, boolean changed) {
        // A negative count leaves the stored number unchanged and only the progress is updated.
        if (count >= 0) {
            setFreeGiftStoreNum(count);
        }
        this.freeGiftProgress = status;
        if (changed) {
            // Only the cell for adapter position 0 is refreshed, and grid child 0 is that cell
            // only while the grid is scrolled to the top.
            if (gifts.get(0).getGiftId() == 1921
                    && gridView.getFirstVisiblePosition() == 0) {
                View child = gridView.getChildAt(0);
                if (null == child) {
                    return;
                }
                // Rebinding this one holder redraws progress and count without notifying the whole
                // adapter.
                if (child.getTag() instanceof GiftViewHolder) {
                    ((GiftViewHolder) child.getTag()).bind();
                }
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GiftViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ivp_common_gift_gridview_item, null);
            holder = new GiftViewHolder(view, gifts.get(position));
            view.setTag(holder);
        } else {
            // A recycled view takes the gift of the position it now shows.
            holder = (GiftViewHolder) view.getTag();
            holder.gift = gifts.get(position);
        }

        holder.bind();

        return view;
    }


    /**
     * Holds one cell's views and its current gift. It is also the cell's click and touch listener,
     * so taps act on whichever gift was last bound to it.
     */
    class GiftViewHolder implements View.OnClickListener, View.OnTouchListener {
        private GiftInfo gift;

        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;
        private ImageView selectIcon;
        private ImageView quickSelectIcon;
        private View itemLayout;
        private NumberCircleProgressBar progressBar;

        GiftViewHolder(View convertView, GiftInfo gift) {
            this.gift = gift;

            iconView = (ImageView) convertView.findViewById(R.id.iv_gift);
            nameView = (TextView) convertView.findViewById(R.id.tv_giftName);
            priceView = (TextView) convertView.findViewById(R.id.tv_giftPrice);
            itemLayout = (View) convertView.findViewById(R.id.rl_giftItem);
            selectIcon = (ImageView) convertView.findViewById(R.id.iv_giftselect);
            quickSelectIcon = (ImageView) convertView.findViewById(R.id.iv_giftQuickSelect);
            progressBar = (NumberCircleProgressBar) convertView.findViewById(R.id.pb_freegift);

            applySize();

            convertView.setOnTouchListener(this);
            convertView.setOnClickListener(this);
        }

        /**
         * Sizes each cell in two rows of four from the screen size, taking off three quarters of
         * the width and fixed margins from the height. Example with width 1080, height 1920 and
         * density 3: height is 1920 − 810 − 390 = 720, minus 60 gives 660, halved to 330. Width is
         * 1080 − 75 = 1005, divided by four to 251.
         */
        private void applySize() {
            int barHeight = (int) (CommonData.screenHeight - CommonData.screenWidth * 3 / 4 - CommonData.density * 130);

            barHeight -= CommonData.density * 20;
            // 两排，每排高均衡， 没有scroll
            barHeight /= 2;
            int barWidth = (int) (CommonData.screenWidth - CommonData.density * 25);

            barWidth /= 4; // 4个礼物每排
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(barWidth, barHeight);
            itemLayout.setLayoutParams(params);
            // The quick-select overlay gets the same size as the cell.
            quickSelectIcon.setLayoutParams(params);
        }

        void bind() {
            // A holder without a gift leaves its views unchanged.
            if (null == gift) return;

            // With no file name, the icon URL is built from the gift id; for example, id 55 gives
            // pngUrl followed by 55.png.
            if (gift.getFileName() == null || gift.getFileName().equals("")) {
                ImageLoader.bind(iconView, CommonData.pngUrl + gift.getGiftId() + ".png");
            } else {
                ImageLoader.bind(iconView, CommonData.pngUrl + gift.getFileName());
            }

            if (gift.getGiftCategoryType() == 6) { // 礼包特殊处理
                String name = gift.getGiftName();
                if (name != null && name.length() > 2) {
                    String str = name.substring(name.length() - 2,
                            name.length());
                    if (str.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
                    }
                }
                String temp = "";
                if (!temp.equals("")) {
                    nameView.setText(temp);
                    priceView.setText(context.getString(R.string.imi_first_charge_reward_gift));
                    priceView.setTextColor(context.getResources().getColor(R.color.text_color));
                } else {
                    nameView.setText(name);
                }
            } else {
                nameView.setText(gift.getGiftName());
            }

            // Category 6 entries show a store count such as x3, or nothing when their package type
            // is positive. Other gifts show the price followed by the coin name.
            if (gift.getGiftCategoryType() == 6) {
                int packageType = gift.getPackageType();
                if (packageType > 0) {
                    priceView.setText("");
                } else {
                    priceView.setText("x" + gift.getStoreNum());
                }
            } else {
                priceView.setText(gift.getGiftPrice() + context.getString(R.string.imi_coin_name));
            }
            // The 1921 cell outside category 6 registers this adapter for status updates, shows
            // the progress ring and replaces the price with the free count.
            if (gift.getGiftId() == 1921 && gift.getGiftCategoryType() != 6) {
                if (null != messageHandler) {
                    messageHandler.setFreeGiftStatusListener(GiftAdapter.this);
                }
                progressBar.setVisibility(View.VISIBLE);

                progressBar.setProgress(freeGiftProgress);
                priceView.setText(context.getString(R.string.imi_gift_free)
                        + getFreeGiftStoreNum()
                        + context.getString(R.string.imi_rank_gift_nums_desc));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // 默认选中
            if (defaultGiftId > 0 && gift.getGiftId() == defaultGiftId && !PrefsHelper.getBoolean2("quickMode", context)) {
                Log.i("GiftAdapter", "mInfo.getGiftId(): " + gift.getGiftId() + "; 默认选中");
                selectIcon.setVisibility(View.VISIBLE);
                defaultGiftId = -1;
                Bundle data = new Bundle();
                data.putSerializable("giftInfo", gift);
                sendMessage(1025, selectIcon, data);
            }
        }

        @Override
        public void onClick(View v) {
            // In quick mode the tap sends 1012 with no view; otherwise 1011 carries the select
            // icon. Both put the gift in the bundle under giftInfo.
            Bundle data = new Bundle();
            data.putSerializable("giftInfo", gift);

            if (PrefsHelper.getBoolean2("quickMode", context)) {
                sendMessage(1012, null, data);
            } else {
                sendMessage(1011, selectIcon, data);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Outside quick mode the touch is left entirely to the click listener.
            if (!PrefsHelper.getBoolean2("quickMode", context)) {
                return false;
            }
            View img = v.findViewById(R.id.iv_giftQuickSelect);
            if (null == img) {
                return false;
            }
            // The overlay shows while the cell is pressed and hides on release or cancel.
            // Returning false in every case lets the view still fire its click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    img.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    img.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    }
}
