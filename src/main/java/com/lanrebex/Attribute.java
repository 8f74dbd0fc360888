package com.lanrebex;

/**
 * An attribute of an element. Quote types: 1 single-quoted (or valueless), 2 unquoted,
 * 3 double-quoted.
 */
public class Attribute {

	private Element element;
	private final String name;
	private String value;
	private final short quoteType;

	Attribute(Element element, String name, String value, short quoteType) {
		this.element = element;
		this.name = name;
		this.value = value;
		this.quoteType = quoteType;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return The raw value, or null for an attribute without a value.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	void setElement(Element element) {
		this.element = element;
	}

	// The value as written in HTML, quotes included; null for a valueless attribute.
	String getHtmlValue() {
		if (value == null) return null;
		// Single quotes inside the value are escaped, so the value stays inside its quotes.
		if (quoteType == 1) return "'" + value.replace("'", "&#39;") + "'";
		// The value stays unquoted only while it has no space, quote, =, <, > or backtick; an
		// empty value also gets double quotes.
		if (quoteType == 2 && value.matches("[^\\s\"'=<>`]+")) return value;
		return "\"" + value.replace("\"", "&quot;") + "\"";
	}

	// The value as written in XML: double-quoted and escaped; null for a valueless attribute.
	String getXmlValue() {
		if (value == null) return null;
		// An & that already starts an entity such as &amp; is left as it is, so "a & b" becomes "a
		// &amp; b". > is not escaped.
		String escaped = value.replaceAll("&(?!#?\\w+;)", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		return "\"" + escaped + "\"";
	}
}
