/*
 * Adapts a shared list of DBMessage objects to chat rows, caching row views in a ViewHolder stored
 * as the row tag. Each bind sets the time header, picks the side from fromTo, and builds the text
 * from msgType, turning a heart gift id into a count through getHeartCount. On the user's own rows
 * it shows the sending state. The failed mark starts a resend: it sets the state back to sending,
 * redraws, then calls MessageResendListener. setAvatarUrls must be called for avatars to show the
 * right images.
 */
package com.welvidor.natives.zcommon.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.DBMessage;
import com.welvidor.natives.zcommon.image.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of a private conversation: the peer's messages on the left with the peer's avatar, the
 * user's own on the right with the user's avatar and the sending state (0 sending, 1 sent, 2
 * failed: tapping the mark sends it again). A red heart message shows its number of hearts; a
 * non-empty showTime is shown above the message. Which side a row takes comes from its fromTo, so
 * the peer's id is not needed here.
 */
public class MessageListAdapter2 extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list itself is held, not a copy, so the caller's additions appear after
     * notifyDataSetChanged. Every element must be a DBMessage, since getView casts it.
     */
    private final ArrayList messages;
    private final MessageResendListener resendListener;
    /**
     * Both stay null until setAvatarUrls is called. Rows that were already bound only pick up new
     * urls after notifyDataSetChanged.
     */
    private String peerAvatarUrl;
    private String selfAvatarUrl;

    public MessageListAdapter2(Context context, ArrayList messages, int peerId,
            MessageResendListener resendListener) {
        this.context = context;
        this.messages = messages;
        this.resendListener = resendListener;
    }

    public void setAvatarUrls(String peerAvatarUrl, String selfAvatarUrl) {
        this.peerAvatarUrl = peerAvatarUrl;
        this.selfAvatarUrl = selfAvatarUrl;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and reused from its tag afterward, so every
        // view it holds must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_h7b_msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_h7b_msgTime);
            holder.left = convertView.findViewById(R.id.ll_h7b_msgLeft);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.iv_h7b_leftAvatar);
            holder.leftContent = (TextView) convertView.findViewById(R.id.tv_h7b_leftContent);
            holder.right = convertView.findViewById(R.id.ll_h7b_msgRight);
            holder.sending = (ProgressBar) convertView.findViewById(R.id.pb_h7b_sending);
            holder.failed = (ImageView) convertView.findViewById(R.id.iv_h7b_sendFailed);
            holder.rightContent = (TextView) convertView.findViewById(R.id.tv_h7b_rightContent);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.iv_h7b_rightAvatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DBMessage message = (DBMessage) messages.get(position);

        String showTime = message.getShowTime();
        // A null or empty showTime hides the header; for example "" gives GONE, and any other text
        // is shown as it is.
        if (showTime == null || showTime.equals("")) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(showTime);
        }

        CharSequence content;
        // For a heart message the body text is ignored: gift 1963 yields 99, which is formatted
        // into the heart string, and an unknown gift id yields 0.
        if (message.getMsgType() == 1) {
            content = context.getString(R.string.h7b_msg_red_hearts, getHeartCount(message.getGiftId()));
        } else {
            content = message.getMsg();
        }

        // fromTo 0 is the peer's row on the left; any other value is treated as the user's own row
        // on the right.
        if (message.getFromTo() == 0) {
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
            holder.leftContent.setText(content);
            ImageLoader.bindWithOptions(holder.leftAvatar, peerAvatarUrl, ImageLoader.avatarOptions);
        } else {
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
            holder.rightContent.setText(content);
            ImageLoader.bindWithOptions(holder.rightAvatar, selfAvatarUrl, ImageLoader.avatarOptions);
            // The spinner shows only for state 0, and the failed mark only for state 2, so state 1
            // shows neither.
            holder.sending.setVisibility(message.getSendState() == 0 ? View.VISIBLE : View.GONE);
            if (message.getSendState() == 2) {
                holder.failed.setVisibility(View.VISIBLE);
                // A new listener is made on each bind, tied to this position's message, so a
                // recycled view never resends the message it showed earlier.
                holder.failed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown as sending again until the reply marks it sent or failed.
                        message.setSendState(0);
                        // Redrawing before the resend call makes the spinner replace the failed
                        // mark straight away, even if the listener takes time.
                        notifyDataSetChanged();
                        resendListener.resendMessage(message);
                    }
                });
            } else {
                holder.failed.setVisibility(View.GONE);
                // The old listener is cleared so that a hidden mark on a recycled row keeps no
                // link to an earlier message.
                holder.failed.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Hearts in a red heart gift: 1955 one, 1962 nine, 1963 ninety-nine, 1964 nine hundred and
     * ninety-nine.
     */
    private static int getHeartCount(int giftId) {
        switch (giftId) {
            case 1955:
                return 1;
            case 1962:
                return 9;
            case 1963:
                return 99;
            case 1964:
                return 999;
            default:
                // Any other gift id gives 0, so the row still shows a heart message, with a count
                // of zero.
                return 0;
        }
    }

    /**
     * Holds the views of one inflated row, looked up once in getView and kept as the row's tag.
     */
    static class ViewHolder {
        TextView time;
        View left;
        ImageView leftAvatar;
        TextView leftContent;
        View right;
        ProgressBar sending;
        ImageView failed;
        TextView rightContent;
        ImageView rightAvatar;
    }
}
