package com.smart.framework;

import android.view.View;

import com.soltadex.common.classes.ViewHolder;

/**
 * Binds one row of a SmartListAdapterWithHolder. The adapter calls the holder form.
 */
public interface ItemView {

	View setItemView(int position, View v, SmartListItem item, ViewHolder holder);

	View setItemView(int position, View v, SmartListItem item);
}
