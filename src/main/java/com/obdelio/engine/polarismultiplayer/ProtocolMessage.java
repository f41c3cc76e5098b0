/*
 * Message type holding the opcode numbers used between client and server, the login error codes,
 * and helpers that append request payloads. Client opcodes run from 257 to 263 and server opcodes
 * from 337 to 341, all under OPCODE_LIMIT. Each put method writes its fields in a fixed order, and
 * the receiving side must read them back in that same order.
 */
package com.obdelio.engine.polarismultiplayer;

public class ProtocolMessage extends GenericMessage
{
	public final static short OPCODE_LIMIT = 4095;
    public ProtocolMessage(short opcode) {
		super(opcode);
	}
    public ProtocolMessage(short opcode, int size) {
		super(opcode, size);
	}

    // Server Opcodes

	public final static short Sv_LoginResult           = 337;
	public final static short Sv_Pong                  = 339;
	public final static short Sv_InternalError         = 338;
	public final static short Sv_AttrValue             = 340;
	public final static short Sv_AttmtValue            = 341;

    // Client opcodes

	public final static short Cl_LoginQuery            = 257;
	public final static short Cl_Ping                  = 258;
	public final static short Cl_Logout                = 259;
	public final static short Cl_GetAttr               = 260;
	public final static short Cl_SetAttr               = 261;
	public final static short Cl_GetAttmt              = 262;
	public final static short Cl_SetAttmt              = 263;
    
    /**
     * Negative error codes; the activity passes the int read from an Sv_LoginResult payload on as
     * EVENT_NET_LOGINRESULT's first payload, where it can be compared with these.
     */
    public final static int LOGIN_ERR_VERSION_MISMATCH       = -1;
    public final static int LOGIN_ERR_BANNED                 = -2;
    public final static int LOGIN_ERR_MAINTENANCE            = -3;
    public final static int LOGIN_ERR_SERVICE_UNAVAILABLE    = -4;
    public final static int LOGIN_ERR_INTERNAL               = -5;
    public final static int LOGIN_ERR_USERNAME_PASSWORD_MISMATCH = -6;
    public final static int LOGIN_ERR_SPECIFIC               = -7;
    public final static int LOGIN_ERR_GOOGLE                 = -8;
    public final static int LOGIN_ERR_UNREGISTERED           = -9;

    public void putLoginQuery(int protocolVersion, String userRef)
    {
    	putInt(protocolVersion);
    	putString(userRef);
    }
    
    public void putGetAttr(String key)
    {
    	putString(key);
    }
    
    /**
     * Key is written before value, with no count, so each such call adds exactly one pair.
     */
    public void putSetAttr(String key, String value)
    {
    	putString(key);
    	putString(value);
    }
    
    public void putGetAttmt(String key)
    {
    	putString(key);
    }
    
    public void putSetAttmt(String key, String value)
    {
    	putString(key);
    	putString(value);
    }
}
