/* Stand-in for the custom bottom menu library: a PopupWindow of text entries at the bottom of an activity. */
package com.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CustomMenu
{
	public interface OnMenuItemSelectedListener
	{
		void MenuItemSelectedEvent(Integer selection);
	}

	/** The menu on screen, or null. */
	private static PopupWindow menu;

	public static void show(Activity act, HashMap<Integer, String> items, final OnMenuItemSelectedListener listener)
	{
		hide();

		LinearLayout list = new LinearLayout(act);
		list.setOrientation(LinearLayout.VERTICAL);

		for (Map.Entry<Integer, String> entry : new TreeMap<Integer, String>(items).entrySet())
		{
			final Integer key = entry.getKey();
			Button b = new Button(act);
			b.setText(entry.getValue());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.MenuItemSelectedEvent(key);
				}
			});
			list.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		menu = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menu.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public static void hide()
	{
		if (menu != null)
		{
			menu.dismiss();
			menu = null;
		}
	}
}
