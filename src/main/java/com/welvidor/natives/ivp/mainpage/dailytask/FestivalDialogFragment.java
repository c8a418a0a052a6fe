/*
 * Shows a festival event dialog. It loads the event from the server each time the dialog resumes,
 * lists its reward tasks, and lets the user claim rewards, open the event web page or start a
 * payment. loadFestival posts to endpoint 2161. On code "200", showFestival stores mTaskId and
 * mActivityUrl, turns the taskList entries into TaskItem objects for TaskAdapter, and enables the
 * bottom views. A row in status 1 claims through claimReward (endpoint 2162), which marks that row
 * as status 2 locally. Tapping a row opens a separate tips dialog. A failed load reveals an empty
 * hint that retries when tapped, and onDismiss reports the fragment tag to the listener set by
 * setDismissListener.
 */
package com.welvidor.natives.ivp.mainpage.dailytask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.widget.TaskView;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

public class FestivalDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Created in initView. showFestival fills it, claimReward updates rows in it, and
	 * showTipsDialog reads task data from it.
	 */
	private TaskAdapter mTaskAdapter;
	private TextView mTitleTv;
	/**
	 * The charge and detail views start disabled and invisible, and only a successful load in
	 * showFestival enables them, so the detail page is never opened before mActivityUrl is set.
	 */
	private View mChargeQuicklyView;
	private View mDetailBottomView;
	private ProgressBar mProgressBar;
	private TextView mDurationTv;
	private TextView mDetailTv;
	private View mEmptyHintView;

	/**
	 * Read from the "festival_name" argument in onCreate and used both as the dialog title and as
	 * the web page title.
	 */
	private String mFestivalName;
	/**
	 * Shared by showToast and showToastRes. When it already exists, its text is replaced and it is
	 * shown again, so at most one toast object is kept.
	 */
	private Toast toast;
	/**
	 * Optional. When it is non-null, onDismiss passes it the fragment tag.
	 */
	private TaskView.OnDialogResultListener mDismissListener;
	private String mActivityUrl;
	/**
	 * Taken from the last successful load and sent with every claim request. It stays 0 until a
	 * load succeeds.
	 */
	private int mTaskId;

	/**
	 * Frameless style using R.style.dialog, cancelable with the back key.
	 */
	public FestivalDialogFragment() {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
		setCancelable(true);
	}

	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.ivp_common_dlg_festival_dlg, container);

		ListView mListView = (ListView) dialogView.findViewById(R.id.festival_dlg_list_view);
		mTitleTv = (TextView) dialogView.findViewById(R.id.festival_title_tv);
		mTitleTv.setText(mFestivalName);
		View closeIv = dialogView.findViewById(R.id.festival_close_iv);
		closeIv.setOnClickListener(this);
		mChargeQuicklyView = dialogView.findViewById(R.id.charge_quickly_iv);
		mChargeQuicklyView.setOnClickListener(this);
		mChargeQuicklyView.setEnabled(false);
		mChargeQuicklyView.setVisibility(View.INVISIBLE);

		mDetailBottomView = dialogView.findViewById(R.id.festival_detail_bottom_view);
		mDetailBottomView.setOnClickListener(this);
		mDetailBottomView.setEnabled(false);
		mDetailBottomView.setVisibility(View.INVISIBLE);

		mProgressBar = (ProgressBar) dialogView.findViewById(R.id.festival_dlg_progressBar);
		mDetailTv = (TextView) dialogView.findViewById(R.id.festival_detail_tv);
		mDurationTv = (TextView) dialogView.findViewById(R.id.festival_duration_tv);
		mTaskAdapter = new TaskAdapter();
		mListView.setAdapter(mTaskAdapter);

		mEmptyHintView = dialogView.findViewById(R.id.festival_empty_hint_tv);
		mEmptyHintView.setVisibility(View.INVISIBLE);
		mEmptyHintView.setOnClickListener(this);

		mListView.setSelectionAfterHeaderView();
		// The clicked position goes straight to the adapter's getTask to pick the task shown in
		// the tips dialog.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTipsDialog(position);
			}
		});

		return dialogView;
	}

	/**
	 * Shows the spinner and posts the uid JSON. It runs on every onResume and on each tap of the
	 * empty hint, so returning to the dialog reloads the list.
	 */
	private void loadFestival() {
		mProgressBar.setVisibility(View.VISIBLE);
		String url = ProtocolUtils.getOpenUrl(2161);
		JSONObject reqJson = ProtocolUtils.buildUidAndUserIdJson(getUid());
		RequestSender.getInstance(getActivity()).sendRequest(url, reqJson.toString(), new RequestSender.ResponseCallback() {
			@Override
			public int onNetworkError() {
				// Reveals the empty hint, which acts as a retry button through onClick.
				mEmptyHintView.setVisibility(View.VISIBLE);
				return R.string.toast_common_net_error;
			}

			@Override
			public void onSuccess(org.json.JSONObject responseObject) {
				String response = responseObject.toString();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code");
					// Only code "200" renders, and only while the fragment is attached, because
					// showFestival calls getString, which needs an attached context.
					if (code.equals("200")) {
						if (isAdded()) {
							showFestival(jsonObject);
						}
					} else if (!isAdded()) {
						return;
					} else if ("401".equals(code) || "10032".equals(code)) {
						showToastRes(R.string.toast_common_session_error);
					} else {
						showToast(jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public int onFailure() {
				// Also reveals the retry hint before deferring to the default handling.
				mEmptyHintView.setVisibility(View.VISIBLE);
				return super.onFailure();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the spinner shown at the start of loadFestival.
				mProgressBar.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 领取奖励
	 */
	private void claimReward(final int position, int taskId) {
		// The request carries the festival mTaskId plus the row's idx as taskId. The position is
		// used only to update the local row afterwards.
		mProgressBar.setVisibility(View.VISIBLE);
		String url = ProtocolUtils.getOpenUrl(2162);
		JSONObject reqJson = ProtocolUtils.buildTaskIdxJson(getUid(), mTaskId, taskId);
		RequestSender.getInstance(getActivity()).sendRequest(url, reqJson.toString(), new RequestSender.ResponseCallback() {
			@Override
			public int onNetworkError() {
				return R.string.toast_common_net_error;
			}

			@Override
			public void onSuccess(org.json.JSONObject responseObject) {
				String response = responseObject.toString();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code");
					if (code.equals("200")) {
						// Marks the row as claimed without reloading. The row redraws with the
						// claimed button, and its click handler no longer claims because it only
						// acts on status 1.
						mTaskAdapter.getTask(position).status = 2;
						mTaskAdapter.notifyDataSetChanged();
					} else if (!isAdded()) {
						return;
					} else if ("401".equals(code) || "10032".equals(code)) {
						showToastRes(R.string.toast_common_session_error);
					} else {
						showToast(jsonObject.optString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The URL goes in the "actUrl" extra and the title in the "title" extra for
	 * IvpWebViewActivity.
	 */
	private void openWebPage(String activityUrl, String title) {
		Intent intent = new Intent(getActivity(), IvpWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("actUrl", activityUrl);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Parses the "data" object. startTime and endTime are formatted into festival_duration_text.
	 * optInt yields 0 and optString yields "" for missing keys, so absent fields become 0 or empty
	 * text.
	 */
	private void showFestival(JSONObject festivalObj) {
		JSONObject dataObject = festivalObj.optJSONObject("data");
		int taskNum = dataObject.optInt("taskNum");
		this.mTaskId = dataObject.optInt("taskId");
		dataObject.optString("name");
		this.mActivityUrl = dataObject.optString("activityUrl");
		String startTime = dataObject.optString("startTime");
		String endTime = dataObject.optString("endTime");
		String duration = String.format(getString(R.string.festival_duration_text), startTime, endTime);
		mDurationTv.setText(duration);
		mDetailTv.setText(Html.fromHtml(getString(R.string.festival_detail)));
		// With taskNum 0, the task list is not read and the adapter keeps its current list, which
		// is null on the first load and so shows no rows.
		if (taskNum != 0) {
			JSONArray jsonArray = dataObject.optJSONArray("taskList");
			ArrayList<TaskItem> tasks = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject task = jsonArray.optJSONObject(i);
				TaskItem taskItem = new TaskItem();
				taskItem.idx = task.optInt("idx");
				taskItem.type = task.optInt("type");
				taskItem.giftId = task.optInt("giftId");
				taskItem.period = task.optInt("period");
				taskItem.floorNum = task.optInt("floorNum");
				taskItem.curNum = task.optInt("curNum");
				taskItem.status = task.optInt("status");
				taskItem.taskDesc = task.optString("taskDesc");
				taskItem.rewardTips = task.optString("rewardTips");
				taskItem.icon = task.optString("icon");
				tasks.add(taskItem);
			}
			// Replaces the whole list and refreshes the ListView.
			mTaskAdapter.setTasks(tasks);
		}
		mDetailBottomView.setEnabled(true);
		mChargeQuicklyView.setEnabled(true);
		mChargeQuicklyView.setVisibility(View.VISIBLE);
		mDetailBottomView.setVisibility(View.VISIBLE);
	}

	private int getUid() {
		return CommonData.getUserInfo(getActivity()).uid;
	}

	/**
	 * Builds a standalone Dialog with the task's taskDesc as title, rewardTips as content and its
	 * icon. Touches outside are ignored, so the close icon is the way out within the layout.
	 */
	private void showTipsDialog(int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.festival_tips_dialog_style);
		View view = View.inflate(getActivity(), R.layout.ivp_common_dlg_festival_tips_dlg, null);
		View closeView = view.findViewById(R.id.festival_tips_close_iv);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView titleView = (TextView) view.findViewById(R.id.festival_tips_title_tv);
		TextView contentView = (TextView) view.findViewById(R.id.festival_tips_content_tv);
		ImageView iconView = (ImageView) view.findViewById(R.id.festival_tips_icon_iv);
		titleView.setText(mTaskAdapter.getTask(position).taskDesc);
		contentView.setText(mTaskAdapter.getTask(position).rewardTips);
		loadImage(iconView, mTaskAdapter.getTask(position).icon);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The cast requires the fragment to be hosted by IvpMainActivity.
	 */
	private void goCharge() {
		((IvpMainActivity) getActivity()).doPay();
	}

	/**
	 * tasks is null until the first setTasks call, so getCount returns 0 and no rows are drawn
	 * before a load succeeds.
	 */
	class TaskAdapter extends BaseAdapter {

		ArrayList<TaskItem> tasks;

		/**
		 * Returns null when no list is set. A position outside the list makes ArrayList.get throw.
		 */
		public TaskItem getTask(int position) {
			return tasks != null ? tasks.get(position) : null;
		}

		public void setTasks(ArrayList<TaskItem> tasks) {
			this.tasks = tasks;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tasks != null ? tasks.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getTask(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TaskViewHolder viewHolder;
			// View-holder recycling: a new row is inflated and its child lookups are cached in the
			// tag once, and recycled rows reuse those lookups.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_festival_task_item, null);
				viewHolder = new TaskViewHolder();
				viewHolder.claimButton = (Button) convertView.findViewById(R.id.festival_item_btn);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.festival_item_icon_iv);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.festival_item_tv);
				viewHolder.progressView = (TextView) convertView.findViewById(R.id.festival_charge_progress_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TaskViewHolder) convertView.getTag();
			}
			// Status 0 shows progress text; for example, curNum 30 and floorNum 100 fill
			// festival_charge_progress as 30 and 100. Status 1 shows the claim button, and status
			// 2 shows the claimed button with the disabled background. Any other status leaves the
			// recycled row's previous state unchanged.
			switch (getTask(position).status) {
				case 0: {
					viewHolder.claimButton.setVisibility(View.INVISIBLE);
					viewHolder.progressView.setVisibility(View.VISIBLE);
					Spanned provideText = Html
							.fromHtml(String.format(getString(R.string.festival_charge_progress), getTask(position).curNum, getTask(position).floorNum));
					viewHolder.progressView.setText(provideText);
				}
				break;
				case 1:
					viewHolder.claimButton.setText(R.string.festival_obtain_benefit);
					viewHolder.claimButton.setVisibility(View.VISIBLE);
					viewHolder.progressView.setVisibility(View.INVISIBLE);
					viewHolder.claimButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_btn);
					break;
				case 2:
					viewHolder.claimButton.setText(R.string.festival_obtained_benefit);
					viewHolder.claimButton.setVisibility(View.VISIBLE);
					viewHolder.progressView.setVisibility(View.INVISIBLE);
					viewHolder.claimButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_disable_btn);
					break;
				default:
					break;
			}
			// A listener is reattached on every bind so it captures the current position. The
			// status is checked at click time, so only status 1 triggers a claim.
			viewHolder.claimButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getTask(position).status == 1) {
						claimReward(position, getTask(position).idx);
					}
				}
			});
			loadImage(viewHolder.iconView, getTask(position).icon);
			viewHolder.titleView.setText(getTask(position).taskDesc);
			return convertView;
		}
	}

	class TaskViewHolder {
		Button claimButton;
		ImageView iconView;
		TextView titleView;
		TextView progressView;
	}

	/**
	 * One entry of the server's taskList. idx is sent as the claim taskId, status drives the row
	 * state, and curNum and floorNum feed the progress text.
	 */
	class TaskItem {
		int idx;
		int type;
		int giftId;
		int period;
		int floorNum;
		int curNum;
		int status;
		String taskDesc;
		String rewardTips;
		String icon;
	}

	public void showToastRes(int resId) {
		if (toast == null) {
			toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}


	protected void loadImage(ImageView imageView, String imageUrl) {
		loadImage(imageView, imageUrl, false);
	}

	/**
	 * The same drawable is used while loading and on failure. isCircle requests a circular image,
	 * and the two-argument overload passes false.
	 */
	protected void loadImage(ImageView imageView, String imageUrl, boolean isCircle) {

		ImageOptions options = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.ivp_common_festival_failed_load_icon)
				.setFailureDrawableId(R.drawable.ivp_common_festival_failed_load_icon)
				.setCircular(isCircle)
				.build();
		ImageLoader.bindWithOptions(imageView, imageUrl, options);
	}

	public void setDismissListener(TaskView.OnDialogResultListener dismissListener) {
		this.mDismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects an arguments bundle carrying "festival_name".
		this.mFestivalName = getArguments().getString("festival_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			// Lets the owner know, by tag, which dialog was dismissed.
			mDismissListener.onResult(getTag());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFestival();
	}

	public void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	public void onClick(View v) {
		// Close dismisses the dialog. The empty hint hides itself and reloads. The detail view
		// opens mActivityUrl titled with the festival name, and the charge view starts payment.
		if (v.getId() == R.id.festival_close_iv) {
			dismiss();
		} else if (v.getId() == R.id.festival_empty_hint_tv) {
			v.setVisibility(View.INVISIBLE);
			loadFestival();
		} else if (v.getId() == R.id.festival_detail_bottom_view) {
			openWebPage(mActivityUrl, mFestivalName);
		} else if (v.getId() == R.id.charge_quickly_iv) {
			goCharge();
		}
	}
}
