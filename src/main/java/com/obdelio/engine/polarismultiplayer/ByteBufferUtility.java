package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;

/**
 * Text forms of byte buffers for message logging.
 */
public class ByteBufferUtility {

    /**
     * Appends the bytes from 0 to the buffer's limit as two-digit hex, space-separated; the
     * buffer's position is left as it was.
     */
    public static void dump(ByteBuffer buffer, StringBuilder sb) {
        if (buffer == null) {
            return;
        }
        // The duplicate shares the bytes but has its own position, so the caller's position is
        // untouched.
        ByteBuffer view = buffer.duplicate();
        // Starts at 0, not at the position, so bytes already read are listed too. For example,
        // 0x0A, 0xFF gives "0a ff".
        view.position(0);
        while (view.hasRemaining()) {
            // Masking turns negative bytes into 0 to 255.
            int b = view.get() & 0xFF;
            sb.append(Character.forDigit(b >> 4, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
            if (view.hasRemaining()) {
                sb.append(' ');
            }
        }
    }
}
