/*
 * Runs logcat through sh -c so that it writes straight to the file path given at construction.
 * Because decode returns null, get() yields null.
 */
package com.alibaba.mobileim.channel.diagnose.command;

import java.util.ArrayList;
import java.util.List;

/**
 * logcat
 *
 */
public class LogcatCommand extends ShellCommand<String> {

    private List<String> command = new ArrayList<String>();

    @Override
    protected String parse(byte[] raw) {
        return decode(raw);
    }


    /**
     * The path is concatenated into the single shell command string.
     */
    public LogcatCommand(String path) {
        command.add("sh");
        command.add("-c");
        command.add("logcat -t 10000 -f "+ path +" -v threadtime  -s *:*");
    }

    @Override
    protected List<String> buildCommand() {
        return command;
    }


    protected String decode(byte[] raw){
        return null;
    }

}
