/*
 * Binds the zone feed's posts to an XListView and handles taps on them. The constructor registers
 * the click listener on the list it is given, and getView fills each row through its ViewHolder.
 * The items list is held as given, not copied, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.welvidor.natives.zcommon.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.IvpZoneDetailActivity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.widget.XListView;

import org.json.JSONObject;
import org.xutils.x;

import java.util.List;

/**
 * The zone page's photo feed: each item is one post as the server sent it (JSONObject with
 * "photoId", "nickName", "avatar", "smallImgUrl", "description"). A tap on a post opens it
 * (IvpZoneDetailActivity with its "photoId").
 */
public class DynamicAdapter extends BaseAdapter {

    private final BaseActivity activity;
    /**
     * Raw list; every element must be a JSONObject, or the cast in getView throws
     * ClassCastException.
     */
    private final List items;

    public DynamicAdapter(BaseActivity activity, List items, XListView listView) {
        this.activity = activity;
        this.items = items;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, which counts header and
                // footer rows; the instanceof check skips those rows.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof JSONObject) {
                    openPost((JSONObject) item);
                }
            }
        });
    }

    private void openPost(JSONObject post) {
        Intent intent = new Intent(activity, IvpZoneDetailActivity.class);
        // A post without photoId sends 0.
        intent.putExtra("photoId", post.optInt("photoId"));
        activity.startActivity(intent);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ivp_h7b_dynamic_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_h7b_dynamicAvatar);
            holder.nick = (TextView) convertView.findViewById(R.id.tv_h7b_dynamicNick);
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_h7b_dynamicPhoto);
            holder.text = (TextView) convertView.findViewById(R.id.tv_h7b_dynamicText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject post = (JSONObject) items.get(position);
        // optString gives an empty string for a missing key, so a partial post still binds.
        holder.nick.setText(post.optString("nickName"));
        holder.text.setText(post.optString("description"));
        ImageLoader.bindWithOptions(holder.avatar, post.optString("avatar"), ImageLoader.avatarOptions);
        ImageLoader.bindWithOptions(holder.photo, post.optString("smallImgUrl"), ImageLoader.defaultOptions);
        return convertView;
    }

    /**
     * Frees the images held in memory while the page is hidden; they load again when shown.
     */
    public void release() {
        // Empties the whole memory cache of the xUtils image manager, so images of other screens
        // are dropped too.
        x.image().clearMemCache();
    }

    /**
     * Holds a row's four views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView nick;
        ImageView photo;
        TextView text;
    }
}
