/*
 * Stand-in for the bastion host's session recorder and live monitor server; it is not the real
 * host. Run with the player's jar on the class path:
 *   java -cp target/player.jar stubs/BastionHost.java OUT.bhv        writes a finished recording
 *   java -cp target/player.jar stubs/BastionHost.java OUT.bhv PORT   writes the recording so far,
 *     then serves monitor requests on the loopback address at PORT until it is stopped
 * The screen is 8-bit, drawn with the Mac palette (a moving bar and the frame number), and encoded
 * as zlib key frames (type 9, every 3 s) and delta frames (type 10), ten a second.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualevo.basic.Const;
import com.qualevo.media.codec.VideoCodecCore;
import com.qualevo.media.color.Colors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class BastionHost {
    static final int WIDTH = 640, HEIGHT = 400, FRAME_MS = 100, KEY_EVERY = 30, FRAMES = 100;
    static long begin;
    static volatile boolean blocked;

    public static void main(String[] args) throws Exception {
        begin = System.currentTimeMillis() / 1000 * 1000 - FRAMES * FRAME_MS;
        boolean live = args.length > 1;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(args[0])))) {
            JSONObject info = new JSONObject(true);
            info.put("username", "administrator@corp.example");
            info.put("resource_name", "web-server-01");
            info.put("resource_ip", "192.0.2.10");
            info.put("service_type", 15);
            info.put("resource_port", 3389);
            info.put("account", "Administrator");
            info.put("tool_name", "mstsc");
            byte[] json = info.toJSONString().getBytes("UTF-8");
            long end = live ? 0 : begin + (FRAMES - 1) * FRAME_MS;
            out.writeBytes("bhv");
            out.writeByte(1);
            out.writeInt(20 + json.length);
            writeTime(out, begin);
            writeTime(out, end);
            out.writeInt(json.length);
            out.write(json);
            out.writeByte(8);
            out.writeInt(14);
            out.writeByte(1);
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            out.writeByte(8);
            out.writeInt(0);
            out.writeInt(0);
            VideoCodecCore codec = new VideoCodecCore();
            byte[] prev = null;
            for (int n = 0; n < FRAMES; n++) {
                prev = writeFrame(out, codec, n, n % KEY_EVERY == 0 ? null : prev, begin + n * FRAME_MS);
            }
        }
        System.out.println("wrote " + args[0]);
        if (live) {
            ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 10, InetAddress.getLoopbackAddress());
            System.out.println("monitor server on " + server.getLocalSocketAddress());
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    /** Reads a client's requests; a monitor request starts the live frames, a block ends them. */
    static void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                in.readByte();
                byte[] data = new byte[in.readInt() - 13];
                in.readInt();
                in.readInt();
                in.readFully(data);
                JSONObject cmd = JSON.parseObject(new String(data, "UTF-8"));
                System.out.println("request: " + cmd);
                if ("monitor".equals(cmd.getString("cmd"))) {
                    new Thread(() -> stream(out)).start();
                } else if ("block".equals(cmd.getString("cmd"))) {
                    blocked = true;
                    System.out.println("session " + cmd.getString("session_guid") + " is blocked");
                }
            }
        } catch (IOException e) {
            System.out.println("client gone: " + e);
        }
    }

    /** Sends the session's next frames at their pace, a key frame first, until it is blocked. */
    static void stream(DataOutputStream out) {
        VideoCodecCore codec = new VideoCodecCore();
        byte[] prev = null;
        try {
            for (int sent = 0; !blocked; sent++) {
                long now = System.currentTimeMillis();
                int n = (int) ((now - begin) / FRAME_MS);
                synchronized (out) {
                    prev = writeFrame(out, codec, n, sent % KEY_EVERY == 0 ? null : prev, now);
                    out.flush();
                }
                Thread.sleep(FRAME_MS);
            }
        } catch (Exception e) {
            System.out.println("stream ended: " + e);
        }
    }

    /** Draws frame n and writes it as a key frame when prev is null, else as a delta from prev. */
    static byte[] writeFrame(DataOutputStream out, VideoCodecCore codec, int n, byte[] prev, long ms) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_INDEXED, Colors.createMacColors());
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0, 51, 102));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.ORANGE);
        g.fillRect(n * 8 % (WIDTH - 60), 250, 60, 60);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 48));
        g.drawString("frame " + n, 40, 120);
        g.dispose();
        byte[] frame = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        ByteArrayOutputStream buf = new ByteArrayOutputStream(); // the codec writes it zlib-compressed
        if (prev == null) {
            codec.encodeKey8(buf, frame, WIDTH, HEIGHT, 0, WIDTH);
        } else {
            codec.encodeDelta8(buf, frame, prev, WIDTH, HEIGHT, 0, WIDTH);
        }
        out.writeByte(prev == null ? Const.DATA_TYPE_KEY_FRAME : Const.DATA_TYPE_DIFF_FRAME);
        out.writeInt(buf.size() + 13);
        writeTime(out, ms);
        buf.writeTo(out);
        return frame;
    }

    static void writeTime(DataOutputStream out, long ms) throws IOException {
        out.writeInt((int) (ms / 1000));
        out.writeInt((int) (ms % 1000 * 1000000));
    }
}
