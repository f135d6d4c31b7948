/*
 * Builds the top-level playback window, with the play panel in the centre and the side panel to
 * the east. The icon is loaded from the classpath, and closing the window stops playback before
 * the process exits. The constructor stores the parts and lays them out; showFrame must be called
 * afterwards to pack and centre the window.
 */
package com.qualevo.basic;

import com.qualevo.playback.PlaybackEastPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 播放窗口框架
 */
public class DefaultPlayFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	protected Options opt = null; // 配置选项
	
	protected JPanel playPanel = null; //播放画布面板
	protected JPanel eastPanel = null; //其他操作面板
	protected DefaultPlayControl playControl = null; // 播放控制器

	/**
	 * 构造函数, 初始化对象
	 * @param opt 配置选项对象
	 * @param playPanel 播放面板对象
	 * @param playControl 播放控制器对象
	 * @param eastPanel 其他操作面板对象
	 */
	public DefaultPlayFrame(Options opt, JPanel playPanel, DefaultPlayControl playControl, PlaybackEastPanel eastPanel) {
		this.opt = opt;
		this.playPanel = playPanel;
		this.playControl = playControl;
		this.eastPanel = eastPanel;
		initFrame();
	}

	/**
	 * 初始化窗口相关参数（页面框架设置）
	 */
	private void initFrame() {
		setLayout(new BorderLayout());
		add(playPanel, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);
		//获取图标
		try {
			// An IOException while reading the icon is only printed, and the frame is still built
			// without an icon.
			setIconImage(ImageIO.read(DefaultPlayFrame.class.getResource("/images/icon.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		setFrameTitle();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		addFrameWindowListener();
	}

	/**
	 * 设置页面标题
	 */
	public void setFrameTitle() {
		setTitle("");
	}
	
	/**
	 * 添加播放窗口监听事件
	 */
	public void addFrameWindowListener() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Sets the control's stop flag so the playback loop leaves at its next check; the
				// default close operation then exits the application.
				playControl.stopPlay();
				super.windowClosing(e);
			}
		});
	}

	/**
	 * 显示页面
	 */
	public void showFrame() {
		setVisible(true);
		// pack runs before centreWindow because centring reads getSize, which holds the packed
		// preferred size only after this call.
		pack();
		centreWindow();
	}

	/**
	 * 页面居中显示
	 */
	private void centreWindow() {
		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();

		// Allow for Insets
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());

		// Work out the maximum height and width of the working area of the screen
		Dimension workArea = new Dimension();
		workArea.height = screen_size.height - screenInsets.top - screenInsets.bottom;
		workArea.width = screen_size.width - screenInsets.left - screenInsets.right;

		// Centre the window
		Dimension window_size = getSize();
		// The window is first clamped to the usable screen area (screen size minus insets), then
		// centred inside it; for a 1920x1080 screen with a 40-pixel bottom inset and a 1000x600
		// window, the work area is 1920x1040, x is 460 and y is 220.
		if (window_size.width > workArea.width) {
			window_size.width = workArea.width;
		}
		if (window_size.height > workArea.height) {
			window_size.height = workArea.height;
		}
		int x = (workArea.width - window_size.width) / 2;
		if (x < 0) {
			x = 0;
		}
		int y = (workArea.height - window_size.height) / 2;
		if (y < 0) {
			y = 0;
		}
		Point point = new Point(x, y);
		// The centred offsets are relative to the work area, so the left and top insets move them
		// back into screen coordinates.
		point.x += screenInsets.left;
		point.y += screenInsets.top;

		// Set the size and location
		setSize(window_size);
		setLocation(point);
	}
}
