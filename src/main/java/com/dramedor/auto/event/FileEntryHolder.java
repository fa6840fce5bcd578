/*
 * Pairs a FileBrowser with a name; both public fields start null.
 */
package com.dramedor.auto.event;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

public class FileEntryHolder {

    public FileBrowser fileBrowser;
    public String name;
}
