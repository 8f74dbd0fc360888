/*
 * A select control of type 12 built from its option elements, each wrapped in a SelectOption that
 * points back here. addParams sends the values of selected, enabled options, all of them in
 * multiple mode and one otherwise, and advance steps the field through its options one at a time,
 * with count equal to the number of options.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.util.MultiMap;

import java.net.URLEncoder;
import java.util.List;

final class SelectInput extends FormField implements Permutable {

	public SelectOption[] options;
	boolean multiple;
	/**
	 * Option the next advance will select; it wraps from options.length - 1 back to 0.
	 */
	private int selectedIndex = 0; // pseudo-index used to know which item to select

	public SelectInput(Element element){ 
		super(element, (short) 12);
		this.multiple = element.hasKeyword("multiple");
		List<Element> optionElements = element.findEach("option").toList();
		int size = optionElements.size();
		this.options = new SelectOption[size];
		for (int i = 0; i < size; i++){
			options[i] = new SelectOption(optionElements.get(i), this);
		}
	}


	@Override
	final void addParams(short enctype, MultiMap<String, String> params, String charset){
		final String name = this.name;
		// Nothing is sent when the name is missing or empty, there are no options, or the select
		// itself is disabled.
		if (name != null && !name.equals("") && this.options.length > 0 && !this.element.hasKeyword("disabled")){
			if (this.multiple) {
				for (int i = 0; i < this.options.length; i++){
					String value = this.options[i].value;
					if (this.options[i].selected && !this.options[i].element.hasKeyword("disabled")){
							if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA) {
                                params.put(name, value);
                            } else { // URL-encoded
                                try {								
                                    params.put(URLEncoder.encode(name, charset),
                                            value == null ? null : URLEncoder.encode(value, charset));
								} catch (Exception e) { }
							}
					}
				}
			} else { 
				// Single mode takes the first selected, enabled option, and failing that the first
				// enabled one: with A unselected and B selected but disabled, A's value is sent.
				// If every option is disabled, value stays null and is still put.
				String value = null;
				// Else, not in multiple mode, but find the "selected" and then potentially the "enabled" option.
				for (int i = 0; i < options.length; i++){
					if (options[i].selected && !this.options[i].element.hasKeyword("disabled")){
						value = options[i].value;
						break;
					}
				}
				if (value == null){
					for (int i = 0; i < options.length; i++){
						if (!this.options[i].element.hasKeyword("disabled")){
							value = options[i].value;
							break;
						}
					}
				}
				if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA){
					params.put(name, value);
				} else { // URL-encoded
					try{
						params.put(URLEncoder.encode(name, charset), value == null ? null : URLEncoder.encode(value, charset));
					}catch(Exception e){
						// skip;
					}
				}
			}
		}
	}


	/**
	 * Returns the number of options.
	 */
	@Override
	public final int count(Object[] args) {
		return options.length;
	}


	@Override
	public final void advance(Object[] args) {
		if (options.length > 0){
			SelectOption option = options[selectedIndex];	
			option.setSelected(true);
			// In multiple mode setSelected leaves the other options alone, so this loop clears
			// them, leaving only the advanced option selected; in single mode setSelected has
			// already done it.
			if (this.multiple) {
				for (int i = 0; i < options.length; i++) {
					SelectOption s = options[i];
					if (s != option) {
						s.setSelected(false);
					}
				}
			}
			// increment index
			if (selectedIndex == options.length - 1){
				selectedIndex = 0;
			} else {
				selectedIndex++;
			}
		}
	}

}
