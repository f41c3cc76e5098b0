/*
 * Round-trip tests of GenericMessage payloads: a message is encoded through payload, then read
 * back through received.
 */
package com.obdelio.engine.polarismultiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class GenericMessageTest {

    /**
     * The buffer is sized to getSize after prepare, so the array holds exactly the payload.
     */
    private static byte[] payload(GenericMessage msg) {
        msg.prepare();
        ByteBuffer out = ByteBuffer.allocate(msg.getSize());
        msg.encode(out);
        return out.array();
    }

    private static GenericMessage received(byte[] payload) {
        return new GenericMessage((short) 5376, ByteBuffer.wrap(payload));
    }

    @Test
    public void nonLatinStringIsUtf8WithTerminatorBothWays() throws Exception {
        GenericMessage msg = new GenericMessage((short) 5376);
        msg.putString("Zeichne ein Häuschen 家 🎨");
        msg.putInt(7);
        byte[] bytes = payload(msg);

        byte[] text = "Zeichne ein Häuschen 家 🎨".getBytes("UTF-8");
        // The string ends with one zero byte right after its UTF-8 bytes; the int's four bytes
        // follow.
        assertEquals(0, bytes[text.length]);
        assertEquals(text.length + 1 + 4, bytes.length);

        GenericMessage in = received(bytes);
        assertEquals("Zeichne ein Häuschen 家 🎨", in.getString());
        assertEquals(7, in.getInt());
        // Reading a string past the end of the payload gives an empty string, not an exception.
        assertEquals("", in.getString());
    }

    @Test(expected = BufferOverflowException.class)
    public void aStringPastTheSpaceLeftFailsInsteadOfGoingOutEmpty() {
        new GenericMessage((short) 5376, 8).putString("more than eight bytes");
    }

    @Test
    public void bitmaskPacksSevenFlagsPerByteBothWays() {
        boolean[] flags = {true, false, true, true, false, false, true, true};
        GenericMessage msg = new GenericMessage((short) 5376);
        msg.putBitmask(flags);
        byte[] bytes = payload(msg);

        // The count 8 comes first; flags 0 to 6 fill the low bits of the next byte, 1+4+8+64 =
        // 0x4d; flag 7 spills into a third byte as 1.
        assertArrayEquals(new byte[] {8, 0x4d, 1}, bytes);
        assertArrayEquals(flags, received(bytes).getBitmask());
    }
}
