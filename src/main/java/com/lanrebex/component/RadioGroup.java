/*
 * Radio inputs that can be stepped through: count is the group size, and each advance checks the
 * input at index, which unchecks the others, then moves index on, wrapping to 0.
 */
package com.lanrebex.component;

import java.util.ArrayList;

final class RadioGroup extends ArrayList<RadioInput> implements Permutable {

	private static final long serialVersionUID = 8729797085452297861L;

	private int index = 0;


	
	public RadioGroup() {}
	
	@Override
	public final int count(Object[] args) {
		return this.size();
	}


	@Override
	public final void advance(Object[] args) {
		if (this.size() > 0){
			RadioInput item = this.get(index);
			item.setChecked(true);
			
			// increment index
			if (index == this.size() - 1){
				index = 0;
			} else {
				index++;
			}

		}
	}

}
