package com.qualevo.basic;

import com.qualevo.media.VideoCanvas;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 播放控制器
 */
public class DefaultPlayControl implements Runnable {
	/**
	 * Playback state for one recording. Packets are shown on a thread started by startPlay, and
	 * speed 0 means paused. Listeners are called on whichever thread triggers the event.
	 */
	protected Options opt = null; // 配置选项

	protected DefaultPlayReader reader = null; // 视频数据读取器对象
	protected VideoCanvas video = null; // 画布面板对象

	protected volatile float speed = 1.0f; // 快进倍数, 1.0为正常播放
	protected float lastSpeed = 1.0f; // 上一次播放速度

	protected volatile boolean stop = true; // 结束播放
	protected volatile boolean started = false; // 是否已开始播放

	protected volatile long pktTime = 0; //当前包播放时间
	protected long jumpTime = 0; // 跳转时间
	protected volatile boolean isJumping = false; // 是否正在进行跳转
	/**
	 * msec[0] holds the current packet time and msec[1] the previous one. The gap is computed only
	 * once a previous time exists, so the first packet is drawn without delay.
	 */
	protected long[] msec = new long[2]; // 存储当前包时间戳与上一包时间戳

	protected Vector<DefaultPlayListener> repository = new Vector<DefaultPlayListener>(); // 播放监听器存储库

	/**
	 * 构造函数, 初始化对象
	 * @param opt 配置选项对象
	 * @param reader 视频数据读取器对象
	 * @param video 画布面板对象
	 */
	public DefaultPlayControl(Options opt, DefaultPlayReader reader, VideoCanvas video) {
		this.opt = opt;

		this.reader = reader;
		this.video = video;
	}
	
	/**
	 * 开始播放
	 */
	public void startPlay() {
        stop = false;
        new Thread(this).start();
    }

	/**
	 * 停止播放
	 */
    public void stopPlay() {
        stop = true;
    }

    /**
     * Reads packets until stopped or until the recording ends, sleeping the scaled gap between
     * timestamps. playOver fires on every exit except a stop while paused.
     */
    public void run() {
    	long interval = 0;
    	DefaultPlayPacket packet = null;
    	
    	try {
    		if (opt.begintime != 0) { // 指定起始播放时间跳转位置
    			jump(opt.begintime);
    		}
    		
			while (!stop) {
				packet = reader.readPacket(); //读取一包数据
				
				pktTime = packet.getPktTime();
				msec[1] = msec[0];
				msec[0] = pktTime;
				if (msec[1] != 0) {
					interval = msec[0] - msec[1]; //获取距离上包的间隔时间 
				}
		        
				//当前包数据要用于跳转，则丢弃该包
				if (isJumping) {
		        	//读取包的时间小于要跳转的时间，则跳过该包数据
		        	if (pktTime < jumpTime) {
		        		// Packets before the jump target get no delay, so frames from the chosen
		        		// key frame up to the target are drawn at once.
		        		interval = 0;
		        	}else {
		        		//到达跳转时间
		        		isJumping = false;
		        		jumpEnd(); //调用跳转结束监听器
		        	}
		        } else {
		        	processChange(pktTime); //调用播放进度监听器
		        }
				
				//根据播放速度控制播放时间间隔
				while (speed <= 0) {
					// Polling every 200 ms lets stopPlay end the thread even while paused.
					Thread.sleep(200); //播放暂停，进行短时间睡眠
					if (stop) { // 暂停期间结束播放，则直接退出
						return;
					}
				}
				// Example: a 400 ms gap at 2x becomes 200 ms, and at 0.2x it becomes 2000 ms.
				interval = (long)(interval / speed); //根据播放速度，调整时间间隔
				//播放时间间隔小于等于0，则直接播放并继续循环
				if (interval <= 0) {
					// Equal or backward timestamps and all packets skipped during a jump reach
					// this branch and are drawn immediately.
					video.ProcessData(packet.getData(), isJumping);
					continue;
				}
				//播放时间间隔最大值为3s，避免因录像数据异常造成程序等待
				if (interval > 3000) {
					// This cap also applies after slowing down. A 1000 ms gap at 0.2x would be
					// 5000 ms and is cut to 3000.
					interval = 3000;
				}
				//线程指定时间间隔睡眠
				Thread.sleep(interval);
				
				//播放画面
				video.ProcessData(packet.getData(), isJumping);
			}
		} catch (EndException | EOFException e) {
			//播放到达结束点或文件终止符
		} catch (Exception e) {
			e.printStackTrace();
			// 实时发生错误则提示错误
			JOptionPane.showMessageDialog(null, e.getMessage(), opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		playOver();
    }


	/**
	 * 暂停播放
	 */
    public void pause() {
    	// Keeps the speed in use so play() can return to it. Pausing twice does not overwrite it
    	// with 0.
    	if (speed != 0) {
    		lastSpeed = speed;
    		speed = 0;
    		//调用播放速度监听器
    		speedChange(speed);
    	}
    }
    
    /**
	 * 恢复播放
	 */
    public void play() {
    	// lastSpeed starts at 1.0, so play() before any pause sets normal speed.
    	if (lastSpeed != 0) {
    		speed = lastSpeed;
    		//调用播放速度监听器
    		speedChange(speed);
    	}
    }

    /**
     * 重新播放
     */
    public void replay() {
    	// Rewinds to index 0 at 1x before the new reading thread starts, so it cannot read past the
    	// end first. Packets already read are served again from the reader's cached list.
    	speed = 1.0f; // 回放速度设置为1
    	reader.reset(); // 将视频数据读取器对象的当前索引置为0
    	startPlay();
    	//调用播放速度监听器
    	speedChange(speed);
    }
    
    /**
	 * 加速播放
	 */
	public void fast() {
		// At 1x and above the speed steps by 1, up to 20. Below 1x it steps by 0.2, so 0.8 goes to
		// 1.0 and then 2.0.
		if (speed >= 1.0f) {
			if (speed < Const.MAX_SPEED) {
				++speed; //加一倍速
			} else {
				speed = Const.MAX_SPEED;
			}
		} else {
			speed += 0.2f; //加0.2倍速
		}
		
		//调用播放速度监听器
		speedChange(speed);
	}

    /**
	 * 减速播放
	 */
	public void slow() {
		if (speed > 1.0f) {
			--speed; //减一倍速
		} else {
			// Compares tenths so float drift in the 0.2 steps is ignored. Example: 0.4 gives 4 > 2
			// and drops to 0.2, while 0.2 stays at 0.2. Slowing never reaches 0.
			if (Math.round(speed * 10) > Math.round(Const.MIN_SPEED * 10)) {
				speed -= 0.2f; //减0.2倍速
			}else {
				speed = Const.MIN_SPEED;
			}
		}
		
		//调用播放速度监听器
		speedChange(speed);
	}
	
    /**
     * 跳转指定播放时间
     * @param jumpTime 要跳转的播放时间
     */
    public void jump(long jumpTime) {
    	// The reader is moved back to the last key frame before the target. The run loop then
    	// drops timing until packet times reach jumpTime, which is kept at or before the last packet.
    	this.jumpTime = jumpTime;
    	isJumping = true;
    	reader.setJumpOffset(jumpTime); //选择数据读取器跳转播放时间
    	int last = reader.packetList.size() - 1; // 跳转时间在最后一包之后，则跳转到最后一包
    	if (last >= 0) {
    		this.jumpTime = Math.min(jumpTime, reader.packetList.get(last).getPktTime());
    	}
    	jumpStart(); //调用跳转开始监听器
    }
  
    /**
	 * 获取当前包播放时间
	 * @return 当前包播放时间
	 */
	public long getPktTime() {
    	return pktTime;
    }


  //监听器 
  /**
	 * 添加监听器
	 * @param listener 要添加的监听器
	 */
	public void addPlaylistener(DefaultPlayListener listener) {
		repository.addElement(listener);
	}
	
	/**
	 * 调用播放进度监听器
	 * @param pktTime 当前包播放时间
	 */
	public void processChange(long pktTime) {
		// Iterates a snapshot enumeration of the Vector. Each listener runs synchronously on the
		// caller's thread.
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onProcessChanged(pktTime);
		}
	}
	
	/**
	 * 调用播放速度监听器
	 * @param speed 当前播放速度
	 */
	public void speedChange(float speed) {
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onSpeedChanged(speed);
		}
	}
	
	/**
	 * 调用跳转开始监听器
	 */
	public void jumpStart() {
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onJumpStart();
		}
	}
	
	/**
	 * 调用跳转结束监听器
	 */
	public void jumpEnd() {
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onJumpEnd();
		}
	}
	
	/**
	 * 调用播放结束监听器
	 */
	public void playOver() {
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onPlayOver();
		}
	}
	
	/**
	 * 调用会话阻断监听器
	 */
	public void sessionBlock() {
		Enumeration<DefaultPlayListener> enume = repository.elements();
		while (enume.hasMoreElements()) {
			DefaultPlayListener defaultPlayListener = enume.nextElement();
			defaultPlayListener.onSessionBlock();
		}
	}
}
