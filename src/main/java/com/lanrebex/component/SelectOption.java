package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.NotFound;

/**
 * One option of a select, remembering its own selected state.
 */
final class SelectOption {
	public Element element;
	boolean selected;
	String value = null;
	private SelectInput group;
	
	public SelectOption(Element element, SelectInput group){
		this.group = group;
		this.element = element;
		this.selected = this.element.hasKeyword("selected");

		// Attempt to retrieve the value using the "value" attribute, but if that fails, use the inner text.
		try {
			this.value = this.element.getAt("value");
		} catch (NotFound nf){
			// continue with the inner text
		}
		// With no value attribute, the trimmed inner text is submitted instead.
		if (this.value == null){
			this.value = this.element.innerText().trim();
		}		
	}
	public final String getText(){
		return this.element.innerText().trim();
	}
	
	public final void setSelected(boolean on){
		this.selected = on;
		if (on && group != null){
			SelectInput g = this.group;
			// Selecting in a single select clears every other option; the recursion stops because
			// clearing passes false.
			if (!g.multiple){ // if this is a "single" select group, then all other items in the group are set to "selected = false".
				for (int i = 0; i < group.options.length; i++){
					SelectOption other = group.options[i];
					if (other != this){
						other.setSelected(false);
					}
				}
			}
		}
	}
	
	@Override
	public final String toString(){
		return this.value;
	}
}
