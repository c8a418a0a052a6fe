/*
 * Lists the items of a gift package popup, one row each with an icon, a name and a count. The icon
 * is a bundled drawable or a server image chosen by item type, unless the item has a file name.
 * The count text depends on the package type.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.adapter.EntityAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.zcommon.entity.EntityInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;

import java.util.ArrayList;

public class GiftPackageAdapter extends EntityAdapter {

  /**
   * Same list as the base adapter, cast without a check, so entries must be GiftItemInfo when a
   * row binds.
   */
  private ArrayList<GiftItemInfo> items2;

  public GiftPackageAdapter(Context context, ArrayList<? extends EntityInfo> items) {
    super(context, items);
    this.context = context;
    this.items2 = (ArrayList<GiftItemInfo>) items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PackageItemViewHolder holder;
    // A holder is made once per inflated view and reused through the tag.
    if (null == convertView) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.ivp_common_giftpackage_popview_item, null);
      holder = new PackageItemViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (PackageItemViewHolder) convertView.getTag();
    }
    holder.bind(items2.get(position));

    return convertView;
  }

  private class PackageItemViewHolder {
    private ImageView icon;
    private TextView nameView;
    private TextView countView;

    PackageItemViewHolder(View convertView) {
      icon = (ImageView) convertView.findViewById(R.id.iv_gift);
      nameView = (TextView) convertView.findViewById(R.id.tv_gift);
      countView = (TextView) convertView.findViewById(R.id.tv_num);
    }

    void bind(GiftItemInfo item) {
      int category = item.getType();

      // Types 1, 3 and 7 use bundled drawables, and 2 and 6 load pngUrl plus the id and .png. Type
      // 4 uses the car URL base and type 5 the badge URL base. Other types set no icon in this
      // branch.
      if (item.getFileName() == null || item.getFileName().equals("")) {
        if (category == 1) {
          icon.setBackgroundResource(R.drawable.ivp_common_giftpackage_gold);
        } else if (category == 2 || category == 6) {
          String url = CommonData.pngUrl + item.getId() + ".png";
          ImageLoader.bind(icon, url);
        } else if (category == 3) {
          icon.setBackgroundResource(R.drawable.ivp_common_giftpackage_sun);
        } else if (category == 4) {
          String url = CommonData.carPngUrl + item.getId() + ".png";
          ImageLoader.bind(icon, url);
        } else if (category == 5) {
          String url = CommonData.badgePngUrl + item.getId() + ".png";
          ImageLoader.bind(icon, url);
        } else if (category == 7) {
          icon.setBackgroundResource(R.drawable.ivp_common_giftpackage_exp);
        }
      } else {
        // A non-empty file name overrides the type and is appended to pngUrl.
        String url = CommonData.pngUrl + item.getFileName();
        ImageLoader.bind(icon, url);
      }

      // Packaged items and type 4 show the name with the count text cleared. The name must be
      // non-null here, since its length is read.
      if (item.getPackageType() > 0 || category == 4) {
        String name = item.getName();
        String temp = "";
        if (name.length() > 2) {
          temp = name.substring(name.length() - 2, name.length());
          if (temp.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
          } else if (temp.equals(context.getString(R.string.imi_first_charge_reward_car))) {

          }
        }

        if (!"".equals("")) {
          nameView.setText("");
          if (temp.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
            countView.setText(context.getString(R.string.imi_first_charge_reward_gift));
          } else if (temp.equals(context.getString(R.string.imi_first_charge_reward_car))) {
            countView.setText(context.getString(R.string.imi_first_charge_reward_car));
          }
        } else {
          nameView.setText(name);
          countView.setText("");
        }
      } else {
        // Other items show the name and a count; for example, num 3 gives "x 3".
        nameView.setText(item.getName());
        countView.setText("x " + item.getNum());
      }
    }
  }
}
