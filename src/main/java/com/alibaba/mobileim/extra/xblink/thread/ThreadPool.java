/*
 * Lazily creates one shared instance around a one-thread executor, so commands run one at a time
 * in the order submitted. The instance and the executor are both created on first use without
 * locking.
 */
package com.alibaba.mobileim.extra.xblink.thread;

import com.alibaba.mobileim.extra.xblink.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理单线程执行WVThread。
 * 
 */

public class ThreadPool {
    private static final int POOL_SIZE = 1;
    
    private static ExecutorService executor;
    private static ThreadPool instance = null;
    
    public static ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        
        return instance;
    }
    
    public void execute(Runnable command) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        // A null command is logged and dropped instead of being handed to the executor.
        if(command == null) {
            Logger.warn("WVThreadPool", "executeSingle is null.");
            return;
        }
        executor.execute(command);
    }
}
