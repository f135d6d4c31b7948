/*
 * Supplies 256-entry palettes for 8-bit frames: the library palette itself, or a grey copy that
 * keeps the same indices.
 */
package com.qualevo.media.color;

import java.awt.image.IndexColorModel;

/**
 * 8位录像的调色板
 */
public class Colors {
	/**
	 * Mac系统256色调色板
	 */
	public static IndexColorModel createMacColors() {
		return org.monte.media.color.Colors.createMacColors();
	}

	/**
	 * 同样的256色转为灰度, 用于32位录像
	 */
	public static IndexColorModel createGrayMacColors() {
		IndexColorModel mac = createMacColors();
		byte[] gray = new byte[mac.getMapSize()];
		for (int i = 0; i < gray.length; i++) {
			// Weighted 30/59/11 sum: white gives 25500/100 = 255, and pure red gives 7650/100 =
			// 76.
			gray[i] = (byte) ((mac.getRed(i) * 30 + mac.getGreen(i) * 59 + mac.getBlue(i) * 11) / 100);
		}
		return new IndexColorModel(8, gray.length, gray, gray, gray);
	}
}
