package com.lanrebex;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every node of a parsed or built tree: elements (type 1), text (3), comments (8)
 * and documents (9). A node knows its parent element and its place in document order.
 */
public abstract class Node {

	private final short type;
	private Element parent;

	Node(short type) {
		this.type = type;
	}

	void initChildren() {
	}

	/**
	 * @return The node type: 1 element, 3 text, 8 comment, 9 document.
	 */
	public short getType() {
		return type;
	}

	/**
	 * @return The element holding this node, or null.
	 */
	public Element getParent() {
		return parent;
	}

	void setParent(Element parent) {
		this.parent = parent;
	}

	static boolean isElement(Node node) {
		return node instanceof Element;
	}

	String toXMLString() {
		return toString();
	}

	/**
	 * @return The next node in the parent's child list, or null.
	 */
	public Node nextSiblingNode() {
		if (parent == null) return null;
		List<Node> siblings = parent.getChildList();
		int index = indexIn(siblings);
		// Siblings are matched by identity. A node that is not in its parent's list gets null
		// rather than an exception.
		return index >= 0 && index + 1 < siblings.size() ? siblings.get(index + 1) : null;
	}

	/**
	 * Detaches this node from its parent; its own children stay with it.
	 */
	public void delete() {
		if (parent != null) parent.removeChild(this);
	}

	/**
	 * @return The next node after this node's subtree in document order, or null.
	 */
	public Node nextNonDescendantNode() {
		// Climbs one ancestor at a time, so a last child goes on with its parent's next sibling,
		// then its grandparent's.
		for (Node node = this; node != null; node = node.getParent()) {
			Node sibling = node.nextSiblingNode();
			if (sibling != null) return sibling;
		}
		return null;
	}

	/**
	 * @return The nearest element that is this node or an ancestor of it, and also other or an
	 * ancestor of other; null when they share none.
	 */
	public Element findNearestCommonAncestor(Element other) {
		// The path includes this node, so an element that is an ancestor of other, or equal to it,
		// is its own answer.
		List<Node> path = pathFromRoot();
		for (Element e = other; e != null; e = e.getParent()) {
			if (path.contains(e)) return e;
		}
		return null;
	}

	boolean isAfter(Node other) {
		return compareOrder(this, other) > 0;
	}

	boolean isBetween(Node start, Node end) {
		return isBetween(start, end, false);
	}

	/**
	 * Document-order range test; a null bound is open. Exclusive bounds leave out the start node's
	 * own subtree and the end node.
	 */
	boolean isBetween(Node start, Node end, boolean inclusive) {
		if (start != null) {
			boolean after = inclusive ? this == start || compareOrder(this, start) > 0
					: compareOrder(this, start) > 0 && !pathFromRoot().contains(start);
			if (!after) return false;
		}
		if (end != null) {
			return inclusive ? this == end || compareOrder(this, end) < 0 : compareOrder(this, end) < 0;
		}
		return true;
	}

	private int indexIn(List<Node> siblings) {
		for (int i = 0; i < siblings.size(); i++) {
			if (siblings.get(i) == this) return i;
		}
		return -1;
	}

	private List<Node> pathFromRoot() {
		List<Node> path = new ArrayList<Node>();
		// Inserting at index 0 gives root first and this node last.
		for (Node node = this; node != null; node = node.getParent()) path.add(0, node);
		return path;
	}

	// Negative when a comes before b in document order, 0 when equal or in different trees.
	private static int compareOrder(Node a, Node b) {
		List<Node> pa = a.pathFromRoot(), pb = b.pathFromRoot();
		if (pa.get(0) != pb.get(0)) return 0;
		int i = 1;
		while (i < pa.size() && i < pb.size() && pa.get(i) == pb.get(i)) i++;
		// One path is a prefix of the other, so the ancestor comes first: a shorter path gives a
		// negative result, and equal nodes give 0.
		if (i == pa.size() || i == pb.size()) return pa.size() - pb.size();
		// pa.get(i - 1) is the deepest shared ancestor, and the paths part at its children.
		List<Node> siblings = ((Element) pa.get(i - 1)).getChildList();
		// Children at indexes 1 and 3 give 1 - 3 = -2.
		return pa.get(i).indexIn(siblings) - pb.get(i).indexIn(siblings);
	}
}
