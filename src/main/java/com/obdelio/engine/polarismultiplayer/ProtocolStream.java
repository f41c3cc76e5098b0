/*
 * Message transport over a pair of byte streams that subclasses provide. read hands out messages
 * already decoded before touching the stream. Otherwise it reads up to 1024 bytes at a time and
 * feeds them to the inherited decoder until at least one whole message is queued. write encodes
 * one message into a reused buffer and sends it in a single write. lastRecvSequence adds up the
 * counts decode returns.
 */
package com.obdelio.engine.polarismultiplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public abstract class ProtocolStream extends ProtocolCodec
{
    protected abstract boolean isConnected();

    protected abstract InputStream getInputStream();

    protected abstract OutputStream getOutputStream();
    
    protected abstract void onInputStreamEnd() throws IOException;

    private byte[] readBufferNative;
    private LinkedList<GenericMessage> readQueue;
    private ByteBuffer writeBuffer;
    private int lastRecvSequence;

    public ProtocolStream()
    {
    	super();
        readQueue = new LinkedList<GenericMessage>();

        //65534 = 2^16 - 2
        writeBuffer = ByteBuffer.allocate(65534);

        // Chunks of at most 1024 bytes always fit the short length that decode takes.
        readBufferNative = new byte[1024];
    }
    
    public int getRecvSequence()
    {
        return lastRecvSequence;
    }
    
    public GenericMessage read() throws IOException, InterruptedException
    {
        GenericMessage msg = readQueue.poll();
    	if(msg != null)
    		return msg;

    	// With nothing queued and no connection, returns null instead of blocking.
    	if(!isConnected())
    	{
    		return null;
    	}
    		
        int inputLength;

        while(msg == null)
        {
        	inputLength = 0;
            try 
            {
                InputStream is = getInputStream();

                inputLength = is.read(readBufferNative, 0, readBufferNative.length);
            }
            catch(SocketTimeoutException e)
            {
                // A timeout leaves inputLength at 0, so the loop just polls the queue and reads
                // again.
                Thread.sleep(1);
            }
            catch(IOException e)
            {
                // Dropping buffered partial bytes means decoding starts clean on the next read.
                resetDecoder();
            	throw e;
            }

        	if(inputLength == -1)
        	{
        		resetDecoder();
                onInputStreamEnd();
        		return null;
            }
        	else if(inputLength > 0)
        	{
                lastRecvSequence += decode(readBufferNative, (short) inputLength, readQueue);
            }
        	
        	msg = readQueue.poll();
        }
        
        return msg;
    }

    protected void resetRecvSequence()
    {
    	lastRecvSequence = 0;
    }
    
    public void write(Message msg) throws IOException
    {
    	if(isConnected())
        {
    	    ((Buffer) writeBuffer).clear();
    	    encode(msg, writeBuffer);
    	    ((Buffer) writeBuffer).flip();
    	    
            // After flip the limit equals the bytes encode wrote, so only header and payload are
            // sent.
            getOutputStream().write(writeBuffer.array(), 0, writeBuffer.limit());
    	}
    }
}
