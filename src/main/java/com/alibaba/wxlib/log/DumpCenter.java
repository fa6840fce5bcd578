package com.alibaba.wxlib.log;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages registered dump handlers and provides a uniform entry for dumping their state.
 */
public final class DumpCenter {
    /**
     * Neither dump nor register copies this list, so registering during a dump can make the
     * iteration below fail. That failure is caught and logged.
     */
    private static List<DumpHandler> handlers = new ArrayList<DumpHandler>();

    /**
     * Registers a dump handler, unless one of the same class is already registered.
     *
     * @param obj
     */
    public static synchronized void register(DumpHandler obj) {
        String groupName = obj.getClass().getName();
        for (DumpHandler d : handlers) {
            if (d.getClass().getName().equals(groupName)) {//check for duplicated object.
                return;
            }
        }

        handlers.add(obj);
    }

    /**
     * "list" prints the handler names. "all" dumps every handler, passing its simple name as the
     * argument. Any other first argument dumps the handlers whose simple name matches it. Null or
     * empty args print nothing.
     */
    public static void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            if (args != null && args.length > 0) {
                if ("list".equals(args[0])) {
                    writer.println("dump classes list:");
                    for (DumpHandler d : handlers) {
                        writer.println(d.getClass().getSimpleName());
                    }
                    return;
                }

                if ("all".equals(args[0])) {
                    writer.println("dump all classes info:");
                    for (DumpHandler d : handlers) {
                        d.dump(fd, writer, new String[]{d.getClass().getSimpleName()});
                    }
                    return;
                }

                for (DumpHandler d : handlers) {
                    if (d.getClass().getSimpleName().equals(args[0])) {
                        d.dump(fd, writer, args);
                    }
                }
            }
        } catch (Throwable e) {
            AndroidLogger.warn("DumpCenter", "dump crash.", e);
        }
    }

    public static void dumpToFile(PrintWriter writer) {
        try {
            // fd is null here, so handlers must not rely on it.
            dump(null, writer, new String[]{"all"});
            Log.d("DumpCenter", "dumpToFile ok.");
        } catch (Throwable e) {
        }
    }


    /**
     * The dumpable interface.
     */
    public static interface DumpHandler {
        /**
         * Dumps objects or services.
         *
         * @param fd
         * @param writer
         * @param args
         */
        void dump(FileDescriptor fd, PrintWriter writer, String[] args);
    }


}
