package com.teldevia.hotpatch;

import com.teldevia.guard.patch.IPatch;
import com.teldevia.guard.patch.PatchParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The tests' patch class: a package holding it (see {@link #packageBytes}) is what the patch server serves. */
public class SamplePatch implements IPatch {

    /** What the last load handed the patch, or null. */
    public static volatile PatchParam applied;

    @Override
    public void handlePatch(PatchParam param) {
        applied = param;
    }

    /** A patch package holding this class. */
    static byte[] packageBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("com/teldevia/hotpatch/SamplePatch.class"));
        InputStream in = SamplePatch.class.getResourceAsStream("SamplePatch.class");
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            zip.write(buffer, 0, n);
        }
        in.close();
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
