package com.teldevia.guard.patch;

/** The outcome of PatchLoader.load: success, or the error. */
public class PatchLoadResult {

    private final boolean success;
    private final String error;

    PatchLoadResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
