package com.teldevia.guard.patch;

/** A class of a patch package: PatchLoader makes one of each and hands it the patch's parameters. */
public interface IPatch {
    void handlePatch(PatchParam param) throws Throwable;
}
