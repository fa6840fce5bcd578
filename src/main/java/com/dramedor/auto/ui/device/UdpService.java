/*
 * Opens one UDP socket when the service is created and reads datagrams on a daemon thread until
 * onDestroy closes it. Each datagram is decoded as UTF-8, trimmed and split at its first colon
 * into an event name and argument, which dispatch routes to one static callback or listener.
 * Screens exchange state with the service only through the static fields: they set the receivers,
 * and they can read getPort and isRunning.
 */
package com.dramedor.auto.ui.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.Charset;

import dvr.vallator.com.ait_wifi_lib.util.Logger;

/**
 * Receives the camera's events while the phone is on the camera's Wi-Fi. Each event is one UDP
 * datagram of text, "name:argument":
 * capture_pic:PATH, capture_video:PATH (PATH as the camera writes it, e.g. SD\Photo\F\x.JPG),
 * capture_result:1|0:NAME (clip locked or not), sd_format:1|0, fw_update:1|0.
 * They are handed to the UdpCallback / Listener on the receiving thread. The port is
 * DEFAULT_PORT, or the system property PORT_PROPERTY (0 = any free port, see getPort()).
 */
public class UdpService extends Service {
    public static final int DEFAULT_PORT = 49500;
    public static final String PORT_PROPERTY = "dramedor.camera.udp.port";

    /**
     * Set true only once the socket opens, false in onDestroy.
     */
    public static boolean isRunning;
    /**
     * One receiver of each kind at a time: a new set replaces the old one, and null drops those
     * events.
     */
    private static UdpCallback callback;
    private static Listener listener;
    /**
     * Volatile, so getPort on other threads sees the socket being opened or cleared.
     */
    private static volatile DatagramSocket socket;

    public interface UdpCallback {
        void onCapturePic(String path);

        void onCaptureVideo(String path);

        void onCaptureResult(String name, boolean locked);
    }

    public interface Listener {
        void onSdFormatResult(boolean isOk);

        void onUpdateResult(boolean isOk);
    }

    public static void setRunning(boolean running) {
        isRunning = running;
    }

    public static void setCallback(UdpCallback udpCallback) {
        callback = udpCallback;
    }

    public static void setListener(Listener udpListener) {
        listener = udpListener;
    }

    /** The local port events are received on, or -1 while the service is not listening. */
    public static int getPort() {
        DatagramSocket s = socket;
        return s == null ? -1 : s.getLocalPort();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The port property must hold an integer; without it the service listens on 49500.
            final DatagramSocket s = new DatagramSocket(Integer.parseInt(
                    System.getProperty(PORT_PROPERTY, String.valueOf(DEFAULT_PORT))));
            socket = s;
            isRunning = true;
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, "UdpService");
            // Being a daemon, the thread never keeps the process alive alone.
            receiver.setDaemon(true);
            receiver.start();
        } catch (SocketException e) {
            // On failure no thread starts, socket stays null, so getPort returns -1.
            Logger.d("UdpService cannot listen: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        DatagramSocket s = socket;
        // Cleared before closing so getPort reports -1 at once.
        socket = null;
        if (s != null) {
            s.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void receive(DatagramSocket s) {
        // One 1024-byte buffer is reused; each datagram is turned into a String before the next
        // receive, and longer datagrams are cut to 1024 bytes.
        byte[] buffer = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // Closing the socket in onDestroy makes the blocked receive throw, which ends the
                // thread here.
                return;
            }
            dispatch(new String(packet.getData(), 0, packet.getLength(), Charset.forName("UTF-8")).trim());
        }
    }

    static void dispatch(String event) {
        Logger.d("camera event: " + event);
        int colon = event.indexOf(':');
        String name = colon < 0 ? event : event.substring(0, colon);
        String arg = colon < 0 ? "" : event.substring(colon + 1);
        // Read once so a receiver replaced mid-dispatch is not called half-way.
        UdpCallback c = callback;
        Listener l = listener;
        if ("capture_pic".equals(name) && c != null) {
            c.onCapturePic(arg);
        } else if ("capture_video".equals(name) && c != null) {
            c.onCaptureVideo(arg);
        } else if ("capture_result".equals(name) && c != null) {
            int sep = arg.indexOf(':');
            // For "capture_result:1:A.MP4" the argument is "1:A.MP4", giving name "A.MP4" and
            // locked true; an argument without a colon gives name "".
            c.onCaptureResult(sep < 0 ? "" : arg.substring(sep + 1), arg.startsWith("1"));
        } else if ("sd_format".equals(name) && l != null) {
            // Only exactly "1" counts as success; an event with no colon has argument "", which
            // reports failure.
            l.onSdFormatResult("1".equals(arg));
        } else if ("fw_update".equals(name) && l != null) {
            l.onUpdateResult("1".equals(arg));
        }
    }
}
