/*
 * Runs live session monitoring: after starting the reader's session monitor, it hands each
 * non-null packet to the canvas until stop is set. Packets come from readPacket until it throws
 * EndException or EOFException, and from getPacket after that. Other errors are shown in a dialog,
 * and the reader is always closed when run ends.
 */
package com.qualevo.monitor;

import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.DefaultPlayPacket;
import com.qualevo.basic.EndException;
import com.qualevo.basic.Options;
import com.qualevo.media.VideoCanvas;

import java.io.EOFException;

import javax.swing.JOptionPane;

public class MonitorPlayControl extends DefaultPlayControl {
	private boolean isRealTimeData = false;
	private MonitorPlayReader monitorPlayReader = null;

	public MonitorPlayControl(Options opt, MonitorPlayReader reader,
			VideoCanvas video) {
		super(opt, reader, video);
		monitorPlayReader = reader;
	}

	public void run() {
		try {
			// 启动会话监控
			monitorPlayReader.startSessionMonitor();
			DefaultPlayPacket packet = null;
			 //如果播放到最后了，堵塞获取最新状态监控
            try{ 	
            	while (!stop) 
        		{
        			packet = monitorPlayReader.readPacket();
        			if (packet != null) {
        				video.ProcessData(packet.getData(), false);
        			}
        		}
            } catch(EndException | EOFException e) {
            	while (!stop) 
        		{
        			packet = monitorPlayReader.getPacket();
        			if (packet != null) {
        				video.ProcessData(packet.getData(), false);
        			}
        		}
            }

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(),
					opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally {
			monitorPlayReader.close();
		}
	}

	/**
	 * Makes the same switch once: the first EOFException sets isRealTimeData and that call returns
	 * null, and later calls use getPacket.
	 */
	private DefaultPlayPacket getPacket() throws Exception {
		DefaultPlayPacket packet = null;
		if (isRealTimeData) {
			packet = monitorPlayReader.getPacket();
		} else {
			try {
				packet = monitorPlayReader.readPacket();
			} catch (EOFException e) {
				isRealTimeData = true;
			}
		}
		return packet;
	}

	public void blockSession() {
		try {
			monitorPlayReader.sessionBlock();
			// stop is set only after sessionBlock succeeds, so a failed block leaves the run loop
			// going.
			stop = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(),
					opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
