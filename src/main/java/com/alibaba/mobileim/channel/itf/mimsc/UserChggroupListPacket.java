/*
 * Carries a status int, a list of UserChggroup records and an int timestamp in the same layout as
 * the change-entry list: the header fields, a tagged and counted blob list, then the trailer. Each
 * UserChggroup packs and unpacks itself against this buffer. Its packedSize, summed in
 * computeSize, must cover what its pack writes, because the array is allocated from that total
 * before writing.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;

public class UserChggroupListPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.attr.permissionGroup;
    
    private int status;
    private ArrayList<UserChggroup> groups;
    private int timestamp;

    @Override
    public byte[] packData() {
        byte[] data = null;
        int packetSize = computeSize();
        data = new byte[packetSize];
        initPack(data);
        writeBody();
        return data;
    }
    
    private void writeBody() {
        // p:status
        writeHead(0);
        writeByte((byte) 3);
        writeByte((byte) 6);
        writeInt(status);
        
        // p:groups
        writeByte((byte) 80);
        // Null groups are written as count 0 and parse back as an empty list.
        writeByte((byte) 9);
        if (groups == null) {
        	writeInt(0);
        } else {
            writeInt(groups.size());
            for (int i = 0; i < groups.size(); i++) {
            	groups.get(i).pack(this);
            }
        }
        
        // p:timestamp
        writeByte((byte) 6);
        writeInt(timestamp);
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            if (readByte() < 3) {
                return 3;
            }
            
            // p:status
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                status = readInt();
            }
            
            // p:groups
            {
                if (readFieldType().baseType != 80) {
                	return 5;
                }
                int blobCount = readInt();
                // A count over 10485760 ends the parse with code 3, and a negative count fails in
                // the ArrayList constructor and returns 7.
                if (blobCount > 10485760) {
                	throw new PackException(3, "PACK_LENGTH_ERROR");
                }
                groups = new ArrayList<UserChggroup>(blobCount);
                for (int i = 0; i < blobCount; i++) {
                    UserChggroup tmpobj = new UserChggroup();
                    // A PackException from a group ends the parse with that code, and groups
                    // already read stay in the list.
                    tmpobj.unpack(this);
                    groups.add(tmpobj);
                }
            }
            
            // p:timestamp
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                timestamp = readInt();
            }
            
        } catch (PackException e) {
            // Errors here are printed with printStackTrace rather than DiagnosticLog, and still
            // map to their own code or to 7.
            e.printStackTrace();
            return e.getErrcode();
        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }
        return 0;
    }
    
    public int computeSize() {
    	// 17 fixed bytes: one count byte, four tags and three ints. Each group's packedSize is
    	// added to that before padding to a multiple of 8, so with no groups 17 becomes 24.
    	int result = 17;
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				result += groups.get(i).packedSize();
			}
		}
		int remain = result % 8;
		if (remain != 0) {
			result += 8 - remain;
		}
		return result;
    }
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public ArrayList<UserChggroup> getGroups() {
		return groups;
	}
	
	public void setGroups(ArrayList<UserChggroup> groups) {
		this.groups = groups;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

}
