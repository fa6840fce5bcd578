/*
 * Carries one FileBrowser in a public field; there is no constructor, so the field starts null.
 */
package com.dramedor.auto.event;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

public class FileBrowserHolder {
    public FileBrowser fileBrowser;
}
