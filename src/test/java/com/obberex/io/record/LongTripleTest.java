/*
 * Checks that a LongTriple written to a stream reads back with its three values in order, and that
 * StringUtils.replaceAll ends and does not rescan its own replacements.
 */
package com.obberex.io.record;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.obberex.util.StringUtils;

public class LongTripleTest {

    @Test
    public void writtenTripleReadsBackInOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LongTriple(1L, -2L, Long.MAX_VALUE).write(out);

        // Three longs of 8 bytes each give 24 bytes, covering a negative value and Long.MAX_VALUE.
        assertEquals(24, out.size());
        LongTriple read = new LongTriple(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("[ 1, -2, 9223372036854775807]", read.toString());
    }

    /**
     * The timeout turns a replaceAll that never ends on an empty target into a failure.
     */
    @Test(timeout = 5000)
    public void replaceAllWithAnEmptyTargetEnds() {
        // An empty target matches before each character and at the end: "ab" gives x a x b x.
        assertEquals("xaxbx", StringUtils.replaceAll("ab", "", "x"));
        // Inserted text is not searched again: each of the three a's becomes aa, giving six.
        assertEquals("aaaaaa", StringUtils.replaceAll("aaa", "a", "aa"));
    }
}
