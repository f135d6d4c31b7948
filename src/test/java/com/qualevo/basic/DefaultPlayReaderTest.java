/*
 * Checks DefaultPlayReader against recordings written by TestSupport.Bhv: header parsing and its
 * rejections, packet framing, the end time, key-frame jumps and reading everything.
 */
package com.qualevo.basic;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class DefaultPlayReaderTest {
    static final long BEGIN = 1700000000000L;

    /**
     * readHeader runs here, so every returned reader starts at the first packet and opt already
     * holds the header values.
     */
    static DefaultPlayReader reader(byte[] bytes, Options opt) throws Exception {
        DefaultPlayReader reader = new DefaultPlayReader(new ByteArrayInputStream(bytes), opt);
        reader.readHeader();
        return reader;
    }

    static DefaultPlayReader reader(Bhv bhv) throws Exception {
        return reader(bhv.bytes.toByteArray(), english());
    }

    /** Key frames at 0, 1000 and 2000 ms, each followed by a delta 500 ms later. */
    static Bhv keyFrames(long end) throws Exception {
        // Builds six packets at 0, 500, 1000, 1500, 2000 and 2500 ms, with key frames at list
        // indexes 0, 2 and 4.
        Bhv bhv = new Bhv(BEGIN, end, 8, 4, 8);
        for (int i = 0; i < 3; i++) {
            bhv.frame(true, BEGIN + i * 1000, i + 1).frame(false, BEGIN + i * 1000 + 500, i + 10);
        }
        return bhv;
    }

    static void assertHeaderRejected(byte[] header, int at, int value, Class<?> error) {
        // Each case changes one byte of a copy, and the exception class must match exactly, so a
        // subclass fails the check.
        byte[] bad = header.clone();
        bad[at] = (byte) value;
        try {
            reader(bad, english());
            fail("accepted a header with byte " + at + " = " + value);
        } catch (Exception e) {
            assertEquals(error, e.getClass());
        }
    }

    @Test
    public void headerFillsTheOptionsAndRejectsEachBadField() throws Exception {
        Options opt = english();
        reader(new Bhv(BEGIN + 250, BEGIN + 9250, 640, 480, 32).bytes.toByteArray(), opt);
        assertEquals(BEGIN + 250, opt.beginmillisecond);
        assertEquals(BEGIN + 9250, opt.endmillisecond);
        assertEquals(INFO, opt.Info);
        assertEquals(Arrays.asList(640, 480, 32), Arrays.asList(opt.width, opt.height, opt.bpp));

        byte[] header = new Bhv(BEGIN, 0, 8, 4, 8).bytes.toByteArray();
        // Header offsets are "bhv" at 0-2, the version at 3, the header length at 4, the begin and
        // end times at 8-23, the info length at 24 and the info from 28. The screen part then
        // starts with a byte, a length int, and a byte at +5.
        int info = 28 + INFO.length(); // the screen part starts after the session JSON
        assertHeaderRejected(header, 0, 'x', Exception.class);
        assertHeaderRejected(header, 3, 2, FileFormatException.class);
        // Setting the top byte of the info length makes that length negative.
        assertHeaderRejected(header, 24, 0x80, FileFormatException.class); // negative info length
        assertHeaderRejected(header, info, 24, FileFormatException.class);
        assertHeaderRejected(header, info + 5, 2, FileFormatException.class);
    }

    @Test
    public void packetFramingErrors() throws Exception {
        Bhv shortLength = new Bhv(BEGIN, 0, 8, 4, 8);
        shortLength.out.writeByte(9);
        // A length of 12 is shorter than the 13 header bytes themselves.
        shortLength.out.writeInt(12);
        shortLength.out.writeLong(0);
        try {
            reader(shortLength).readPacket();
            fail();
        } catch (IOException e) {
            assertEquals("Invalid packet length", e.getMessage());
        }

        Bhv cutOff = new Bhv(BEGIN, 0, 8, 4, 8).packet(9, BEGIN, new byte[10]);
        // Dropping the last 4 of the 10 data bytes cuts the packet off inside its data.
        byte[] bytes = Arrays.copyOf(cutOff.bytes.toByteArray(), cutOff.bytes.size() - 4);
        try {
            reader(bytes, english()).readPacket();
            fail();
        } catch (EndException e) {
            assertEquals("File Eof!", e.getMessage());
        }
    }

    @Test
    public void endTimeEndsReadingUnlessItIsZero() throws Exception {
        DefaultPlayReader ended = reader(keyFrames(BEGIN + 1000));
        for (int i = 0; i < 3; i++) {
            ended.readPacket();
        }
        try {
            // The third read was the packet at exactly the end time, 1000 ms; ending past it
            // carries no message.
            ended.readPacket(); // 1500 ms, past the end
            fail();
        } catch (EndException e) {
            assertNull(e.getMessage());
        }

        DefaultPlayReader open = reader(keyFrames(0));
        for (int i = 0; i < 6; i++) {
            open.readPacket();
        }
        try {
            open.readPacket();
            fail();
        } catch (EOFException e) {
            // With no end time, the stream's own end stops reading, and every key frame index was
            // recorded along the way.
            assertEquals(Arrays.asList(0, 2, 4), open.keyFrameIndexList);
        }
    }

    @Test
    public void jumpGoesToTheLastKeyFrameBeforeTheTarget() throws Exception {
        DefaultPlayReader reader = reader(keyFrames(0));
        reader.setJumpOffset(BEGIN + 1500);
        // The last key frame before 1500 ms is the one at 1000 ms, list index 2.
        assertEquals(2, reader.curIndex);
        assertEquals(BEGIN + 1000, reader.readPacket().getPktTime());
        // Packets at 0 to 2000 ms, indexes 0 to 4, are in the list.
        assertEquals(5, reader.packetList.size()); // read up to the first packet past the target

        reader.setJumpOffset(BEGIN + 1000); // a key frame at the target itself is not before it
        assertEquals(0, reader.curIndex);
        reader.setJumpOffset(BEGIN + 9000);
        // A target past every packet lands on the last key frame, index 4.
        assertEquals(4, reader.curIndex);
        reader.reset();
        assertEquals(BEGIN, reader.readPacket().getPktTime());
    }

    @Test
    public void readAllPacketLeavesTheIndexAtTheLastKeyFrame() throws Exception {
        DefaultPlayReader reader = reader(keyFrames(0));
        reader.readAllPacket();
        assertEquals(6, reader.packetList.size());
        assertEquals(4, reader.curIndex);

        DefaultPlayReader ended = reader(keyFrames(BEGIN + 1600));
        ended.readAllPacket();
        // An end of 1600 ms keeps the packets at 0 to 1500 ms, so the last key frame read is index
        // 2.
        assertEquals(4, ended.packetList.size());
        assertEquals(2, ended.curIndex);
    }
}
