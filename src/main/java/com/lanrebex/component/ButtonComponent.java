/*
 * Wraps a button element as a form field, passing the element and the caller's type code unchanged
 * to FormField.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.util.MultiMap;

final class ButtonComponent extends FormField {

	public ButtonComponent(Element element, short type) {
		super(element, type);
	}

	// A button contributes no parameters.
	@Override
	final void addParams(short enctype, MultiMap<String, String> map, String encoding) {}
}
