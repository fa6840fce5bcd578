/*
 * Runs a queue of FlowStep tasks one after another on a background thread and posts start and
 * progress notices for them to the main looper. Tasks are queued with addTask before startAsync
 * (or run) is called, and runTasks walks them in insertion order. A run ends early on cancel, a
 * null step, a null or failed result, or a result whose abort flag is set. Progress percent counts
 * only entries queued with a listener. The handler is static and shared by all instances, so each
 * message carries its own listener and index.
 */
package com.alibaba.mobileim.channel.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;

import java.util.ArrayList;
import java.util.List;

public class FlowTaskThread extends Thread {
	private static final String TAG = "d";
	private boolean stopped;
	private List<FlowTaskEntry> tasks = new ArrayList<FlowTaskEntry>();
	/**
	 * Bound to the main looper so listener callbacks run on the UI thread; MSG_START carries a
	 * task name, and any other what value is handled as a progress message carrying a result.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			TaskMessage obj = (TaskMessage) msg.obj;
			if (what == MSG_START) {
				FlowProgressListener listener = obj.listener;
				int index = obj.position;
				String info = obj.text;
				if (listener != null && info != null) {
					listener.onFlowStart(info, index);
				}
			} else {
				UploadResult result = obj.result;
				int index = obj.position;
				FlowProgressListener listener = obj.listener;
				int percent = obj.percent;
				if (listener != null && result != null) {
					listener.onFlowProgress(result, percent, index);
				}
			}
		};
	};
	private final static int MSG_START = 1;
	private final static int MSG_PROGRESS = 2;

	private static class TaskMessage {
		private String text;
		private UploadResult result;
		private FlowProgressListener listener;
		private int percent;
		private int position = -1;

		private TaskMessage(UploadResult result, FlowProgressListener listener, int pos, int percent) {
			this.result = result;
			this.listener = listener;
			this.percent = percent;
			this.position = pos;
		}

		private TaskMessage(String info, int pos, FlowProgressListener listener) {
			this.text = info;
			this.listener = listener;
			this.position = pos;
		}
	}

	private static class FlowTaskEntry {
		private FlowTaskEntry(FlowStep flow, FlowProgressListener listener) {
			this.flow = flow;
			this.listener = listener;
		}

		private FlowStep flow;
		private FlowProgressListener listener;
	}

	private FlowTaskThread() {
	}

	public int getTaskCount(){
		return tasks.size();
	}

	public static FlowTaskThread create() {
		return new FlowTaskThread();
	}

	/**
	 * The count of entries with a listener, used as the denominator of the progress percent.
	 */
	private int countActiveTasks() {
		int count = 0;
		for (FlowTaskEntry entry : tasks) {
			if (entry.listener != null) {
				count++;
			}
		}
		return count;
	}

	public void addTask(FlowStep task, FlowProgressListener listener) {
		tasks.add(new FlowTaskEntry(task, listener));
	}

	private void runTasks() {
		// Reset on every run, so only a cancel that arrives while the loop is running stops it.
		stopped = false;
		UploadResult lastResult = null;
		int count = countActiveTasks();
		int total = count;
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if (stopped) {
				return;
			}
			FlowTaskEntry entry = tasks.get(i);
			FlowStep task = entry.flow;
			FlowProgressListener listener = entry.listener;
			// A null step ends the whole run rather than skipping to the next entry.
			if (task == null) {
				return;
			}
			String taskInfo = task.getName();
			if (!TextUtils.isEmpty(taskInfo) && listener != null) {
				Message msg = new Message();
				msg.what = MSG_START;
				msg.obj = new TaskMessage(taskInfo, i, listener);
				handler.sendMessage(msg);
			}
			UploadResult result = null;
			try {
				result = task.execute();
			} catch (Exception e) {
				// A thrown exception leaves result null, which ends the run just below.
				DiagnosticLog.error(TAG, e.toString());
			}
			// No progress message is posted for a step without a result, so listeners never see
			// 100 percent for that run.
			if (result == null) {
				return;
			}
			lastResult = result;
			if (listener != null) {
				count--;
				//进度只按带监听的任务计算
				int percent = (total - count) * 100 / total;
				Message msg = new Message();
				msg.what = MSG_PROGRESS;
				msg.obj = new TaskMessage(result, listener, i, percent);
				handler.sendMessage(msg);
			}
			// The progress notice for an aborting step is still sent before the remaining tasks
			// are skipped.
			if (lastResult.abort) {
				break;
			}
		}
	}

	@Override
	public void run() {
		runTasks();
	}

	public void startAsync() {
		// Wraps this object in a new Thread, so run() executes on that thread rather than on this
		// Thread instance.
		new Thread(this).start();
	}

	/**
	 * Sets the flag that is checked before each task, so a step that is already executing finishes
	 * first; with clear set, the queued entries are also dropped.
	 */
	public void cancel(boolean clear) {
		if (clear) {
			tasks.clear();
		}
		stopped = true;
		if (!isInterrupted()) {
			this.interrupt();
		}
	}

	public boolean isCancelled() {
		return stopped;
	}
}
