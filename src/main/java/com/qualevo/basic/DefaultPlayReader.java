/*
 * Parses a recording stream. readHeader checks the marker and versions and writes the time range,
 * info text and image size into the options, then readPacket decodes packets one at a time. Each
 * decoded packet is kept in packetList and each key-frame position in keyFrameIndexList. This lets
 * reset or setJumpOffset move curIndex back, and later reads are served from memory until the
 * cursor catches up with the stream. The header must be read before the first packet, since both
 * use the one input stream.
 */
package com.qualevo.basic;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放录像数据读取
 */
public class DefaultPlayReader {	
	protected DataInputStream in = null; // 数据输入流
	protected List<DefaultPlayPacket> packetList = null; // 数据包列表
	/**
	 * Index of the next packet to return; it never exceeds packetList.size(), and equals it when
	 * the next read must come from the stream.
	 */
	protected int curIndex = 0; // 当前读入数据索引
	protected Options opt = null; // 配置选项
	protected List<Integer> keyFrameIndexList = null; // 关键帧索引列表

	/**
	 * 构造函数, 初始化对象
	 * @param in 创建的数据输入流
	 * @param opt 配置选项对象
	 */
	public DefaultPlayReader(InputStream in, Options opt) {
		//创建新的数据输入流
		this.in = new DataInputStream(in);
		this.opt = opt;
		// 创建新的数据包列表
		packetList = new ArrayList<DefaultPlayPacket>();
		// 创建新的关键帧索引列表
		keyFrameIndexList = new ArrayList<Integer>();
	}

	/**
	 * 解析录像文件的头部信息
	 * @throws FileFormatException, 文件格式异常
	 * @throws Exception, 其它通用异常
	 */
	public void readHeader() throws Exception {
		// 获取视频文件标志信息
		byte[] flag = new byte[3];
		in.read(flag, 0, 3);
		// The stream must start with the three marker bytes and a version byte of 1; the
		// timestamps that follow are 32-bit seconds and nanoseconds.
		if (!new String(flag).equals("bhv")) {
			throw new Exception("Invalid file");
		}

		// 获取视频文件版本号
		int version = in.readByte();
		if (version != 1) { // 只支持version为1
			throw new FileFormatException();
		}

		// 获取数据长度
		int len = in.readInt();

		// 获取视频开始播放时间戳和结束播放时间戳，分别存入参数中
		long beginsecond = in.readInt();
		long beginnsecond = in.readInt();
		long endsecond = in.readInt();
		long endnsecond = in.readInt();
		// Seconds and nanoseconds become milliseconds, so 10 s and 500000000 ns give 10500; an end
		// time of zero turns off the end check in readPacket.
		opt.beginmillisecond = (beginsecond * 1000) + (beginnsecond / 1000 / 1000); //毫秒开始播放时间
		opt.endmillisecond = (endsecond * 1000) + (endnsecond / 1000 / 1000); //毫秒结束播放时间
				
		// 获取录像文件相关信息
		int infolen = in.readInt();
		if (infolen < 0) {
			throw new FileFormatException();
		}
		byte[] info = readBytes(infolen);
		opt.Info = new String(info); //存入视频配置选项

		// 获取视频文件类型
		int type = in.readByte();
		// Only a section type of 8 is accepted; its own length and a version of 1 follow before
		// width, height and colour depth.
		if (type != 8) {
			throw new FileFormatException();
		}
		// 获取数据长度
		len = in.readInt();
		// 获取视频配置选项版本号
		version = in.readByte();
		if (version != 1) { // 只支持version为1
			throw new FileFormatException();
		}
		// 获取视频文件相关配置
		opt.width = in.readShort(); // 视频文件图像宽度
		opt.height = in.readShort(); // 视频文件图像高度
		opt.bpp = in.readByte(); // 视频文件色深
		//跳过保留字节
		in.readInt();
		in.readInt();
	}

	/**
	 * 读取并解析一个数据包
	 * @throws IOException, 数据包读取异常
	 * @throws EndException, 文件终止符
	 */
	public DefaultPlayPacket readPacket() throws IOException, EndException {
		// 获取已经读取的数据包并存入参数中
		if (curIndex < packetList.size()) {
			return packetList.get(curIndex++);
		}

		// 获取当前数据包的相关信息
		int type = in.readByte(); // 数据包类型
		int len = in.readInt(); // 数据包长度
		int second = in.readInt(); // 数据包时间秒数
		int nsecond = in.readInt(); // 数据包时间纳秒数

		// The stored length counts the 13-byte packet header (1 type, 4 length, 4 seconds, 4
		// nanoseconds), so a length of 113 carries 100 data bytes.
		int datalen = len - 13; // 计算数据包数据长度
		if (datalen < 0) {
			throw new IOException("Invalid packet length");
		}
		// 读取数据包数据
		byte[] data = readBytes(datalen);
		// A short read means the stream ended inside the packet, which is reported as end of
		// playback rather than as an error.
		if (data.length < datalen) {
			throw new EndException("File Eof!");
		}
		
		//创建新的数据包对象
		DefaultPlayPacket packet = new DefaultPlayPacket(type, second, nsecond, data);
		
		//播放时间戳大于结束播放时间戳，则抛出播放结束异常
		if ((opt.endmillisecond != 0) && (packet.getPktTime() > opt.endmillisecond)) {
			// A packet past the end time is dropped without being cached, so playback stops at the
			// end time.
			throw new EndException();
		}

		// 添加数据包到数据列表中
		packetList.add(packet);
		
		//如果是关键帧数据，则添加该帧的索引到关键帧索引列表中
		if (type == Const.DATA_TYPE_KEY_FRAME) {
			// curIndex equals the new packet's position in packetList here, because the stream is
			// read only when the cursor has reached the end of the list.
			keyFrameIndexList.add(curIndex);
		}

		++curIndex; // 累加索引
		return packet;
	}
	
	
	/**
	 * 读取全部数据包
	 * @throws IOException, 数据包数据读取异常
	 */
	public void readAllPacket() throws IOException {
		try {
			while (true) {
				readPacket();
			}
		} catch (EndException | EOFException e) {
			//读取结束则将当前索引设为最后一个关键帧索引
			if (keyFrameIndexList.size() > 0) {
				// After everything is cached, the cursor rests on the last key frame, so the next
				// read starts from there.
				curIndex = keyFrameIndexList.get(keyFrameIndexList.size() - 1);
			}
		}
	}
	
	/**
	 * 设置跳转时间戳
	 * @param jumpTime 要跳转的时间戳
	 */
	public void setJumpOffset(long jumpTime) {
		int keyIndex = 0;
		DefaultPlayPacket packet = null;		
		try {
			//读取数据包直到超过跳转目标时间戳
			do {
				// Reads ahead until a packet later than the target or the end of data, so every
				// key frame up to the target is cached; any exception stops the read-ahead.
				packet = readPacket();
			} while (packet.getPktTime() <= jumpTime);
		} catch (Exception e) {
			//结束
		}
		
	    //从关键帧索引列表存储的索引中，查找早于跳转目标位置的最后一帧的索引
		curIndex = 0;
		for (int i = 0; i < keyFrameIndexList.size(); i++) {
			keyIndex = keyFrameIndexList.get(i);
			packet = packetList.get(keyIndex);
			// Keeps the last key frame strictly before the target: with key frames at 1000, 3000
			// and 6000 ms and a target of 4000, the cursor goes to the 3000 ms frame; with none
			// before the target it stays at 0.
			if (packet.getPktTime() >= jumpTime) {
				break;
			}
			curIndex = keyIndex;
		}
	}

	/**
	 * 重置当前包索引为0
	 */
	public void reset() {
		curIndex = 0;
	}

	/**
	 * 分块读取指定长度的数据，遇到文件终止符时返回已读取部分
	 * @param len 要读取的数据长度
	 * @return 读取到的数据
	 * @throws IOException, 数据读取异常
	 */
	private byte[] readBytes(int len) throws IOException {
		// Reads in chunks of at most 8192 bytes and caps the first buffer at that size, so a large
		// declared length is not allocated up front; at end of stream it returns only what was
		// read.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int total = len;
		while (total > 0) {
			int ret = in.read(buf, 0, Math.min(buf.length, total));
			if (ret == -1) {
				break;
			}
			out.write(buf, 0, ret);
			total -= ret;
		}
		return out.toByteArray();
	}
	
}
