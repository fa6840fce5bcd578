/*
 * Provides a template for running an external command and turning its output into a typed value.
 * Subclasses supply the argument list through buildCommand and decode the bytes through parse,
 * while get starts the process, collects its merged stdout and stderr, and hands the bytes to
 * parse. Empty output or any exception gives null, and the exception message is logged.
 */
package com.alibaba.mobileim.channel.diagnose.command;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Shell Command Template
 *
 */
abstract class ShellCommand<T> implements ResultSource<T> {
    private static final String TAG = "a";

    /**
     * The first element is the program and the rest are its arguments, as ProcessBuilder expects.
     */
    protected abstract List<String> buildCommand();
    /**
     * Only called with a non-empty array.
     */
    protected abstract T parse(byte[] raw);


    @Override
    public T get() {
        InputStream in = null;
        OutputStream out = null;
        try{
            // Merging stderr into stdout means only one pipe has to be drained, so the child
            // cannot stall on a full error pipe.
            Process proc = new ProcessBuilder().command(buildCommand()).redirectErrorStream(true).start();
            in = proc.getInputStream();
            out = proc.getOutputStream();
            // All output is read to end of stream before waiting for exit.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reading before waitFor matters because a child that fills an unread pipe would
            // block, and waitFor would then never return.
            while((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // The exit status is ignored, so the output is parsed whether or not the command
            // succeeded.
            proc.waitFor();
            byte[] raw = buf.toByteArray();
            if(raw.length > 0) {
                return parse(raw);
            }
        }catch (Exception e){
            // Exceptions thrown by parse are also caught here, so those failures also become a
            // null result.
            DiagnosticLog.info(TAG,e.getMessage());
        }finally {
            if(in != null) try{ in.close(); }catch (IOException e){}
            if(out != null) try{ out.close(); }catch (IOException e){}
        }

        return null;
    }


}
