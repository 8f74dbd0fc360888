/*
 * Keeps an object's children in a LinkedHashMap keyed by name, so iteration and rendering follow
 * insertion order. Children arrive through addChild, which also links each child back to this node
 * as its parent. Rendering builds indented JSON text and hands each child to its own toJson.
 */
package com.lanrebex;

import java.util.Iterator;
import java.util.LinkedHashMap;

final class ObjectNode extends JNode implements Iterable<JNode> {

	private LinkedHashMap<String, JNode> children = new LinkedHashMap<>();

	ObjectNode(JNode parent, String name, int level) {
		super(parent, name, level, Type.OBJECT);
	}

	/**
	 * Throws NotFound when no child has this name.
	 */
	public final JNode get(String name) throws NotFound {
		if (this.children.get(name)==null) throw new NotFound("JNode.get, no node associated with specified name, name: " + name);
		return this.children.get(name);
	}

	public final int size() {
		return this.children.size();
	}

	public final Iterator<JNode> iterator() {
		return this.children.values().iterator();
	}

	final Iterator<String> keys() {
		return this.children.keySet().iterator();
	}

	@Override
	public final String toString() {
		return this.render(0, false, false);
	}

	final String render(int level, boolean comma, boolean forceIndent) {
		StringBuilder sb = new StringBuilder();
		if (!isValue() || forceIndent) sb.append(indent(level));
		sb.append("{\n");
		Iterator<String> iterator = this.children.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JNode child = this.children.get(key);
			sb.append(indent(level+2) + "\"" + key + "\":");
			// Passing iterator.hasNext() tells the child whether to write a trailing comma, so
			// only the last member goes without one.
			sb.append(child.toJson(level+2, iterator.hasNext(), true, false));
		}
		sb.append(indent(level) + "}");
		if (comma) sb.append(",");
		sb.append("\n");
		return sb.toString();
	}

	private static String indent(final int i) {
		StringBuilder sb = new StringBuilder();
		for (int step=0; step<i; step++) sb.append(" ");
		return sb.toString();
	}


// Package-Private Methods

	@Override
	final void addChild(JNode child) {
		// A second child with the same name replaces the first but keeps the first one's place in
		// the order.
		this.children.put(child.getName(), child);
		child.parent = this;
	}

}
