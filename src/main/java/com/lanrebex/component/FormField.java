/*
 * Base for form controls: binds an element and a numeric type, reads the name attribute once at
 * construction, and lets each subclass write its own parameters through addParams, while
 * isSubmittable joins the type check with the disabled keyword.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.NotFound;
import com.lanrebex.util.MultiMap;

abstract class FormField {

	public Element element;
	private short type;
	
	String name;

	
	public FormField(Element element, short type){
		this.element = element;
		this.type = type;
		// A missing name attribute leaves name null, which subclasses check before adding
		// parameters.
		try {
			this.name = element.getAt("name");
		} catch(NotFound ex){
			// Do nothing.
		}
	}
	
	public final short getType(){
		return this.type;
	}
	
	
	abstract void addParams(short enctype, MultiMap<String, String> params, String charset);
	
	public final boolean isSubmittable(){
		return hasValidType() && !isDisabled();
	}

	
	public final boolean isDisabled(){
		return element.hasKeyword("disabled");
	}

	/**
	 * Accepts 1, 3, 5, 7, 9, 11, 12 and 13 through 25; && binds tighter than ||, so the range is
	 * one alternative.
	 */
	public final boolean hasValidType(){
		return type == 1 || type == 3 || type == 5 || type == 7 || type == 9 || type == 11 || type == 12
				|| type >= 13 && type <= 25;
	}
}
