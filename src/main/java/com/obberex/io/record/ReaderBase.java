package com.obberex.io.record;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of a record file: hands out its records one by one, each read by the subclass's readRecord.
 *
 */
abstract class ReaderBase
{
    protected DataIo io;

    protected InputStream in;

    public ReaderBase()
    {}

    public ReaderBase( DataIo io, InputStream in )
    {
        this.io = io;
        this.in = in;
    }

    /**
     * Reads the next record from the stream.
     */
    public Record read() throws IOException
    {
        return readRecord( in );
    }

    protected abstract Record readRecord( InputStream in ) throws IOException;
}
