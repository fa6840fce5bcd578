package com.teldevia.hotpatch;

/** The patch server's answer (PatchConfigParser): what to do, and the new patch's file. */
public class PatchInfo {
    /** 0: keep the local patch, 1: download a new patch, 2: remove the installed patch. */
    public int retCode;
    public String url;
    public String md5;
    public int patchVersion;
}
