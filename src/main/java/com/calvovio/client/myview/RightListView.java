/*
 * ListView subclass that adds only a single-Context constructor.
 */
package com.calvovio.client.myview;

import android.content.Context;
import android.widget.ListView;

public class RightListView extends ListView {

	public RightListView(Context context) {
		super(context);
	}
	
	
}
