package com.welvidor.natives.zcommon.widget;

/**
 * Refresh and load-more callbacks of XListView, under the name the zone page implements.
 */
public interface IXListViewListener extends XListView.OnXListViewListener {
}
