/*
 * Runs the player in monitor mode against a loopback server socket that the test opens. The test
 * reads the player's command packets from it and writes live frame packets back. Each test starts
 * Start.main with a Base64 JSON argument, and the @After method closes the player windows and the
 * server.
 */
package com.qualevo.basic;

import static com.qualevo.basic.TestSupport.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The jobs of monitoring a live session, against a monitor server that the test opens. */
public class MonitorJobsTest {
    static final long BEGIN = 1700000000000L;
    ServerSocket server;
    Socket client;
    DataInputStream in;
    DefaultPlayPanel panel;

    @After
    public void close() throws IOException {
        closeAll();
        if (server != null) {
            server.close();
        }
    }

    /**
     * Binds an ephemeral loopback port and closes it at once, leaving a port that refuses
     * connections.
     */
    static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    static String argument(String replayfile, int... ports) {
        StringBuilder addresses = new StringBuilder();
        for (int port : ports) {
            addresses.append(addresses.length() > 0 ? "," : "").append("{\"address\":\"127.0.0.1\",\"port\":" + port + "}");
        }
        return "{\"launch\":\"monitor\",\"replayfile\":\"" + replayfile + "\",\"server_addresses\":[" + addresses
                + "],\"session_guid\":\"s-1\",\"video_guid\":\"v-1\",\"user_id\":7,\"auth_key\":\"k-1\"}";
    }

    /** The recording so far: key frame 1 with a delta, then key frame 3 with a delta painting colour 4. */
    static String recording() throws Exception {
        // The frames are 16x8, and deltas repaint only the top two rows, so row 0 ends at colour 4
        // while row 2 keeps key frame 3's colour.
        return new Bhv(BEGIN, 0, 16, 8, 8).frame(true, BEGIN, 1).frame(false, BEGIN + 100, 2)
                .frame(true, BEGIN + 200, 3).frame(false, BEGIN + 300, 4).file().getPath();
    }

    /** Starts the player on an unreachable address and then the test's server, and reads its request. */
    JSONObject monitor() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        // The closed port comes first, so the player must fall back to the second address.
        start(base64(argument(recording(), closedPort(), server.getLocalPort())));
        client = server.accept();
        client.setSoTimeout(10000);
        in = new DataInputStream(client.getInputStream());
        panel = find(frame("Session monitor"), DefaultPlayPanel.class);
        return request();
    }

    JSONObject request() throws IOException {
        assertEquals(Const.DATA_TYPE_CMD, in.readByte());
        byte[] data = new byte[in.readInt() - 13];
        // Skips the 4-byte seconds and 4-byte nanoseconds of the packet header.
        in.readLong();
        in.readFully(data);
        return JSON.parseObject(new String(data, "UTF-8"));
    }

    @Test
    public void showsTheRecordingSoFarThenLiveFrames() throws Exception {
        assertEquals(JSON.parseObject("{\"cmd\":\"monitor\",\"session_guid\":\"s-1\",\"video_guid\":\"v-1\",\"user_id\":7,"
                + "\"auth_key\":\"k-1\"}"), monitor());
        assertTrue(panel.blockBtn.isVisible() && !panel.playBtn.isVisible() && !panel.pauseBtn.isVisible());
        waitFor(() -> pixel(panel.canvas, 0, 0) == mac(4));
        assertEquals(mac(3), pixel(panel.canvas, 0, 2));

        Bhv live = new Bhv(BEGIN, 0, 16, 8, 8);
        // Only the bytes after the header are sent, so the player gets two bare packets with no
        // recording header.
        int header = live.bytes.size();
        live.frame(true, BEGIN + 400, 5).frame(false, BEGIN + 500, 6);
        client.getOutputStream().write(live.bytes.toByteArray(), header, live.bytes.size() - header);
        // Key frame 5 fills every row and delta 6 repaints the top two, so row 2 shows 5 and row 0
        // shows 6.
        waitFor(() -> pixel(panel.canvas, 0, 0) == mac(6) && pixel(panel.canvas, 0, 2) == mac(5));
    }

    @Test
    public void blockSendsTheRequestAndEndsTheLoop() throws Exception {
        monitor();
        SwingUtilities.invokeLater(() -> panel.blockBtn.doClick());
        // The confirm dialog is answered with OK, and the block request is read after that.
        assertEquals("Block session: Block this session? The user will be disconnected.", answerDialog());
        assertEquals(JSON.parseObject("{\"cmd\":\"block\",\"session_guid\":\"s-1\"}"), request());
        // The loop ends and closes the connection; an error dialog would hold it open.
        assertEquals(-1, in.read());
    }

    @Test
    public void missingFieldsAndNoServerGiveTheirErrors() throws Exception {
        for (String field : new String[] {"server_addresses", "session_guid", "video_guid", "user_id", "auth_key"}) {
            // Each run drops one field and expects that field's error, not a connection error,
            // even though port 1 is listed.
            JSONObject argument = JSON.parseObject(argument("live.bhv", 1));
            argument.remove(field);
            start(base64(argument.toJSONString()));
            assertEquals("Error: The argument has no " + field, answerDialog());
        }
        start(base64(argument(recording(), closedPort())));
        // When the only address refuses, the error text is that connection failure's own message.
        assertEquals("Error: Connection refused", answerDialog());
    }
}
