/*
 * Playback east panel: the default east panel built from options and play control, then given its
 * tab panel through addTabPanel.
 */
package com.qualevo.playback;

import com.qualevo.basic.DefaultEastPanel;
import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.Options;

public class PlaybackEastPanel extends DefaultEastPanel {
	
	public PlaybackEastPanel(Options opt, DefaultPlayControl playControl) {
		super(opt, playControl);
		addTabPanel();
	}
	
}
