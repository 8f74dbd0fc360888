package com.lanrebex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A wrapper for a list of elements, each of which might be the root of a sub-hierarchy of elements, that makes them iterable and provides a few conveniences such as size.
 */
public class Elements extends Element implements Iterable<Element> {

    /**
     * Creates an empty collection.
     */
    public Elements() {
        super("#elements", (short) 1);
    }

    /**
     * The list is copied, so later changes to the caller's list do not show here.
     */
    public Elements(List<Element> childElements) {
        super("#elements", new ArrayList<Node>(childElements));
    }

    Elements(Element root) {
        super(root, (short) 1, "#elements", (short) 1, false);
    }

    @Override
    public Iterator<Element> iterator() {
        return getChildElements().iterator();
    }

    /**
     * Retrieves how many elements there are in the collection
     *
     * @return element count
     */
    @Override
    public int size() {
        return getChildElements().size();
    }

    /**
     * Retrieves the elements as a list
     *
     * @return a list of elements
     */
    public List<Element> toList() {
        // This is the same child list that iteration and size use.
        return getChildElements();
    }
}
