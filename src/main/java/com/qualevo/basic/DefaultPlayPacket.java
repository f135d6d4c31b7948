package com.qualevo.basic;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * 录像数据包对象
 *
 */
public class DefaultPlayPacket {
	protected int type = 0; //录像数据包类型
	protected long second = 0; // 数据包时间秒部分
	protected long nsecond = 0; // 数据包时间纳秒部分
	protected byte[] data = null; // 数据包内容

	/**
	 * 构造函数
	 * @param type 包类型
	 * @param second 数据包时间秒部分
	 * @param nsecond 数据包时间纳秒部分
	 * @param data 原始数据包内容
	 */
	public DefaultPlayPacket(int type, long second, long nsecond, byte[] data) {
		this.type = type;
		this.second = second;
		this.nsecond = nsecond;
		this.data = data;
	}
	
	/**
	 * 获取数据包类型
	 * @return 数据包类型
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 获取数据包时间秒部分
	 * @return 数据包时间秒部分
	 */
	public long getSecond() {
		return this.second;
	}

	/**
	 * 获取数据包时间纳秒部分
	 * @return 数据包时间纳秒部分
	 */
	public long getNSecond() {
		return this.nsecond;
	}

	/**
	 * 获取包播放时间
	 * @return 包播放时间
	 */
	public long getPktTime() {
		// Timestamp in milliseconds, with sub-millisecond parts dropped. Example: second=5 and
		// nsecond=250000000 give 5250.
		return this.second * 1000 + this.nsecond / 1000 / 1000;
	}
	
	
	/**
	 * 获取数据包数据长度
	 * @return 数据包数据长度
	 */
	public int getLength() {
		return this.data.length;
	}

	/**
	 * 获取数据包数据内容
	 * @return 数据包数据内容
	 * @throws IOException, 数据包读取异常
	 * @throws DataFormatException, 数据包数据格式异常
	 */
	public byte[] getData() throws IOException, DataFormatException {
		// Returns the stored array itself, which is shared with the reader's cached packet.
		return this.data;
	}
}
