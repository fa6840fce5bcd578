/*
 * Decodes a reply from sendAndReceive into a status flag, a header map and a body string, all kept
 * as fields on the instance. Lines up to the first empty line are treated as the status and
 * headers, and everything after it becomes the body.
 */
package com.alibaba.mobileim.channel.socket;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HttpSocketClient extends AbstractSocketClient {

    /**
     * This map is filled by parseHttp and never cleared, so a second parse adds to the earlier
     * entries and a repeated name keeps its latest value.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private String body;
    private boolean statusOk;

    public HttpSocketClient(String host, int port, String payload) {
        this.host = host;
        this.port = port;
        this.payload = payload;
    }

    public String parseHttp(byte[] bArray) {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bArray)));

            String line = null;
            // Only the exact lines "HTTP/1.1 200 OK" and "HTTP/1.1 302 Found" set statusOk, and
            // the flag is never reset to false.
            while (!"".equals((line = reader.readLine()))) {
                if ("HTTP/1.1 200 OK".equals(line) || "HTTP/1.1 302 Found".equals(line)) {
                    statusOk = true;
                    continue;
                } else {
                    // For "Content-Type: text/html" this maps Content-Type to text/html. Only the
                    // text between the first and second ": " is kept, and lines without ": " are
                    // ignored.
                    String[] tmp = line.split(": ");
                    if (tmp.length > 1) {
                        headers.put(tmp[0], tmp[1]);
                    }
                }
            }
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                // Every body line is rejoined with CRLF whatever ending it had, and the extra CRLF
                // after the last line is removed below.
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
        body = dropLastLineEnd(stringBuilder);
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    @Override
    public Object parseResponse(byte[] bArray) {
        return parseHttp(bArray);
    }
}
