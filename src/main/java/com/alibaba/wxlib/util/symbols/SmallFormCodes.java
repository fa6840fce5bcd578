/*
 * Holds integer Unicode code point constants, and each constant's name repeats its own hexadecimal
 * value, so charFE4D is 0xFE4D. The values fall in two groups, one in the FExx range and one in
 * the 5Exx range, and neither group is contiguous. Being int rather than char, they compare
 * directly with the int results of String.codePointAt.
 */
package com.alibaba.wxlib.util.symbols;

/**
 * Unicode code point constants.
 */
public class SmallFormCodes {

    /**
     * Ascending from 0xFE4D to 0xFE78, with some points absent: 0xFE4F through 0xFE51, 0xFE59
     * through 0xFE5B, 0xFE6A, 0xFE70, 0xFE76 and 0xFE77.
     */
    public static final int charFE4D = 0xFE4D;
    public static final int charFE4E = 0xFE4E;
    public static final int charFE52 = 0xFE52;
    public static final int charFE53 = 0xFE53;
    public static final int charFE54 = 0xFE54;
    public static final int charFE55 = 0xFE55;
    public static final int charFE56 = 0xFE56;
    public static final int charFE57 = 0xFE57;
    public static final int charFE58 = 0xFE58;
    public static final int charFE5C = 0xFE5C;
    public static final int charFE5D = 0xFE5D;
    public static final int charFE5E = 0xFE5E;
    public static final int charFE5F = 0xFE5F;
    public static final int charFE60 = 0xFE60;
    public static final int charFE61 = 0xFE61;
    public static final int charFE62 = 0xFE62;
    public static final int charFE63 = 0xFE63;
    public static final int charFE64 = 0xFE64;
    public static final int charFE65 = 0xFE65;
    public static final int charFE66 = 0xFE66;
    public static final int charFE67 = 0xFE67;
    public static final int charFE68 = 0xFE68;
    public static final int charFE69 = 0xFE69;
    public static final int charFE6B = 0xFE6B;
    public static final int charFE6C = 0xFE6C;
    public static final int charFE6D = 0xFE6D;
    public static final int charFE6E = 0xFE6E;
    public static final int charFE6F = 0xFE6F;
    public static final int charFE71 = 0xFE71;
    public static final int charFE72 = 0xFE72;
    public static final int charFE73 = 0xFE73;
    public static final int charFE74 = 0xFE74;
    public static final int charFE75 = 0xFE75;
    public static final int charFE78 = 0xFE78;

    /**
     * Ascending from 0x5E8B, with 0x5E8C through 0x5E8E and 0x5E94 absent.
     */
    public static final int char5E8B = 0x5E8B;
    public static final int char5E8F = 0x5E8F;
    public static final int char5E90 = 0x5E90;
    public static final int char5E91 = 0x5E91;
    public static final int char5E92 = 0x5E92;
    public static final int char5E93 = 0x5E93;
    public static final int char5E95 = 0x5E95;
    public static final int char5E96 = 0x5E96;
    public static final int char5E97 = 0x5E97;
    public static final int char5E98 = 0x5E98;
    public static final int char5E99 = 0x5E99;
    public static final int char5E9A = 0x5E9A;
    public static final int char5E9B = 0x5E9B;
    public static final int char5E9C = 0x5E9C;
    public static final int char5E9D = 0x5E9D;
    public static final int char5E9E = 0x5E9E;
    public static final int char5E9F = 0x5E9F;
    public static final int char5EA0 = 0x5EA0;
    public static final int char5EA1 = 0x5EA1;
    public static final int char5EA2 = 0x5EA2;
    public static final int char5EA3 = 0x5EA3;
    public static final int char5EA4 = 0x5EA4;
    public static final int char5EA5 = 0x5EA5;
    /**
     * Jumps from 0x5EA5 straight to 0x5EBA, the widest gap in this group, so code that scans these
     * as an unbroken run would go wrong here.
     */
    public static final int char5EBA = 0x5EBA;
}
