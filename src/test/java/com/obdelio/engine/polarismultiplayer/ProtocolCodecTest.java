/*
 * Tests how ProtocolCodec splits a byte stream into messages: frames cut across reads, several
 * frames in one read, an empty payload and a size field over the limit. Each test feeds bytes
 * through decode, which returns how many messages it added to the queue.
 */
package com.obdelio.engine.polarismultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProtocolCodecTest {

    /**
     * Encodes one framed message holding a single int; 64 bytes leaves room to spare, and only the
     * bytes up to the buffer's position are returned.
     */
    private static byte[] frame(int opcode, int value) {
        GenericMessage msg = new GenericMessage((short) opcode);
        msg.putInt(value);
        ByteBuffer out = ByteBuffer.allocate(64);
        new ProtocolCodec().encode(msg, out);
        byte[] bytes = new byte[out.position()];
        System.arraycopy(out.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    private static int decode(ProtocolCodec codec, byte[] bytes, int from, int to, List<GenericMessage> queue) throws IOException {
        byte[] part = new byte[to - from];
        System.arraycopy(bytes, from, part, 0, part.length);
        // The length is passed as a short, so a slice must stay under 32768 bytes.
        return codec.decode(part, (short) part.length, queue);
    }

    @Test
    public void frameSplitOverTwoReadsIsDecodedOnceComplete() throws IOException {
        byte[] bytes = frame(5376, 42);
        ProtocolCodec codec = new ProtocolCodec();
        List<GenericMessage> queue = new ArrayList<>();

        // Three bytes are less than the four-byte header, so nothing is decoded yet; the same
        // codec must get the rest, since it holds the partial frame.
        assertEquals(0, decode(codec, bytes, 0, 3, queue));
        assertEquals(0, queue.size());
        assertEquals(1, decode(codec, bytes, 3, bytes.length, queue));

        assertEquals(5376, queue.get(0).getOpcode());
        assertEquals(42, queue.get(0).getInt());
    }

    @Test
    public void twoFramesInOneReadGiveTwoMessagesInOrder() throws IOException {
        byte[] first = frame(258, 1);
        byte[] second = frame(339, 2);
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        List<GenericMessage> queue = new ArrayList<>();

        assertEquals(2, decode(new ProtocolCodec(), both, 0, both.length, queue));

        assertEquals(258, queue.get(0).getOpcode());
        assertEquals(1, queue.get(0).getInt());
        assertEquals(339, queue.get(1).getOpcode());
        assertEquals(2, queue.get(1).getInt());
    }

    @Test
    public void zeroSizeFrameGivesMessageWithoutPayload() throws IOException {
        // Two size bytes of zero, then opcode 0x0103 = 259, so the frame is header only.
        byte[] logout = {0, 0, 1, 3};
        List<GenericMessage> queue = new ArrayList<>();

        assertEquals(1, decode(new ProtocolCodec(), logout, 0, logout.length, queue));

        assertEquals(259, queue.get(0).getOpcode());
        assertEquals(0, queue.get(0).getSize());
        assertNull(queue.get(0).buf);
    }

    @Test
    public void oversizeHeaderIsRejected() {
        // Read big-endian as the size, the first two bytes give 0x8000 = 32768, one past the 32767
        // limit.
        byte[] header = {(byte) 0x80, 0, 1, 2};
        try {
            decode(new ProtocolCodec(), header, 0, header.length, new ArrayList<GenericMessage>());
            fail("a payload size over 32767 must be refused");
        } catch (IOException expected) {
        }
    }
}
