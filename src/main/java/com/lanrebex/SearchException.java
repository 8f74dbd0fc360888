package com.lanrebex;

/**
 * Exception thrown when a search does not give the single result it expects.
 */
public class SearchException extends LanrebexException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message goes to LanrebexException; no cause is kept.
	 */
	public SearchException(String message) {
		super(message);
	}
}
