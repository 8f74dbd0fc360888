package com.lanrebex.component;

import com.lanrebex.Document;
import com.lanrebex.Element;
import com.lanrebex.NotFound;
import com.lanrebex.ResponseException;
import com.lanrebex.UserAgent;

public class Hyperlink {

	private UserAgent userAgent;
	public Element element;
	private String href;

	/**
	 * Constructor for Hyperlink. Reads the href attribute of the given anchor element.
	 */
	public Hyperlink(Element anchorElement, UserAgent userAgent) throws NotFound {
		this.userAgent = userAgent;
		element = anchorElement;
		// The href is read once here. Later changes to the element's attribute are not seen by
		// getHref or follow.
		href = element.getAt("href");
	}

	/**
	 * Returns the hyperlink &lt;a&gt; element which this component wraps.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns the href attribute of the hyperlink &lt;a&gt; element which this component wraps.
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Trims the href, visits it with the user agent and returns the resulting Document.
	 */
	public Document follow() throws ResponseException {

		// The trimmed value is stored back, so getHref returns the trimmed form after follow. A
		// null href goes to visit unchanged.
		if (href != null) {
			href = href.trim();
		}

		return userAgent.visit(href);
	}
}
