/*
 * Shows a list of GiftUserInfo names in a PopupWindow anchored to a view, and reports which row
 * was tapped. The constructor inflates the layout, binds the ListView to the inner adapter and
 * creates the window with zero height; menuMode then picks the styling. showAsDropDown sizes the
 * window first, either at a fixed height or by item count, and then shows it, so items must be set
 * before that call. The adapter reads the items field on every call, so setItems swaps what it
 * shows, and callers can notify it through getAdapter.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.entity.GiftUserInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftPopMenu implements AdapterView.OnItemClickListener {
	private Context context;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View contentView;
	private ListView listView;
	private TextView giftLabel;
	private GiftMenuAdapter adapter;
	private List<GiftUserInfo> items;

	private OnItemSelectListener itemClickListener;
	private int yOffset;
	private int xOffset;
	private int width;

	/**
	 * Left, top, right and bottom padding in pixels for the list; the constructor replaces this
	 * array with the caller's, which needs at least four entries.
	 */
	private int[] padding = new int[4];
	// 0固定高度样式，1显示礼物标签样式
	private int menuMode;

	/**
	 * The window starts with the given pixel width and zero height; a menuMode other than 0 or 1
	 * gets neither styling and is later sized by item count.
	 */
	public GiftPopMenu(Context context, int width, int xOffset, int[] padding, int menuMode) {
		this.context = context;
		items = new ArrayList<GiftUserInfo>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ivp_common_chatroom_popmenu, null);

		listView = (ListView) contentView.findViewWithTag("listView");
		adapter = new GiftMenuAdapter();
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFastScrollEnabled(false);
		listView.setOnItemClickListener(this);

		this.width = width;
		this.xOffset = xOffset;
		this.padding = padding;
		this.menuMode = menuMode;

		popupWindow = new PopupWindow(contentView, width, 0);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		if (this.menuMode == 0) {
			listView.setDivider(null);
			listView.setBackgroundResource(R.drawable.ivp_common_popview_bg);
		} else if (this.menuMode == 1) {
			giftLabel = (TextView) contentView.findViewById(R.id.tv_popMenuGift);
			giftLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @desc 调整菜单尺寸
	 *
	 */
	private void applyFixedSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 调整弹出菜单高度
		int menuheight = (int) (125 * dm.density);

		// Negative, so the window opens upward from the anchor: at density 2 it is 250px tall and
		// shifted 300px up.
		yOffset = (int) (0 - 150 * dm.density);

		popupWindow.setHeight(menuheight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, menuheight);
		listView.setLayoutParams(params);
		listView.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * @desc 按照菜单项数量调整菜单高度
	 *
	 */
	public void applyItemSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 调整弹出菜单高度
		yOffset = (int) (0 - (40 + items.size() * 25) * dm.density);
		int menuHeight = (int) (10 * dm.density + items.size() * 25 * dm.density);

		popupWindow.setHeight(menuHeight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, menuHeight);
		listView.setLayoutParams(params);
		listView.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Resizes only the window; the stored width field keeps its constructor value.
	 */
	public void setWidth(int width) {
		if (popupWindow != null) {
			popupWindow.setWidth(width);
		}
	}

	public void setItemClickListener(OnItemSelectListener clickListener) {
		this.itemClickListener = clickListener;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up once the adapter is notified.
	 */
	public void setItems(List<GiftUserInfo> items) {
		this.items = items;
	}

	public void dismissMenu() {
		popupWindow.dismiss();
	}

	public GiftMenuAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The listener is optional; the menu closes after any tap either way.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(position);
		}
		dismissMenu();
	}

	public void showAsDropDown(View parent) {
		if (this.menuMode == 0) {
			// Sizing comes before showing because the window was created with zero height.
			applyFixedSize();
		} else {
			applyItemSize();
		}

		listView.setSelection(0);
		popupWindow.showAsDropDown(parent, xOffset, yOffset);
		// These flags are set after showing, so update() is what applies them to the open window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public final class GiftMenuAdapter extends BaseAdapter {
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.ivp_common_chatroom_popmenu_item, null);

				holder.label = (TextView) view.findViewWithTag("tv_item");
				// Captured once at inflation, before any row has been turned red, so it holds the
				// layout's own colours.
				holder.defaultColors = holder.label.getTextColors();

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.label.setText(items.get(position).getUserName());
			// The "more" entry is drawn red; any other item gets the layout's colour back, as a
			// recycled view may have been red.
			if (holder.label.getText().equals(context.getString(R.string.imi_const_tip_moremore))) {
				holder.label.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.label.setTextColor(holder.defaultColors);
			}
			return view;
		}

		private final class ViewHolder {
			TextView label;
			ColorStateList defaultColors;
		}
	}

	public interface OnItemSelectListener {
		void onItemClick(int position);

	}

}
