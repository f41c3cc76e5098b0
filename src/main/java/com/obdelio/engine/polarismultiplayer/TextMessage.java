/*
 * Message carrying one string, sent as its UTF-8 bytes followed by a zero byte.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class TextMessage extends  Message{
	
	public String text;
	
	@Override
	public void encode(ByteBuffer buffer)
	{
		try 
		{
			// "utf8" names the same charset getSize uses, so for "héllo" both give 6 bytes, and
			// the terminator makes 7.
			buffer.put(text.getBytes("utf8"));
		} 
		catch (Exception e) { }
		buffer.put((byte)0);
	}
	
	@Override
	public int getSize()
	{
		// Counts UTF-8 bytes plus the zero terminator, matching what encode writes.
		return text.getBytes(StandardCharsets.UTF_8).length + 1;
	}

	@Override
	protected int payload_hashCode(int prime) {
		return hash(prime, text);
	}

	@Override
	protected void payload_toString(StringBuilder sb) {
		sb.append(text);
	}

	public TextMessage(short opcode)
	{
		super(opcode);
	}
	
	public TextMessage(short opcode, String text)
	{
		super(opcode);
		
		this.text = text;
	}


}
