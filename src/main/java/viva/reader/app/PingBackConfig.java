/*
 * Integer message codes 0 to 5 and a shared static handler, null until assigned.
 */
package viva.reader.app;

import android.os.Handler;

public class PingBackConfig 
{
	public static final int PINGPACK_DEL = 0;
	
	public static final int PINGPACK_IDETED = 1;
	
	public static final int PINGPACK_NOT_EDITED = 2;
	
	public static final int PINGPACK_CLOSE = 3;
	
	public static final int HOMEPAGE_ONITEMCLICK = 4;
	
	public static final int PINGPACK_DISCOVERVIEW = 5;
	
	public static Handler mPingBackHandler;
}
