/*
 * Message carrying only its opcode: it reports size 0 and encodes no payload bytes.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;

public class EventMessage extends Message {
    public EventMessage(short opcode) {
        super(opcode);
    }

    @Override
    public void encode(ByteBuffer buf) {
    }

    @Override
    public int getSize() {
        return 0;
    }
}
