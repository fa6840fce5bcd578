/*
 * Runs top for a single iteration through sh -c and returns its output as text in the platform
 * default charset.
 */
package com.alibaba.mobileim.channel.diagnose.command;

import java.util.ArrayList;
import java.util.List;

public class TopCommand extends ShellCommand<String> {

    private List<String> command = new ArrayList<String>();

    @Override
    protected String parse(byte[] raw) {
        return decode(raw);
    }


    public TopCommand() {
    }

    @Override
    protected List<String> buildCommand() {
        // The arguments are added here in buildCommand rather than in the constructor.
        command.add("sh");
        command.add("-c");
        command.add("top -n 1");

        return command;
    }


    protected String decode(byte[] raw){
        return new String(raw);
    }

}
