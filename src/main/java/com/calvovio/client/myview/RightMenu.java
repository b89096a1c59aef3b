/*
 * Expandable list used as a menu. initView installs a MenuAdapter with four fixed groups, each an
 * icon and a title, hides the group indicator and registers this view for group and child clicks.
 * None of the groups is given children, so getChildrenCount returns 0 for all of them.
 * onGroupClick consumes every click except the one whose id equals LEVEL_4, which goes to the
 * list's default group handling, and onChildClick consumes child clicks without acting. On detach
 * the view drops its background and the row icons.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovio.client.R;
import com.calvovio.client.base.DebugLog;
import com.calvovio.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RightMenu extends ExpandableListView implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	private static final String TAG = RightMenu.class.getSimpleName();
	
	public RightMenu(Context context) {
		super(context);
		initView(context);
	}

	public RightMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RightMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * MenuAdapter offers no way to change its items, so the menu content is fixed by its
	 * constructor.
	 */
	private void initView(Context context) {
		setAdapter(new MenuAdapter(context));
		setGroupIndicator(null);
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		DebugLog.verbose(TAG, "onChildClick()");
		// Consumes every child click; the switch has only a default branch, so no item acts.
		switch (childPosition) {
		default:
			break;
		}
		return true;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		ImageView imageView = null;
		ViewGroup v = null;
		// Each visible row is cast to ViewGroup and must contain an ImageView with id icon, as
		// rows inflated from item_right_menu do. Clearing the drawable and removing the row's
		// children drops their references to the icons.
		for (int n = 0, count = getChildCount(); n < count; n++) {
			v = (ViewGroup) getChildAt(n);
			imageView = (ImageView) v.findViewById(R.id.icon);
			imageView.setImageDrawable(null);
			v.removeAllViews();
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		DebugLog.verbose(TAG, "onGroupClick()");
		// The id is cast to int before comparing. Returning false for LEVEL_4 lets
		// ExpandableListView handle that click as usual, while true consumes all the others.
		switch ((int) id) {
		case MenuAdapter.LEVEL_4:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * One group: id becomes its group id, and null children means the group has none.
	 */
	private static class MenuItem {
		private Drawable icon;
		private String title;
		private int id;
		private List<String> children;

		public MenuItem(int id, Drawable icon, String title) {
			this.id = id;
			this.icon = icon;
			this.title = title;
		}

		public MenuItem(int id, Drawable icon, String title, ArrayList<String> children) {
			this(id, icon, title);
			this.children = children;
		}

		public Drawable getIcon() {
			return this.icon;
		}

		public String getTitle() {
			return this.title;
		}

		public int getId() {
			return this.id;
		}

		public List<String> getChildren() {
			return children;
		}
	}

	public class MenuAdapter extends BaseExpandableListAdapter {
		/**
		 * These constants serve as group ids. The items use LEVEL_1, LEVEL_3, LEVEL_4 and
		 * ITEM_TYPE_5, giving ids 1, 3, 4 and 5.
		 */
		public static final int ITEM_TYPE_0 = 0;
		public static final int ITEM_TYPE_1 = 1;
		public static final int ITEM_TYPE_2 = 2;
		public static final int ITEM_TYPE_3 = 3;
		public static final int ITEM_TYPE_4 = 4;
		public static final int ITEM_TYPE_5 = 5;

		public static final int LEVEL_0 = 0;
		public static final int LEVEL_1 = 1;
		public static final int LEVEL_2 = 2;
		public static final int LEVEL_3 = 3;
		public static final int LEVEL_4 = 4;
		private List<MenuItem> menuItems;

		public MenuAdapter(Context context) {
			Resources resources = context.getResources();
			menuItems = new ArrayList<MenuItem>();
			MenuItem item = null;

			// Insertion order fixes group positions 0 to 3.
			item = new MenuItem(LEVEL_1, resources.getDrawable(R.drawable.menu_order_pic), "我的订单");
			menuItems.add(item);
			
			item = new MenuItem(LEVEL_3, resources.getDrawable(R.drawable.menu_accout_pic), "我的红包");
			menuItems.add(item);
			
			item = new MenuItem(LEVEL_4, resources.getDrawable(R.drawable.menu_kefu_pic), "在线客服");
			menuItems.add(item);
			
			item = new MenuItem(ITEM_TYPE_5, resources.getDrawable(R.drawable.menu_tuihuo_pic), "退货管理");
			menuItems.add(item);
		}

		public MenuItem getMenuItem(int groupPosition) {
			return menuItems.get(groupPosition);
		}

		/**
		 * Returns null for a group without children; otherwise List.get throws for an out-of-range
		 * childPosition.
		 */
		public String getChildText(int groupPosition, int childPosition) {
			List<String> children = menuItems.get(groupPosition).getChildren();
			if (children == null) {
				return null;
			} else {
				return children.get(childPosition);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildText(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions within the group, in line with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView child = null;
			// Returns null when the group has no children. Otherwise it builds a new TextView on
			// every call, ignoring convertView, with left padding from dpToPx(context, 70) and
			// vertical padding from dpToPx(context, 5).
			if (getChildrenCount(groupPosition) > 0) {
				Context context = parent.getContext();
				int padding_left = DensityUtil.dpToPx(context,70);
				int padding_vertical = DensityUtil.dpToPx(context, 5);
				child = new TextView(context);
				child.setTextSize(18);
				child.setTextColor(Color.WHITE);
				child.setPadding(padding_left, padding_vertical, 0, padding_vertical);
				child.setText(getChildText(groupPosition, childPosition));
			}
			return child;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<String> children = menuItems.get(groupPosition).getChildren();
			if (children == null) {
				return 0;
			}
			return children.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getMenuItem(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return menuItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return menuItems.get(groupPosition).getId();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Inflates a fresh item_right_menu row each time instead of reusing convertView, then
			// fills its icon and text views.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_menu, parent, false);
			MenuItem item = getMenuItem(groupPosition);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
			imageView.setImageDrawable(item.getIcon());
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(item.getTitle());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Exceptions from the superclass are logged and swallowed, e.g. the
			// IllegalStateException Android's Observable throws when the observer was never
			// registered.
			try {
				super.unregisterDataSetObserver(observer);
			} catch (Exception e) {
				DebugLog.error(TAG, "unregisterDataSetObserver()", e);
			}
		}
	}
}
