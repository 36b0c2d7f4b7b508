package com.smart.framework;

import java.util.ArrayList;

/**
 * One row of a SmartListAdapterWithHolder: its layout id and its values (the screens keep the
 * row's HashMap at index 0).
 */
public class SmartListItem {

	private int itemLayout;
	private ArrayList<Object> values;

	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public ArrayList<Object> getValues() {
		return values;
	}

	public void setValues(ArrayList<Object> values) {
		this.values = values;
	}
}
