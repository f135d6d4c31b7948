/*
 * Runs the whole player as a user would, through Start.main with a file path or a Base64 JSON
 * argument. It then drives the window on the Swing event thread and reads results from the canvas,
 * slider and labels. Recordings come from TestSupport.Bhv, and one test serves a recording over
 * HTTPS from a local server with a freshly made self-signed key.
 */
package com.qualevo.basic;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

/** The jobs of playing a recording, each started through Start as a user starts the program. */
public class PlaybackJobsTest {
    static final long BEGIN = 1700000000000L;

    @After
    public void closeWindows() {
        closeAll();
    }

    /** Frames every 100 ms, a key frame every tenth; frame i paints colour i + 1. The end is 100 ms after the last. */
    static Bhv frames(int count) throws Exception {
        // frames(10) has one key frame, at 0, while 30 frames have key frames at 0, 1000 and 2000
        // ms. Deltas repaint only the top two rows, so lower rows keep the last key frame's
        // colour.
        Bhv bhv = new Bhv(BEGIN, BEGIN + count * 100, 160, 100, 8);
        for (int i = 0; i < count; i++) {
            bhv.frame(i % 10 == 0, BEGIN + i * 100, i + 1);
        }
        return bhv;
    }

    static DefaultPlayPanel panel(String title) throws Exception {
        return find(frame(title), DefaultPlayPanel.class);
    }

    @Test
    public void playsAFileToTheEndThenReplaysFromTheStart() throws Exception {
        String path = frames(10).file().getPath();
        start(path);
        Frame frame = frame(path);
        DefaultPlayPanel panel = find(frame, DefaultPlayPanel.class);
        JLabel user = label(frame, "User: ");
        // The 21-character user name from INFO is cut to 15 characters plus "...", and the full
        // name becomes the tooltip.
        assertEquals("User: a-very-long-use...", user.getText());
        assertEquals("a-very-long-user-name", user.getToolTipText());

        // The play button shows again once playback reaches the end.
        waitFor(() -> panel.playBtn.isVisible());
        assertEquals(BEGIN + 900, panel.control.getPktTime());
        assertEquals(panel.playSlider.getMaximum(), panel.playSlider.getValue());
        assertEquals(mac(10), pixel(panel.canvas, 0, 0)); // the last delta over the key frame
        // Row 50 lies below the two rows the deltas paint, so it still shows key frame 0's colour
        // 1.
        assertEquals(mac(1), pixel(panel.canvas, 0, 50));

        onEdt(() -> { panel.playBtn.doClick(); return null; });
        // After the replay click, the time first drops back under 500 ms, and playing then ends
        // again at the last frame, 900 ms.
        waitFor(() -> panel.control.getPktTime() < BEGIN + 500);
        waitFor(() -> panel.playBtn.isVisible());
        assertEquals(BEGIN + 900, panel.control.getPktTime());
    }

    @Test
    public void base64ArgumentStartsAtItsBegintime() throws Exception {
        Bhv bhv = new Bhv(BEGIN, BEGIN + 6300, 160, 100, 8);
        // Gaps of 3 s separate the first frames. begintime 6100 falls after the key frame at 6000,
        // so only about 0.3 s of playing remains.
        bhv.frame(true, BEGIN, 1).frame(false, BEGIN + 3000, 2).frame(true, BEGIN + 6000, 3);
        bhv.frame(false, BEGIN + 6100, 4).frame(false, BEGIN + 6200, 5).frame(false, BEGIN + 6300, 6);
        String path = bhv.file().getPath();
        long started = System.currentTimeMillis();
        start(base64("{\"launch\":\"bhv_playback\",\"replayfile\":\"" + path + "\",\"begintime\":\"" + (BEGIN + 6100) + "\"}"));
        DefaultPlayPanel panel = panel(path);
        waitFor(() -> panel.playBtn.isVisible());
        // From the start, the 3 s gaps alone would take 6 s.
        assertTrue(System.currentTimeMillis() - started < 3000);
        // Colour 6 belongs to the last delta, at 6300 ms.
        assertEquals(mac(6), pixel(panel.canvas, 0, 0));
    }

    @Test
    public void fetchesAnHttpsReplayfileWithTheCookie() throws Exception {
        File dir = Files.createTempDirectory("https").toFile();
        File ks = new File(dir, "ks.p12");
        char[] pass = "secret".toCharArray();
        // keytool from the running JDK writes a one-day PKCS12 key pair for CN=localhost. The same
        // store serves as the server's key and later as the client's trust store.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "local", "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), pass);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        byte[] recording = frames(3).bytes.toByteArray();
        String[] cookie = new String[1];
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Records each request's Cookie header and answers with the three-frame recording.
        server.createContext("/", ex -> {
            cookie[0] = ex.getRequestHeaders().getFirst("Cookie");
            ex.sendResponseHeaders(200, recording.length);
            ex.getResponseBody().write(recording);
            ex.close();
        });
        server.start();
        try {
            String url = "https://localhost:" + server.getAddress().getPort() + "/rec.bhv";
            // Refused: a certificate that no trust store holds, then a trusted one named for another host.
            Thread main = start(base64("{\"launch\":\"bhv_playback\",\"replayfile\":\"" + url + "\"}"));
            // The PKIX failure comes from a self-signed certificate that is not yet in any trust
            // store.
            assertTrue(answerDialog().contains("PKIX path building failed"));
            // Waits for that run to end before the trust store properties change.
            main.join(5000);
            System.setProperty("javax.net.ssl.trustStore", ks.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            start(base64("{\"launch\":\"bhv_playback\",\"replayfile\":\"" + url.replace("localhost", "127.0.0.1") + "\"}"));
            assertTrue(answerDialog().contains("HTTPS hostname wrong"));
            start(base64("{\"launch\":\"bhv_playback\",\"replayfile\":\"" + url + "\",\"sid_key\":\"sid\",\"sid_value\":\"s3cr3t\"}"));
            DefaultPlayPanel panel = panel(url);
            waitFor(() -> panel.playBtn.isVisible());
            // sid_key and sid_value are joined as name=value in the Cookie header.
            assertEquals("sid=s3cr3t", cookie[0]);
            assertEquals(mac(3), pixel(panel.canvas, 0, 0));
        } finally {
            server.stop(0);
            // Clearing these properties keeps later tests on the default trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void pauseSpeedAndSliderSeek() throws Exception {
        String path = frames(30).file().getPath();
        start(path);
        DefaultPlayPanel panel = panel(path);
        // Each click runs on the event thread, and the label is read in the same task right after
        // the click.
        assertEquals("[Pause]", onEdt(() -> { panel.pauseBtn.doClick(); return panel.speedLabel.getText(); }));
        assertTrue(panel.playBtn.isVisible() && !panel.fastBtn.isEnabled());
        assertEquals("[1X]", onEdt(() -> { panel.playBtn.doClick(); return panel.speedLabel.getText(); }));
        assertEquals("[2X]", onEdt(() -> { panel.fastBtn.doClick(); return panel.speedLabel.getText(); }));
        // Two slows from 2X go 2 to 1 to 0.8: a whole step first, then the first 0.2 step.
        assertEquals("[0.8X]", onEdt(() -> { panel.slowBtn.doClick(); panel.slowBtn.doClick(); return panel.speedLabel.getText(); }));

        waitFor(() -> panel.control.getPktTime() > BEGIN + 1500);
        JSlider slider = panel.playSlider;
        int x = slider.getWidth() / 4;
        // The expected time assumes x maps linearly onto 0..maximum ms after BEGIN; for example, x
        // = 100 on a width of 400 with a maximum of 3000 gives BEGIN + 750.
        long target = BEGIN + Math.round((double) slider.getMaximum() / slider.getWidth() * x);
        assertTrue(seek(slider, x, panel));
        waitFor(() -> panel.scrollPane.isShowing());
        long at = panel.control.getPktTime();
        // The seek may land up to 400 ms after the target, never before it.
        assertTrue(at + " after " + target, at >= target && at < target + 400);

        // Released past the slider's right end, the seek stops at the last frame and shows it; Play replays.
        assertTrue(seek(slider, slider.getWidth() + 50, panel));
        waitFor(() -> panel.scrollPane.isShowing() && panel.playBtn.isVisible());
        // 2900 ms is the last of the 30 frames, and row 0 shows its colour 30.
        assertEquals(BEGIN + 2900, panel.control.getPktTime());
        assertEquals(mac(30), pixel(panel.canvas, 0, 0));
        onEdt(() -> { panel.playBtn.doClick(); return null; });
        // Before the replay, row 50 shows key frame 20's colour 21, so colour 1 there proves the
        // replay went back to frame 0.
        waitFor(() -> pixel(panel.canvas, 0, 50) == mac(1));
    }

    /**
     * The press and release reach the slider in one event-thread task; the result is whether the
     * wait panel is showing right after the release.
     */
    static boolean seek(JSlider slider, int x, DefaultPlayPanel panel) throws Exception {
        return onEdt(() -> {
            slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
            slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
            return panel.waitPanel.isShowing();
        });
    }

    @Test
    public void mistakesShowTheirErrorAndEnd() throws Exception {
        File bad = File.createTempFile("bad", ".bhv");
        Files.write(bad.toPath(), "not a recording".getBytes());
        // The three cases are no argument, a JSON argument without replayfile, and a file that is
        // not a recording.
        String[][] cases = {{}, {base64("{\"launch\":\"bhv_playback\"}")}, {bad.getPath()}};
        String[] messages = {"Missing start argument: give a .bhv file or a Base64 JSON argument",
                "The argument has no replayfile", "Invalid file"};
        for (int i = 0; i < cases.length; i++) {
            Thread main = start(cases[i]);
            assertEquals("Error: " + messages[i], answerDialog());
            main.join(5000);
            // The start thread must end once its error dialog is answered.
            assertFalse(main.isAlive());
        }
    }

    @Test
    public void iniLangZhCnGivesChineseStrings() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, ".Bastion").mkdir();
        // A temporary user.home holds .Bastion/i18n.ini with lang=zh_CN, so starting with no
        // argument must give the Chinese missing-argument error.
        Files.write(new File(home, ".Bastion/i18n.ini").toPath(), "[common]\nlang=zh_CN\n".getBytes());
        String old = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            start();
            assertTrue(answerDialog().startsWith("错误: 缺少启动参数"));
        } finally {
            // user.home is restored even when the check fails, so later tests read the real home.
            System.setProperty("user.home", old);
        }
    }
}
