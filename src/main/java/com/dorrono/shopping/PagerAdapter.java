package com.dorrono.shopping;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/** Gives each home tab an empty view: the tab's fragment fills realtabcontent. */
public class PagerAdapter implements TabHost.TabContentFactory {
	private final Context mContext;

	public PagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
