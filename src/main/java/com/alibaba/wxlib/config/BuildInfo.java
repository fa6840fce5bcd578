/*
 * Compile-time constants identifying the library build: version name, commit id, release tag and a
 * checksum array.
 */
package com.alibaba.wxlib.config;

public class BuildInfo {

    public static final String VERSION_NAME = "1.9.5";
    public static final String COMMIT_ID = "1e40ea40ad92bf1bf5219a1c8e269cd171b7f188";
    public static final String RELEASE_TAG = "release-a-1.9.5";
	public static final long[] CHECKSUMS = { 1438714836L,  497179010L,  1438714836L,  1886696792L,  3480326844L, };
}
