/*
 * Holds six sound resource ids as int constants with consecutive values. The final class has no
 * instance state and is read only through its static fields.
 */
package com.obdelio.sketchit;

/**
 * Ids of the raw sound resources.
 */
public final class RawResources
{

	public static final int	click			= 2131558400;

	public static final int	nextturn		= 2131558401;

	public static final int	other_correct	= 2131558402;

	public static final int	privatechat		= 2131558403;

	public static final int	tick			= 2131558404;

	public static final int	you_correct		= 2131558405;

}
