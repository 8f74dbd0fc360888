/*
 * Holds three orientation codes, -1, 0 and 1, and turns a code into its name, or its plain number
 * when unrecognised.
 */
package com.lanrebex.component;

public final class Label {

	public static final short LEFT = -1;

	public static final short INNER = 0;

	public static final short RIGHT = 1;

    private Label() {}

	public static String positionToString(short orientation) {

		switch (orientation) {

		case(LEFT):

			return "LEFT";

		case(INNER):

			return "INNER";

		case(RIGHT):

			return "RIGHT";

		default:

			return String.valueOf(orientation);
		}
	}
}
