package org.m4m.domain.graphics;

/**
 * Class FrameInfo.
 */
public class FrameInfo {

    /**
     * Left part.
     */
    public int left;

    /**
     * Top part.
     */
    public int top;

    /**
     * Right part.
     */
    public int right;

    /**
     * Bottom part.
     */
    public int bottom;

    /**
     * Layer part.
     */
    public int layer;
}
