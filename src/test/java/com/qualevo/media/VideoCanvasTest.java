/*
 * Drives VideoCanvas with frames from VideoCodecCore on a 16 by 8 canvas: first a key frame
 * encoded with no previous frame, then deltas from delta. It checks single pixels against mac
 * values at depth 8, and against their weighted grey at depth 32.
 */
package com.qualevo.media;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import com.qualevo.media.codec.VideoCodecCore;

import java.awt.Color;
import java.util.Arrays;

import org.junit.Test;

public class VideoCanvasTest {
    static final int W = 16, H = 8;
    final VideoCodecCore codec = new VideoCodecCore();
    final byte[] key = fill(W * H, 1);

    byte[] delta(byte[] prev, int color) throws Exception {
        byte[] frame = prev.clone();
        Arrays.fill(frame, 0, W, (byte) color);
        return encode(codec, frame, prev, W, H);
    }

    @Test
    public void eightBitFramesUseThePaletteAndAJumpKeepsTheShownImage() throws Exception {
        VideoCanvas canvas = new VideoCanvas(W, H, 8);
        canvas.ProcessData(encode(codec, key, null, W, H), false);
        assertEquals(mac(1), pixel(canvas, 0, 0));
        canvas.ProcessData(delta(key, 2), false);
        assertEquals(mac(2), pixel(canvas, 0, 0));
        assertEquals(mac(1), pixel(canvas, 0, 1));

        byte[] two = key.clone();
        Arrays.fill(two, 0, W, (byte) 2);
        // With true the canvas still shows 2, yet the empty delta below shows 3, so the skipped
        // delta must still change the decoded frame.
        canvas.ProcessData(delta(two, 3), true);
        assertEquals(mac(2), pixel(canvas, 0, 0));
        byte[] three = key.clone();
        Arrays.fill(three, 0, W, (byte) 3);
        canvas.ProcessData(encode(codec, three, three.clone(), W, H), false); // an empty delta
        assertEquals(mac(3), pixel(canvas, 0, 0));
    }

    @Test
    public void thirtyTwoBitFramesAreGrey() throws Exception {
        VideoCanvas canvas = new VideoCanvas(W, H, 32);
        canvas.ProcessData(encode(codec, key, null, W, H), false);
        Color shown = new Color(pixel(canvas, 0, 0));
        Color palette = new Color(mac(1));
        // The weights sum to 100, so white stays 255: (255*30 + 255*59 + 255*11) / 100 = 255.
        int grey = (palette.getRed() * 30 + palette.getGreen() * 59 + palette.getBlue() * 11) / 100;
        assertEquals(new Color(grey, grey, grey), shown);
        canvas.ProcessData(delta(key, 2), false);
        // Color(int) sets alpha to 255, so the OR makes the comparison use the colour bits only.
        assertNotEquals(shown.getRGB(), pixel(canvas, 0, 0) | 0xff000000);
    }
}
