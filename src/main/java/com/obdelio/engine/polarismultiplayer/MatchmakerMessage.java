/*
 * ProtocolMessage subclass that adds named opcode subtypes: the values 513–517 carry the Cl_
 * prefix and 593–597 the Sv_ prefix. Both constructors pass their arguments straight to
 * ProtocolMessage, which decides how they become an opcode.
 */
package com.obdelio.engine.polarismultiplayer;

public class MatchmakerMessage extends ProtocolMessage {
    public static final short Cl_AcceptGame = 515;
    public static final short Cl_GameFinished = 517;
    public static final short Cl_Queue = 514;
    public static final short Cl_RejectGame = 516;
    public static final short Cl_ResetState = 513;
    public static final short Sv_GameAborted = 596;
    public static final short Sv_GameFound = 594;
    public static final short Sv_GameStarted = 595;
    public static final short Sv_PlayerInfo = 597;
    public static final short Sv_QueueStatus = 593;

    public MatchmakerMessage(short appProtocol, short subtype) {
        super(appProtocol, subtype);
    }

    public MatchmakerMessage(short subtype) {
        super(subtype);
    }
}
