/*
 * Serializes login requests for the matchmaker protocol. The constructor passes 4096 as the second
 * header value for every instance. Each put method writes the same frame: putLoginQuery with a
 * query id and host name, an int login type, and an int variant tag of 0, 1, 2 or 3 depending on
 * the method. Strings, a boolean and three ints follow, and three of the variants end with one
 * more string. Fields are written in call order, so reordering any put call changes the bytes
 * sent.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polarismultiplayer.MatchmakerMessage;

public class LoginQueryMessage extends MatchmakerMessage
{
  public LoginQueryMessage(short paramInt)
  {
      super(paramInt, (short) 4096);
  }

  /**
   * Variant tag 0. The third string parameter is written before the second, so the order on the
   * wire differs from the parameter order.
   */
  public void putLoginBasic(int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3, String paramString4, boolean paramBoolean, int paramInt3, int paramInt4, int paramInt5)
  {
    super.putLoginQuery(paramInt1, paramString1);
    putInt(paramInt2);
    putInt(0);
    putString(paramString3);
    putString(paramString2);
    putString(paramString4);
    putBoolean(paramBoolean);
    putInt(paramInt3);
    putInt(paramInt4);
    putInt(paramInt5);
  }

  /**
   * Variant tag 3. paramString2 is written before playerID, and note ends the frame after the
   * three ints.
   */
  public void putLoginWithNote(int paramInt1, String paramString1, int paramInt2, String playerID, String paramString2, String nonce, boolean paramBoolean, int paramInt3, int paramInt4, int paramInt5, String note)
  {
    super.putLoginQuery(paramInt1, paramString1);
    putInt(paramInt2);
    putInt(3);
    putString(paramString2);
    putString(playerID);
    putString(nonce);
    putBoolean(paramBoolean);
    putInt(paramInt3);
    putInt(paramInt4);
    putInt(paramInt5);
    putString(note);
  }

  /**
   * Variant tag 1. The extra paramString1 follows nonce, and fbToken ends the frame after the
   * three ints.
   */
  public void putLoginWithOneExtra(int queryId, String hostName, int loginType, String playerID, String paramString2, String nonce, String paramString1, boolean factoryReset, int revisionNumber, int buildNumber, int osBuild, String fbToken)
   {
	super.putLoginQuery(queryId, hostName);
	putInt(loginType);
	putInt(1);
	putString(paramString2);
    putString(playerID);
	putString(nonce);
	putString(paramString1);
	putBoolean(factoryReset);
	putInt(revisionNumber);
	putInt(buildNumber);
	putInt(osBuild);
	putString(fbToken);
  }

  /**
   * Variant tag 2: five strings in parameter order, then the flag, three ints and a trailing
   * string.
   */
  public void putLoginWithTwoExtras(int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, boolean paramBoolean, int paramInt3, int paramInt4, int paramInt5, String paramString7)
  {
    super.putLoginQuery(paramInt1, paramString1);
    putInt(paramInt2);
    putInt(2);
    putString(paramString2);
    putString(paramString3);
    putString(paramString4);
    putString(paramString5);
    putString(paramString6);
    putBoolean(paramBoolean);
    putInt(paramInt3);
    putInt(paramInt4);
    putInt(paramInt5);
    putString(paramString7);
  }
}
