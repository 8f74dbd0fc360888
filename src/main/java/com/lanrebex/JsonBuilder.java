package com.lanrebex;

import java.util.regex.Pattern;

//Receives parser callbacks and builds the resulting tree of JNodes.
final class JsonBuilder {
	
	/**
	 * The lookahead asks for at least one digit, so an empty string, a lone sign or a lone dot is
	 * no number; (?i) admits E. The exponent needs a digit right before e and a nonzero first
	 * digit after it: "1.5e10" matches, "1e05" does not and becomes a string.
	 */
	private static final Pattern numberPattern = Pattern.compile(
		"^(?=[^0-9]*[0-9])(?i)[-+]?[0-9]*(\\.[0-9]*)?([0-9]e[+-]?[1-9][0-9]*)?$");

	private boolean done=false; //once set, all further callbacks are ignored

	ObjectNode root;
	private StringBuilder nameBuilder=null;
	private StringBuilder valueBuilder=null;	
	private int level;
	private int rawMode;

	private JNode current=null;
	private int state=-1;	//1: chars go to the name, 2: chars go to the value

	public final void reset() {
		this.done=false;
		this.root=null;
		this.nameBuilder=null;
		this.valueBuilder=null;
		this.current=null;
		this.state=-1;
	}
	
	//Returns the pending name (or null) and clears it.
	private String takeName() {
		if (this.nameBuilder!=null) { 
			String trimmedName = this.nameBuilder.toString();
			this.nameBuilder=null;
			return trimmedName;
		}
		return null;
	}

	public final void startObject() {
		if (this.done) return;
		if (root == null) {
			// The first object becomes the parentless, nameless root at level -1.
			this.root = new ObjectNode(null, null, -1);
			this.current = this.root;
			return;
		}
		if (this.nameBuilder!=null) {				//a name was started for this object
			String name = this.takeName();
			// Names are trimmed only at level 0.
			if (this.level==0) name=name.trim();
			ObjectNode newChild = new ObjectNode(this.current, name, this.level);
			this.current.addChild(newChild);
			this.current = newChild;
		} else {									//nameless object
			ObjectNode newChild = new ObjectNode(this.current, null, -1);
			this.current.addChild(newChild);
			this.current = newChild;
		}
	}

	public final void endObject() {
		// A closing brace climbs through any open arrays up to and including the nearest object.
		// Closing the root sets done.
		while (this.done==false) {
			if (current.getType() == JNode.Type.OBJECT) {
				JNode candidateOfNewCurrent = this.current.getParent();
				if (candidateOfNewCurrent!=null) {
					this.current = candidateOfNewCurrent;
					return;
				} else {
					//the root object has been closed
					this.done = true;
					return;
				}
				
			} else if (current.getType() == JNode.Type.ARRAY) {
				JNode candidateOfNewCurrent = current.getParent();
				if (candidateOfNewCurrent!=null) current = candidateOfNewCurrent;
				else return;
			} else return;
		} return;
	}

	public final void startName(int level) {
		if (this.done) return;
		this.level=level;
		this.nameBuilder = new StringBuilder();
		this.state=1;
	}

	public final void endName() {
		if (this.done) return;
	}

	public final void appendChar(char ch) {
		this.appendChar(ch, false);
	} 	

	public final void appendChar(char ch, boolean rawMode) {
		if (done) return;
		if (this.state==1) escapeChar(ch, nameBuilder, rawMode);
		else if (this.state==2) escapeChar(ch, valueBuilder, rawMode);
	}
 	
	/**
	 * Text is stored already in JSON-escaped form. Characters 8 to 13 get short escapes, except
	 * 11, which has none and becomes \\u000b.
	 */
	private static void escapeChar(char ch, StringBuilder builder, boolean rawMode) {
		if (ch < 14 && ch >= 8) {
			switch ((int) ch) {
				case '\t':	builder.append("\\t");	break;
				case '\n':  builder.append("\\n");	break;
				case '\f':	builder.append("\\f");	break;
				case '\r':	builder.append("\\r");	break;
				case '\b':	builder.append("\\b");	break;
				default:	builder.append("\\u000b"); 	break;
			} return;
		}
		switch (ch) {
		case '\"': case '/': case '\\':
			builder.append('\\'); builder.append(ch); return;
		default:
			// Example: char 1 gives "0001" from "0001", and 0x1f gives "001f" from "0001f".
			if (ch < ' ') { //other control characters become \\uXXXX
				String string = "000" + Integer.toHexString(ch);
				builder.append("\\u" + string.substring(string.length() - 4)); return;
			} else {
				// In raw mode, one backslash goes before u, n, b, r, t or f and two before any
				// other printable character.
				if (rawMode) {
					if (ch == 'u' || ch == 'n' || ch == 'b' || ch == 'r' || ch == 't' || ch == 'f')
						builder.append("\\");
					else builder.append("\\\\");
				} builder.append(ch); return;
			}
		}
	}

	/**
	 * Opens a new JArray under current and makes it current, named or not like startObject.
	 */
	public final void startArray() {
		if (this.done) return; 
		if (this.nameBuilder!=null) {
			String name = this.takeName();
			if (this.level==0) name=name.trim();
			JArray newChild = new JArray(this.current, name, this.level);
			this.current.addChild(newChild);
			this.current = newChild;
		} else {
			JArray newChild = new JArray(this.current, null, -1);
			this.current.addChild(newChild);
			this.current = newChild;
		}
	}

	/**
	 * Climbs past enclosing objects; on reaching an array, steps to its parent and stops.
	 */
	public final void endArray() {
		while (this.done==false) {
			if (this.current.getType() == JNode.Type.ARRAY) {
				this.current = this.current.getParent();
				return;
			} else 	if (this.current.getType() == JNode.Type.OBJECT) {
				this.current = this.current.getParent();
			} else return;										   
		}return;
	}

	public final void startValue(int rawMode) {
		if (this.done) return;
		this.rawMode=rawMode;
		this.valueBuilder = new StringBuilder();
		this.state=2;
	}
	
	public final void endValue() {
		if (this.done) return;
		String name = takeName();
		if (this.level==0) name=name.trim();
		String value = this.valueBuilder.toString();
		// Only rawMode 0 recognises null, true/T and false/F, case-insensitive, and numbers. Any
		// other mode keeps the untrimmed text as a string.
		if (this.rawMode==0) {
			String trimmed;
			if ((trimmed = value.trim()).equalsIgnoreCase("null")) {
				this.current.addChild(JNode.createUndefined(this.current, name, this.level));
				return;
			} else if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("T")) {
				this.current.addChild(JNode.createBoolean(this.current, name, this.level, true));
				return;
			} else if (trimmed.equalsIgnoreCase("false") || trimmed.equalsIgnoreCase("F")) {
				this.current.addChild(JNode.createBoolean(this.current, name, this.level, false));
				return;
			} else if (!trimmed.equals("") && JsonBuilder.numberPattern.matcher(trimmed).find()) { //number regex, group 1 fraction, group 2 exponents
				// A leading dot gets a zero: "-.5" becomes "-0.5", "+.5" becomes "0.5" and ".5"
				// becomes "0.5".
				if (trimmed.startsWith("-.")) trimmed="-0." + trimmed.substring(2);
				else if (trimmed.startsWith("+.")) trimmed="0." + trimmed.substring(2);
				else if (trimmed.startsWith(".")) trimmed="0" + trimmed;
				JNode newChild = JNode.createNumber(this.current, name, this.level, trimmed);
				this.current.addChild(newChild);
				return;
			} else {
				JNode newChild = JNode.createString(this.current, name, this.level, trimmed, this.rawMode);
				this.current.addChild(newChild);
				return;
			}
		} else {
			JNode newChild = JNode.createString(this.current, name, this.level, value, this.rawMode);
			this.current.addChild(newChild);
			return;
		}
	}

	public final void startBareValue(int rawMode) {
		if (this.done) return;
		this.rawMode=rawMode;
		this.valueBuilder = new StringBuilder();
		this.state=2;
	}

	/**
	 * Same rules as endValue, but the child has no name.
	 */
	public final void endBareValue() {				//value without a name, e.g. an array item
		if (this.done) return;
		String value = this.valueBuilder.toString();
		if (this.rawMode==0) {
			String trimmed;
			if ((trimmed = value.trim()).equalsIgnoreCase("null")) {
				this.current.addChild(JNode.createUndefined(this.current, null, this.level));
				return;
			} else if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("T")) {
				this.current.addChild(JNode.createBoolean(this.current, null, this.level, true));
				return;
			} else if (trimmed.equalsIgnoreCase("false") || trimmed.equalsIgnoreCase("F")) {
				this.current.addChild(JNode.createBoolean(this.current, null, this.level, false));
				return;
			} else if (JsonBuilder.numberPattern.matcher(trimmed).find()) { //number regex, group 1 fraction, group 2 exponents
				if (trimmed.startsWith("-.")) trimmed="-0." + trimmed.substring(2);
				else if (trimmed.startsWith("+.")) trimmed="0." + trimmed.substring(2);
				else if (trimmed.startsWith(".")) trimmed="0" + trimmed;
				JNode newChild = JNode.createNumberItem(this.current, trimmed);
				this.current.addChild(newChild);
				return;
			} else {
				JNode newChild = JNode.createStringItem(this.current, trimmed, this.rawMode);
				this.current.addChild(newChild);
				return;
			}
		} else {
			JNode newChild = JNode.createStringItem(this.current, value, this.rawMode);
			this.current.addChild(newChild);
			return;
		}
	}
	
	/**
	 * After this, every callback is ignored until reset.
	 */
	public final void finish() {
		if (this.done) return;
		this.done=true;
	}
	
}
