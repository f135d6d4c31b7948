/*
 * Holds the shared, mutable settings of one player run. The language bundle and launch argument
 * are set first, and the screen size and time range are filled in from the recording header. It
 * also turns text keys and service codes into display text.
 */
package com.qualevo.basic;

import java.util.ResourceBundle;

/**
 * 配置选项
 */
public class Options {
	public ResourceBundle langRes = null; // 语言资源
	public Argument argument = null; // 启动参数

	public int width = 0; // 视频图像宽度
	public int height = 0; // 视频图像高度
	public int bpp = 0; // 视频色深

	public long begintime = 0; // 指定起始播放时间戳(毫秒)
	public long beginmillisecond = 0; // 录像开始时间戳(毫秒)
	/**
	 * Zero means the end is not known: reading then runs to the end of the stream, and the panels
	 * show the end time and the duration as Unknown.
	 */
	public long endmillisecond = 0; // 录像结束时间戳(毫秒)

	public String Info = null; // 录像会话信息(JSON)

	/**
	 * 获取语言资源文本
	 * @param key 文本键值
	 * @return 文本内容
	 */
	public String getString(String key) {
		// langRes must be set first; a key missing from the bundle makes ResourceBundle throw
		// MissingResourceException.
		return langRes.getString(key);
	}

	/**
	 * 获取服务类型名称
	 * @param type 服务类型, Const.SERVICE_TYPE_*
	 * @return 服务类型名称
	 */
	public String getServiceName(int type) {
		switch (type) {
		case Const.SERVICE_TYPE_FTP: return "FTP";
		case Const.SERVICE_TYPE_TELNET: return "Telnet";
		case Const.SERVICE_TYPE_MSSQL: return "MSSQL";
		case Const.SERVICE_TYPE_ORACLE: return "Oracle";
		case Const.SERVICE_TYPE_SYBASE: return "Sybase";
		case Const.SERVICE_TYPE_INFORMIX: return "Informix";
		case Const.SERVICE_TYPE_DB2: return "DB2";
		case Const.SERVICE_TYPE_MYSQL: return "MySQL";
		case Const.SERVICE_TYPE_HTTP: return "HTTP";
		case Const.SERVICE_TYPE_RLOGIN: return "Rlogin";
		case Const.SERVICE_TYPE_TERADATA: return "Teradata";
		case Const.SERVICE_TYPE_RDP: return "RDP";
		case Const.SERVICE_TYPE_SSH: return "SSH";
		case Const.SERVICE_TYPE_VNC: return "VNC";
		case Const.SERVICE_TYPE_SFTP: return "SFTP";
		case Const.SERVICE_TYPE_X11: return "X11";
		case Const.SERVICE_TYPE_POSTGRESQL: return "PostgreSQL";
		case Const.SERVICE_TYPE_SCP: return "SCP";
		// Any code not listed, such as 99, falls back to the bundle's UNKOWN text, which the
		// English bundle shows as "Unknown".
		default: return getString("UNKOWN");
		}
	}
}
