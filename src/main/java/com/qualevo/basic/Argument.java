/*
 * Launch parameters mapped from JSON keys; fields absent from the JSON stay null or 0.
 */
package com.qualevo.basic;

public class Argument {
	public String launch;
	public String begintime;
	public String endtime;
	public Address[] server_addresses;
	public String video_guid;
	public String session_guid;
	public int user_id;
	public String auth_key;
	public String replayfile;//本地回放地址
	public String sid_key;//本地回放请求cookie键值
	public String sid_value;//本地回放请求cookie内容
}
