/*
 * Adds a live link to a monitor server on top of the file reader. startSessionMonitor must run
 * first: it connects to the first reachable address and sends the monitor request. getPacket then
 * polls framed packets, sessionBlock sends a block request over the same socket, and close ends
 * the link. Both requests go through sendCmd, and all these calls share the socket and its two
 * streams.
 */
package com.qualevo.monitor;

import com.alibaba.fastjson.JSONObject;
import com.qualevo.basic.Address;
import com.qualevo.basic.Const;
import com.qualevo.basic.DefaultPlayPacket;
import com.qualevo.basic.DefaultPlayReader;
import com.qualevo.basic.Options;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 会话监控数据读取: 先读取已录制的录像, 再从堡垒机监控服务器接收实时数据包
 */
public class MonitorPlayReader extends DefaultPlayReader {
	/**
	 * Both ways use the recording's packet framing. Requests are DATA_TYPE_CMD packets holding
	 * UTF-8 JSON; the server answers a monitor request with the session's live frames.
	 */
	private static final int CONNECT_TIMEOUT = 3000; // 连接超时(毫秒)
	private static final int READ_TIMEOUT = 1000; // 读取超时(毫秒), 超时则getPacket返回null

	private Socket socket = null; // 监控服务器连接
	private DataInputStream sockIn = null; // 监控数据输入流
	private DataOutputStream sockOut = null; // 监控请求输出流

	public MonitorPlayReader(InputStream in, Options opt) {
		super(in, opt);
	}

	/**
	 * 依次连接监控服务器地址, 连接成功后发送监控请求
	 * @throws IOException, 全部地址无法连接或请求发送失败
	 */
	public void startSessionMonitor() throws IOException {
		// Thrown as it is only when the address list is empty; otherwise each connection failure
		// replaces it, so the last failure is reported.
		IOException error = new IOException("No monitor server address");
		for (Address address : opt.argument.server_addresses) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(address.address, address.port), CONNECT_TIMEOUT);
				// Once one address connects, the addresses after it are never tried.
				break;
			} catch (IOException e) {
				error = e; // 连接失败, 尝试下一个地址
				socket = null;
			}
		}
		if (socket == null) {
			throw error;
		}
		// Set after connecting, so a read waits at most one second before getPacket turns the wait
		// into null.
		socket.setSoTimeout(READ_TIMEOUT);
		sockIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		sockOut = new DataOutputStream(socket.getOutputStream());

		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "monitor");
		cmd.put("session_guid", opt.argument.session_guid);
		cmd.put("video_guid", opt.argument.video_guid);
		cmd.put("user_id", opt.argument.user_id);
		cmd.put("auth_key", opt.argument.auth_key);
		sendCmd(cmd);
	}

	/**
	 * 读取一个实时数据包
	 * @return 数据包, 读取超时则为null
	 * @throws IOException, 数据读取异常
	 */
	public DefaultPlayPacket getPacket() throws IOException {
		int type;
		try {
			type = sockIn.readByte(); // 数据包类型
		} catch (SocketTimeoutException e) {
			// Only a timeout before the first byte gives null; a timeout while reading the rest of
			// a packet is not caught and reaches the caller.
			return null;
		}
		int len = sockIn.readInt(); // 数据包长度, 含13字节包头
		int second = sockIn.readInt();
		int nsecond = sockIn.readInt();
		// The 13 header bytes are 1 type, 4 length, 4 seconds and 4 nanoseconds, so a 113-byte
		// packet carries 100 data bytes.
		byte[] data = new byte[len - 13];
		sockIn.readFully(data);
		return new DefaultPlayPacket(type, second, nsecond, data);
	}

	/**
	 * 发送会话阻断请求
	 * @throws IOException, 请求发送失败
	 */
	public void sessionBlock() throws IOException {
		// sockOut is set only by startSessionMonitor, so a block request before connecting fails
		// here.
		if (sockOut == null) {
			throw new IOException("Not connected to the monitor server");
		}
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "block");
		cmd.put("session_guid", opt.argument.session_guid);
		sendCmd(cmd);
	}

	/**
	 * 关闭监控服务器连接
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以命令数据包发送JSON请求
	 */
	private void sendCmd(JSONObject cmd) throws IOException {
		byte[] data = cmd.toJSONString().getBytes("UTF-8");
		long now = System.currentTimeMillis();
		sockOut.writeByte(Const.DATA_TYPE_CMD);
		sockOut.writeInt(data.length + 13);
		sockOut.writeInt((int) (now / 1000));
		// Nanoseconds within the current second: a time ending in 123 ms gives 123 * 1000 * 1000 =
		// 123000000.
		sockOut.writeInt((int) (now % 1000 * 1000 * 1000));
		sockOut.write(data);
		sockOut.flush();
	}
}
