/*
 * Form field of type 10, which hasValidType rejects, and whose addParams adds no parameters.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.util.MultiMap;

final class ButtonInput extends FormField {

	public ButtonInput(Element element){ super(element, (short) 10); }
	
	@Override
	final void addParams(short enctype, MultiMap<String, String> params, String charset){
		
	}
}
