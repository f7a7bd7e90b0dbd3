/*
 * Stand-in for the OpenFeint SDK, a game network whose SDK no registry serves and whose service is
 * gone: a local player, signed in on this device, with only the members the game calls.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint
{
	private static Context            context;
	private static OpenFeintDelegate  delegate;
	private static CurrentUser        currentUser;

	/** Starts a new session for this context: nobody is signed in until login. */
	public static void initialize(Context ctx,OpenFeintDelegate del)
	{
		context     = ctx;
		delegate    = del;
		currentUser = null;
	}

	/** Signs in the local player named by the setting openfeint.player ("player" when unset). */
	public static void login()
	{
		currentUser = new CurrentUser(System.getProperty("openfeint.player","player"));
		if(delegate != null)
		{
			delegate.userLoggedIn(currentUser);
		}
	}

	public static boolean isUserLoggedIn()
	{
		return currentUser != null;
	}

	public static CurrentUser getCurrentUser()
	{
		return currentUser;
	}

	public static boolean isNetworkConnected()
	{
		if(context == null)
		{
			return false;
		}
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
