/*
 * Provides test helpers. Bhv writes .bhv recordings byte for byte, with the same codec the player
 * decodes. The static helpers start the program on its own thread, poll until a condition holds,
 * run code on the event thread, and find or answer the player's windows and components.
 */
package com.qualevo.basic;

import com.qualevo.media.VideoCanvas;
import com.qualevo.media.codec.VideoCodecCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Writes recordings as the bastion host does, and finds and drives the player's windows. */
public class TestSupport {
    /**
     * The header's session JSON, all ASCII, so its length in chars equals its UTF-8 byte length;
     * the username has 21 characters and service_type is 16.
     */
    public static final String INFO = "{\"username\":\"a-very-long-user-name\",\"resource_name\":\"srv\","
            + "\"resource_ip\":\"192.0.2.1\",\"service_type\":16,\"resource_port\":22,\"account\":\"root\",\"tool_name\":\"putty\"}";

    /** A recording in the .bhv layout: header, then packets of type, length, seconds, nanoseconds, data. */
    public static class Bhv {
        /**
         * out writes into bytes, so bytes always holds the recording written so far, header first.
         */
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public final DataOutputStream out = new DataOutputStream(bytes);
        final VideoCodecCore codec = new VideoCodecCore();
        final int width, height;
        /**
         * Holds the last frame written; a delta is encoded against it, so the first frame must be
         * a key frame.
         */
        byte[] prev;

        public Bhv(long begin, long end, int width, int height, int bpp) throws IOException {
            this.width = width;
            this.height = height;
            byte[] info = INFO.getBytes("UTF-8");
            out.writeBytes("bhv");
            out.writeByte(1);
            // Header length 20 + info length counts the 8-byte begin time, the 8-byte end time,
            // the 4-byte info length and the info itself.
            out.writeInt(20 + info.length);
            time(begin);
            time(end);
            out.writeInt(info.length);
            out.write(info);
            out.writeByte(8);
            // Screen part length 14 is a 1-byte value + 2-byte width + 2-byte height + 1-byte bpp
            // + two 4-byte ints.
            out.writeInt(14);
            out.writeByte(1);
            out.writeShort(width);
            out.writeShort(height);
            out.writeByte(bpp);
            out.writeInt(0);
            out.writeInt(0);
        }

        void time(long ms) throws IOException {
            // Splits milliseconds into whole seconds and nanoseconds: 1700000000250 gives
            // 1700000000 and 250000000.
            out.writeInt((int) (ms / 1000));
            out.writeInt((int) (ms % 1000 * 1000000));
        }

        public Bhv packet(int type, long ms, byte[] data) throws IOException {
            out.writeByte(type);
            // The length counts the 13 header bytes: 1 type, 4 length, 4 seconds and 4
            // nanoseconds.
            out.writeInt(data.length + 13);
            time(ms);
            out.write(data);
            return this;
        }

        /** A key frame of one colour, or a delta that paints the top rows of the last frame in it. */
        public Bhv frame(boolean key, long ms, int color) throws IOException {
            byte[] frame = key ? fill(width * height, color) : prev.clone();
            // The first width * 2 bytes are the top two rows, at one byte per pixel.
            Arrays.fill(frame, 0, width * 2, (byte) color);
            byte[] data = encode(codec, frame, key ? null : prev, width, height);
            prev = frame;
            // Packet type 9 marks a key frame and type 10 a delta.
            return packet(key ? 9 : 10, ms, data);
        }

        public File file() throws IOException {
            File f = File.createTempFile("rec", ".bhv");
            f.deleteOnExit();
            Files.write(f.toPath(), bytes.toByteArray());
            return f;
        }
    }

    public static byte[] fill(int size, int color) {
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) color);
        return b;
    }

    public static byte[] encode(VideoCodecCore codec, byte[] frame, byte[] prev, int w, int h) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (prev == null) {
            // Offset 0 and a scanline stride of w mean frames are packed rows with no padding.
            codec.encodeKey8(buf, frame, w, h, 0, w);
        } else {
            codec.encodeDelta8(buf, frame, prev, w, h, 0, w);
        }
        return buf.toByteArray();
    }

    public static Options english() {
        Options opt = new Options();
        // Asks for the US English strings that the tests compare against.
        opt.langRes = ResourceBundle.getBundle("language.info", Locale.US);
        return opt;
    }

    /** The colour the canvas shows at a point, as it paints itself. */
    public static int pixel(VideoCanvas canvas, int x, int y) {
        BufferedImage img = new BufferedImage(canvas.getPreferredSize().width, canvas.getPreferredSize().height,
                BufferedImage.TYPE_INT_RGB);
        // The canvas paints into an off-screen image of its preferred size, so no window is
        // needed; the alpha byte is masked off to match mac().
        canvas.paint(img.getGraphics());
        return img.getRGB(x, y) & 0xffffff;
    }

    public static Thread start(final String... args) {
        // Start.main runs on its own thread so the test can go on while the program waits in its
        // dialogs; its exceptions end only that thread.
        Thread t = new Thread(() -> {
            try {
                com.qualevo.Start.main(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    public static <T> T waitFor(Callable<T> what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T t = what.call();
            // Polls every 20 ms for up to 10 s. Any result except null and Boolean.FALSE ends the
            // wait and is returned, so the same helper both waits for a condition and fetches an
            // object.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static <T> T onEdt(Callable<T> what) throws Exception {
        // invokeAndWait takes a Runnable, so the result comes back through this list; an exception
        // inside reaches the caller wrapped in InvocationTargetException.
        final List<T> result = new ArrayList<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(what.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get(0);
    }

    /** Waits for a message or confirm dialog, answers it with OK and returns "title: message". */
    public static String answerDialog() throws Exception {
        JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Takes the first showing JDialog; if its option pane is not there yet, find
                // returns null and the poll goes on.
                if (w instanceof JDialog && w.isShowing()) {
                    return find((JDialog) w, JOptionPane.class);
                }
            }
            return null;
        });
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(pane);
        String text = dialog.getTitle() + ": " + pane.getMessage();
        // Setting the value closes a dialog made by JOptionPane's show methods, which frees the
        // thread waiting in it.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        waitFor(() -> !dialog.isShowing());
        return text;
    }

    public static Frame frame(String title) throws Exception {
        return waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && title.equals(f.getTitle())) {
                    return f;
                }
            }
            return null;
        });
    }

    public static <T> T find(Container c, Class<T> type) {
        return find(c, type, t -> true);
    }

    public static JLabel label(Container c, String prefix) {
        return find(c, JLabel.class, l -> l.getText().startsWith(prefix));
    }

    /**
     * Searches depth-first in component order and returns the first match; a component that does
     * not match is still searched inside.
     */
    static <T> T find(Container c, Class<T> type, Predicate<T> which) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, which);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static String base64(String json) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
    }

    public static int mac(int index) {
        // Gives the palette colour at index without alpha, which matches pixel() for an 8-bit
        // frame painted with that index.
        return com.qualevo.media.color.Colors.createMacColors().getRGB(index) & 0xffffff;
    }

    public static void closeAll() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof DefaultPlayFrame) {
                f.dispose();
            }
        }
    }
}
