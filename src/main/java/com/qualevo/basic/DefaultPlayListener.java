package com.qualevo.basic;

import java.util.EventListener;

/**
 * 播放控制监听器
 *
 */
public interface DefaultPlayListener extends EventListener {
	/**
	 * 播放进度改变监听器
	 * @param pktTime 当前包播放时间 
	 */
	public void onProcessChanged(long pktTime);
	
	/**
	 * 播放速度改变监听器
	 * @param speed 播放快进倍数, 1.0为正常播放
	 */
	public void onSpeedChanged(float speed);
	
	/**
	 * 跳转开始监听器
	 */
	public void onJumpStart();
	
	/**
	 * 跳转结束监听器
	 */
	public void onJumpEnd();
	
	/**
	 * 播放结束监听器
	 */
	public void onPlayOver();
	
	/**
	 * 设置会话阻断监听器
	 */
	public void onSessionBlock();
}
