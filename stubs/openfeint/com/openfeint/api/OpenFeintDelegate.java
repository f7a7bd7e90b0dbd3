/*
 * Stand-in for the OpenFeint SDK (see OpenFeint): what the game is told of sign-ins.
 */
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;

public abstract class OpenFeintDelegate
{
	public abstract void userLoggedIn(CurrentUser user);
}
