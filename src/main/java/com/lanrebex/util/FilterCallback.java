package com.lanrebex.util;

import com.lanrebex.Comment;
import com.lanrebex.Element;
import com.lanrebex.Text;

/**
 * A Filter provides support for DOM filtering during the parse loop.
 *
 */
public interface FilterCallback {

	/**
	 * Returning false drops the node from the parsed tree.
	 */
	public abstract boolean childElementAllowed(Element containingElement, Element element);
	public abstract boolean childCommentAllowed(Element containingElement, Comment comment);
	public abstract boolean childTextAllowed(Element containingElement, Text text);
}
