/*
 * Exception thrown by Cache put and get, carrying only a message.
 */
package com.lanrebex.util;

import com.lanrebex.LanrebexException;

public class CacheException extends LanrebexException {

	private static final long serialVersionUID = -4888094543220791093L;
	
	public CacheException(String message) {
		super(message);
	}

}
