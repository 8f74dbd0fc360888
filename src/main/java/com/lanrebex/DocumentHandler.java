package com.lanrebex;

import com.lanrebex.util.Filter;
import com.lanrebex.util.FilterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tree of elements, texts and comments from the nodes the NodeBuilder hands it. The
 * hook's rules decide which open elements a new element closes and which elements are void; without
 * a hook (XML) every element stays open until its end tag. The filter may drop nodes.
 */
final class DocumentHandler {

	int elementCount;
	int textCount;

	private ParserHook hook;
	private FilterCallback filter = new Filter();
	private Element root;
	/**
	 * Stack of open elements. The root stays at index 0 and is never popped.
	 */
	private List<Element> openElements;
	private List<Element> metaElements;
	private int size;
	private boolean truncated;

	DocumentHandler(ParserHook hook) {
		this.hook = hook;
		reset();
	}

	void reset() {
		root = new Element("#root", (short) 1);
		openElements = new ArrayList<Element>();
		openElements.add(root);
		metaElements = new ArrayList<Element>();
		elementCount = 0;
		textCount = 0;
		size = 0;
		truncated = false;
	}

	void setFilter(FilterCallback filter) {
		this.filter = filter;
	}

	FilterCallback getFilter() {
		return filter;
	}

	void setHook(ParserHook hook) {
		this.hook = hook;
	}

	private Element current() {
		return openElements.get(openElements.size() - 1);
	}

	// kind 1 marks a meta element
	void addElement(Element element, short kind) {
		if (hook != null) {
			// Pops open elements for which the hook does not allow the new element as a child,
			// stopping at the root.
			while (openElements.size() > 1 && !hook.isChildAllowed(current().getName(), element.getName())) {
				openElements.remove(openElements.size() - 1);
			}
		}
		// A dropped element still collects its content, so its whole subtree is left out.
		if (filter.childElementAllowed(current(), element)) {
			current().addChild(element);
			// A meta element is listed only when the filter keeps it.
			if (kind == 1) metaElements.add(element);
		}
		// Void elements and tag type 3 are never pushed, so they take no children.
		boolean isVoid = hook != null && hook.getElementType(element.getName()) == TagInfo.TYPE_VOID;
		if (!isVoid && element.getTagType() != 3) openElements.add(element);
	}

	// Closes the nearest open element of that name and those opened inside it; an end tag
	// without an open element is ignored.
	void closeElement(String name) {
		for (int i = openElements.size() - 1; i > 0; i--) {
			// Matched against getNameOC, ignoring case.
			if (openElements.get(i).getNameOC().equalsIgnoreCase(name)) {
				// Clearing the sub-list drops the element and everything opened after it in one
				// step.
				openElements.subList(i, openElements.size()).clear();
				return;
			}
		}
	}

	void addText(Text text) {
		if (filter.childTextAllowed(current(), text)) current().addChild(text);
	}

	void addComment(Comment comment) {
		if (filter.childCommentAllowed(current(), comment)) current().addChild(comment);
	}

	void processChar(int count) {
		// Holds the last count passed, not a sum.
		size = count;
	}

	// the size limit was reached
	void finish() {
		truncated = true;
	}

	ParseResult getResult() {
		// The short flag is 1 without a hook and 0 with one.
		return new ParseResult(root, metaElements, size, hook == null ? (short) 1 : (short) 0, truncated);
	}
}
