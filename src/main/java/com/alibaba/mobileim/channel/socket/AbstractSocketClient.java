/*
 * Holds the host, port and optional payload for a one-shot TCP exchange, and leaves decoding of
 * the reply to each subclass's parseResponse. isReachable only opens and closes a connection.
 * sendAndReceive sends the payload and two CRLFs, reads until the peer closes the stream, and
 * hands the bytes to parseResponse. Each call opens its own socket and closes it before returning,
 * logging any exception and reporting failure as false or null.
 */
package com.alibaba.mobileim.channel.socket;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

abstract class AbstractSocketClient<T> {

    protected static final String TAG = "a";
    private static final byte CR = 0x0D;
    private static final byte LF = 0x0A;
    protected static byte[] LINE_END = new byte[]{CR, LF};

    protected String host;
    protected int port;

    protected String payload;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * The rebuilt body without the LINE_END added after its last line; an empty body stays empty.
     */
    protected static String dropLastLineEnd(StringBuilder body) {
        // For example "a\r\nb\r\n" (6 chars) becomes "a\r\nb", while a body shorter than two chars
        // is returned unchanged.
        return body.length() >= LINE_END.length ? body.substring(0, body.length() - LINE_END.length)
                : body.toString();
    }

    public boolean isReachable() {
        Socket socket = null;

        try {
            socket = new Socket();
            // Connecting within 2000 ms is the whole test; nothing is sent over the socket.
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            return true;
        } catch (Exception e) {
            DiagnosticLog.error(TAG, e.toString());
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public T sendAndReceive() {
        Socket socket = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            socket = new Socket();
            // The connect waits at most 1000 ms, and each later read waits at most 2000 ms for
            // data.
            socket.connect(new InetSocketAddress(host, port), 1000);
            socket.setSoTimeout(2000);

            outputStream = socket.getOutputStream();
            if (!TextUtils.isEmpty(payload)) {
                outputStream.write(payload.getBytes());
            }
            // The two CRLFs are sent even when the payload is empty. After a payload whose last
            // line has no line end, the first CRLF ends that line and the second adds the blank
            // line that closes a header block.
            outputStream.write(LINE_END);
            outputStream.write(LINE_END);
            outputStream.flush();

            inputStream = socket.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reading ends only at end of stream. If the peer stays open and silent for 2000 ms,
            // the timeout lands in the catch, the bytes read so far are dropped, and the method
            // returns null.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] bytes = baos.toByteArray();

            // An empty reply skips parsing and falls through to return null.
            if (bytes != null && bytes.length > 0) {
                return parseResponse(bytes);
            }

        } catch (Exception e) {
           DiagnosticLog.error(TAG, e.toString());
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }

        }

        return null;
    }

    /**
     * 解析返回值，子类实现
     */
    public abstract T parseResponse(byte[] bArray);

}
