/*
 * Collection ranking tab that requests ranking data for the chosen period and shows it in a list.
 * bindEvents sends the request, and the success callback posts the raw JSON to handler as message
 * 2. The handler unwraps the data field of ResponseInfo, converts it to CollectionResponse and
 * hands the list to the adapter through refreshData. The handler is built in initModules and the
 * adapter in initTitle, so both have to exist before the first response arrives.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.CollectionBean;
import com.welvidor.natives.ivp.mainpage.entery.CollectionResponse;
import com.welvidor.natives.ivp.mainpage.rank.adapter.CollectionRankAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankCollectionFragment extends RankBaseFragment {


	protected CollectionRankAdapter adapter;
	protected List<CollectionBean> collectionList = new ArrayList<CollectionBean>();

	private final int periodDay = 0;
	private final int periodWeek = 1;
	private final int periodMonth = 2;

	private final String apiVersion = "1.0.0";
	private final String logTag6 = "IvpRankCollectionFragment";

	/**
	 * Server range code, one more than the tab index: tab 0 gives 1, tab 1 gives 2 and tab 2 gives
	 * 3. It starts at 1 to match tab 0.
	 */
	private int rangeType = 1;
	
	@Override
	protected void initArgs() {
		super.initArgs();
	}

	@Override
	public void onHallTabChanged(int position) {
		super.onHallTabChanged(position);
		// Reloads only when the tab maps to a different range; for example, choosing tab 1 while
		// rangeType is already 2 does nothing. An index above 2 still reloads, but with the old
		// range.
		if(position+1 != rangeType){
			switch (position) {
			case periodDay:
				rangeType = 1;
				break;
			case periodWeek:
				rangeType = 2;
				break;
			case periodMonth:
				rangeType = 3;
				break;
			default:
				break;
			}
			firstLoad = true;
			bindEvents();
		}
	}

	@Override
	protected void initModules() {
		super.initModules();

		// The reply is parsed here, on the thread this Handler was created on, rather than inside
		// the network callback.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					String responseStr = (String) msg.obj;
					if (!TextUtils.isEmpty(responseStr)) {
						try {
							ResponseInfo info = gson.fromJson(
									responseStr, ResponseInfo.class);
							// getData returns a plain Object, so it is written back to JSON and
							// parsed again to turn it into a CollectionResponse.
							Object dataObject = info.getData();
							String dataJsonStr = null;
							dataJsonStr = gson.toJson(dataObject);

							CollectionResponse colResponse = gson
									.fromJson(dataJsonStr,
											CollectionResponse.class);
							// A null response keeps the previous list on screen, and malformed
							// JSON is only logged.
							if (colResponse != null) {
								collectionList = colResponse
										.getCollectScoreRank();
								refreshData();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
					break;

				}

			}
		};

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		tabTitles = getResources().getStringArray(
				R.array.imi_fragment_rank_star_type);

		adapter = new CollectionRankAdapter(context,collectionList);
		adapter.setItemClickListener(this);
		xList.setAdapter(adapter);
	}

	@Override
	protected void initLoad() {
		super.initLoad();

	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();

		// The request body is built from apiVersion and the current rangeType. The loading
		// indicator shows only while firstLoad is true, and the success callback clears it.
		JSONObject json = ProtocolUtils.buildVersionJson(apiVersion, rangeType);
		RequestSender
				.getInstance(context)
				.setShowLoading(firstLoad)
				.sendRequest(ProtocolUtils.getOpenUrl(2306),
						json.toString(), new RequestSender.ResponseCallback() {

							@Override
							public void onSuccess(JSONObject jsonObj) {
								firstLoad = false;
								String json = jsonObj.toString();
								Message msg = new Message();
								msg.what = 2;
								msg.obj = json;
								handler.sendMessage(msg);

							}

							@Override
							public void onFinish() {
								// Every outcome ends the pull refresh, so a failed one can be pulled again.
								xList.finishRefresh();
							}

						});
	}

	@Override
	protected void refreshData() {
		super.refreshData();

		adapter.setItems(collectionList);

	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		// Pull-to-refresh sends the same request again for the current range.
		bindEvents();

	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
