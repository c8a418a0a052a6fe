/*
 * Shows a paged list of one family's donation records and lets the user donate one of two gifts to
 * that family. loadHistory posts the current page and pageSize, and addHistoryItems turns each
 * returned record into a text and time row for the SimpleAdapter. Pull-to-refresh resets page to 1
 * and load-more advances it, so page decides whether rows replace or extend the list. The two
 * donate buttons reach donateGift through onClick, and its result dialog's OK button calls
 * onRefresh so the new donation appears. familyId is read from the intent extras in doEvent before
 * the first load.
 */
package com.welvidor.natives.zcommon;

import android.app.Dialog;
import android.view.View;
import android.widget.SimpleAdapter;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家族捐赠记录
 */
public class IvpFamilyDonateActivity extends AbsSupportActivity implements
		XListView.OnXListViewListener {

	private SimpleAdapter adapter;
	private XListView listView;
	private ArrayList<HashMap<String, String>> history;
	/**
	 * Sent with every history request; page is 1-based, reset by onRefresh and incremented by
	 * onLoadMore.
	 */
	private final int pageSize = 20;
	private int familyId = 0;
	private int page = 1;

	@Override
	public void initContentView() {
		setContentView(R.layout.ivp_common_activity_family_donate_history);
		getSupportActionBar().setTitle(R.string.donate_title);

	}

	@Override
	public void initViews() {
		listView = (XListView) findViewById(R.id.donate_hostory_lv);
		// This list is the adapter's backing data, so it is only cleared and appended in place,
		// followed by notifyDataSetChanged, and never replaced.
		history = new ArrayList();
		// The two keys must match the ones addHistoryItems puts into each row map; they bind by
		// position to the text and time views.
		adapter = new SimpleAdapter(this, history,
				R.layout.ivp_common_item_donate_history_item, new String[] {
						"history_text", "history_time" }, new int[] {
						R.id.history_item_textview, R.id.history_item_time_tv });
		View empty = findViewById(R.id.empty_donate_history_tv);
		listView.setAdapter(adapter);
		listView.setEmptyView(empty);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		findViewById(R.id.donate_land_deed_btn).setOnClickListener(this);
		findViewById(R.id.donate_gold_btn).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
		// Without extras familyId stays 0 and 0 is sent in every request.
		if (getIntent().getExtras() != null) {
			familyId = getIntent().getExtras().getInt("familyId");
		}

		loadHistory();
	}

	private void donateGift(final int giftSn) {
		int visitorId = getUid();
		String url = ProtocolUtils.getOpenUrl(2147);
		JSONObject json = ProtocolUtils
				.buildFamilyGiftJson(visitorId, familyId, giftSn, 5);
		RequestSender
				.getInstance(this)
				.setShowLoading(true)
				.sendRequest(url, json.toString(),
						new RequestSender.ResponseCallback() {

							@Override
							public void onSuccess(JSONObject result) {
								showDonateResultDialog(giftSn);
							}

							@Override
							public int onFailure(JSONObject result) {

								// optString yields an empty string when message is absent, so
								// equals cannot throw here; only a message equal to the localized
								// donate_empty_goods text opens the dialog, with 0 selecting the
								// not-enough background.
								if (result.optString("message").equals(
										getString(R.string.donate_empty_goods)))
									showDonateResultDialog(0);

								return super.onFailure(result);
							}

						});

	}

	private void addHistoryItems(JSONObject result) {
		JSONArray array = result.optJSONObject("data").optJSONArray(
				"donateHistory");
		if (array != null) {

			// Page 1 replaces the rows and later pages append; because this sits inside the null
			// check, a response without donateHistory leaves the current rows in place.
			if (page == 1)
				history.clear();
			for (int i = 0; i < array.length(); i++) {

				HashMap<String, String> map = new HashMap();
				JSONObject entry = array.optJSONObject(i);
				String name = entry.optString("userNickname");
				int point = entry.optInt("point");
				int giftSn = entry.optInt("giftSn");
				int giftNum = entry.optInt("giftNum");
				String giftName = "";
				// Only the two gift numbers sent by onClick get a name; any other number formats
				// with an empty gift name.
				if (giftSn == 1810)
					giftName = getString(R.string.donate_land_deed);
				else if (giftSn == 1811)
					giftName = getString(R.string.donate_gold);

				// donate_log_text receives nickname, gift name, count and points in that order.
				String text = String.format(
						getString(R.string.donate_log_text), name, giftName,
						giftNum, point);

				String time = entry.optString("addTime");
				map.put("history_text", text);
				map.put("history_time", time);
				history.add(map);

			}

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示捐赠结果窗口
	 */
	private void showDonateResultDialog(int giftSn) {

		final Dialog dialog = new Dialog(this, R.style.dialog);

		View view = View.inflate(this,
				R.layout.ivp_common_dlg_donate_gift_success_dlg, null);
		// 1811 and 0 swap the background; 1810 keeps the layout's default one.
		if (giftSn == 1811)
			view.setBackgroundResource(R.drawable.ivp_common_family_donate_gold_dlg_bg);
		else if (giftSn == 0)
			view.setBackgroundResource(R.drawable.ivp_common_family_donate_goods_not_enough_dlg_bg);

		view.findViewById(R.id.donate_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onRefresh();
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		// Touches outside do not close the dialog, so the OK button is the usual way out and also
		// triggers the refresh.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void loadHistory() {

		JSONObject json = ProtocolUtils.buildFamilyPageJson(getUid(), familyId,
				page, pageSize);
		String url = ProtocolUtils.getOpenUrl(2148);
		RequestSender
				.getInstance(this)
				.setShowLoading(true)
				.sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// Both pull indicators are stopped on success and on failure.
						listView.stopRefresh();
						listView.stopLoadMore();
						// Rows are added only after both pull indicators have been stopped.
						addHistoryItems(result);
					}

					@Override
					public int onFailure(JSONObject result) {
						listView.stopRefresh();
						listView.stopLoadMore();
						return super.onFailure(result);
					}

					@Override
					public int onNetworkError() {
						listView.stopRefresh();
						listView.stopLoadMore();
						return super.onNetworkError();
					}
				});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadHistory();
	}

	@Override
	public void onLoadMore() {
		// With pageSize 20, the next call asks for page 2, then 3, and so on.
		page++;
		loadHistory();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.donate_gold_btn:
			donateGift(1811);
			break;
		case R.id.donate_land_deed_btn:
			donateGift(1810);
			break;

		default:
			break;
		}
	}

}
