/*
 * Launches a desktop player for recorded sessions. main builds the shared Options with a language
 * bundle, turns the single command-line argument into an Argument, then opens the replay source as
 * a local file or over HTTPS. For launch "bhv_playback" it wires DefaultPlayReader, VideoCanvas,
 * DefaultPlayControl, panels and frame; any other launch value takes the same path with the
 * Monitor classes. In both paths the header is read before the canvas is sized from opt, and the
 * frame is shown before play starts. Every failure ends main after printing the stack trace and
 * showing an error dialog.
 */
package com.qualevo;

import com.alibaba.fastjson.JSON;
import com.qualevo.basic.Argument;
import com.qualevo.basic.ArgumentException;
import com.qualevo.basic.Base64;
import com.qualevo.basic.DefaultPlayControl;
import com.qualevo.basic.DefaultPlayReader;
import com.qualevo.basic.EndException;
import com.qualevo.basic.Options;
import com.qualevo.media.VideoCanvas;
import com.qualevo.monitor.MonitorPlayControl;
import com.qualevo.monitor.MonitorPlayFrame;
import com.qualevo.monitor.MonitorPlayPanel;
import com.qualevo.monitor.MonitorPlayReader;
import com.qualevo.playback.PlaybackEastPanel;
import com.qualevo.playback.PlaybackPlayFrame;
import com.qualevo.playback.PlaybackPlayPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JApplet;
import javax.swing.JOptionPane;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

public class Start extends JApplet {

    private static final long serialVersionUID = 1L;

    /**
     * Shared options for the whole run; main creates it first and passes the same instance to
     * ParseCommandLine, readers, controls and panels.
     */
    private static Options opt = null;

    public static void main(String[] args) throws InterruptedException, EndException, IOException {
        opt = new Options();
        // Assigned before parsing because the error dialog below and the ArgumentException
        // messages already look up text through opt.getString.
        opt.langRes = GetLanguageResource();
        try {
            // Any failure here ends the program after the dialog: no argument, bad Base64 or JSON,
            // a non-numeric begintime or a missing required field.
            ParseCommandLine(args, opt);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Only "bhv_playback" in any letter case selects the playback path; every other launch
        // value falls through to the monitor path.
        if (opt.argument.launch.equalsIgnoreCase("bhv_playback")) {
            try {
                InputStream replayIn = null;
                // Sources whose text starts with "https" are fetched over HTTPS, and anything else
                // is opened as a local path. A cookie is sent only when both sid_key and sid_value
                // are set; for example "SID" and "abc" send "SID=abc".
                if (opt.argument.replayfile.startsWith("https")) {
                    HttpsURLConnection rs = getMyHttpsURLConnection(opt.argument.replayfile);
                    if (opt.argument.sid_key != null && opt.argument.sid_value != null) {
                        rs.setRequestProperty("Cookie", opt.argument.sid_key + "=" + opt.argument.sid_value);
                    }
                    replayIn = rs.getInputStream();
                } else {
                    replayIn = new FileInputStream(opt.argument.replayfile);
                }

                DefaultPlayReader playReader = new DefaultPlayReader(replayIn, opt);
                // The header is read before the canvas is built because VideoCanvas is sized from
                // opt.width, opt.height and opt.bpp just after.
                playReader.readHeader();

                VideoCanvas canvas = new VideoCanvas(opt.width, opt.height, opt.bpp);
                DefaultPlayControl control = new DefaultPlayControl(opt, playReader, canvas);

                PlaybackPlayPanel playPanel = new PlaybackPlayPanel(opt, canvas, control);
                playPanel.addCanvasPanel();
                playPanel.addControlPanel();

                PlaybackEastPanel sessionPanel = new PlaybackEastPanel(opt, control);

                // The panel is registered as a listener before the frame is shown and before any
                // jump or startPlay, so it sees every play event.
                control.addPlaylistener(playPanel);

                PlaybackPlayFrame playFrame = new PlaybackPlayFrame(opt, playPanel, control, sessionPanel);
                playFrame.showFrame();

                // begintime stays 0 unless the JSON carried one, so a plain .bhv launch always
                // starts from the beginning.
                if (opt.begintime > 0) {
                    control.jump(opt.begintime);
                }
                control.startPlay();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, e.getMessage(), opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            try {
                InputStream replayIn = null;
                // Same source rule as the playback path: HTTPS with an optional cookie, otherwise
                // a local file.
                if (opt.argument.replayfile.startsWith("https")) {
                    HttpsURLConnection rs = getMyHttpsURLConnection(opt.argument.replayfile);
                    if (opt.argument.sid_key != null && opt.argument.sid_value != null) {
                        rs.setRequestProperty("Cookie", opt.argument.sid_key + "=" + opt.argument.sid_value);
                    }
                    replayIn = rs.getInputStream();
                } else {
                    replayIn = new FileInputStream(opt.argument.replayfile);
                }

                MonitorPlayReader playReader = new MonitorPlayReader(replayIn, opt);
                playReader.readHeader();

                VideoCanvas canvas = new VideoCanvas(opt.width, opt.height, opt.bpp);
                MonitorPlayControl control = new MonitorPlayControl(opt, playReader, canvas);

                MonitorPlayPanel playPanel = new MonitorPlayPanel(opt, canvas, control);
                playPanel.addCanvasPanel();
                playPanel.addControlPanel();

                PlaybackEastPanel sessionPanel = new PlaybackEastPanel(opt, control);

                control.addPlaylistener(playPanel);

                MonitorPlayFrame playFrame = new MonitorPlayFrame(opt, playPanel, control, sessionPanel);
                playFrame.showFrame();
                // All packets are read after the frame is shown and before startPlay is called.
                playReader.readAllPacket();

                control.startPlay();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, e.getMessage(), opt.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }

    /**
     * Picks the UI locale. The APPDATA file is tried first, then the one under the user's home.
     * Only common.lang equal to "zh_CN" selects Locale.CHINESE; a missing file, any other value or
     * a load error keeps Locale.US. The bundle is always "language.info".
     */
    private static ResourceBundle GetLanguageResource() {
        // When APPDATA is unset, getenv returns null and the path starts with "null", so normally
        // no such file exists and the home-directory path is used.
        String windowsConfigFilename = System.getenv("APPDATA") + "\\Bastion\\i18n.ini";
        String linuxConfigFilename = System.getProperty("user.home") + "/.Bastion/i18n.ini";
        Locale locale = Locale.US;
        File file = new File(windowsConfigFilename);
        if (!file.exists()) {
            file = new File(linuxConfigFilename);
        }
        if (file.exists()) {
            try {
                Ini ini = new Ini();
                ini.load(file);
                String lang = ini.get("common", "lang");
                if ("zh_CN".equals(lang)) {
                    locale = Locale.CHINESE;
                }
            } catch (InvalidFileFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ResourceBundle.getBundle("language.info", locale);
    }

    /**
     * A first argument ending in ".bhv" is taken as a local replay path with launch forced to
     * "bhv_playback". Otherwise it must be Base64 of UTF-8 JSON that maps onto Argument. Arguments
     * after the first are ignored.
     */
    private static void ParseCommandLine(String[] args, Options opt) throws ArgumentException, UnsupportedEncodingException {
        if (args.length > 0) {
            if (args[0].endsWith(".bhv")) {
                opt.argument = new Argument();
                opt.argument.launch = "bhv_playback";
                opt.argument.replayfile = args[0];
            } else {
                String strJson = new String(Base64.decode(args[0].getBytes()), "UTF-8");
                opt.argument = JSON.parseObject(strJson, Argument.class);
                if (opt.argument.begintime != null) {
                    // Long.parseLong throws NumberFormatException for non-numeric text, which main
                    // reports like any other parse error.
                    opt.begintime = Long.parseLong(opt.argument.begintime);
                }

                // Playback only needs replayfile. The monitor path also needs servers, session and
                // video ids, a user id and an auth key, checked in that order; the first missing
                // one throws.
                if (opt.argument.launch.equalsIgnoreCase("bhv_playback")) {
                    if (opt.argument.replayfile == null) {
                        throw new ArgumentException(opt.getString("URL_PARAMETER_MISSING"));
                    }
                } else {
                    if (opt.argument.replayfile == null) {
                        throw new ArgumentException(opt.getString("URL_PARAMETER_MISSING"));
                    }

                    if (opt.argument.server_addresses == null) {
                        throw new ArgumentException(opt.getString("SERVER_PARAMETER_MISSING"));
                    }

                    if (opt.argument.session_guid == null) {
                        throw new ArgumentException(opt.getString("SID_PARAMETER_MISSING"));
                    }

                    if (opt.argument.video_guid == null) {
                        throw new ArgumentException(opt.getString("VID_PARAMETER_MISSING"));
                    }

                    // user_id is a primitive int, so a key absent from the JSON leaves 0, and 0 is
                    // treated as missing.
                    if (opt.argument.user_id == 0) {
                        throw new ArgumentException(opt.getString("UID_PARAMETER_MISSING"));
                    }

                    if (opt.argument.auth_key == null) {
                        throw new ArgumentException(opt.getString("AK_PARAMETER_MISSING"));
                    }
                }
            }
        } else {
            throw new ArgumentException(opt.getString("PARAMETER_ERROR"));
        }
    }

    /**
     * Returns null for a null or empty url. Otherwise it trims the url, opens the connection and
     * gives it a TLSv1.2 socket factory built on MyX509TrustManager. Any exception, including the
     * ClassCastException for a non-HTTPS url, is rethrown wrapped in IOException.
     */
    public static HttpsURLConnection getMyHttpsURLConnection(String url) throws IOException {
        HttpsURLConnection rs = null;
        if (null != url && !url.isEmpty()) {
            try {
                URL _url = new URL(url.trim());
                rs = (HttpsURLConnection) _url.openConnection();

                final TrustManager[] trustManagers = {new MyX509TrustManager()};
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, trustManagers, new SecureRandom());
                rs.setSSLSocketFactory(sslContext.getSocketFactory());

                rs.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        // The default verifier is looked up on every call, so it follows whatever
                        // default is set when the handshake happens.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return rs;
    }

    /**
     * Wraps the platform's default X509 trust manager; server certificate chains are checked by it
     * through checkServerTrusted.
     */
    static class MyX509TrustManager implements X509TrustManager {
        private final X509TrustManager trusted;

        MyX509TrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK default trust store; the first trust
            // manager returned is cast to X509TrustManager.
            factory.init((KeyStore) null);
            trusted = (X509TrustManager) factory.getTrustManagers()[0];
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            trusted.checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
