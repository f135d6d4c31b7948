/*
 * Playback video panel: the default play panel over a video canvas, with its play and block
 * buttons hidden from the start.
 */
package com.qualevo.playback;

import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.DefaultPlayPanel;
import com.qualevo.basic.Options;
import com.qualevo.media.VideoCanvas;

public class PlaybackPlayPanel extends DefaultPlayPanel {

	public PlaybackPlayPanel(Options opt, VideoCanvas canvas, DefaultPlayControl playControl) {
		super(opt, canvas, playControl);
	}

	@Override
	public void initPanelButtonsVisible() {
		playBtn.setVisible(false);
		// The block button is disabled as well as hidden, so it stays inert if later code shows
		// it; the play button is only hidden.
		blockBtn.setEnabled(false);
		blockBtn.setVisible(false);
	}
}
