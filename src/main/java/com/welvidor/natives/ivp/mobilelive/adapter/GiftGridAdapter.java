/*
 * Backs one grid page of gifts. getView reuses or inflates a cell, and the cell's holder shows the
 * gift icon, name and price. A tap, or the first bind of the preset gift, posts a message of type
 * 2002 to the GiftMessageListener, carrying the gift and the cell's check-mark ImageView. Each
 * holder sizes its cell so that two rows of four fill the panel. All holders share selectedGiftId,
 * which is cleared after its first match, so the preset selection is announced only once per
 * adapter.
 */
package com.welvidor.natives.ivp.mobilelive.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.adapter.EntityAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.entity.EntityInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物展示适配器 GridLayout
 */
public class GiftGridAdapter extends EntityAdapter {
    /**
     * Receives every message that sendMessage builds; GiftPageFragment passes its parent
     * GiftPanelFragment here.
     */
    private GiftMessageListener panel;
    private List<GiftInfo> gifts;
    /**
     * Gift id to announce as selected when its cell is first bound; -1 means none, and the field
     * returns to -1 after the first match.
     */
    private int selectedGiftId = -1;

    /**
     * 构造方法
     *
     * @param c             Context
     * @param list          EntityInfo
     * @param p             GiftMessageListener
     * @param defaultGiftId GiftId
     */
    public GiftGridAdapter(Context c, ArrayList<? extends EntityInfo> list, GiftMessageListener p,
                           int defaultGiftId) {
        super(c, list);
        context = c;
        // Callers must pass a list whose entries are all GiftInfo, because getView reads them as
        // GiftInfo.
        gifts = (List<GiftInfo>) list;
        panel = p;
        selectedGiftId = defaultGiftId;
    }


    private void sendMessage(int msgType, Object msgObj, Bundle bundle) {
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = msgObj;
        msg.setData(bundle);
        // This is a direct method call, not a Handler post, so the listener runs before getView or
        // onClick returns.
        panel.onGiftMessage(msg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_live_room_gift_gridview_item, null);
            // A holder is created once per inflated view and stored in the view's tag, so
            // findViewById and the size calculation run only for new views.
            holder = new GiftViewHolder(convertView, gifts.get(position));
            convertView.setTag(holder);
        } else {
            // A recycled view is given the gift at this position.
            holder = (GiftViewHolder) convertView.getTag();
            holder.gift = gifts.get(position);
        }
        // This runs on every getView call, so the preset check in bindGift is repeated whenever a
        // cell is redrawn, until it has matched once.
        holder.bindGift();
        return convertView;
    }

    class GiftViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView priceView;
        private View layoutView;
        private ImageView selectedIcon;
        private ImageView iconView;
        private GiftInfo gift;

        GiftViewHolder(View view, GiftInfo g) {
            gift = g;
            iconView = (ImageView) view.findViewById(R.id.iv_gift);
            nameView = (TextView) view.findViewById(R.id.tv_giftName);
            priceView = (TextView) view.findViewById(R.id.tv_giftPrice);
            layoutView = view.findViewById(R.id.rl_giftItem);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_giftselect);
            setItemSize();
            view.setOnClickListener(this);
        }

        private void setItemSize() {
            float offset = CommonData.density;
            int rowCount = 2;
            int columnCount = 4;
            // With density 2, (int)(400) - 40 = 360, and dividing by 2 rows gives a height of 180
            // px; with screenWidth 1080, (1080 - 50) / 4 = 257.5, which truncates to a width of
            // 257.
            int height = (int) (((int) (200 * offset) - 20 * offset) / rowCount);
            int width = (int) ((CommonData.screenWidth - 25 * offset) / columnCount);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            layoutView.setLayoutParams(params);
        }

        void bindGift() {
            if (gift != null) {
                ImageLoader.bind(iconView,
                        CommonData.pngUrl + gift.getGiftId() + ".png");
                nameView.setText(gift.getGiftName());
                priceView.setText(gift.getGiftPrice()
                        + context.getString(R.string.imi_coin_name));
                // The field is reset below so that later binds of this gift do not select it again
                // over the user's own choice.
                if (selectedGiftId == gift.getGiftId()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("giftInfo", gift);
                    // Passing selectedIcon lets the listener show this cell's check mark and hide
                    // the one shown before.
                    sendMessage(2002, selectedIcon, bundle);
                    selectedGiftId = -1;
                }
            }
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("giftInfo", gift);
            // This sends the same message as the preset case, so the listener handles a tap and
            // the initial selection in the same way.
            sendMessage(2002, selectedIcon, bundle);
        }
    }
}
