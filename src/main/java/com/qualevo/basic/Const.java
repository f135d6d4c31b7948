/*
 * Shared numeric constants: bounds for playback speed, service type codes that are turned into
 * names elsewhere, the two play modes, and data type codes for packets.
 */
package com.qualevo.basic;

public class Const {
	public static final float MAX_SPEED = 20.0f;
	public static final float MIN_SPEED = 0.2f;
	
	/**
	 * The codes are not contiguous; values such as 11 to 13 or 19 have no constant here.
	 */
	public static final int SERVICE_TYPE_FTP = 1;
	public static final int SERVICE_TYPE_TELNET = 2;
	public static final int SERVICE_TYPE_MSSQL = 3;
	public static final int SERVICE_TYPE_ORACLE = 4;
	public static final int SERVICE_TYPE_SYBASE = 5;
	public static final int SERVICE_TYPE_INFORMIX = 6;
	public static final int SERVICE_TYPE_DB2 = 7;
	public static final int SERVICE_TYPE_MYSQL = 8;
	public static final int SERVICE_TYPE_HTTP = 9;
	public static final int SERVICE_TYPE_RLOGIN = 10;
	public static final int SERVICE_TYPE_TERADATA = 14;
	public static final int SERVICE_TYPE_RDP = 15;
	public static final int SERVICE_TYPE_SSH = 16;
	public static final int SERVICE_TYPE_VNC = 17;
	public static final int SERVICE_TYPE_SFTP = 18;
	public static final int SERVICE_TYPE_X11 = 20;
	public static final int SERVICE_TYPE_POSTGRESQL = 25;
	public static final int SERVICE_TYPE_SCP = 31;
	
	/**
	 * Distinguishes the playback mode from the monitor mode.
	 */
	public static final int PLAY_TYPE_PLAYBACK = 0;
	public static final int PLAY_TYPE_MONITOR = 1;
	
	/**
	 * Packet data type: a command, a key frame or a diff frame.
	 */
	public static final int DATA_TYPE_CMD = 1;
	public static final int DATA_TYPE_KEY_FRAME = 9;
	public static final int DATA_TYPE_DIFF_FRAME = 10;
}
