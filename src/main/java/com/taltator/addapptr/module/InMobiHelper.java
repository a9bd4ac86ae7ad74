package com.taltator.addapptr.module;

import java.util.HashMap;
import java.util.Map;

public class InMobiHelper {
	
	private static final int DELAY = 25000;
	private static Map<String, Long> timestamps = new HashMap<>();
	
	/**
	 * Allows each account ID at most once per 25 seconds. A refused call leaves the stored time
	 * unchanged.
	 */
	public static boolean tryKey(final String accountId) {
		boolean toReturn = false;
		final long now = System.currentTimeMillis();
		
		if(timestamps.containsKey(accountId)) {
			if(now - timestamps.get(accountId) > DELAY) {
				toReturn = true;
			}
		} else{
			toReturn = true;
		}
		
		if(toReturn) {
			timestamps.put(accountId, now);
		}
		return toReturn;
	}
}
