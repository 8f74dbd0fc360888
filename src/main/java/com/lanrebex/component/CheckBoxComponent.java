package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.util.MultiMap;

import java.net.URLEncoder;

final class CheckBoxComponent extends TextInput implements Permutable {

	private boolean checked;

	/**
	 * Constructor for CheckBoxComponent. The value defaults to "on" when the element has none.
	 */
	public CheckBoxComponent(Element element) {

		super(element, (short) 5);

		this.checked = element.hasKeyword("checked");

		// A checkbox without a value attribute defaults to "on".
		if (value == null) {
			value = "on";
		}
	}

	/**
	 * Sets the checked state of the <code>CheckBoxComponent</code>.
	 * 
	 * @param state The state to set.
	 */
	public final void setChecked(boolean state) {
		this.checked = state;
	}

	@Override
	final void addParams(short enctype, MultiMap<String, String> map, String encoding) {

		String name = this.name;

		if (name == null) {
			return;
		}

		if (name.equals("")) {
			return;
		}

		// Only checked boxes that are not disabled submit. A disabled box is skipped even if it is
		// checked.
		if (checked && !element.hasKeyword("disabled")) {

			String value = this.value;

			// A multipart form stores the raw name and value. Any other type URL-encodes both, and an
			// encoding failure silently drops the parameter.
			if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA) {
				map.put(name, value);
			}
			else {

				try {
					map.put(URLEncoder.encode(name, encoding), value == null ? null : URLEncoder.encode(value, encoding));
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Two states: checked and unchecked.
	 */
	@Override
	public final int count(Object[] objectArray) {
		return 2;
	}

	@Override
	public final void advance(Object[] objectArray) {

		// Toggles, so two calls restore the starting state.
		if (checked) {
			this.checked = false;
		}
		else {
			this.checked = true;
		}
	}
}
