package com.telverio.weagent.util;

/**
 * Holder of the callbacks that one screen registers and another part of the app calls.
 */
public class User {
	/** Told when the performance data has been loaded (set by MyCreation). */
	public static HandleData handle;
	/** Asked to close the main screen (set by ForthFragment). */
	public static Interface activityClose;
	/** Told when the network goes away or comes back (set by RadarFragment). */
	public static NetWorkListener NetMention;
}
