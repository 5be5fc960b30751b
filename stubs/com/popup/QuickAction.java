/* Stand-in for the quick-action popup library's QuickAction: a PopupWindow of icons shown next to an anchor view. */
package com.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context cx;
	private LinearLayout track;
	private PopupWindow window;
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/** orientation is a LinearLayout orientation: 0 horizontal, 1 vertical. */
	public QuickAction(Context cx, int orientation)
	{
		this.cx = cx;
		track = new LinearLayout(cx);
		track.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action)
	{
		final int pos = items.size();
		final int actionId = action.actionId;
		items.add(action);

		ImageView iv = new ImageView(cx);
		// Shows the icon only, while the library's item also shows its title text.
		iv.setImageDrawable(action.icon);
		iv.setContentDescription(action.title);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, actionId);
				window.dismiss();
			}
		});
		track.addView(iv);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	public void show(View anchor)
	{
		// Always opens below the anchor, while the library shows the popup above it when there is
		// too little room below.
		window.showAsDropDown(anchor);
	}

	/** 1 pops up like a dialog, 2 like a toast, 3 slides like an input method; anything else uses the default. */
	public void setAnimStyle(int animStyle)
	{
		switch (animStyle)
		{
			case 1:
				window.setAnimationStyle(android.R.style.Animation_Dialog);
				break;
			case 2:
				window.setAnimationStyle(android.R.style.Animation_Toast);
				break;
			case 3:
				window.setAnimationStyle(android.R.style.Animation_InputMethod);
				break;
			default:
				window.setAnimationStyle(android.R.style.Animation);
				break;
		}
		if (window.isShowing())
			window.update();
	}
}
