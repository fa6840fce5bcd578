package com.obberex.io.record;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Record read from a stream: its length as a long, then that many bytes.
 *
 */
class StreamRecord extends Record
{
    byte[] data;

    public StreamRecord( InputStream in ) throws IOException
    {
        data = new byte[(int) DataIo.readLong( in )];
        new DataInputStream( in ).readFully( data );
    }
}
