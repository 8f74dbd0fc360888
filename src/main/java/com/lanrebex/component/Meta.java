package com.lanrebex.component;

import com.lanrebex.Document;
import com.lanrebex.Element;
import com.lanrebex.ResponseException;
import com.lanrebex.UserAgent;

public class Meta {

	public Element element;

	private String redirectUrl = null;

	private long redirectDelay = -1;

	private boolean refreshFound = false;

	public Meta(Element metaElement) {

		element = metaElement;

		// Only http-equiv="refresh" is parsed, case-insensitively. Any other meta leaves
		// redirects() false, the URL null and the delay -1.
		if (element.getAtString("http-equiv").equalsIgnoreCase("refresh")) {

			String content = element.getAtString("content");

			// Expected shape is "5; url=page.html". The delay is the text before the first ';',
			// and the URL is the text after the first '='.
			int semicolonIndex = content.indexOf(';');
			int equalsIndex = content.indexOf('=');

			// Needs a ';', an '=' and at least one character after the '='. So "5;url=" is not
			// treated as a refresh.
			if (semicolonIndex != -1 && equalsIndex != -1 && content.length() > equalsIndex + 1) {

				refreshFound = true;

				String temp = content.substring(equalsIndex + 1).trim();

				boolean singleQuoted = temp.length() > 1 && temp.startsWith("'") && temp.endsWith("'"), doubleQuoted = temp.length() > 1 && temp.startsWith("\"") && temp.endsWith("\"");

				// Surrounding quotes are removed only when the same quote character opens and
				// closes the value; a lone quote character is kept as it is.
				if (!singleQuoted && !doubleQuoted) {
					redirectUrl = temp;
				}
				else {
					redirectUrl = temp.substring(1, temp.length() - 1);
				}

				// A non-numeric delay keeps -1, but redirects() still returns true.
				try {
					redirectDelay = Long.parseLong(content.substring(0, semicolonIndex).trim());
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Returns the &lt;meta&gt; element which this component wraps.
	 * 
	 * @return the &lt;meta&gt; element which this component wraps.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns whether or not this meta redirects.
	 * 
	 * @return whether the this meta redirects.
	 */
	public boolean redirects() {
		return refreshFound;
	}

	/**
	 * Returns the URL that this &lt;meta&gt; refreshes to.
	 * 
	 * @return the URL that this &lt;meta&gt; refreshes to.
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * Returns the delay in the refresh.
	 * 
	 * @return the time until this &lt;meta&gt; refreshes.
	 */
	public long getRedirectDelay() {
		return redirectDelay;
	}

	/**
	 * Visits the URL represented by this meta refresh element. Returns the resulting Document, or null if this meta does not redirect.
	 * 
	 * @return the resulting Document from the visit to the URL that this &lt;meta&gt; refreshes to.
	 */
	public Document follow(UserAgent userAgent, int redirectCount) throws ResponseException {

		if (refreshFound) {
			// Passes the incremented count on so the visit can track how many redirects have been
			// chained.
			return userAgent.visit(redirectUrl, redirectCount + 1);
		}
		else {
			return null;
		}
	}
}
