/*
 * Session monitor window that reuses the default play frame and only replaces the title with the
 * SESSION_MONITOR string from the options.
 */
package com.qualevo.monitor;

import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.DefaultPlayFrame;
import com.qualevo.basic.Options;
import com.qualevo.playback.PlaybackEastPanel;

import javax.swing.JPanel;

public class MonitorPlayFrame extends DefaultPlayFrame {

	public MonitorPlayFrame(Options opt, JPanel playPanel,
			DefaultPlayControl playControl, PlaybackEastPanel eastPanel) {
		super(opt, playPanel, playControl, eastPanel);
	}

	@Override
	public void setFrameTitle() {
		this.setTitle(opt.getString("SESSION_MONITOR"));
	}

}
