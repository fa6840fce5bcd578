package com.obberex.io.record;

/**
 * Container for a block of bytes and its kind.
 *
 */
class ByteBlock
{
    int kind;
    byte[] payload;


    public ByteBlock( int kind, byte[] payload )
    {
        this.kind = kind;
        // The array is stored as given, not copied, so later changes to the caller's array show
        // through.
        this.payload = payload;
    }
}
