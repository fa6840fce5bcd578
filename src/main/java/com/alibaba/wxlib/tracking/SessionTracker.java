/*
 * Records timed sessions and their steps as JSON objects keyed by session name. After a session
 * ends, all pending sessions are written to a per-process dump file on external storage. enable
 * must run first: it starts a worker thread that opens the dump file and sets enabled, and until
 * then every other method does nothing. A "consume" field first holds the start time in
 * milliseconds and is replaced by the elapsed time when the session or step ends. Each endSession
 * re-arms a single delayed dump task on the worker thread; when it runs, it prints every session
 * as one JSON line and clears the map.
 */
package com.alibaba.wxlib.tracking;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.wxlib.log.AndroidLogger;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
    public static final String TAG = "Tracker";
    static volatile int sequence = 0;
    static long lastDumpTime = 0;
    static Timer dumpTimer;
    /**
     * Created once on the first scheduleDump and reused for every later dump.
     */
    static volatile TimerTask dumpTask;
    /**
     * Keyed by session name, so starting a session whose name is still present replaces the
     * earlier one.
     */
    static Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    static PrintWriter dumpWriter;
    /**
     * Becomes true only on the worker thread, and only when external storage is mounted.
     */
    static boolean enabled = false;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Created at class load; each dump, as well as the setup in enable, runs on this thread.
     */
    private static HandlerThread workThread = new HandlerThread("Tracker-Thread");
    private static Handler workHandler;

    static public void enable(final Application app) {
        if (app == null) {
            AndroidLogger.warn(TAG, "enable failed cos app = null.");
            return;
        }
        // Thread.start throws if the thread is already running, so repeated enable calls swallow
        // that and reuse the running thread.
        try {
            workThread.start();
        } catch (Throwable e) {
        }
        // getLooper blocks until the worker thread's looper exists, so the handler is usable
        // immediately.
        workHandler = new Handler(workThread.getLooper());

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                String state = Environment.getExternalStorageState();
                // Without mounted external storage, enabled stays false and tracking remains off.
                if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ALIPUSH_CACHE/";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    String processName = SysUtil.getProcessName(app);
                    String filePath = dirPath + processName + ".dump";
                    String tmpFilePath = dirPath + processName + ".dump.tmp";
                    File dumpFile = new File(filePath);
                    File tmpFile = new File(tmpFilePath);
                    // Keeps the previous run's dump as a .tmp copy before the new file is created.
                    if(dumpFile.exists()){
                        dumpFile.renameTo(tmpFile);
                    }
                    try {
                        // Auto-flush is on, so each println reaches the file without an explicit
                        // flush.
                        dumpWriter = new PrintWriter(new FileOutputStream(dumpFile), true);
                        dumpWriter.println("pid:" + android.os.Process.myPid());
                        dumpWriter.println("hardware info:");
                        dumpWriter.println("  model:" + Build.MODEL);
                        dumpWriter.println("  cpuinfo:" + Build.CPU_ABI);
                        dumpWriter.println("  sdk:" + Build.VERSION.SDK_INT);
                        dumpWriter.println("  release:" + Build.VERSION.RELEASE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Set even if opening the file failed; the dump task checks dumpWriter for
                    // null before writing.
                    enabled = true;
                }
            }
        });
    }

    /**
     * The session name itself serves as the id; "" means tracking is off or the JSON could not be
     * built.
     */
    static public String startSession(String sessionName) {
        if (!enabled) {
            return "";
        }
        AndroidLogger.debug(TAG, "startSession:" + sessionName);

        JSONObject job = new JSONObject();
        try {
            job.put("name", sessionName);
            job.put("time", timeFormat.format(new Date(System.currentTimeMillis())));
            job.put("consume", System.currentTimeMillis());
            job.put("steps", new JSONArray());
            sessions.put(sessionName, job);
        } catch (JSONException e) {
            AndroidLogger.warn(TAG, "startSession error.", e);
            return "";
        }
        return sessionName;
    }

    static public void endSession(String sessionId, int status) {
        if (!enabled) {
            return;
        }

        AndroidLogger.debug(TAG, "endSession:" + sessionId);
        JSONObject job = sessions.get(sessionId);
        if (job == null) {
            AndroidLogger.warn(TAG, "endSession,can't find sessionId");
            return;
        }
        try {
            long consume = job.getLong("consume");
            // a small value means the session was already ended
            if (consume < 1000000) {
                return;
            }

            // Example: started at time T and ended at T+2500 stores consume=2500, so a second
            // endSession sees 2500 < 1000000 and returns without changes.
            job.put("consume", System.currentTimeMillis() - consume);
            job.put("result", status);
        } catch (JSONException e) {
            AndroidLogger.warn(TAG, "endSession error.", e);
        }
        // Reached even after a JSONException, so a dump is still scheduled.
        scheduleDump();
    }

    /**
     * Returns the step JSONObject as an opaque handle for endStep, or null when disabled or the
     * session is unknown.
     */
    static public Object beginStep(String sessionId, String step) {
        if (!enabled) {
            return null;
        }
        JSONObject jsObj = sessions.get(sessionId);
        if (jsObj == null) {
            AndroidLogger.warn(TAG, "beginStep, can't find sessinId");
            return null;
        }
        try {

            JSONArray jsArray = jsObj.getJSONArray("steps");
            JSONObject stepObj = new JSONObject();
            stepObj.put("name", step);
            stepObj.put("consume", System.currentTimeMillis());
            jsArray.put(stepObj);
            return stepObj;
        } catch (JSONException e) {
            AndroidLogger.warn(TAG, "beginStep error.", e);
            return null;
        }
    }

    static public void endStep(Object stepObj, int status, String sessionId) {
        if (!enabled) {
            return;
        }
        JSONObject jsObj = sessions.get(sessionId);
        // After a dump has cleared the map, the session is gone and endStep only warns, even with
        // a valid step handle.
        if (jsObj == null || stepObj == null) {
            AndroidLogger.warn(TAG, "endStep, can't find sessinId");
            return;
        }

        if (stepObj instanceof JSONObject) {
            try {
                JSONObject step = (JSONObject) stepObj;
                long consume = step.getLong("consume");
                // Overwrites the step's start time with the elapsed milliseconds.
                step.put("consume", System.currentTimeMillis() - consume);
                step.put("result", status);
            } catch (JSONException e) {
                AndroidLogger.warn(TAG, "endStep error", e);
            }
        } else {
            AndroidLogger.warn(TAG, "endStep, can't find stepObj");
        }
    }

    private static void scheduleDump() {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        int size = sessions.size();

        // The task is a Runnable posted to the worker handler, not run by a Timer.
        if (dumpTask == null) {
            dumpTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the worker thread 5 seconds after the latest endSession.
                    AndroidLogger.debug(TAG, "start dump task. size:" + sessions.size());
                    Collection<JSONObject> objEnum = sessions.values();
                    if (objEnum.size() == 0) {
                        dumpTimer = null;
                        return;
                    }
                    // Every session in the map is written, including ones that have not ended yet.
                    for (JSONObject obj : objEnum) {
                        if(dumpWriter != null){
                            dumpWriter.println(obj.toString());
                            AndroidLogger.debug(TAG, obj.toString());
                        }
                    }
                    // Clearing after writing means each session appears in the dump file once.
                    sessions.clear();

                    AndroidLogger.debug(TAG, "dump completed, sSessionMap.size=" + sessions.size());
                    dumpTimer = null;

                }
            };
        }
        AndroidLogger.debug(TAG, "call dump task.");
        // Removing and re-posting restarts the 5 second delay: ends at 0 s and 3 s produce a
        // single dump at 8 s.
        workHandler.removeCallbacks(dumpTask);
        workHandler.postDelayed(dumpTask, 5000);
    }
}
