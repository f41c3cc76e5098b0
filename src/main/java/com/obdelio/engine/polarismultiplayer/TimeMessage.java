/*
 * Message whose payload is one long written with putLong, so getSize is a fixed 8 bytes; hashCode
 * and toString both include the value.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;

public class TimeMessage extends Message {
	
	public long time;
	
	@Override
	public void encode(ByteBuffer buffer)
	{
		buffer.putLong(time);
	}
	
	@Override
    protected int payload_hashCode(int prime) {
		return hash(prime, time);
	}

	@Override
	protected void payload_toString(StringBuilder sb) {
		
		sb.append(time);
	}

	public TimeMessage(short opcode)
	{
		super(opcode);
	}
	
	public TimeMessage(short opcode, long time)
	{
		super(opcode);
		
		this.time = time;
	}
	
	@Override
	public int getSize()
	{
		return 8;
	}

}
