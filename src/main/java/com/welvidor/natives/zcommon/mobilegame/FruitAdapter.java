/*
 * Binds a list of FruitItem prize rows to row views, keeping each row's ViewHolder in its view tag
 * so the child lookups run only when a row is first inflated. Each row shows the gift icon for its
 * gift id, the count as x N and the price followed by the 金豆 unit.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;

public class FruitAdapter extends BaseAdapter {

    private ArrayList<FruitItem> items;
    private Context context;

    public FruitAdapter(Context context, ArrayList<FruitItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly and are reached
        // only for existing rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the items themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent drops the layout params of the row's root view.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ivp_common_fruit_item, null);
            holder = new ViewHolder();
            holder.setGiftImage((ImageView) convertView
                    .findViewById(R.id.iv_gift));
            // Going by the view ids, the priceText slot holds tv_num and shows the count, while
            // numText holds tv_price and shows the price.
            holder.setPriceText((TextView) convertView.findViewById(R.id.tv_num));
            holder.setNumText((TextView) convertView.findViewById(R.id.tv_price));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getGiftImage().setBackgroundResource(
                BadgeResources.getGiftIcon(items.get(position).getGiftId()));
        holder.getPriceText().setText("x " + items.get(position).getCount());
        holder.getNumText().setText(items.get(position).getPrice() + "金豆");
        return convertView;
    }

    public class ViewHolder {
        private ImageView giftImage;
        private TextView numText;
        private TextView priceText;

        public ImageView getGiftImage() {
            return giftImage;
        }

        public void setGiftImage(ImageView giftImage) {
            this.giftImage = giftImage;
        }

        public void setNumText(TextView numText) {
            this.numText = numText;
        }

        public TextView getNumText() {
            return numText;
        }

        public void setPriceText(TextView priceText) {
            this.priceText = priceText;
        }

        public TextView getPriceText() {
            return priceText;
        }

    }

}
