/*
 * Builds the playback side panel from header values set in the test, and checks how it cuts long
 * session names and formats times.
 */
package com.qualevo.basic;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import com.qualevo.playback.PlaybackEastPanel;

import javax.swing.JLabel;

import org.junit.Test;

public class DefaultEastPanelTest {
    static final long BEGIN = 1700000000000L;

    static PlaybackEastPanel panel(long end) {
        Options opt = english();
        opt.beginmillisecond = BEGIN;
        opt.endmillisecond = end;
        // The lengths sit around the cut: the 15-character user name stays whole with no tooltip,
        // the 16-character device name shows its first 15 characters plus "...", and service_type
        // 99 has no name.
        opt.Info = "{\"username\":\"fifteen-chars-x\",\"resource_name\":\"sixteen-chars-xy\",\"resource_ip\":\"192.0.2.1\","
                + "\"service_type\":99,\"resource_port\":23,\"account\":\"a-twenty-char-accnt\",\"tool_name\":\"telnet\"}";
        return new PlaybackEastPanel(opt, null);
    }

    @Test
    public void longNamesAreCutWithTheirFullTextAsTooltip() {
        PlaybackEastPanel panel = panel(BEGIN);
        JLabel user = label(panel, "User: ");
        assertEquals("User: fifteen-chars-x", user.getText());
        assertNull(user.getToolTipText());
        JLabel device = label(panel, "Device name: ");
        assertEquals("Device name: sixteen-chars-x...", device.getText());
        assertEquals("sixteen-chars-xy", device.getToolTipText());
        assertEquals("a-twenty-char-accnt", label(panel, "Account: ").getToolTipText());
        assertNotNull(label(panel, "Service: Unknown"));
    }

    @Test
    public void durationInDaysHoursMinutesSecondsOrUnknownWithoutEnd() {
        // 26 h 3 min 4 s is 93784 s and shows as 1d 2h 3m 4s; the extra 999 ms are dropped, not
        // rounded up.
        long length = ((26 * 60 + 3) * 60 + 4) * 1000L + 999;
        assertNotNull(label(panel(BEGIN + length), "Duration: 1d 2h 3m 4s"));
        // An end time of 0 gives no end, so both the end time and the duration read Unknown.
        PlaybackEastPanel open = panel(0);
        assertNotNull(label(open, "Duration: Unknown"));
        assertNotNull(label(open, "End time: Unknown"));
    }
}
