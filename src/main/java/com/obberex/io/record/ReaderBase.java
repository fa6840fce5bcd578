package com.obberex.io.record;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of a record file: the subclass's readRecord reads one record from the stream.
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

    protected abstract Record readRecord( InputStream in ) throws IOException;
}
