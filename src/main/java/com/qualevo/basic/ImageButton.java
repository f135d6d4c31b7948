/*
 * A JButton that shows its text with normal, pressed and disabled icons loaded from the classpath.
 */
package com.qualevo.basic;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * 图片按钮, 显示文本和类路径中的正常、按下、禁用三种图片
 */
public class ImageButton extends JButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Each path goes through Class.getResource, so a path without a leading slash resolves
	 * relative to this class's package.
	 */
	public ImageButton(String text, String icon, String pressedIcon, String disabledIcon) {
		super(text, new ImageIcon(ImageButton.class.getResource(icon)));
		setPressedIcon(new ImageIcon(ImageButton.class.getResource(pressedIcon)));
		setDisabledIcon(new ImageIcon(ImageButton.class.getResource(disabledIcon)));
	}
}
