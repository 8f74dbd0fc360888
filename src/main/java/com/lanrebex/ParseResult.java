package com.lanrebex;

import java.util.List;

/**
 * What one parse hands to a Document: the root, the meta elements, the size in characters, the
 * native format (1 XML, 0 HTML) and whether the input was cut at the size limit.
 */
final class ParseResult {

	private final Element root;
	private final List<Element> metaElements;
	private final int size;
	private final short nativeFormat;
	private final boolean truncated;

	/**
	 * The meta list is kept as given, not copied, so later changes to it show through
	 * getMetaElements.
	 */
	ParseResult(Element root, List<Element> metaElements, int size, short nativeFormat, boolean truncated) {
		this.root = root;
		this.metaElements = metaElements;
		this.size = size;
		this.nativeFormat = nativeFormat;
		this.truncated = truncated;
	}

	Element getRoot() {
		return root;
	}

	List<Element> getMetaElements() {
		return metaElements;
	}

	// the number of characters parsed
	int getSize() {
		return size;
	}

	// the native format: 1 XML, 0 HTML
	short getNativeFormat() {
		return nativeFormat;
	}

	// true when the input was cut at the size limit
	boolean isTruncated() {
		return truncated;
	}
}
