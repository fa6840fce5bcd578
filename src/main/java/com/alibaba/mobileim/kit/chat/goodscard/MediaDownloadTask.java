/*
 * Downloads the media file of one chat message in the background and, for animated images, decodes
 * it into frames cached in ImageCache; audio messages are only flagged as downloaded when their
 * file already exists. doInBackground checks the cache and the local file before calling the
 * account's file downloader with this task as the callback. Progress callbacks go through
 * publishProgress to refresh the adapter, and onSuccess decodes the downloaded file into the
 * cache. A static set of pending messages, filled by tryAcquire and cleared in finishLoad, lets
 * callers avoid starting a second task for a message still in progress.
 */
package com.alibaba.mobileim.kit.chat.goodscard;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.gif.GifDecoder;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.BitmapUtil;
import com.alibaba.mobileim.utility.ImageCache;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.MemoryUtil;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MediaDownloadTask extends AsyncTask<YWMessage, Integer,Void> implements CallbackListener{
    private static final String TAG = MediaDownloadTask.class.getSimpleName();
    protected int lastProgress;
    protected static int progressStep = 10;
    private ChatAdapter adapter;
    private YWMessage message;
    private ImageCache imageCache;
    /**
     * Static and shared by all tasks; tryAcquire adds to it and finishLoad removes from it, with
     * no locking around either.
     */
    protected static Set<YWMessage> pendingMessages = new HashSet<>(8) ;


    public MediaDownloadTask(ChatAdapter adapter){
        this.adapter=adapter;
        imageCache=ImageCache.getInstance();
    }

    protected Void downloadMedia(YWMessage... messages) {
        if(messages==null || messages.length!=1)
            return null;
        // Kept in a field so onSuccess and finishLoad know which message this task serves.
        message=messages[0];

        // The URL is both the cache key and, through toFileName, the local file name, so
        // downloadMedia and onSuccess must derive it the same way.
        String originUrlString=message.getMessageBody().getContent();
        // sub type 4: animated image, sub type 2: audio
        if(message.getSubType() == 4){
            originUrlString = ((YWImageMessageBody) message.getMessageBody()).getOriContent();
        }
        String fileName=ChannelUtil.toFileName(originUrlString);

        // The local checks run only when external storage is mounted; otherwise the task goes
        // straight to the URL check and download.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // For an animated image, a cache hit or a file already on disk that decodes ends the
            // task without downloading.
            if(message.getSubType() == 4){
                if (imageCache!=null && imageCache.contains(originUrlString)) {
                    return null;
                }
                if(tryLoadLocal(originUrlString, fileName)){
                    return null;
                }
            }else if(message.getSubType()== 2){
                File requestFile = new File(MediaPaths.downloadDir ,
                        fileName);
                // For audio, an existing file is only flagged as downloaded; nothing is decoded.
                if(requestFile.exists()){
                    ((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.success);
                    return null;
                }
            }

        }
        // An invalid URL ends the task without requesting anything.
        if(!URLUtil.isValidUrl(originUrlString)){
            return null;
        }
        // This task is the callback, so progress and success come back through onProgress and
        // onSuccess.
        AccountManager.getInstance().getFileDownloader().downloadMessageFile(message,MediaPaths.downloadDir,fileName,this);
        return null;
    }

    @Override
    public void onProgress(int code) {
        // Hands the downloader's progress to onProgressUpdate on the UI thread.
        publishProgress(code);
    }

    /**
     * Errors are ignored here; the pending mark is cleared only by finishLoad.
     */
    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onSuccess(Object... values) {
        // Recomputes the key the same way downloadMedia does, using getOriContent for sub type 4.
        String originUrlString=message.getMessageBody().getContent();
        if(message.getSubType() == 4){
            originUrlString = ((YWImageMessageBody) message.getMessageBody()).getOriContent();
        }
        String fileName=ChannelUtil.toFileName(originUrlString);
        if(message.getSubType() == 4){
            tryLoadLocal(originUrlString, fileName);
        }
    }

    /**
     * Decodes the file as GIF frames and caches them under the URL. If that yields no frames, it
     * falls back to a plain bitmap wrapped as one frame with a delay of 50. Returns false only
     * when neither works.
     */
    private boolean tryLoadLocal(String originUrlString ,String fileName) {
        InputStream stream = FileUtils.openFileStream(MediaPaths.downloadDir
                + File.separator + fileName);
        List<GifFrame> v = decodeStream(stream);
        if (v != null && v.size() > 0) {
            if(imageCache !=null){
                imageCache
                        .put(originUrlString, v);
            }
        }else{
            Bitmap bitmap = BitmapUtil.loadBitmap(fileName);
            if (bitmap != null) {
                v = new Vector<GifFrame>();
                v.add(new GifFrame(bitmap, 50));
                if(imageCache !=null){
                    imageCache
                            .put(originUrlString, v);
                }
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    protected Void doInBackground(YWMessage... messages) {
        return downloadMedia(messages);
    }

    private List<GifFrame> decodeStream(InputStream in){

        // Stays null when the stream could not be opened.
        List<GifFrame> v = null;
        if(in!=null){
            GifDecoder gd=new GifDecoder();
            try {
                gd.read(in);
                v = gd.getFrames();

            } catch (OutOfMemoryError e) {
                DiagnosticLog.errorWithThrowable(TAG, e.getMessage(), e);
                DiagnosticLog.warnThrowable(TAG, e);
                // Frames decoded before the error are still usable; the loop below recycles the
                // bitmaps of every frame after the first.
                v = gd.getFrames();
                if (v != null) {
                    // keep only the first frame
                    for(int i=v.size() - 1;i>0;i--){
                        GifFrame gf = v.remove(i);
                        if(gf!=null && gf.getBitmap()!=null){
                            gf.getBitmap().recycle();
                        }
                    }
                }
                MemoryUtil.release();
            }
            // The stream is closed whether decoding succeeded or ran out of memory.
            try {
                in.close();
            } catch (IOException e) {
                DiagnosticLog.warnThrowable(TAG, e);
            }
        }
        if(v!=null){
            // If every frame has delay 0, each gets 50 so the animation still advances: delays
            // 0,0,0 become 50,50,50, while 0,100 is left as is. An empty list keeps the flag true
            // but changes nothing.
            boolean allZeroDelay = true;
            for (GifFrame f : v) {
                if (f.getDelay() != 0) {
                    allZeroDelay = false;
                    break;
                }
            }
            if (allZeroDelay) {
                for (GifFrame f : v) {
                    f.setDelay(50);
                }
            }
        }
        return v;
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoad(result);
    }

    protected void finishLoad(Void result) {
        super.onPostExecute(result);
        // Runs after doInBackground whether it downloaded, skipped or returned early, so the
        // message can be acquired again.
        pendingMessages.remove(message);
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    // Returns true if the message is already pending; otherwise marks it as pending.
    public static boolean tryAcquire(YWMessage message) {
        if (pendingMessages.contains(message)) {
            return true;
        }else{
            pendingMessages.add(message);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
         if(values.length==1){
            int progress = values[0];
            // Refreshes the list only when progress exceeds lastProgress by more than
            // progressStep; with lastProgress 0, a value of 11 refreshes and 10 does not.
            if (progress - lastProgress > progressStep) {
                if(adapter !=null) {
                    DiagnosticLog.debug(TAG, "onProgressUpdate" + progress);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onProgressUpdate(values);
    }
}
