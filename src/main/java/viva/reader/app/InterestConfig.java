/*
 * Shared static state and integer message codes for the interest editing screens. The flags, held
 * position and handler are mutable statics seen by any class that reads them.
 */
package viva.reader.app;

import android.os.Handler;

public class InterestConfig 
{ 
	public static boolean isEdited = false;
	
	public static final String INTEREST_ITEM = "interest_item";
	
	/**
	 * Starts at -1 until a position is stored.
	 */
	public static int holdPosition = -1;

	public static final int ADD_ITEM = 15;
	
	public static final int EDIT_MINE_CHANNEL_NAME =16;
	
	/**
	 * Null until some code assigns it, so senders must check before posting the codes below.
	 */
	public static Handler mHandler;
	
	public static final int DELETABLE  = 1;
	
	public static final int RELEASE = 2;
	
	public static final int DontDelete = 0;
	
	public static final int LINE_SHOW = 8;
	
	public static final int LINE_HIED = 9;
	
	public static final int VIEW_VANIMA = 10;
	
	public static final int VIEW_VANIMA_BOTTOM = 11;
	
	public static final int DELETE_ITEM = 5;
	
	public static final int DELITEM = 12;
	
	public static final int ITEMCLICK = 6;
	
	public static final int RESETONCLICK = 13;
	
	public static final int MINE_ID = 143;
	
	public static final int REFRESH_ADAPTER = 12306;
	
	public static boolean isMove = false;
}
