/*
 * Feeds a RecyclerView with one avatar per audience entry. onCreateViewHolder inflates an item
 * that holds an ImageView, and onBindViewHolder loads the entry's avatar URL into it. Each bind
 * also sets a click handler that passes the entry's user id to the GiftIdListener given through
 * setListener. setAudiences swaps in a new list and redraws every row.
 */
package com.welvidor.natives.ivp.mobilelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.bean.AudienceInfo2;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftIdListener;
import com.welvidor.natives.zcommon.image.ImageLoader;

import java.util.ArrayList;

/**
 * 观众列表适配器
 */
public class AudienceListAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount follows the
     * size of the caller's list.
     */
    private ArrayList<AudienceInfo2> audiences = new ArrayList<>();
    private String roomId;
    private Context context;
    private String tag = "AudienceListAdapter";
    private GiftIdListener listener;
    private int displayMode = 2;

    public AudienceListAdapter(Context context, ArrayList<AudienceInfo2> as, String roomId, int mode) {
        this.audiences = as;
        this.roomId = roomId;
        this.context = context;
        displayMode = mode;
    }

    @Override
    public int getItemCount() {
        return audiences.size();
    }

    public AudienceViewHolder createItemView(ViewGroup parent, int viewType) {
        // With a null root, the layout params of the item XML's root are not kept, so the
        // RecyclerView's layout manager supplies default ones.
        View view = View.inflate(parent.getContext(), R.layout.ivp_audience_list_item, null);
        return new AudienceViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AudienceViewHolder.
        bindAudience((AudienceViewHolder) holder, position);
    }

    public void bindAudience(AudienceViewHolder viewHolder, int position) {
        // The entry is captured as final so the click handler reports the user from this bind; a
        // later bind of the same holder replaces the handler.
        final AudienceInfo2 audience = audiences.get(position);
        ImageLoader.bindWithOptions(viewHolder.avatarView, audience.getAvatarUrl(), ImageLoader.avatarOptions);

        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setListener must have been called before the user taps an avatar.
                listener.showUserDialog(audience.getUserId());
            }
        });
    }

    class AudienceViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;

        public AudienceViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.audience_list_item_iv);
        }

    }

    public void setListener(GiftIdListener listener) {
        this.listener = listener;
    }

    public void setAudiences(ArrayList<AudienceInfo2> as) {
        // The reference is swapped rather than copied, and notifyDataSetChanged rebinds every
        // visible row.
        audiences = as;
        notifyDataSetChanged();
    }

}
