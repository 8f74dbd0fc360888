/*
 * Holds an element's type, one of three short constants, and the set of names that close it.
 */
package com.lanrebex;

import java.util.HashSet;
import java.util.Set;

final class TagInfo {

	static short TYPE_VOID = 1;
	static short TYPE_CLOSE_ON = 2;
	static short TYPE_INLINE = 3;
	
	private short type;
	private Set<String> closers   = null;
	
	public TagInfo(short type){
		this.type = type;
		closers = null;
	}
	
	public TagInfo(short type, Set<String> closers){
		this(type, closers, null);
	}
	
	/**
	 * The set is stored, not copied, and exceptionName removed: given {P, LI, DIV} and "P",
	 * closers and the caller's set both become {LI, DIV}.
	 */
	public TagInfo(short type, Set<String> closers, String exceptionName){
		this.type = type;
		this.closers = closers;
		if(exceptionName!=null) {
			this.closers.remove(exceptionName);
		}
	}
	
	public TagInfo(short type, String closer){
		this.type = type;
		this.closers = new HashSet<String>(1);
		closers.add(closer);
	}

	public TagInfo(short type, String[] closerNames){
		this.type = type;
		this.closers = new HashSet<String>();
		for (String name: closerNames) {
			closers.add(name);
		}
	}

	public final short getType(){
		return type;
	}
	
	public final boolean isClosedBy(String key){
		if(closers==null) {
			return false;
		} 
		// The key is upper-cased, so isClosedBy("div") matches "DIV"; closers must hold upper-case
		// names.
		return closers.contains(key.toUpperCase());
	}
}
