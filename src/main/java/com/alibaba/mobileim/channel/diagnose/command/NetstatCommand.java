/*
 * Runs netstat through sh -c and returns its merged stdout and stderr as text, decoded with the
 * platform default charset. The command list is fixed at construction.
 */
package com.alibaba.mobileim.channel.diagnose.command;

import java.util.ArrayList;
import java.util.List;

public class NetstatCommand extends ShellCommand<String> {

    private List<String> command = new ArrayList<String>();

    @Override
    protected String parse(byte[] raw) {
        return decode(raw);
    }


    public NetstatCommand() {
        command.add("sh");
        command.add("-c");
        command.add("netstat");

    }

    @Override
    protected List<String> buildCommand() {
        return command;
    }


    protected String decode(byte[] raw){
        return new String(raw);
    }

}
