/*
 * Lets the user pick one number from a list sent by the server and apply it for a target id.
 * onCreate sets the layout, attaches the adapter and sends request 2125. onFetchResult parses the
 * numList reply and hands it to the adapter. Tapping a row restyles every checkbox the adapter has
 * bound and records the position in selectedPosition, which getView also reads when it redraws
 * rows. The use button closes this dialog and opens a confirmation; confirming sends request 2126
 * with the number at selectedPosition, and each reply is routed on msg.what.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RollerNumDialog extends Dialog implements android.view.View.OnClickListener, RequestSender.ResponseListener {
	/**
	 * Sent with both the list request and the use request.
	 */
	private int targetId;

	/**
	 * Index into numList of the chosen row. It is shared by item clicks, getView and the confirm
	 * handler, and starts at 0.
	 */
	private int selectedPosition;

	private Button useNumButton = null;
	private ListView listView = null;
	private RollerNumAdapter adapter = null;
	private Context context = null;

	/**
	 * Filled only by appending numbers from 2125 replies; setItems then copies it into the
	 * adapter.
	 */
	private List<Integer> numList = new ArrayList<Integer>();
	private LayoutInflater inflater = null;

	/**
	 * Each distinct checkbox view the adapter has bound. ListView reuses row views, so this holds
	 * the row views that have been created, not one entry per number; item clicks walk it to set
	 * or clear each one.
	 */
	private ArrayList<ImageView> selectedCheckboxes = new ArrayList<ImageView>();

	/**
	 * Reused, so quick successive messages replace the text of a single toast instead of queuing
	 * new ones.
	 */
	private Toast toast = null;

	public RollerNumDialog(Context context, int theme, int mTargetId) {
		super(context, theme);
		this.context = context;
		this.targetId = mTargetId;
	}

	/**
	 * This dialog is the listener, so the reply is handled by the 2125 branch of onFetchResult.
	 */
	public void requestNumList() {
		RequestSender sender = RequestSender.getInstance(context, this);
		JSONObject json = ProtocolUtils.buildPkgJson2(CommonData.getUserInfo(context).uid, targetId);
		sender.sendRequest(2125, json.toString());
	}

	/**
	 * 显示一个toast，包含提示的消息内容
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 用于按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_use_num:
			// The dialog closes before the user confirms, but the confirm callback still reads
			// selectedPosition and numList from this object.
			dismiss();
			TipDialogs.showResDialog(context, R.string.imi_roller_use_goodnum_prompt, R.string.imi_roller_use_goodnum_ok, R.string.imi_roller_use_goodnum_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RequestSender sender = RequestSender.getInstance(context, RollerNumDialog.this);
					// selectedPosition defaults to 0, matching the first row drawn as checked
					// before any tap. Nothing is sent while numList has no entry at that position.
					if (selectedPosition >= numList.size()) {
						return;
					}
					JSONObject json = ProtocolUtils.buildBuyGoodsJson(CommonData.getUserInfo(context).uid, targetId, numList.get(selectedPosition));
					sender.sendRequest(2126, json.toString(), numList.get(selectedPosition), null);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_roller_num);

		useNumButton = (Button) findViewById(R.id.btn_use_num);
		useNumButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_roller_num);
		adapter = new RollerNumAdapter();
		listView.setAdapter(adapter);
		// inflater is set before any row can be drawn, because getCount stays 0 until setItems
		// runs on the list reply.
		inflater = getLayoutInflater();
		requestNumList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				DebugLog.info("NumDialog", "onItemClick position: " + position);
				DebugLog.info("NumDialog", "mSelectList.size(): " + selectedCheckboxes.size());

				for (ImageView checkbox : selectedCheckboxes) {
					// The tapped row's checkbox is matched by identity among the tracked views;
					// every other tracked checkbox is drawn unselected.
					if (checkbox == view.findViewById(R.id.iv_roller_num_checkbox)) {
						checkbox.setBackgroundResource(R.drawable.ivp_common_checkbox_selected);
					} else {
						checkbox.setBackgroundResource(R.drawable.ivp_common_checkbox_unselected);
					}
				}
				selectedPosition = position;
				DebugLog.info("NumDialog", "mCurSelectId: " + selectedPosition);
			}
		});
	}

	@Override
	public void onFetchResult(Message msg) {
		// A null message or a what of 0 is ignored.
		if (msg == null || msg.what == 0) {
			return;
		}
		try {
			// msg.obj holds the reply text, and its code field picks the outcome for the request
			// named by msg.what.
			JSONObject json = new JSONObject(msg.obj.toString());
			DebugLog.info("NumDialog", " 00000 json: " + json);
			if (msg.what == 2125) {// 获取数字列表
				if (json.optInt("code") == 200) {
					JSONObject dataJson = json.getJSONObject("data");
					JSONArray jsonArray = dataJson.getJSONArray("numList");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each entry is cast to String and then parsed, so "8888" becomes 8888.
						String numStr = (String) jsonArray.get(i);
						DebugLog.info(numStr, "numStr: " + numStr);
						numList.add(Integer.parseInt(numStr));
					}
					adapter.setItems(numList);
				}
				// A 500 on the list request shows the server message and closes the dialog.
				if (json.optInt("code") == 500) {
					DebugLog.info("NumDialog", "use num failed,500 !!");
					showToast(context.getString(R.string.imi_use_num_failed, json.optString("message")));
					dismiss();
				}
			}
			if (msg.what == 2126) {// 使用选中的数字
				if (json.optInt("code") == 200) {
					DebugLog.info("NumDialog", "use num success!!");
					dismiss();
					// The success text is formatted with msg.arg1 after the dialog is dismissed.
					showToast(context.getString(R.string.imi_use_num_success, msg.arg1));
				}
				if (json.optInt("code") == 500) {
					DebugLog.info("NumDialog", "use num failed,500 !!");
					showToast(context.getString(R.string.imi_use_num_failed, json.optString("message")));
				}
				// Codes 500, 502 and 503 each toast the server message in the same failure text,
				// and the dialog stays open.
				if (json.optInt("code") == 502) {
					DebugLog.info("NumDialog", "use num failed,502 !!");
					showToast(context.getString(R.string.imi_use_num_failed, json.optString("message")));
				}
				if (json.optInt("code") == 503) {
					DebugLog.info("NumDialog", "use num failed,503 !!");
					showToast(context.getString(R.string.imi_use_num_failed, json.optString("message")));
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Backs the ListView with its own copy of the numbers, and uses the outer inflater,
	 * selectedPosition and selectedCheckboxes.
	 */
	public class RollerNumAdapter extends BaseAdapter {
		List<Integer> items = new ArrayList<Integer>();

		/**
		 * A null list is ignored. Otherwise the contents are replaced by the given elements and
		 * the list is redrawn, so later changes to numList show only after another setItems call.
		 */
		public void setItems(List<Integer> items) {
			if (items == null) {
				return;
			}
			this.items.clear();
			this.items.addAll(items); // add all ,not add one by one
			DebugLog.info("NumDialog", "after add view , mList.size: " + this.items.size());
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int itemCount = items.size();
			DebugLog.info("NumDialog", "count: " + itemCount);
			return itemCount;
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Row ids are simply positions.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.info("NumDialog", "getView position: " + position);
			ItemViewHolder holder;
			// A new row is inflated only when there is no view to reuse. The holder is kept in the
			// view's tag, so a reused row skips the findViewById lookups.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.ivp_common_roller_num_item, null);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_roller_item_num);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_roller_num_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Adds this row's checkbox to selectedCheckboxes, once for each distinct view.
			markSelected(holder);
			holder.numText.setText(String.valueOf(items.get(position)));

			// The selected row (row 0 until the user taps one) is drawn checked on every rebind.
			if (position == selectedPosition) {
				holder.checkBox.setBackgroundResource(R.drawable.ivp_common_checkbox_selected);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.ivp_common_checkbox_unselected);
			}

			return convertView;
		}

		private void markSelected(ItemViewHolder holder) {
			if (!selectedCheckboxes.contains(holder.checkBox)) {
				selectedCheckboxes.add(holder.checkBox);
			}
			DebugLog.info("NumDialog", "mSelectList.size: " + selectedCheckboxes.size());

		}
	}

	public static class ItemViewHolder {
		public TextView numText = null;
		public ImageView checkBox = null;
	}
}
