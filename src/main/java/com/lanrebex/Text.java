package com.lanrebex;

/**
 * A text node: the text between tags, kept exactly as in the source.
 */
public class Text extends Node {

	private String text;

	public Text(String text) {
		super((short) 3);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// No check here: a null is stored and later returned by toString.
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
