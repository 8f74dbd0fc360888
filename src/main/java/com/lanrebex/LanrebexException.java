/*
 * Checked exception carrying a message; its no-argument constructor is package-private.
 */
package com.lanrebex;

public class LanrebexException extends Exception {
	private static final long serialVersionUID = 5673515700413913056L;

	LanrebexException() {}
    
	public LanrebexException(String errorMessage) {
        super(errorMessage);
    }
}
