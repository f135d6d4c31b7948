/*
 * Playback window: a default play frame that takes its title from the replay file named in the
 * options' arguments.
 */
package com.qualevo.playback;

import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.DefaultPlayFrame;
import com.qualevo.basic.Options;

import javax.swing.JPanel;

public class PlaybackPlayFrame extends DefaultPlayFrame {

	public PlaybackPlayFrame(Options opt, JPanel playPanel, DefaultPlayControl playControl, PlaybackEastPanel eastPanel) {
		super(opt, playPanel, playControl, eastPanel);
	}

	@Override
	public void setFrameTitle() {
		// The title is opt.argument.replayfile exactly as stored, with no formatting or fallback.
		setTitle(opt.argument.replayfile);
	}
}
