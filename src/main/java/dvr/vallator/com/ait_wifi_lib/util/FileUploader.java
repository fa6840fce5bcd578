/*
 * Sends files to an HTTP server as multipart/form-data POST bodies built by hand over
 * HttpURLConnection. uploadFile sends one file under a fixed field name and reports the outcome
 * through an UploadCallback. postMultipart sends text fields plus any number of files and returns
 * the response body. Each request draws a fresh random UUID boundary, so parts from different
 * calls never share a delimiter. UploadThread runs uploadFile off the calling thread against
 * AppConfig's base URL and upload path, passing the callback through the static listener field,
 * which setListener also writes.
 */
package dvr.vallator.com.ait_wifi_lib.util;

import android.util.Log;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class FileUploader {
    private static final String TAG = "uploadFile";
    private static final int TIMEOUT_MS = 10000;

    private static final String CHARSET = "utf-8";

    /**
     * Shared by every UploadThread: each constructor overwrites it and run reads it only when it
     * executes, so with overlapping threads the result goes to whichever callback was stored last.
     */
    public static UploadCallback listener;

    /**
     * 上传文件
     *
     * @param file      需要上传的文件
     * @param RequestURL    请求的rul
     * @param callbackListener 上传结果回调
     * @return  始终返回 null
     */
    public static String uploadFile(File file, String RequestURL, UploadCallback callbackListener) {
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型

        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10 seconds; a stalled server ends in SocketTimeoutException, an
            // IOException, which the handler below turns into onResult(false).
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Charset", CHARSET);  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            // With a null file no body is written and no request is sent, so the callback is never
            // invoked.
            if(file != null) {
                /** * 当文件不为空，把文件包装并且上传 */
                DataOutputStream dos = new DataOutputStream( conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意：
                 * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                 * filename是文件的名字，包含后缀名的 比如:abc.png */
                sb.append("Content-Disposition: form-data; name=\"" + "fileupload" + "\";filename=\""
                        + "SD_CarDV.bin" + "\"" + LINE_END);
                sb.append("Content-Type: " + "application/octet-stream" + "; charset=" + CHARSET + LINE_END);
                sb.append(LINE_END);
                // getBytes() uses the platform default charset; the header text here is ASCII, so
                // the bytes are the same under any common default.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies the file in 1024-byte chunks, writing only len bytes each time so the
                // short final chunk carries no leftover buffer data.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write(LINE_END.getBytes());
                // The closing delimiter is the boundary with a trailing --, which tells the server
                // no more parts follow.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码 200=成功 */
                int res = conn.getResponseCode();
                Log.e(TAG, "response code:" + res);
                if (res == 200) {
                    callbackListener.onResult(true);
                } else {
                    callbackListener.onResult(false);
                    Log.e(TAG, "request error");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callbackListener != null) {
                callbackListener.onResult(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callbackListener != null) {
                callbackListener.onResult(false);
            }
        }
        return null;
    }

    /**
     * @param urlPath 提交的URL
     * @param params 提交的字段
     * @param files  提交的文件  不提交文件时可传null
     *
     * @return 服务器返回的信息，不需要可忽略
     * */
    public static String postMultipart(String urlPath, Map<String, String> params, Map<String, File> files) throws IOException {
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        String PREFIX = "--" , LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setDoInput(true);//允许输入
        conn.setDoOutput(true);//允许输出
        conn.setUseCaches(false); //不允许使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        // 首先组拼文本类型的参数
        StringBuilder sb = new StringBuilder();
        // params is iterated without a null check, so a caller with no text fields must pass an
        // empty map; each entry becomes one text/plain part.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            sb.append("Content-Type: text/plain; " + "charset=" + "UTF-8" + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        outStream.write(sb.toString().getBytes());
        // 发送文件数据
        if (files != null) {
            // Every file part uses the same field name uploadfile and the file's own name as
            // filename; the map keys are not sent.
            for (Map.Entry<String, File> file : files.entrySet()) {
                StringBuilder fileHeader = new StringBuilder();
                fileHeader.append(PREFIX);
                fileHeader.append(BOUNDARY);
                fileHeader.append(LINE_END);
                fileHeader.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                        + file.getValue().getName() + "\"" + LINE_END);
                fileHeader.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
                fileHeader.append(LINE_END);
                outStream.write(fileHeader.toString().getBytes());
                InputStream is = new FileInputStream(file.getValue());
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                outStream.write(LINE_END.getBytes());
            }
        }
        // 请求结束标志
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        outStream.write(end_data);
        outStream.flush();
        // 得到响应码
        int res = conn.getResponseCode();
        // For error statuses HttpURLConnection.getInputStream throws IOException, which propagates
        // to the caller; for a non-200 success status such as 204 the body is not read and an
        // empty string is returned.
        InputStream in = conn.getInputStream();
        StringBuilder response = new StringBuilder();
        if (res == 200) {
            int ch;
            // Each byte is cast straight to a char, so a multibyte UTF-8 character comes back as
            // one char per byte rather than decoded text.
            while ((ch = in.read()) != -1) {
                response.append((char) ch);
            }
        }
        outStream.close();
        conn.disconnect();
        return response.toString();
    }

    /**
     * 上传线程类
     */
    public class UploadThread extends Thread {
        /**
         * As a non-static inner class, UploadThread needs an enclosing FileUploader instance to be
         * created; the path given to the constructor is also the thread name.
         */
        String filePath;

        public UploadThread(String path, UploadCallback callbackListener) {
            super(path);
            // The callback goes into the shared static field, not into this thread, so setListener
            // or a later UploadThread can replace it before run reads it.
            listener = callbackListener;
            filePath = path;
        }

        @Override
        public void run() {
            super.run();
            // The target is AppConfig.BASE_URL followed directly by AppConfig.UPLOAD_PATH, joined
            // with no separator added.
            uploadFile(new File(filePath), AppConfig.BASE_URL + AppConfig.UPLOAD_PATH, listener);
        }
    }

    /**
     * 上传回调
     */
    public interface UploadCallback {
        /**
         * 上传结果回调
         * @param result true 表示上成功 false表示上传失败
         */
        void onResult(boolean result);
    }

    /**
     * Replaces the shared callback; any UploadThread whose run has not yet read listener will
     * report to this one.
     */
    public static void setListener(UploadCallback listener) {
        FileUploader.listener = listener;
    }

}
