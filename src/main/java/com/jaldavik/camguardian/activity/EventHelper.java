/*
 * Adds one full-width divider View two pixels high and one styled button to a layout for each
 * string. Every button is tagged with flag, and tapping it calls clear() on the context.
 */
package com.jaldavik.camguardian.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldavik.camguardian.R;

public class EventHelper {
	private Context context;
	private LinearLayout.LayoutParams params;

	public EventHelper() {

	}

	public EventHelper(Context context) {
		this.context = context;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
	}

	public void createEvent(String[] conts, LinearLayout layout,int flag) {
		for (int i = 0; i < conts.length; i++) {
			View view = new View(context);
			view.setLayoutParams(params);
			Button button = new Button(context);

			button.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.events_btn));
			button.setText(conts[i]);
			button.setTag(flag);
			button.setOnClickListener(new ClickCheck());
			layout.addView(view);
			layout.addView(button);
		}
	}

	/**
	 * The click casts the context to EventsActivity, so the helper must be built with that
	 * activity. The no-argument constructor leaves context and params null.
	 */
	public class ClickCheck implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((EventsActivity)context).clear();
		}
	}
}
