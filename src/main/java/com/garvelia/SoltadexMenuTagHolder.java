/*
 * Shared string keys for menu data, so code that writes and reads that data uses one spelling.
 */
package com.garvelia;

public interface SoltadexMenuTagHolder {
	public static final String	MENUID		=	"menuID";
	public static final String GRID    		=   "grid";
	public static final String	LIST		=	"list";
	public static final String	DISPLAY		=	"display";
	public static final String	ITEMDATA	=	"itemdata";
}
