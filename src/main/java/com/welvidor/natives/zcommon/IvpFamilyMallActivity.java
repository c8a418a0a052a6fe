/*
 * Shows a family mall: the family's gold and the user's points, a preview of the next level's
 * goods, and a list of goods that can be bought. loadMallData fetches everything in one request,
 * and onDataLoaded splits the response into updateHeader, showNextLevelGoods and showGoods.
 * GoodsAdapter draws each GoodsItem; its buy button opens showBuyDialog, whose confirmation calls
 * buyGoods with a quantity of 1, and a successful purchase reloads the whole mall. familyBadgeWord
 * is shared state: onDataLoaded sets it before showGoods refreshes the adapter, and rows for gift
 * numbers 1 to 3 display it.
 */
package com.welvidor.natives.zcommon;

import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvpFamilyMallActivity extends AbsSupportActivity {

	private TextView buyingTipsView;
	private ImageView nextGoodsIcon;
	private TextView nextGoodsName;
	private TextView nextGoodsTips;
	private TextView remainedGoldView;
	private TextView familyLevelTips;
	/**
	 * Written in onDataLoaded and read by GoodsAdapter.getView for each row with a bundled icon.
	 */
	private String familyBadgeWord;
	private int familyId = 0;
	private GoodsAdapter goodsAdapter;
	private View nextGoodsLayout;

	@Override
	public void initContentView() {
		setContentView(R.layout.ivp_common_activity_family_donate_mall);
		getSupportActionBar().setTitle(R.string.family_mall);
	}

	@Override
	public void initViews() {

		buyingTipsView = (TextView) findViewById(R.id.donate_buying_tips);
		Spanned tips = Html.fromHtml(getString(R.string.donate_buying_tips));
		buyingTipsView.setText(tips);
		ListView lv = (ListView) findViewById(R.id.donate_goods_listView);
		goodsAdapter = new GoodsAdapter();
		lv.setAdapter(goodsAdapter);
		nextGoodsIcon = (ImageView) findViewById(R.id.next_item_icon_iv);
		nextGoodsName = (TextView) findViewById(R.id.next_buying_goods_title_tv);
		nextGoodsTips = (TextView) findViewById(R.id.next_buying_goods_tips_tv);
		remainedGoldView = (TextView) findViewById(R.id.remained_gold_tv);
		familyLevelTips = (TextView) findViewById(R.id.familyLevelTipsTv);
		nextGoodsLayout = findViewById(R.id.next_goods_layout);

	}

	@Override
	public void doEvent() {

		if (getIntent().getExtras() != null) {
			// Without extras familyId stays 0 and 0 is sent in every request.
			familyId = getIntent().getExtras().getInt("familyId");

		}
		loadMallData();

	}

	/**
	 * 购买物品
	 * 
	 * @param count
	 *            数量
	 * @param goodsSn
	 *            物品序号
	 */
	private void buyGoods(final int goodsSn, int count) {

		String url = ProtocolUtils.getOpenUrl(2150);
		JSONObject json = ProtocolUtils.buildFamilyGiftJson(getUid(), familyId,
				goodsSn, count);
		// Success only logs the response and reloads the mall, which refreshes gold, points and
		// bought counts; failures get the callback's default handling.
		RequestSender
				.getInstance(this)
				.setShowLoading(true)
				.sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						DebugLog.info("AbsSupportActivity", result.toString());
						loadMallData();
					}

				});

	}

	private void updateHeader(int remainedGold, int userDonateAmount,
			int nextLevel) {

		// donate_remained_text takes the user's points first and the family's gold second.
		Spanned remainedText = Html.fromHtml(String.format(
				getString(R.string.donate_remained_text), userDonateAmount,
				remainedGold));
		// The tip shows the level after the current one, for example familyLevel 3 is shown as 4.
		String levelTips = String.format(
				getString(R.string.donate_family_level_tips), nextLevel + 1);
		remainedGoldView.setText(remainedText);
		familyLevelTips.setText(levelTips);
	}

	private void showBuyDialog(final int type, String giftImgUrl,
			String giftName) {

		final Dialog dialog = new Dialog(this, R.style.dialog);

		View view = View.inflate(this,
				R.layout.ivp_common_dlg_buy_family_goods_dlg, null);
		ImageView goodsIcon = (ImageView) view
				.findViewById(R.id.dialog_goods_icon_iv);
		TextView goodsName = (TextView) view
				.findViewById(R.id.dialog_goods_name_tv);
		TextView title = (TextView) view
				.findViewById(R.id.family_mall_confirm_buying_title_tv);
		Spanned titleText = Html
				.fromHtml(getString(R.string.donate_family_buy_dialog_title));
		title.setText(titleText);

		// type is the gift number; 1 to 3 use bundled icons and every other value loads
		// giftImgUrl.
		switch (type) {
		case 1:
			goodsIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_1);
			break;
		case 2:
			goodsIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_2);
			break;
		case 3:
			goodsIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_3);
			break;

		default:
			loadImageFromUrl(goodsIcon, giftImgUrl);

			break;
		}

		goodsName.setText(giftName);

		view.findViewById(R.id.family_mall_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The dialog closes before the request starts, and each confirmation buys
						// exactly one unit.
						buyGoods(type, 1);

					}
				});

		view.findViewById(R.id.family_mall_cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds a new list on every load and hands it to the adapter, replacing the previous goods;
	 * missing fields fall back to an empty string or 0 through the opt getters.
	 */
	private void showGoods(JSONArray goodsArray) {

		int length = goodsArray.length();
		ArrayList<GoodsItem> list = new ArrayList<IvpFamilyMallActivity.GoodsItem>();

		for (int i = 0; i < length; i++) {

			GoodsItem item = new GoodsItem();
			JSONObject object = goodsArray.optJSONObject(i);

			item.giftImgUrl = object.optString("giftImgUrl");
			item.giftDesc = object.optString("giftDesc");
			item.giftName = object.optString("giftName");
			item.giftSn = object.optInt("giftSn");
			// The number already bought, shown against buyRestrict in getView.
			item.hasByNum = object.optInt("hasByNum");
			item.goldValue = object.optInt("goldValue");
			item.contributePoint = object.optInt("contributePoint");
			item.buyRestrict = object.optInt("buyRestrict");
			list.add(item);
		}

		goodsAdapter.setGoods(list);
	}

	private void onDataLoaded(JSONObject result) {

		// amount feeds the family gold, userPoint the user's points and familyLevel the level tip.
		JSONObject dataJson = result.optJSONObject("data");
		JSONArray goodsArray = dataJson.optJSONArray("goods");
		JSONArray nextLevelGoods = dataJson.optJSONArray("nextLevelGoods");
		int remainedGold = dataJson.optInt("amount");
		int userDonateAmount = dataJson.optInt("userPoint");
		int nextLevel = dataJson.optInt("familyLevel");
		// Set before showGoods so that the rows drawn after notifyDataSetChanged read the current
		// badge word.
		familyBadgeWord = dataJson.optString("familyBadgeWord");

		updateHeader(remainedGold, userDonateAmount, nextLevel);

		showNextLevelGoods(nextLevelGoods);
		showGoods(goodsArray);
	}

	private void showNextLevelGoods(JSONArray nextLevelGoods) {
		// Only the first entry is previewed; a missing or empty array hides the preview area.
		if (nextLevelGoods != null && nextLevelGoods.length() > 0) {
			nextGoodsLayout.setVisibility(View.VISIBLE);
			String giftImgUrl = nextLevelGoods.optJSONObject(0).optString(
					"giftImgUrl");
			String giftName = nextLevelGoods.optJSONObject(0).optString(
					"giftName");
			String giftDesc = nextLevelGoods.optJSONObject(0).optString(
					"giftDesc");

			loadImageFromUrl(nextGoodsIcon, giftImgUrl);
			nextGoodsName.setText(giftName);
			nextGoodsTips.setText(giftDesc);
		} else
			nextGoodsLayout.setVisibility(View.GONE);

	}

	private void loadMallData() {
		String url = ProtocolUtils.getOpenUrl(2149);
		JSONObject json = ProtocolUtils.buildFamilyJson(getUid(), familyId);
		RequestSender
				.getInstance(this)
				.setShowLoading(true)
				.sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						onDataLoaded(result);
					}

				});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * One purchasable good, filled field by field from the response in showGoods.
	 */
	class GoodsItem {
		String giftImgUrl;
		String giftDesc;
		String giftName;
		int giftSn;
		int hasByNum;
		int goldValue;
		int contributePoint;
		int buyRestrict;

	}

	/**
	 * Holds the list reference passed to setGoods; until the first load it is null, and getCount
	 * reports 0.
	 */
	class GoodsAdapter extends BaseAdapter {

		ArrayList<GoodsItem> goods;

		public GoodsItem getGoodsItem(int position) {
			// Out-of-range positions throw from ArrayList.get, because only null is guarded.
			return goods != null ? goods.get(position) : null;

		}

		public void setGoods(ArrayList<GoodsItem> goods) {
			this.goods = goods;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return goods != null ? goods.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getGoodsItem(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, and recycled rows reuse it
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = View
						.inflate(
								parent.getContext(),
								R.layout.ivp_common_item_family_donate_goods_item,
								null);
				holder = new ViewHolder();
				holder.buyButton = (Button) convertView
						.findViewById(R.id.goods_buy_btn);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.goods_item_icon_iv);
				holder.benefitTipsView = (TextView) convertView
						.findViewById(R.id.goods_benefit_tips);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.goods_price_tv);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.goods_title_tv);
				holder.buyLimitView = (TextView) convertView
						.findViewById(R.id.goods_buying_limit_tv);
				holder.familyBadgeNameView = (TextView) convertView
						.findViewById(R.id.family_icon_badge_name_tv);
				convertView.setTag(holder);
			}

			else
				holder = (ViewHolder) convertView.getTag();

			 holder.titleView.setText(
			 getGoodsItem(position).giftName);
			 holder.benefitTipsView.setText(
					 getGoodsItem(position).giftDesc);
			
			 // A negative buyRestrict means unlimited; otherwise, for example, 2 bought with a
			 // limit of 5 formats as a bought-out-of-limit text with 2 and 5.
			 if (getGoodsItem(position).buyRestrict < 0) {
				 holder.buyLimitView
					.setText(R.string.donate_buy_no_limit_txt);
			} else {
				String buyLimitText = String.format(
						getString(R.string.donate_buy_limit_txt),
						getGoodsItem(position).hasByNum,
						getGoodsItem(position).buyRestrict);
				holder.buyLimitView
						.setText(buyLimitText);
			}
			
			// donate_buy_price receives the gold cost first and then the contribution points.
			String priceText = String.format(
					getString(R.string.donate_buy_price),
					getGoodsItem(position).goldValue,
					getGoodsItem(position).contributePoint);
		holder.priceView.setText(
		priceText);

			// Gift numbers above 3 use the remote image and hide the badge, with INVISIBLE keeping
			// its space; numbers 1 to 3 use the bundled icons and show the family badge word.
			if (getGoodsItem(position).giftSn > 3) {
				loadImageFromUrl(holder.icon,
						getGoodsItem(position).giftImgUrl);
				holder.familyBadgeNameView.setVisibility(View.INVISIBLE);
			} else {
				holder.familyBadgeNameView.setVisibility(View.VISIBLE);
				holder.familyBadgeNameView
						.setText(familyBadgeWord);
				switch (getGoodsItem(position).giftSn) {
				case 1:
					holder.icon
							.setImageResource(R.drawable.ivp_common_family_mall_item_icon_1);
					break;
				case 2:
					holder.icon
							.setImageResource(R.drawable.ivp_common_family_mall_item_icon_2);
					break;
				case 3:
					holder.icon
							.setImageResource(R.drawable.ivp_common_family_mall_item_icon_3);
					break;

				default:

					break;
				}
			}
			 // The listener is set on every bind, so a recycled row always opens the dialog for
			 // its current position.
			 holder.buyButton.setOnClickListener(new
			 View.OnClickListener() {

			 @Override
			 public void onClick(View v) {
			 showBuyDialog(
			 getGoodsItem(
			 position).giftSn,
			 getGoodsItem(position).giftImgUrl,
			 getGoodsItem(position).giftName);

			 }
			 });

			return convertView;
		}

		/**
		 * Caches a row's child views so that binding does not have to look them up again.
		 */
		class ViewHolder {
			ImageView icon;
			TextView titleView;
			TextView priceView;
			TextView buyLimitView;
			TextView benefitTipsView;
			TextView familyBadgeNameView;
			Button buyButton;

		}

	}

}
