/*
 * Message whose payload is a single int status, 4 bytes in the buffer's byte order, so its size is
 * fixed.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;

public class ShortStatusMessage extends Message {
	
	public int status;
	
	@Override
	public void encode(ByteBuffer buffer)
	{
		buffer.putInt(status);
	}
	
	@Override
    protected int payload_hashCode(int prime) {
		return hash(prime, status);
	}

	@Override
	protected void payload_toString(StringBuilder sb) {
		
		sb.append(status);
	}
	
	public ShortStatusMessage(short opcode)
	{
		super(opcode);
	}
	
	public ShortStatusMessage(short opcode, int status)
	{
		super(opcode);
		
		this.status = status;
	}

	@Override
	public int getSize()
	{
		// Must stay in step with the single putInt in encode.
		return 4;
	}

}
