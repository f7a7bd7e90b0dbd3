/*
 * Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): the signed-in player, who
 * holds what the service would keep for it, in memory for this session.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CurrentUser
{
	public final String       name;
	// Last score per leaderboard id, and the ids of the unlocked achievements
	final Map<String,Long>    scores   = new HashMap<String,Long>();
	final Set<String>         unlocked = new HashSet<String>();

	public CurrentUser(String name)
	{
		this.name = name;
	}

	/** The signed-in player while the service can be reached; null when it would refuse. */
	static CurrentUser online()
	{
		return OpenFeint.isNetworkConnected() ? OpenFeint.getCurrentUser() : null;
	}
}
