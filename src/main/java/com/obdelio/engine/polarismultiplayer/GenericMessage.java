/*
 * Builds and reads message payloads in one ByteBuffer that moves from a mutable phase to an
 * immutable one. While the message is mutable, put methods append values at the buffer position.
 * prepare() flips the buffer, records the written length as size and marks it immutable; after
 * that, get methods read values back in write order, and getSize() and hashing work. A message can
 * also be an exact-size encoded copy of another Message or a wrap of a received buffer that is
 * immutable at once. Strings are zero-terminated UTF-8, and flag lists use a count byte followed
 * by packed bitmask bytes.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GenericMessage extends Message {
    /**
     * Equals the largest short, so a capped size still fits the two-byte length field that
     * putHeader writes.
     */
    public static final int MAX_MESSAGE_LENGTH = 32767;
    protected ByteBuffer buf;
    protected boolean mutable;
    /**
     * -1 while mutable; set to the payload length once the message becomes immutable.
     */
    protected int size;

    public GenericMessage(short opcode, int capacity) {
        this(opcode);
        // The delegated constructor allocates 128 bytes first; this replaces that buffer with the
        // requested capacity, capped at 32767.
        this.buf = ByteBuffer.allocate(capacity < MAX_MESSAGE_LENGTH ? capacity : MAX_MESSAGE_LENGTH);
    }

    public GenericMessage(Message message) {
        super(message.getOpcode());
        this.size = -1;
        this.mutable = true;
        // prepare() fixes the source's size, its encoding fills a buffer of exactly that size, and
        // the position is reset to 0 for reading.
        message.prepare();
        this.size = message.getSize();
        this.buf = ByteBuffer.allocate(this.size);
        message.encode(this.buf);
        this.buf.position(0);
        this.mutable = false;
    }

    public GenericMessage(short opcode, ByteBuffer buffer) {
        super(opcode);
        this.size = -1;
        this.mutable = true;
        this.buf = buffer;
        // The whole capacity counts as payload, whatever the buffer's position and limit are.
        this.size = this.buf != null ? this.buf.capacity() : 0;
        this.mutable = false;
    }

    public GenericMessage(short opcode) {
        super(opcode);
        this.size = -1;
        this.mutable = true;
        this.buf = ByteBuffer.allocate(128);
    }

    public static void splitBitmask(int bitmask, boolean[] output) {
        // Expands a plain int into flags, lowest bit first: bitmask 5 with three outputs gives
        // true, false, true.
        int bit = 1;
        for (int i = 0; i < output.length; i++) {
            output[i] = (bitmask & bit) > 0;
            bit *= 2;
        }
    }

    @Deprecated
    public ByteBuffer buf() {
        // Exposes the live buffer only while writing.
        if (this.mutable) {
            return this.buf;
        }
        throw new IllegalStateException("Message is immutable");
    }

    @Override
    public void encode(ByteBuffer buffer) {
        // Copies this payload from 0 to its limit into the target and advances the target. This
        // buffer is left at its limit, so call positionStart() before reading again.
        this.buf.position(0);
        buffer.put(this.buf);
    }

    // Flags are packed seven per byte, preceded by the flag count.
    public boolean[] getBitmask() {
        int len = this.buf.get();
        boolean[] bits = new boolean[len];
        int mask = this.buf.get();
        int bit = 1;
        for (int i = 0; i < len; i++) {
            bits[i] = (mask & bit) > 0;
            bit *= 2;
            // After every seventh flag the next byte is read. Because putBitmask always writes a
            // trailing byte, reading stays aligned: seven flags consume the count, one full byte
            // and one trailing byte.
            if (bit == 128) {
                mask = this.buf.get();
                bit = 1;
            }
        }
        return bits;
    }

    public boolean getBoolean() {
        // Only the byte 1 reads as true; any other value is false.
        return this.buf.get() == 1;
    }

    public char getChar() {
        return this.buf.getChar();
    }

    public double getDouble() {
        return this.buf.getDouble();
    }

    public float getFloat() {
        return this.buf.getFloat();
    }

    public int getInt() {
        return this.buf.getInt();
    }

    public long getLong() {
        return this.buf.getLong();
    }

    public short getShort() {
        return this.buf.getShort();
    }

    @Override
    public int getSize() {
        // The size exists only after prepare() or construction as immutable; asking earlier
        // throws.
        if (!this.mutable) {
            return this.size;
        }
        throw new IllegalStateException("Message is still mutable");
    }

    public String getString() {
        return getString(this.buf.remaining());
    }

    /**
     * Scans for the zero terminator within maxLen bytes, capped at what remains, then rereads the
     * bytes before it. The bytes 'a', 'b', 0 with maxLen 10 return "ab" and advance three bytes.
     * If no terminator comes within maxLen, exactly maxLen bytes are taken and nothing more is
     * skipped.
     */
    public String getString(int maxLen) {
        String str;
        if (this.buf.remaining() < maxLen) {
            maxLen = this.buf.remaining();
        }
        // With nothing left to read, returns an empty string and leaves the position where it is.
        if (maxLen <= 0) {
            return new String("");
        }
        int oldPos = this.buf.position();
        int i = 0;
        while (this.buf.get() != 0) {
            i++;
            if (i == maxLen) {
                break;
            }
        }
        this.buf.position(oldPos);
        byte[] stringBytes = new byte[i];
        this.buf.get(stringBytes, 0, stringBytes.length);
        if (stringBytes.length < maxLen) {
            this.buf.get();
        }
        try {
            str = new String(stringBytes, 0, stringBytes.length, "utf8");
        } catch (Exception e) {
            str = null;
        }
        return str;
    }

    public boolean hasRemaining() {
        return this.buf.hasRemaining();
    }

    public boolean isMutable() {
        return this.mutable;
    }

    public void makeMutable() {
        // Only widens the limit and keeps the position. Appending after existing data needs the
        // position at the old end first, for example positionEnd() before this call.
        if (!this.mutable) {
            this.buf.limit(this.buf.capacity());
            this.size = -1;
            this.mutable = true;
        }
    }

    @Override
    protected int payload_hashCode(int acc) {
        if (this.mutable) {
            throw new IllegalStateException("Message is still mutable");
        }
        // Hashes the buffer object, whose hash covers only its remaining bytes, so reading from
        // the message changes its hash.
        return Message.hash(acc, this.buf);
    }

    @Override
    protected void payload_toString(StringBuilder sb) {
        ByteBufferUtility.dump(this.buf, sb);
    }

    public int position() {
        return this.buf.position();
    }

    public void position(int pos) {
        this.buf.position(pos);
    }

    public void positionEnd() {
        this.buf.position(this.buf.limit());
    }

    public void positionStart() {
        this.buf.position(0);
    }

    @Override
    public void prepare() {
        if (this.mutable) {
            // flip() sets the limit to the bytes written and the position to 0, so the message can
            // be read at once; calling prepare() again does nothing.
            this.buf.flip();
            this.size = this.buf.limit();
            this.mutable = false;
        }
    }

    /**
     * Writes the count, then seven flags per byte in bits 1 to 64, and always a final byte even if
     * it is empty. Nine flags and seven flags each take 3 bytes; zero flags take 2. The count must
     * fit in a signed byte, hence the limit of 127.
     */
    public void putBitmask(boolean... bits) {
        if (!this.mutable) {
            throw new IllegalStateException("Message is immutable");
        } else if (bits.length > 127) {
            throw new IllegalArgumentException("flags.length > 127");
        } else {
            this.buf.put((byte) bits.length);
            byte mask = 0;
            int i = 1;
            for (boolean bit : bits) {
                mask = (byte) (mask + (bit ? i : 0));
                i *= 2;
                if (i == 128) {
                    this.buf.put(mask);
                    i = 1;
                    mask = 0;
                }
            }
            if (i < 128) {
                this.buf.put(mask);
            }
        }
    }

    public void putBoolean(boolean x) {
        if (this.mutable) {
            this.buf.put((byte) (x ? 1 : 0));
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putChar(char x) {
        if (this.mutable) {
            this.buf.putChar(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putDouble(double x) {
        if (this.mutable) {
            this.buf.putDouble(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putFloat(float x) {
        if (this.mutable) {
            this.buf.putFloat(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putInt(int x) {
        if (this.mutable) {
            this.buf.putInt(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putLong(long x) {
        if (this.mutable) {
            this.buf.putLong(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public void putShort(short x) {
        if (this.mutable) {
            this.buf.putShort(x);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    /**
     * Writes UTF-8 bytes followed by a zero terminator to match getString(), so a string holding a
     * zero char reads back cut short. A buffer overflow is rethrown; any other exception leaves
     * only the terminator written.
     */
    public void putString(String x) {
        if (this.mutable) {
            try {
                this.buf.put(x.getBytes("utf8"));
            } catch (BufferOverflowException e) {
                throw e;
            } catch (Exception e) {
            }
            this.buf.put((byte) 0);
            return;
        }
        throw new IllegalStateException("Message is immutable");
    }

    public int remaining() {
        return this.buf.remaining();
    }

    public void rewind() {
        this.buf.rewind();
    }

    @Override
    public String toString() {
        if (!this.mutable) {
            return super.toString();
        }
        // While mutable, the message briefly acts as prepared, with size set to the bytes written
        // and the limit narrowed to them, so the base toString can call getSize(); both are
        // restored afterward.
        this.size = this.buf.position();
        this.mutable = false;
        int oldLimit = this.buf.limit();
        this.buf.limit(this.size);
        String retval = super.toString();
        this.buf.limit(oldLimit);
        this.mutable = true;
        return retval;
    }
}
