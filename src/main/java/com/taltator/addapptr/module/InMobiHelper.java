/*
 * Throttles each account key. tryKey allows a key the first time it is seen, and again only once
 * more than 25 seconds have passed since its last allowed use. The time is recorded only when a
 * call is allowed.
 */
package com.taltator.addapptr.module;

import java.util.HashMap;
import java.util.Map;

public class InMobiHelper {
	
	private static final int DELAY = 25000;
	private static Map<String, Long> timestamps = new HashMap<>();
	
	public static boolean tryKey(final String accountId) {
		boolean allow = false;
		final long now = System.currentTimeMillis();
		
		if(timestamps.containsKey(accountId)) {
			// Example: allowed at 0 ms, a call at 25000 ms is refused and one at 25001 ms is
			// allowed; refused calls do not reset the timer.
			if(now - timestamps.get(accountId) > DELAY) {
				allow = true;
			}
		} else{
			allow = true;
		}
		
		if(allow) {
			timestamps.put(accountId, now);
		}
		return allow;
	}
}
