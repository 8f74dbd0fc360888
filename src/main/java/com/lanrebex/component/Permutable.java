package com.lanrebex.component;

/**
 * A Permutable is an object that can advance and has a count.
 *
 */
interface Permutable {
	/**
	 * Returns the count.
	 */
	abstract int count(Object[] args);
	/**
	 * Advances to the next position object.
	 */
	abstract void advance(Object[] args);
}
