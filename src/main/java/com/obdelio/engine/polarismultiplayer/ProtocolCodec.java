package com.obdelio.engine.polarismultiplayer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;

/**
 * Frames messages with a 4-byte header, a big-endian unsigned 16-bit payload size followed by a
 * 16-bit opcode, then the payload.
 */
public class ProtocolCodec
{
	/**
	 * Every opcode currently counts toward the receive sequence. A subclass can exclude some by
	 * overriding this.
	 */
	protected boolean isSequencedOpcode(short opcode)
	{
        return true;
	}

    private byte[] internalReadCache;
    private int cacheLength;

    public ProtocolCodec()
    {
        // 65542 bytes is 65535 plus 7, so a maximum-size frame plus a partial header still fits.
        internalReadCache = new byte[65542];
        cacheLength = 0;
    }

    /**
     * Appends the received bytes to the internal cache and adds every fully
     * buffered message to the queue.
     * @return the number of sequenced messages decoded
     * @throws IOException if a message header announces an oversized message
     */
    protected int decode(byte[] socketBuffer, short length, Collection<GenericMessage> msgQueue) throws IOException
    {
        //add to cache
        if (length < 0 || length > socketBuffer.length || length > internalReadCache.length - cacheLength)
            throw new IOException("Message size overflow");
        System.arraycopy(socketBuffer, 0, internalReadCache, cacheLength, length);
        cacheLength += length;

        //find any fully buffered messages and add them to the queue
        int recvSequence = 0;
        // Loops while a full 4-byte header is buffered. A partial header stays in the cache until
        // the next call.
        while(cacheLength > 3)
        {
            ByteBuffer header = ByteBuffer.wrap(internalReadCache, 0, 4);
            int size = header.getShort() & 0xFFFF;
            short opcode = header.getShort();

            // Sizes from 32768 to 65535 are rejected, so a payload is at most 32767 bytes.
            if (size > Short.MAX_VALUE)
                throw new IOException("Message size overflow");

            GenericMessage msg;
            if(size > 0)
            {
                //if cache does not contain entire message wait for more data
                if(cacheLength < 4+size)
                    return recvSequence;

                byte[] payload = new byte[size];
                System.arraycopy(internalReadCache, 4, payload, 0, size);
                ByteBuffer bb = ByteBuffer.wrap(payload);
                msg = new GenericMessage(opcode, bb);
            }
            else
            {
                // A zero-size frame gives a message with a null buffer.
                msg = new GenericMessage(opcode, null);
            }

            msgQueue.add(msg);

            if(isSequencedOpcode(opcode))
                recvSequence++;

            //pop from cache
            if(cacheLength > 4+size)
            {
                cacheLength -= 4+size;
                System.arraycopy(internalReadCache, 4+size, internalReadCache, 0, cacheLength);
            }
            else
            {
                cacheLength = 0;
            }
        }

        return recvSequence;
    }

    protected void encode(Message msg, ByteBuffer out)
    {
        msg.prepare();
        msg.putHeader(out);
        msg.encode(out);
    }
    
    protected void resetDecoder()
    {
		cacheLength = 0;
    }
}
