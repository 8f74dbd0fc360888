package com.lanrebex;

/**
 * Exception thrown when a search expecting a single result finds several.
 */
public class MultipleFound extends SearchException {

	private static final long serialVersionUID = -8724252913904307357L;

	/**
	 * The message is handed unchanged to SearchException.
	 */
	public MultipleFound(String message) {
		super(message);
	}
}
