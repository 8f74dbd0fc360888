package com.lanrebex;

/**
Supplies the parser with the rules for element types, 
which elements close others and which attributes hold urls.
*/
interface ParserHook {

/*
Returns the type of the named element
 */
	short getElementType(String name);
	/**
   Decides for a parent element and a child element 
   how the parser treats the child
  */		
	boolean isChildAllowed(String parentName, String childName);

	//for determining which attributes hold urls in the given mode
	String[] getAttributeNames(Element e, short mode);
	
	//for determining which attribute holds the url of a frame
	String getUrlAttributeName(Element e);




}
