package org.m4m.domain;

/**
 * Stand-in for Media for Mobile's Pair, under the name the code uses (bs): a segment given by its
 * start and end in microseconds.
 */
public class bs {
    public final Long left;
    public final Long right;

    public bs(Long left, Long right) {
        this.left = left;
        this.right = right;
    }
}
