/*
 * Drives DefaultPlayControl's speed steps, pause and replay directly, without a player window.
 */
package com.qualevo.basic;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import com.qualevo.media.VideoCanvas;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class DefaultPlayControlTest {
    /**
     * No reader or canvas is given, since the speed and pause tests need neither.
     */
    final DefaultPlayControl control = new DefaultPlayControl(english(), null, null);

    void assertSpeed(float expected) {
        assertEquals(expected, control.speed, 0.0001f);
    }

    @Test
    public void fastAndSlowStepAndStopAtTheirBounds() {
        // From 1, each fast adds 1 up to a cap of 20, and a slow from there takes 1 off.
        control.fast();
        assertSpeed(2);
        for (int i = 0; i < 30; i++) {
            control.fast();
        }
        assertSpeed(20);
        control.slow();
        assertSpeed(19);

        control.speed = 1;
        control.slow();
        // At or below 1 the steps are 0.2: 1 goes to 0.8, ten more slows stop at 0.2, and four
        // fasts climb back through 0.4, 0.6 and 0.8 to 1 before whole steps resume.
        assertSpeed(0.8f);
        for (int i = 0; i < 10; i++) {
            control.slow();
        }
        assertSpeed(0.2f);
        for (int i = 0; i < 4; i++) {
            control.fast();
        }
        assertSpeed(1);
        control.fast();
        assertSpeed(2);
    }

    @Test
    public void pauseKeepsTheSpeedForPlay() {
        final int[] notices = new int[1];
        control.addPlaylistener(new DefaultPlayListener() {
            public void onSpeedChanged(float speed) { notices[0]++; }
            public void onProcessChanged(long pktTime) { }
            public void onJumpStart() { }
            public void onJumpEnd() { }
            public void onPlayOver() { }
            public void onSessionBlock() { }
        });
        control.fast();
        control.fast();
        control.pause();
        control.pause();
        assertSpeed(0);
        // Two speed-ups and two pauses give only three notices in all.
        assertEquals(3, notices[0]);
        control.play();
        // Pausing keeps the last speed, 3, and play restores it.
        assertSpeed(3);
    }

    @Test
    public void replayRewindsBeforeItsThreadReads() throws Exception {
        Options opt = english();
        // A reader slow to rewind: a thread started before the rewind finds the end at once.
        DefaultPlayReader reader = new DefaultPlayReader(new ByteArrayInputStream(PlaybackJobsTest.frames(3).bytes.toByteArray()), opt) {
            public void reset() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                super.reset();
            }
        };
        reader.readHeader();
        try {
            while (true) {
                reader.readPacket(); // played once to the end
            }
        } catch (EOFException end) {
        }
        DefaultPlayControl replayed = new DefaultPlayControl(opt, reader, new VideoCanvas(opt.width, opt.height, opt.bpp));
        replayed.replay();
        // BEGIN + 200 is the last of the three frames, and the thread reaches it only if it reads
        // after the rewind.
        waitFor(() -> replayed.getPktTime() == PlaybackJobsTest.BEGIN + 200);
    }
}
