/*
 * A radio button: a text input of type 3 whose value is sent only while it is checked. Checking an
 * input through setChecked unchecks every other member of its group.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.util.MultiMap;

import java.net.URLEncoder;

final class RadioInput extends TextInput {
	private boolean checked;
	private RadioGroup group;

	public RadioInput(Element element, RadioGroup group){
		super(element, (short) 3);
		this.group = group;
		checked = this.element.hasKeyword("checked");
	}
	
	public final RadioGroup getGroup() {
		return this.group;
	}

	public final void setChecked(boolean checked){
		this.checked = checked;
		if (checked && group != null){
			for (int i = 0; i < group.size(); i++){
				RadioInput item = group.get(i);
				if (item != this){
					// Passing false here does not recurse further, because only a true value walks
					// the group.
					item.setChecked(false);
				}
			}	
		}
	}
	
	@Override
	final void addParams(short enctype, MultiMap<String, String> params, String charset){
		String name = this.name;
		if (name != null && !name.equals("")){
			boolean checked = this.checked;
			if (checked && !element.hasKeyword("disabled")){
				String value = this.value;
				// Multipart keeps name and value raw; otherwise both are URL-encoded in the given
				// charset, and an encoding failure skips the parameter.
				if (enctype == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA){
					params.put(name, value);
				} else { // URL-encoded
					try{
						name = URLEncoder.encode(name, charset);
						// A missing value attribute stays null instead of being encoded.
						value = value == null ? null : URLEncoder.encode(value, charset);
						params.put(name, value);
					}catch(Exception e){
						// Quietly skip.
					}
				}
			}	
		}
	}
}
