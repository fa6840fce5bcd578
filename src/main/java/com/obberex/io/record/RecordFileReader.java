package com.obberex.io.record;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader whose records are read from the stream as StreamRecord instances.
 *
 */
class RecordFileReader extends ReaderBase
{
    public RecordFileReader()
    {}

    public RecordFileReader( DataIo io, InputStream in ) throws IOException
    {
        super( io, in );
    }

    @Override
    protected Record readRecord( InputStream in ) throws IOException
    {
        // Every record in this reader is read as a StreamRecord from the current stream position.
        return new StreamRecord( in );
    }

}
