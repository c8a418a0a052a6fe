package com.welvidor.natives.zcommon.widget;

/**
 * Refresh and load-more callbacks of XListView, under the name most screens implement.
 */
public interface XListViewListener extends XListView.OnXListViewListener {
}
