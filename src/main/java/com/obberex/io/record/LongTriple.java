/*
 * Holds three longs and moves them to and from a stream through DataIo in the fixed order first,
 * second, third, so the stream constructor reads back exactly what write produced.
 */
package com.obberex.io.record;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Container for three longs
 *
 */
class LongTriple
{
    public LongTriple( long first, long second, long third )
    {
        this.first = first;
        this.second = second;
        this.third = third;

    }

    public LongTriple( InputStream in ) throws IOException
    {
        first = DataIo.readLong( in );

        second = DataIo.readLong( in );

        third = DataIo.readLong( in );
    }

    long first, second, third;

    @Override
    public String toString()
    {
        return "[ " + first + ", " + second + ", " + third + "]";
    }

    protected void write( OutputStream out ) throws IOException
    {
        DataIo.writeLong( out, first );

        DataIo.writeLong( out, second );

        DataIo.writeLong( out, third );
    }
}
