/*
 * Assembles the playback view and reacts to the controller. A card layout switches between a wait
 * message and the scrolling video canvas, a button row drives pause, resume, speed and session
 * blocking, and a slider both shows and sets the position. The panel implements the listener
 * interface, so progress, speed, jump and end events update the slider, the labels and which
 * buttons are shown. Buttons are built in the constructor, while addCanvasPanel and
 * addControlPanel must be called afterwards to build and add the two sub-panels. Slider values are
 * milliseconds counted from opt.beginmillisecond.
 */
package com.qualevo.basic;

import com.qualevo.media.VideoCanvas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 默认播放面板，添加播放所需要的组件，并设置其属性
 *
 */
public class DefaultPlayPanel extends JPanel implements DefaultPlayListener {
	private static final long serialVersionUID = 1L;
	
	protected Options opt = null; // 配置选项
	
	protected VideoCanvas canvas = null; // 图像画布对象
	
	protected DefaultPlayControl control = null; // 播放控制对象
	
	protected CardLayout playCardLayout = null; // 卡片布局对象
	protected JPanel playPanel = null; // 播放控制面板
	protected ScrollPane scrollPane = null; // 播放面板滚动框
	
	protected DefaultWaitPanel waitPanel = null; // 等待提示面板
	
	protected JSlider playSlider = null; // 播放进度条
	
	protected JPanel panelButtons = null; // 按钮面板
	protected JPanel controlPanel = null; // 控制面板
	
	protected ImageButton playBtn = null; // 播放按钮
	protected ImageButton pauseBtn = null; // 暂停按钮
	protected ImageButton slowBtn = null; // 减速按钮
	protected ImageButton fastBtn = null; // 加速按钮
	protected ImageButton blockBtn = null; // 阻断按钮
	
	protected JLabel speedLabel = null; //播放速度文本
	protected JLabel timeLabel = null; // 时间文本
	
	/**
	 * Both formats render epoch milliseconds in the default time zone; the short one feeds the
	 * time label and the long one its tooltip.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("[HH:mm:ss]"); // 时间文本格式
	protected SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 完整时间文本格式

	/**
	 * Set by onPlayOver and cleared by replay; while true, the play button restarts from the
	 * beginning instead of resuming.
	 */
	protected boolean isPlayOver = false; // 播放结束标志
	
	/**
	 * 构造函数
	 * @param opt 配置选项对象
	 * @param canvas 图像画布对象
	 * @param control 播放控制对象
	 */
	public DefaultPlayPanel(Options opt, VideoCanvas canvas, DefaultPlayControl control) {
		this.opt = opt;
		this.control = control;
		this.canvas = canvas;
		// The buttons and labels must exist before addControlPanel, which places them in the
		// button row.
		initPanelButtons();
		this.setLayout(new BorderLayout());
	}
	
	/**
	 * 添加画布面板到播放面板
	 */
	public void addCanvasPanel() {
		createCanvasPanel(opt, canvas); // 创建画布面板
		add(playPanel, BorderLayout.CENTER); // 添加播放面板到窗口中央
	}
	
	/**
	 * 添加控制面板到播放面板
	 */
	public void addControlPanel() {
		createControlPanel(); // 创建控制面板
		add(controlPanel, BorderLayout.SOUTH); // 显示控制面板到播放面板南方
	}
	
	 /**
     * 创建画布面板
     * @param opt 配置选项对象
     * @param canvas 绘图面板对象
     */
    private void createCanvasPanel(Options opt, VideoCanvas canvas) {
    	playCardLayout = new CardLayout(0, 0);
        playPanel = new JPanel(playCardLayout);
        // The card area is made 5 pixels larger in each direction than the scroll pane that holds
        // the canvas.
        playPanel.setPreferredSize(new Dimension(opt.width + 5, opt.height + 5)); //设置面板大小
        waitPanel = new DefaultWaitPanel(opt); //添加等待提示面板
        playPanel.add(waitPanel, "Wait");
        scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED); //添加滚动面板
        scrollPane.add(canvas);
        scrollPane.setPreferredSize(new Dimension(opt.width, opt.height));
        playPanel.add(scrollPane, "Canvas");
        // The card names "Wait" and "Canvas" must match those used by play, onJumpStart, onJumpEnd
        // and onSessionBlock; the canvas card is shown first.
        playCardLayout.show(playPanel, "Canvas");
    }

    /**
     * 创建控制面板
     */
    private void createControlPanel() {
    	controlPanel = new JPanel(new BorderLayout()); // 添加控制面板中各面板
        addPanelButtons(); // 添加并初始化按钮面板
        controlPanel.add(panelButtons, BorderLayout.WEST);  //控制面板显示按钮面板
        addPlaySlider(); // 添加播放进度条
        controlPanel.add(new JToolBar.Separator());
        controlPanel.add(playSlider, BorderLayout.CENTER); //控制面板显示进度条
    }

    /**
	 * 添加按钮面板
	 */
    public void addPanelButtons() {
    	panelButtons = new JPanel(new FlowLayout()); //添加按钮面板
        panelButtons.add(slowBtn); // 减速按钮
        panelButtons.add(playBtn); // 播放按钮
        panelButtons.add(pauseBtn); // 暂停按钮
        panelButtons.add(fastBtn); // 加速按钮
        panelButtons.add(blockBtn); //阻断按钮
        panelButtons.add(speedLabel); //播放速度文本
        panelButtons.add(timeLabel); // 时间文本
       initPanelButtonsVisible(); //按钮初始化时显示状态设置
    }

   /**
	 * 按钮初始化时显示状态设置
    */
    public void initPanelButtonsVisible() {
    	// Playback is running at start, so only the pause button shows; play and pause swap
    	// visibility on each click.
    	playBtn.setVisible(false); // 隐藏播放按钮
    }
    
    /**
	 * 添加播放进度条
	 */
    public void addPlaySlider() {
    	playSlider = new JSlider(); //添加进度条，设置并初始化进度条
    	playSlider.setValue(0); // 进度条位置设置为0
    	// The slider works only when the header gave both a begin and an end time; its range is
    	// the duration in milliseconds, cast to int.
    	if (opt.beginmillisecond > 0 && opt.endmillisecond > 0) { // 获取到开始播放时间戳和结束播放时间戳
    		int millisecondCount = (int) (opt.endmillisecond - opt.beginmillisecond); //计算播放时间长度
    		playSlider.setMaximum(millisecondCount); //设置进度条的最大值
    		playSlider.setEnabled(true); // 进度条可用
    		playSlider.setPaintTrack(true); // 显示进度条
    		// 为该进度条添加控制事件
    		playSlider.addChangeListener(new ChangeListener() {
    			public void stateChanged(ChangeEvent e) {
    				// Fires for changes made by playback progress and by dragging alike, so the
    				// time label follows both.
    				long curtime = opt.beginmillisecond + playSlider.getValue(); // 获得当前位置时间戳
    				Date d = new Date(curtime); // 初始化当前位置日期
    				timeLabel.setText(dateFormat.format(d)); //时间文本
    				timeLabel.setToolTipText(fullDateFormat.format(d)); // 提示窗口显示完整文本信息
    			}
    		});
    		playSlider.addMouseListener(new MouseAdapter() {
    			//按下鼠标，暂停播放
    			public void mousePressed(MouseEvent e) {
    				// Calls the controller directly, so the speed is saved and zeroed but the
    				// buttons keep their running state.
    				control.pause(); // 暂停播放
    			}
    			
    			// 释放鼠标，改变播放进度
    			public void mouseReleased(MouseEvent e) {
    				// 按鼠标位置计算进度偏移
    				long offset = Math.max(0, Math.min(playSlider.getMaximum(), Math.round((double)playSlider.getMaximum() / playSlider.getWidth() * e.getX())));
    				long jmptime = offset + opt.beginmillisecond; // 跳转时间戳等于起始播放时间戳加进度偏移
    				playSlider.setValue((int)offset); // 进度条滑到指定位置
    				control.jump(jmptime); // 播放控制对象跳转到指定时间戳
    				// Restores the speed saved by the press's pause, so playback continues at the
    				// earlier rate after the jump.
    				control.play(); // 开始播放
    			}
    		});
    	} else { // 无播放时间戳则进度条无法使用
    		playSlider.setEnabled(false); // 进度条禁用
    	}
    }

    /**
     * 初始化按钮面板
     */
	private void initPanelButtons() {
		slowBtn = new ImageButton(opt.getString("SLOW"), "/images/slowE.png", "/images/slowP.png", "/images/slowD.png");
		slowBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				slow();
			}
		}); // 添加减速播放按钮
		
		playBtn = new ImageButton(opt.getString("PLAY"), "/images/playE.png", "/images/playP.png", "/images/playD.png");
		playBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				play();
			}
		}); //添加恢复播放按钮
		
		pauseBtn = new ImageButton(opt.getString("PAUSE"), "/images/pauseE.png", "/images/pauseP.png", "/images/pauseD.png");
		pauseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pause();
			}
		});	//添加暂停播放按钮
		
		fastBtn = new ImageButton(opt.getString("FAST"), "/images/fastE.png", "/images/fastP.png", "/images/fastD.png");
		fastBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fast();
			}
		});	//添加加速播放按钮
		
		blockBtn = new ImageButton(opt.getString("BLOCK"), "/images/stopE.png", "/images/stopP.png", "/images/stopD.png");
		blockBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int ret = JOptionPane.showConfirmDialog(null,
						opt.getString("BLOCK_SESSION_TIPS"), opt.getString("BLOCK_SESSION"), JOptionPane.OK_CANCEL_OPTION); // 设置提示窗口属性
				//点击确认，调用会话阻断监听器
				if (ret == JOptionPane.OK_OPTION) {
					// Notifies every listener registered on the controller; this panel's
					// onSessionBlock runs only if the panel was added as one.
					control.sessionBlock(); // 调用会话阻断监听器
				}
			}
		});	//添加会话阻断按钮
		
		speedLabel = new JLabel("[1X]");
		timeLabel = new JLabel("[00:00:00]");//播放时间
	}
	
	/**
    * 播放按钮单击事件监听
    */
	public void play() {
		// Once playback has ended the reading thread has exited, so replay starts a new thread
		// from the first packet instead of restoring the speed.
		if (isPlayOver) { // 重新播放
			replay();
		} else { // 正常播放
			control.play(); // 播放控制对象播放
		}
		
		playBtn.setVisible(false); // 隐藏播放按钮
		pauseBtn.setVisible(true); // 显示暂停按钮
		slowBtn.setEnabled(true); // 慢放按钮可用
		fastBtn.setEnabled(true); // 快放按钮可用
		// Brings the canvas back in case a jump or session-block message was showing.
		playCardLayout.show(playPanel, "Canvas"); // 隐藏等待提示面板，显示图像画布面板
	}
	
	/**
	 * 暂停按钮单击事件监听
	 */
	public void pause() {
		control.pause(); // 播放控制对象暂停播放
		
		playBtn.setVisible(true); //显示播放按钮
		pauseBtn.setVisible(false); //隐藏暂停按钮
		// Speed buttons stay disabled while paused, so the speed cannot be changed while it is
		// zero.
		slowBtn.setEnabled(false); //慢放按钮不可用
		fastBtn.setEnabled(false); //快放按钮不可用
	}
	
	/**
	 * 快放按钮单击事件监听
	 */
	public void fast() {
		control.fast(); // 播放控制对象加速播放
	}
	
	/**
	 * 慢放按钮单击事件监听
	 */
	public void slow() {
		control.slow(); // 播放控制对象减速播放
	}
	
	/**
	 * 重新播放
	 */
	private void replay() {
		// The controller rewinds the reader and starts a new thread at 1x; clearing the flag makes
		// the next play click resume instead of restarting again.
		control.replay(); // 播放控制对象重新播放
		playBtn.setVisible(false); // 隐藏播放按钮
		pauseBtn.setVisible(true); // 显示暂停按钮
		slowBtn.setEnabled(true); // 慢放按钮可用
		fastBtn.setEnabled(true); // 快放按钮可用
		isPlayOver = false; //播放结束标记为false
	}
	
	/**
	 * 播放进度监听器
	 * @param pktTime 当前包播放时间
	 */
	public void onProcessChanged(long pktTime) {
		// Called from the playback thread for each packet outside a jump; with a begin time of
		// 1000000 and a packet at 1015000 the slider moves to 15000.
		if (playSlider.isEnabled()) { // 播放进度条可用
			long val = pktTime - opt.beginmillisecond; //计算进度条值
			playSlider.setValue((int) val); //播放进度条显示进度
		}
		timeLabel.setText(dateFormat.format(new Date(pktTime))); //时间文本显示当前播放时间
	}
	
	/**
	 * 播放速度监听器
	 * @param speed 当前播放速度
	 */
	public void onSpeedChanged(float speed) {
		String s;
	    // Speed 0 means paused. Speeds of 1 or more are truncated to an integer, so 3.0 shows as
	    // [3X], and slower speeds keep one decimal, so 0.4 shows as [0.4X].
	    if (speed == 0) {// 播放速度为0，暂停播放
	      s = String.format("[%s]", opt.getString("PAUSE"));
	    } else if (speed >= 1) { //播放速度大于等于1，显示整数倍速 xX
	      s = String.format("[%dX]", (int) speed);
	    } else { //播放速度小于1，慢放显示 x.xX
	      s = String.format("[%.1fX]", speed);
	    }
	    speedLabel.setText(s);
	}

  	/**
	 * 跳转开始监听器，跳转中显示等待提示框
	 */
	public void onJumpStart() {
		// Shown while the controller skips packets up to the jump target; onJumpEnd switches back
		// once a packet reaches that time.
		playCardLayout.show(playPanel, "Wait"); //显示等待页面
		waitPanel.showMsg(opt.getString("JUMP_WAIT"));
	}
	
	 /**
	 * 跳转结束监听器，跳转结束后显示播放画面
	 */
	public void onJumpEnd() {
		playCardLayout.show(playPanel, "Canvas"); //卡片布局显示播放画布面板
	}
	
	/**
	 * 播放结束监听器
	 */
	public void onPlayOver() {
		if (playSlider.isEnabled()) {
			// The slider is moved to its maximum whatever time the last played packet had.
			playSlider.setValue(playSlider.getMaximum()); //滑动条设置到结尾位置
		}
		isPlayOver = true; //播放结束标记改为true
		slowBtn.setEnabled(false); // 慢放按钮不可用
		fastBtn.setEnabled(false); //快放按钮不可用
		playBtn.setVisible(true); //显示播放按钮
		pauseBtn.setVisible(false); //隐藏暂停按钮
	}
	
	/**
	 * 会话阻断监听器, 阻断当前会话,显示会话阻断提示信息
	 */
	public void onSessionBlock() {
		playCardLayout.show(playPanel, "Wait"); //显示等待页面
		waitPanel.showMsg(opt.getString("SESSION_BLOCK")); //添加提示信息
		// Uses this panel's pause, not only the controller's, so the buttons also switch to the
		// paused state; the message card stays until play shows the canvas again.
		pause(); //暂停播放
	}
}
