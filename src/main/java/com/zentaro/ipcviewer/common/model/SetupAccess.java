package com.zentaro.ipcviewer.common.model;

/**
 * @description
 * enum for setup access types
 */
public class SetupAccess
{
	/**
	 * These are plain int constants used in place of an enum.
	 */
	public static int SET_BY_SYSTEM = 0;
	public static int SET_BY_SYSTEM_WITH_ALERT = 1;
	public static int SET_BY_USER = 2;

	/**
	 * private constructor to avoid instantiation (class is a namespace for the enum)
	 */
	private SetupAccess()
	{}
}
