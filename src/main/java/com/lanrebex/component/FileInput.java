/*
 * Holds the files chosen for a file field of type 9 and adds them to a separate multipart file
 * map, since addParams writes no string parameters for it.
 */
package com.lanrebex.component;

import com.lanrebex.Element;
import com.lanrebex.util.MultiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileInput extends FormField {
	
	private List<File> files = new ArrayList<File>(1);
	private boolean multiple;
	
	public FileInput(Element element){
		super(element, (short) 9);
		this.multiple = element.hasKeyword("multiple");
	}
	
	/**
	 * Returns the live list rather than a copy, so callers fill it directly before addFiles runs.
	 */
	public final List<File> getFiles(){
		return this.files;
	}
	

	@Override
	final void addParams(short enctype, MultiMap<String, String> params, String charset){
		// Do nothing; files are added through addFiles.
	}
	
	/**
	 * Skips a disabled element; with multiple set every listed file goes under the field name,
	 * otherwise only the first, and an empty list adds nothing.
	 */
	final void addFiles(MultiMap<String, File> multipartOut){
		if (!this.element.hasKeyword("disabled")){
			String name = this.name;
			if (this.multiple){
				for (File file : this.files){
					multipartOut.put(name, file);
				}
			} else {
				if (this.files.size() > 0){
					multipartOut.put(name, files.get(0));
				}				
			}

		}
	}

}
