package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.util.MultiMap;

import java.net.URLEncoder;

/**
 * A textarea; its initial value is the inner HTML of the element.
 */
final class TextAreaInput extends FormField implements Permutable {

	private String value;
	private int index = 0;

	public TextAreaInput(Element element) {
		super(element, (short) 11);
		this.value = element.innerHTML();
	}
	
	public final void setValue(String value){
		this.value = value;
	}

	@Override
	final void addParams(short enctype, MultiMap<String, String> params, String charset) {
		String name = this.name;
		// Unnamed or disabled textareas are not submitted.
		if (name != null && !name.equals("") && !element.hasKeyword("disabled")) {
			String value = this.value;
			// A multipart form sends raw text; otherwise name and value are URL-encoded.
			if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA) {
				// unencoded
				params.put(name, value);
			} else { // URL-encoded
				try {
					name = URLEncoder.encode(name, charset);
					value = value == null ? null : URLEncoder.encode(value, charset);
					params.put(name, value);
				} catch (Exception e) {
					// skip
				}
			}
		}
	}

	/**
	 * Returns the number of values in args, or -1 if args is null.
	 * 
	 * @param args
	 *            the values to cycle through; this.value == null is allowed.
	 */
	@Override
	public final int count(Object[] args) {
		if (args != null) {
			return args.length;
		} else {
			// A null args gives -1 so the permutation loop runs zero times.
			return -1; // don't loop
		}
	}

	@Override
	public final void advance(Object[] args) {
		if (args != null && args.length > 0) {
			// Sets the value from args at index, wrapping to 0 after the last entry.
			final String value = args[index].toString();
			this.value = value;
			
			// increment index
			if (index == args.length - 1) {
				index = 0;
			} else {
				index++;
			}
		}
	}
}
