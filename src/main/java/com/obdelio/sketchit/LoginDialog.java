/*
 * Extends FullscreenDialog.Builder only to keep the login screen passed in at construction.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginDialog extends FullscreenDialog.Builder
{
	final LoginScreen screen;
	
	LoginDialog(LoginScreen screen, Context context)
	{
		super(context);
		this.screen = screen;
	}
}
