package com.alibaba.mobileim.utility;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands typed tasks (a task type and its data) to the handler registered for the type, on the main
 * thread; tasks of a type nobody registered for are dropped.
 */
public class TaskDispatcher {

	/** Runs the tasks of one type. */
	public interface TaskHandler {
		void handle(Object data, CallbackListener callback);
	}

	private static final TaskDispatcher INSTANCE = new TaskDispatcher();

	private final Map<Integer, TaskHandler> handlers = new ConcurrentHashMap<Integer, TaskHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static TaskDispatcher getInstance() {
		return INSTANCE;
	}

	/** Sets (or, with null, clears) the handler of a task type. */
	public void register(int type, TaskHandler handler) {
		if (handler == null) {
			handlers.remove(type);
		} else {
			handlers.put(type, handler);
		}
	}

	/**
	 * Posts the task to the handler of its type. Returns false when no handler is registered; the
	 * callback (may be null) is then not called.
	 */
	public boolean dispatch(int type, final Object data, final CallbackListener callback) {
		final TaskHandler handler = handlers.get(type);
		if (handler == null) {
			return false;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.handle(data, callback);
			}
		});
		return true;
	}
}
