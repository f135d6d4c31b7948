/*
 * Panel with one large, bold white label on a fixed blue background, used to show text such as
 * jump or block messages in place of the video.
 */
package com.qualevo.basic;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 默认等待页面视图对象
 * 对跳转页面等待时进行文本提示
 */
public class DefaultWaitPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	protected JLabel labMsg = new JLabel(); //初始化文本标签对象

	/**
	 * 构造函数, 对文本内容进行初始化
	 * @param opt 配置选项对象
	 */
	public DefaultWaitPanel(Options opt) {
		Font f;
		// The Chinese font is used only when the locale string is exactly zh_CN; any other locale
		// gets Arial.
		if (opt.langRes.getLocale().toString().equals("zh_CN")) {
			f = new Font("宋体", Font.BOLD, 30);
		} else {
			f = new Font("Arial", Font.BOLD, 30);
		}
		this.setBackground(new Color(24, 93, 123));
		labMsg.setFont(f);
		labMsg.setForeground(Color.white);
		// 把文本标签添加进面板
		this.add(labMsg);
	}
	
	/**
	 * 显示等待信息文本
	 * @param strMsg 等待信息文本
	 */
	public void showMsg(String strMsg) {
		labMsg.setText(strMsg);
	}
}
