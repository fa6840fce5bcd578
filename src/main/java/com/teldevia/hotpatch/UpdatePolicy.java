package com.teldevia.hotpatch;

/** When the patch server is asked again (HotPatchManager.fetchIfUpdateDue). */
public interface UpdatePolicy {
    boolean shouldUpdate();

    void recordUpdate();
}
