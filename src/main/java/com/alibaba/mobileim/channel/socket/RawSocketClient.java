/*
 * Splits a reply into an optional header block, ended by an empty line, and a body, and returns
 * only the body text. If no empty line appears, the whole reply is returned as the body.
 */
package com.alibaba.mobileim.channel.socket;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class RawSocketClient extends AbstractSocketClient {

    public RawSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String parseRaw(byte[] bArray) {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> headers = new HashMap<String, String>();
        try {
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bArray)));

            String line = null;
            // This loop stops at the first empty line or at end of input, which leaves the reader
            // positioned at the body. For example, "A: 1\r\n\r\nhi" gives "hi".
            while ((line = reader.readLine()) != null && !"".equals(line)) {
                String[] tmp = line.split(": ");
                if (tmp.length > 1) {
                    headers.put(tmp[0], tmp[1]);
                }
            }
            if (line == null) {
                // Reaching the end without an empty line means there was no header block, so a
                // fresh reader restarts at the first byte and every line becomes body. For
                // example, "hello\r\nworld" is returned as "hello\r\nworld".
                reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bArray)));
            }
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                // Lines are rejoined with CRLF even when the reply used bare LF.
                stringBuilder.append(new String(LINE_END));
            }

        } catch (Exception e) {
            DiagnosticLog.error(TAG, e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        // Drops the final CRLF; an empty body gives an empty string.
        return dropLastLineEnd(stringBuilder);
    }

    @Override
    public Object parseResponse(byte[] bArray) {
        return parseRaw(bArray);
    }
}
