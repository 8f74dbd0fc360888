package com.lanrebex;

import com.lanrebex.util.IOUtil;

/**
A Comment node is created from each comment, CDATA section, processing instruction and doctype tag in the XML document.
<p>  Comment stores the text as well as the type.<p>

<b>Type Parsing</b><br>
In an XML document, comments are enclosed with "&lt;!--" and "--&gt;". For example, "&lt;!-- comment --&gt;&nbsp;" is a comment and will typically be parsed into Comment with type REGULAR and text " comment ". <br>
CDATA text blocks are enclosed with "&lt;![CDATA[" and "]]&gt;"<br>
Processing instructions are enclosed with "&lt;" and "&gt;".
*/
public class Comment extends Node {
	/** Indicates an irregular comment, which is encased in &lt;! and &gt;. */
	public final static short IRREGULAR = 0;		
	/** Indicates that the comment has type CDATA. */
	public final static short CDATA = 4;
	/** Indicates that the comment has type Processing Instruction. */
	public final static short PROCESSING_INSTRUCTION = 7;
	/** Indicates that the comment has type REGULAR, which matches the convention "&lt;!-- [something] --&gt;". */
	public final static short REGULAR = 8;	
	/** Indicates that the comment is an XML Doctype tag. */
	public final static short DOCTYPE = 10;

	private String text;
	private short commentType;

	// text can be null.
	public Comment(final String text, final short commentType) {
		// Every Comment passes REGULAR to Node whatever its kind; the kind is told apart only by
		// commentType.
		super(REGULAR);
		this.commentType = commentType;
		this.text = text;
	}
	
	/**
	 * returns the type.
	 * @return the type, which is an enumerated constant.
	 */
	public short getCommentType() {
		return commentType;
	}

	/**
	 * set the text argument.
	 * @param text sets the text.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * get the text of the comment.
	 * @return the text as a String.
	 */
	public String getText() {
		return text;
	}

	/**
	 * returns the name of the comment type, such as "REGULAR" or "CDATA"; unknown types are returned as their number.
	 * @param commentType the commentType as a short.
	 * @return the String representation of the comment type.
	 */
	public static String commentTypeToString(final short commentType) {
		// Unknown types fall through to their number, so a type of 3 gives "3".
		switch (commentType){
			case IRREGULAR: return "IRREGULAR";
			case CDATA: return "CDATA";
			case PROCESSING_INSTRUCTION: return "PROCESSING_INSTRUCTION";	
			case REGULAR: return "REGULAR";
			case DOCTYPE: return "DOCTYPE";	
			default: return String.valueOf(commentType);
		}
	}

	/**
	 * get the String representation of the comment as in the XML source as in "<!-- comment -->".
	 * @return the XML source for the comment as in "<!-- comment -->", or null if the comment type is invalid.
	 */
	public String toString() {
		// Each kind gets its own delimiters around the raw text, which is not escaped. A REGULAR
		// comment with text " c " gives "<!-- c -->", and null text prints as "null".
		if (getCommentType() == REGULAR)
			return new StringBuilder("<!--").append(text).append("-->").toString();
		else if (getCommentType() == IRREGULAR) 
			return new StringBuilder("<!").append(text).append(">").toString();
		else if (commentType == CDATA) 
			return new StringBuilder("<![CDATA[").append(text).append("]]>").toString();
		else if (commentType == DOCTYPE) return "<!DOCTYPE " + text + ">";
		else if (commentType == PROCESSING_INSTRUCTION) return "<" + text + ">";
		else {
			// Any other commentType is reported and yields null, so callers of toString and
			// toXMLString must allow for null.
			IOUtil.report("Comment.toString; invalid commentType; commentType: " + commentType);
			return null;
		}
	}
	
	/**
	 * Package-level alias, so XML output and toString never differ.
	 */
	String toXMLString() {
		return toString();
	}

}
