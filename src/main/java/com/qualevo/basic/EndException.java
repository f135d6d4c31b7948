/*
 * Checked exception the reader throws at end of data or past the end time.
 */
package com.qualevo.basic;

/**
 * 播放结束异常
 */
public class EndException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * 播放结束异常类构造函数
	 */
	public EndException() {
		super();
	}

	/**
	 * 播放结束异常
	 */
	public EndException(String msg) {
		super(msg);
	}
}
