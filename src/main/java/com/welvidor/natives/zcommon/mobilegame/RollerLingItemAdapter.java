/*
 * Binds a list of RollerLingItem rows to a list view, with one inflated row layout per item. Each
 * row's icon and two hint strings are chosen from the item's award type and next value. Its status
 * picks which control is visible: a claim button, an unfinished text or a coin progress block.
 * getView reuses recycled rows through a ViewHolder stored in the view's tag, and reads items from
 * the list passed in at construction. A claim button click looks the item up again by its bound
 * position and hands its award type and next value to the owning RollerLingList, which forwards
 * them to the dialog.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;

public class RollerLingItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RollerLingItem> items;
    /**
     * Holder of the row bound by the latest getView call; it is overwritten on every call, so it
     * is only meaningful inside a single getView.
     */
    private ViewHolder currentHolder;
    private RollerLingList panel;

    /**
     * Indexed by award type 0 to 3, parallel to iconResIds; filled from string resources in the
     * constructor.
     */
    private String[] titles;
    /**
     * Indexed by the next value of a type 4 item (1 to 3); slot 0 is an empty string to line up
     * with the zero slot of rankIconResIds.
     */
    private String[] yesterdayTexts;

    /**
     * Row icons for award types 0 to 3; getView only indexes this when the type is below 4.
     */
    private final int[] iconResIds = new int[] {
        R.drawable.ivp_common_roller_ling_login, //0
        R.drawable.ivp_common_roller_ling_chong, //1
        R.drawable.ivp_common_roller_ling_rich, //2
        R.drawable.ivp_common_roller_ling_vip //3
    };

    /**
     * Rank icons for type 4 items, indexed by next value; slot 0 holds no drawable id, so a next
     * value of 0 sets resource 0 on the icon.
     */
    private final int[] rankIconResIds = new int[] {
        0, //0
        R.drawable.ivp_common_roller_ling_rank1, //1
        R.drawable.ivp_common_roller_ling_rank2, //2
        R.drawable.ivp_common_roller_ling_rank3 //3
    };

    public RollerLingItemAdapter(Context context, ArrayList<RollerLingItem> items, RollerLingList rallerLingPanel) {
        super();
        this.context = context;
        this.titles = new String[]{
            this.context.getString(R.string.imi_roller_today_login),
            this.context.getString(R.string.imi_roller_today_charge),
            this.context.getString(R.string.imi_roller_today_richlevel_up),
            this.context.getString(R.string.imi_roller_today_vip_up)
        };
        this.yesterdayTexts = new String[]{"",
                this.context.getString(R.string.imi_roller_yesterday_1),
                this.context.getString(R.string.imi_roller_yesterday_2),
                this.context.getString(R.string.imi_roller_yesterday_3)};
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.panel = rallerLingPanel;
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
        if (convertView != null) {
            this.currentHolder = (ViewHolder) convertView.getTag();
        } else {
            // A new row is inflated with no parent, its child views are looked up once, and the
            // holder is stored as the view's tag so recycled rows skip findViewById.
            convertView = this.inflater.inflate(R.layout.ivp_common_popup_roller_ling_item, null);
            this.currentHolder = new ViewHolder();
            this.currentHolder.icon = (ImageView)convertView.findViewById(R.id.iv_ling_item_icon);
            this.currentHolder.hint1 = (TextView)convertView.findViewById(R.id.tv_ling_item_hint1);
            this.currentHolder.hint2 = (TextView)convertView.findViewById(R.id.tv_ling_item_hint2_1);
            this.currentHolder.button = (ImageButton)convertView.findViewById(R.id.btn_ling);
            this.currentHolder.unfinishView = (TextView)convertView.findViewById(R.id.tv_ling_unfinish);
            this.currentHolder.chongLayout = (LinearLayout)convertView.findViewById(R.id.ll_ling_chong);
            this.currentHolder.finishCoin = (TextView)convertView.findViewById(R.id.tv_ling_finishcoin);
            this.currentHolder.allCoin = (TextView)convertView.findViewById(R.id.tv_ling_allcoin);
            convertView.setTag(this.currentHolder);
        }
        this.currentHolder.position = position;
        RollerLingItem item = items.get(position);
        if (item != null) {
            int status = item.getStatus();
            if(2 == status) {
                return convertView;
            }

            int awardType = item.getAwardType();
            // Defaults used when the award type matches none of the branches below: icon resource
            // 0 and two empty hints.
            int iconResId = 0, allCoinNum = 0;
            String hint1 = "";
            String hint2 = "";
            
            //iconResId
            if(awardType < 4) {
                // Types 0 to 3 share one second hint and take their first hint from titles; types
                // 1 to 3 then append their target value to it.
                iconResId = this.iconResIds[awardType];
                hint2 = context.getString(R.string.imi_roller_1);
                hint1 = this.titles[awardType];

                if(1 == awardType) {
                    // Integer division by 10000, so a next value of 50000 gives 5 and 59999 also
                    // gives 5; the same number is reused below as the total in the coin progress.
                    allCoinNum = item.getNextValue() / 10000;
                    hint1 += allCoinNum + context.getString(R.string.imi_coins_desc);
                } else if(2 == awardType) {
                    int nextValue = item.getNextValue();
                    // Indexes the rank title table; parseList drops type 2 rows whose next value
                    // is past the last title, so rows built there stay in range.
                    String title = BadgeResources.rankTitles[nextValue];
                    hint1 += title;
                } else if (3 == awardType) {
                    // Appends V followed by the number, so a next value of 3 appends V3.
                    hint1 +=  "V" + item.getNextValue();
                }
            }
            if(4 == awardType) {
                int done = item.getNextValue();
                // For type 4 the next value picks the rank icon, the yesterday text and the second
                // hint; rank 1 gets imi_roller_3 and rank 3 gets imi_roller_1, so the hint
                // resources run in the opposite order to the rank.
                iconResId = this.rankIconResIds[done];
                switch (done) {
                    case 1:
                        hint2 = context.getString(R.string.imi_roller_3);
                        break;
                    case 2:
                        hint2 = context.getString(R.string.imi_roller_2);
                        break;
                    case 3:
                        hint2 = context.getString(R.string.imi_roller_1);
                        break;
                }
                hint1 = this.yesterdayTexts[done];
            }
            
            this.currentHolder.icon.setImageResource(iconResId);
            this.currentHolder.hint1.setText(hint1);
            this.currentHolder.hint2.setText(hint2);
            // Status 1 shows only the claim button; a new listener carrying this position replaces
            // any listener left from the row's previous binding.
            if (1 == status) {
                this.currentHolder.button.setVisibility(View.VISIBLE);
                this.currentHolder.unfinishView.setVisibility(View.INVISIBLE);
                this.currentHolder.chongLayout.setVisibility(View.INVISIBLE);
                this.currentHolder.button.setOnClickListener(new LingButtonListener(position));
            } else {
                if (0 == status) {
                    // 表示未完成
                    if (1 == awardType) {
                        // The completed value is shown as received, while the total is the divided
                        // next value, so completed 3 with a next value of 50000 shows 3 and 5.
                        this.currentHolder.finishCoin.setText(item.getCompletedValue() + "");
                        this.currentHolder.allCoin.setText(allCoinNum + "");
                        this.currentHolder.chongLayout.setVisibility(View.VISIBLE);
                        this.currentHolder.unfinishView.setVisibility(View.INVISIBLE);
                        this.currentHolder.button.setVisibility(View.INVISIBLE);
                    } else {
                        // At status 0, types other than 1 show only the unfinished text.
                        this.currentHolder.unfinishView.setVisibility(View.VISIBLE);
                        this.currentHolder.button.setVisibility(View.INVISIBLE);
                        this.currentHolder.chongLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
       return convertView;
    }
    
    /**
     * Cached child views of one row layout, kept in the row's tag.
     */
    private class ViewHolder {
        int position;
        ImageView icon;
        TextView hint1;
        TextView hint2;
        ImageButton button;
        TextView unfinishView;
        TextView finishCoin;
        TextView allCoin;
        LinearLayout chongLayout;
    }
    
    /**
     * Click handler for one row's claim button, bound to the position it was created with.
     */
    class LingButtonListener implements View.OnClickListener {
        private int position;

        LingButtonListener(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("RollerLingItemAdapter", "btn_ling is clicked!!!! : " + System.currentTimeMillis());
            // The item is looked up at click time in the list this adapter holds, rather than
            // being captured when the row was bound.
            RollerLingItem item = items.get(this.position);
            panel.onAward(item.getAwardType(), item.getNextValue());
        }
    }
}
