package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.NotFound;
import com.lanrebex.util.MultiMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds one text value and, as a Permutable, cycles it through the supplied args so each
 * permutation submits a different value.
 */
class TextInput extends FormField implements Permutable {

	String value;
	
	private int index = 0;

	public TextInput(Element element, short type){
		super(element, type);
		try {
			this.value = element.getAt("value");
		}catch(NotFound n){
			// Do nothing;
		}
	}

	@Override
	void addParams(short enctype, MultiMap<String, String> params, String charset){
		String name = this.name;
		// Unnamed or disabled fields contribute nothing to the submission.
		if (name != null && !name.equals("") && !element.hasKeyword("disabled")){
			String value = this.value;
			// A multipart form sends parameters raw; any other enctype URL-encodes both name and
			// value.
			if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA){
				// unencoded
				params.put(name, value);
			} else { // URL-encoded
			try{
				name = URLEncoder.encode(name, charset);
				// A missing value attribute stays null rather than becoming an empty string.
				value = value == null ? null : URLEncoder.encode(value, charset);
				params.put(name, value);
			}catch(UnsupportedEncodingException e){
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
	public int count(Object[] args) {
		if (args != null) {
			return args.length;
		} else {
			return -1; // don't loop
		}
	}

	@Override
	public void advance(Object[] args) {

		if (args != null && args.length > 0) {
			// Each call takes the value at index and then wraps, so args {"a","b"} yields a, b, a,
			// b.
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
