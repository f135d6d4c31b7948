/*
 * Play panel for live monitoring: it enables only the block button and hides and disables play,
 * pause, fast and slow. It installs a disabled slider set to zero and routes the block action to
 * the control's blockSession.
 */
package com.qualevo.monitor;

import com.qualevo.basic.DefaultPlayPanel;
import com.qualevo.basic.Options;
import com.qualevo.media.VideoCanvas;

import javax.swing.JSlider;

public class MonitorPlayPanel extends DefaultPlayPanel {
	private MonitorPlayControl monitorPlayControl;

	public MonitorPlayPanel(Options opt, VideoCanvas canvas,
			MonitorPlayControl control) {
		super(opt, canvas, control);
		this.monitorPlayControl = control;
	}

	@Override
	public void initPanelButtonsVisible() {
		blockBtn.setEnabled(true);
		playBtn.setEnabled(false);
		playBtn.setVisible(false);
		pauseBtn.setEnabled(false);
		pauseBtn.setVisible(false);
		fastBtn.setEnabled(false);
		fastBtn.setVisible(false);
		slowBtn.setEnabled(false);
		slowBtn.setVisible(false);
	}

	@Override
	public void addPlaySlider() {
		playSlider = new JSlider();
		playSlider.setValue(0);
		playSlider.setEnabled(false);
	}

	@Override
	public void onSessionBlock() {
		monitorPlayControl.blockSession();
	}
}
