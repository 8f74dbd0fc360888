package com.lanrebex;

/**
 * Exception thrown when a request fails or its response cannot be used.
 */
public class ResponseException extends LanrebexException {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized exception has no response, and getResponse then returns null.
	 */
	private final transient HttpResponse response;
	private final String url;

	public ResponseException(String message, HttpResponse response, String url) {
		super(message);
		this.response = response;
		this.url = url;
	}

	/**
	 * @return The response that caused this exception, or null when there was none.
	 */
	public HttpResponse getResponse() {
		return response;
	}

	public String getUrl() {
		return url;
	}
}
