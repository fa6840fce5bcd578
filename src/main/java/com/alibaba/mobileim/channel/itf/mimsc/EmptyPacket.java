/*
 * Produces an 8-byte buffer that initPack prepares and writeBody leaves without a body. It accepts
 * any inbound data and returns 0 without reading it.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.Packable;

public class EmptyPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = 16777345;
    

    @Override
    public byte[] packData() {
        byte[] data = null;
        int packetSize = getPacketSize();
        data = new byte[packetSize];
        initPack(data);
        writeBody();
        return data;
    }
    
    private void writeBody() {
    }
    
    private int parseBody(byte[] data) {
        return 0;
    }
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
    public int getPacketSize() {
        // The size stays at 8 even though writeBody writes nothing.
        return 8;
    }
    
}
