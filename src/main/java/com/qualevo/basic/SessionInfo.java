/*
 * Holds one recording's session details. Each field name matches a snake_case key of the header
 * JSON, such as service_type, so the JSON maps onto the fields by name; the getters only return
 * them.
 */
package com.qualevo.basic;

/**
 * 录像会话信息, 由录像头部的JSON解析
 */
public class SessionInfo {
	public String username; // 用户名
	public String resource_name; // 设备名称
	public String resource_ip; // 设备地址
	public int service_type; // 服务类型
	public int resource_port; // 服务端口
	public String account; // 账号
	public String tool_name; // 工具名称

	public String getUsername() {
		return username;
	}

	public String getResource_name() {
		return resource_name;
	}

	public String getResource_ip() {
		return resource_ip;
	}

	public int getService_type() {
		return service_type;
	}

	public int getResource_port() {
		return resource_port;
	}

	public String getAccount() {
		return account;
	}

	public String getTool_name() {
		return tool_name;
	}
}
