package com.lanrebex;

/**
 * Exception thrown when a search finds nothing.
 */
public class NotFound extends SearchException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed to SearchException unchanged.
	 */
	public NotFound(String message) {
		super(message);
	}
}
