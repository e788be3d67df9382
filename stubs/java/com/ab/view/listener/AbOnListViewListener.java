// Stand-in for AndBase's com.ab.view.listener.AbOnListViewListener (library not served by any Maven registry).
// Told by the pull list when the user pulls down to refresh or up to load more.
package com.ab.view.listener;

public interface AbOnListViewListener {

	void onRefresh();

	void onLoadMore();

}
