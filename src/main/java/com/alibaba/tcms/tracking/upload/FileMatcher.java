/*
 * Predicate telling FileSizeFilter whether a file belongs in a batch.
 */
package com.alibaba.tcms.tracking.upload;

import java.io.File;

public interface FileMatcher {
    boolean matches(File file);
}
