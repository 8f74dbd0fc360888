package com.lanrebex;

import com.lanrebex.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * An Element object represents an HTML or XML element: its name, tag type, attributes and child nodes.
 * <p>
 * Elements can be searched by query using getFirst, getEach, findFirst, findEach and findEvery,
 * and rendered using outerHTML, innerHTML, outerXML and innerXML.
 * For example:
 * <pre>
 * Element element = new Element("&lt;p id='p1'&gt;&lt;/p&gt;");
 * System.out.println(element.getAt("id")); // displays "p1"
 * System.out.println(element.hasAttribute("id")); // displays "true"
 * </pre>
 */

public class Element extends Node {
	
	//types
	enum SearchScope{
		/**
		 * IMMEDIATE_CHILDREN examines only direct children; ALL_CHILDREN also recurses into
		 * descendant elements.
		 */
		IMMEDIATE_CHILDREN, 
		ALL_CHILDREN
		}

	private boolean dirty = false;
	private String name;
	/**
	 * 1 = start tag, 2 = end tag, 3 = self-closing tag.
	 */
	private short tagType;
	/**
	 * Keyed by the lowercased attribute name; each Attribute keeps the original-case name. Null
	 * until the first attribute is put. Insertion order decides rendering order, getAttributeNames
	 * order and which attribute findAttributeValues reads.
	 */
	private LinkedHashMap<String, Attribute> attributes;
	
	private ArrayList<Node> children;
	/**
	 * Name of the attribute added by the last setAttributeName; setAttributeValue writes its value
	 * there.
	 */
	private String lastAttributeName;
	
	/**
	 * @param html The html text to parse into an element.
	 * @throws NotFound When the supplied html content cannot be parsed into an element.
	 */
	public Element(String html) throws NotFound{
		
		// Uses the first element parsed from html; getElement throws NotFound when parsing yields
		// none.
		this(UserAgent.parseElement(html).getElement(0));
	}

	/**
	 * Builds this element from another one. Its child list is copied, but the children are the
	 * same nodes, now with this element as parent while the source still lists them.
	 */
	private Element(Element sourceElement){
		this(sourceElement, (short) 1, sourceElement.getNameOC(), sourceElement.tagType, true);
		
		// The attribute map is the same object as sourceElement's, not a copy, so adding or
		// removing an attribute on either element shows in both. Each Attribute is then pointed at
		// this element.
		attributes = sourceElement.attributes;
		if (attributes == null) return;
		
		ArrayList<Attribute> attributeCloneList = new ArrayList<Attribute>(attributes.values());
		
		for (Attribute attribute : attributeCloneList) {
			attribute.setElement(this);
		}
	}
	
	Element (Element sourceElement, short type, String name, short tagType, boolean includeNodesPointingToParent){
		
		this(type, name, tagType);

		ArrayList<Node> sourceNodes = sourceElement == null? null : sourceElement.children;
		
		if (sourceNodes != null){
			
			// Shallow copy: the list is new, the nodes are shared with sourceElement. Their parent
			// moves to this element only when includeNodesPointingToParent is true. A null
			// sourceElement leaves the empty list made by initChildren.
			children = new ArrayList<Node>(sourceNodes);
			
			if (includeNodesPointingToParent){
				for (int i=0; i< children.size(); i++){
					Node node = children.get(i);
					node.setParent(this);
				}
			}
			
		}
	}
	
	/**
	 * Creates a new Element with the name specified and the children provided.
	 * <p>Example usage:
	 * <pre>
	List&lt;Node&gt; children = new ArrayList&lt;Node&gt;();
	children.add(new Text("This text is in a new div"));
	Element div = new Element("div", children);
	System.out.println(div.outerHTML());</pre>
	 * @param elementName The name of the element. For HTML tags the name is the actual tag name, like "p".
	 * @param children The child nodes of the new element. This class copies the list of children provided
	 * and sets the parent of each child to this element.
	 */
	public Element(String elementName, List<Node> children) {
		
		this((short)1, elementName, (short) 1);
		
		if (children != null){
			
			// The list is copied, so later changes to the caller's list do not affect this
			// element; the nodes themselves are shared and reparented. A null list leaves the
			// element empty.
			this.children = new ArrayList<Node>(children);
			
			for (int i=0; i< children.size(); i++){
				Node node = children.get(i);
				node.setParent(this);
			}
			
		}
	}
	
	void markSelfClosing(short tagType) {
		// Tag type 3: XML start tags then end in "/>" and appendHtml writes no end tag.
		this.tagType = 3;
		
	}

	/**
	 * Node type 1 with an explicit tag type. Used for result containers (1) and for rendering end
	 * tags (2).
	 */
	Element(String name, short tagType){
		this((short) 1, name, tagType);
	}

	private Element(short type, String name, short tagType){
		super(type);
		this.name = name;
		this.tagType = tagType;
			
		initChildren();
	}
	
	/**
	 * final because it runs from the constructor; a subclass override would run before the
	 * subclass's own fields are set.
	 */
	@Override
	final void initChildren() {
		super.initChildren();
		this.children = new ArrayList<Node>();
	}
	
	/**
	 * Gets the lowercase name of this element.
	 * @return The name of the element, for HTML elements the tag name of the element in lowercase.
	 * 
	 */
	public String getName() {
		
		// Lowercased on every call; tag-name patterns in queries are matched against this form.
		return name.toLowerCase();
	}
	
	/**
	 * Gets the name of this element in its original case.
	 * 
	 * @return The name of this element, for HTML elements the tag name in its original case.
	 * 
	 */
	public String getNameOC() {
	
		return name;
	}
	
	/**
	 * Gets the type of this tag (1 = start tag, 2 = end tag, 3 = self-closing tag).
	 * 
	 * @return The type of this tag.
	 */
	final short getTagType() {
		return tagType;
	}
	
	final short setTagType(short tagType) {
		this.tagType = tagType;
		return tagType;
	}

	
	int size(){
		return children.size();
	}
	
	/**
	 * Gets the root Element of this Node, the element with a null {@link Node#getParent()}.
	 * @return The root element of this element, which may be this Element if it is the root.
	 */
	public Element getRoot(){
		Element element = this;
		
		// Climbs parent links; this element is returned when it has no parent.
		while (element.getParent() != null) {
			element = element.getParent();
		}

		return element;
	}
	
	/**
	 * Returns the nearest ancestor Element of this element matching the specified tag name regular expression,
	 * or throws NotFound when none is found.
	 * @param tagNameRegex A case-insensitive regular expression for the tag name, like 'div'.
	 * For a case-sensitive match use '(?-i)div'.
	 * @return The nearest ancestor element matching specified tag name regex starting with parent, if any.
	 * @throws NotFound If no matching ancestor is found for this element.
	 * 
	 */
	public Element findNearestAncestor(String tagNameRegex) throws NotFound{
	
		Pattern tagNamePattern = tagNameRegex == null? null : Pattern.compile(tagNameRegex, Pattern.CASE_INSENSITIVE);
	
		Element parentElement = getParent();
		
		while (parentElement != null) {
			
			// The search starts at the parent, never this element, and the regex must match the
			// whole name.
			if (tagNamePattern.matcher(parentElement.getName()).matches()) return parentElement;
			
			parentElement = parentElement.getParent();
		}
		
		throw new NotFound("Element.findNearestAncestor; not found; tagNameRegex: "+tagNameRegex);
	}
	
	
	/**
	 * Returns the next Element sibling of this Element, if any.
	 * @return The next Element sibling of this Element, if any.
	 * @throws NotFound If no next sibling is found for this element.
	 * 
	 */
	public Element nextSiblingElement() throws NotFound{

		Node node = this;
		
		// Text and comment siblings are skipped.
		while ( (node = node.nextSiblingNode()) != null) {
			if (Node.isElement(node)) return (Element) node;
		}
		
		throw new NotFound("Element.nextSiblingElement; next sibling not found for this element; this: "+this);
	}
	
	
	/**
	 * Returns the Element sibling index of this element within it's parent 
	 * based on the count of Elements.
	 * <p>
	 * The returned index is the index of this Element with respect to 
	 * it's sibling Elements only.
	 * @return Returns the zero based index of this Element within it's parent children, or -1 if no parent.
	 */
	public int getSiblingIndex() {
		Element parent = getParent();
		
		if (parent == null){ 
			return -1;
		}

		List<Node> children = parent.children;

		int elementCount = 0;
		for (int i = 0; i < children.size(); i++) {
			Node node = children.get(i);
			
			if (Node.isElement(node)){
				Element e = (Element)node;
				// Identity comparison: only this very object counts. The result is also -1 when
				// the parent's list does not hold this element.
				if (e == this) return elementCount;
				
				elementCount++;
				
			}
			
			
		}

		return -1;
	}	
		

	/**
	 * Adds the passed in child to this element as the last child.
	 * <p>Example usage:
	 * <pre>
	 <code>div.addChild(new Text("This text is in div"));
	 System.out.println(div.outerHTML());</code>
	</pre>
	 * @param child The child to add as the last child, the parent of the child is set to this Element.
	
	 */
	public void addChild(Node child) {
		addChildNode(child, true);
	}

	private void addChildNode(Node child, boolean includeNodesPointingToParent) {
		
		// Search results pass false so a container can hold matches without taking them from their
		// real parent.
		if (includeNodesPointingToParent) child.setParent(this);
		
		children.add(child);
	}
	
	
	/**
	 * Adds the children to this element at the position index.
	 * @param index The index at which to start adding the specified List of Nodes.
	 * @param children The child or children to add to this element at position index. 
	 * The parent of each of them is set to this element.
	
	 */
	public void addChildren(int index, List<Node> children) {
		for(int i=0; i< children.size(); i++){
			Node node = children.get(i);
			
			node.setParent(this);
		}
		
		// Parents are set before the insert. An index outside 0..size() therefore throws from
		// addAll after the nodes already point to this element. The nodes are inserted in list
		// order starting at index.
		this.children.addAll(index, children);
	}

	/**
	 * Removes the passed in child from this element. No exception is 
	 * thrown if there are no occurrences of the child to remove. If the specified child is present 
	 * multiple times only the first one is removed.
	 * @param child The child to remove, the parent of the child is cleared.
	 * @return True if this element contained this child as specified.
	
	 */
	public boolean removeChild(Node child) {
		// The parent is cleared only when the child was removed and had this element as parent.
		// remove() drops only the first entry equal to child.
		boolean result = children.remove(child);
		if (result && child.getParent() == this) child.setParent(null);
		
		return result;
	}

	
	
	/**
	 * Removes all Nodes from this element, clearing their parent.
	
	 */
	public void removeChildren() {
		
		for(int i=0; i< children.size(); i++){
			Node node = children.get(i);
			node.setParent(null);
		}
		
		children.clear();
	}
	
	/**
	 * Returns the Elements in this element in sibling order.
	 * @return Returns the Elements in this element in sibling order. Returns an empty list
	 * if no Elements are contained. Changing this list will not affect this element.
	 * 
	 */
	public List<Element> getChildElements(){
		
		List<Element> elements = new ArrayList<Element>();
		for (Iterator<Node> iterator = children.iterator(); iterator.hasNext();) {
			Node node = iterator.next();
			// Type 1 is an element node; text (3) and comment (8) nodes are left out.
			if (node.getType() == 1) elements.add((Element)node);
		}
		
		return elements;
	}
	
	/**
	 * Returns the live list, so changes affect this element directly, unlike getChildNodes.
	 */
	final List<Node> getChildList(){
		
		return children;
	}
	
	// The nth child node, or null.
	final Node getChildAt(int n){
		return n < children.size() ? children.get(n) : null;
	}
	
	/**
	 * Returns a copy of the list of Nodes of this element.
	 * @return Returns the Nodes of this element in sibling order starting with the 
	 * first child. Returns an empty list if no nodes are contained by this element.
	 * Changing the returned list does not affect this element.
	 * 
	 */
	public List<Node> getChildNodes(){
		
		return new ArrayList<Node>(children);
	}
	
	
	/**
	 * Returns the nth comment located in this element. The first comment position is 0.
	 * @param n Zero based index of position of comment to return.
	 * @return The nth comment of this element.
	 * @throws NotFound If there is no nth Comment.
	 * 
	 */
	public Comment getComment(int n) throws NotFound{

		// There can be no more comments than children, so n at or past size() fails at once. A
		// negative n never matches and also ends in NotFound.
		if (n < children.size()) {
			
			int elementCount=0;
			
			for (int i=0; i< children.size(); i++){
				
				Node node = children.get(i);
				
				if (node.getType() == 8){
					if (elementCount == n){
						return (Comment)node;
					}else {
						elementCount++;
					}
				} 
			}
		}
		throw new NotFound("Element.getComment; no Comment found at position n; n: "+n);
	}
	
	
	/**
	 * Returns the first comment of the specified type found immediately under this element.
	 * @param type The type of Comment being searched for, or -1 for any type.
	 * @return The first comment matching type found under this element.
	 * @throws NotFound if no comment is found.
	 */
	public Comment getFirst(short type) throws NotFound{

		List<Comment> comments = new ArrayList<Comment>();
		
		// Mode 3 stops at the first match. An empty list makes get(0) throw, which is turned into
		// NotFound.
		collectComments(this, type, comments, (short) 3, SearchScope.IMMEDIATE_CHILDREN, null, null);

		try {
			return comments.get(0);
		} catch (Exception e) {
			throw new NotFound("Element.getFirst(short); no comment found of specified type; type: "+Comment.commentTypeToString(type));
		}
	}
	
	/**
	 * Returns a list of any Comments of the specified type immediately under this Element in position order.
	 * @param type The type of Comments being searched for, or -1 for any type.
	 *@return A list of Comment under this Element, possibly empty.
	 */
	public List<Comment> getEach(short type){

		List<Comment> comments = new ArrayList<Comment>();

		collectComments(this, type, comments, (short) 2, SearchScope.IMMEDIATE_CHILDREN, null, null);

		return comments;
	}
	
	
	/**
	 * Returns the first comment of the specified type nested under this element.
	 * @param type The type of Comment being searched for, or -1 for any type.
	 * @return The first Comment of the type specified located under this element.
	 * @throws NotFound If no comment of the specified type is found within this element.
	 * 
	 */
	public Comment findFirst(short type) throws NotFound{

            List<Comment> comments = new ArrayList<Comment>();

            collectComments(this, type, comments, (short) 3, SearchScope.ALL_CHILDREN, null, null);

            try {
                return comments.get(0);
            } catch (Exception e) {
                throw new NotFound("Element.findFirst(short); no comment found of specified type; type: "+Comment.commentTypeToString(type));
            }
	}

	
	/**
	 * Returns a list of all comments of the specified type nested under this element.
	 * @param type The type of Comments being searched for, or -1 for any type.
	 * @return The comment list nested under this element matching type specified.
	 * 
	 */
	public List<Comment> findEach(short type){

		List<Comment> comments = new ArrayList<Comment>();

		collectComments(this, type, comments, (short) 2, SearchScope.ALL_CHILDREN, null, null);

		return comments;
	}
	
	// searchType: 2 = collect all matches, 3 = stop at the first match
	private static void collectComments(Element element, short type, List<Comment> comments, short searchType, SearchScope searchScope, Node startNode, Node endNode){

		List<Node> nodes = element.children;
		
		for(int i=0; i< nodes.size(); i++){
			Node node = nodes.get(i);
			
			// Elements are recursed into only under ALL_CHILDREN.
			if (Node.isElement(node)){
				Element childElement = (Element) node;
				
				if (searchScope == SearchScope.ALL_CHILDREN) collectComments(childElement, type, comments, searchType, searchScope, startNode, endNode); 
			} else {

				if (node.getType() == 8){
					
					Comment comment = (Comment)node;
					
					if (searchType == 2){
						if ( comment.isBetween(startNode, endNode) && (type == -1 || comment.getCommentType() == type) ) comments.add(comment);
						
					} else if (searchType == 3){
						if ( comment.isBetween(startNode, endNode) && (type == -1 || comment.getCommentType() == type) ){
							comments.add(comment);
							// Returning ends only this recursion level; the calling level keeps
							// scanning and may add more comments. Callers therefore read just
							// element 0, the first match in document order.
							return;
						}
					} else {
						// Any other mode is reported once for each comment met and collects
						// nothing.
						String searchTypeName;
						switch (searchType) {
							case 1:
								searchTypeName = "INCLUDE_NESTED_MATCHES";
								break;
							case 2:
								searchTypeName = "EXCLUDE_NESTED_MATCHES";
								break;
							case 3:
								searchTypeName = "RETURN_FIRST_MATCH";
								break;
							default:
								searchTypeName = String.valueOf(searchType);
								break;
						}
						IOUtil.report("Element.findComments; invalid searchType; searchType: "+searchTypeName);
					}				
				}
			}
		}
		
	}	
	
	final Element elementAt(int n) {
		
		// Same counting as getElement, but returns null instead of throwing.
		if (n < children.size()) {
			int elementCount=0;
			for (int i=0; i< children.size(); i++){
				Node node = children.get(i);
				if (Node.isElement(node)){
					if (elementCount == n){
						return (Element)node;
					}else {
						elementCount++;
					}
				} 
			}
		}
		return null;
	}
	
	/**
	 * Returns the nth Element nested immediately under this Element, if any.
	 * @param n The zero based index of the Element to be returned.
	 * @return The nth Element.
	 * @throws com.lanrebex.NotFound When no nth Element is found.
	 * 
	 */
	public Element getElement(int n) throws NotFound {
		
		if (n < children.size()) {
			int elementCount=0;
			for (int i=0; i< children.size(); i++){
				Node node = children.get(i);
				if (Node.isElement(node)){
					if (elementCount == n){
						return (Element)node;
					}else {
						elementCount++;
					}
				} 
			}
		}
		throw new NotFound("Element.getElement; element not found at position n; n: "+n);
	}

	
	private static HashMap<String, Pattern> attributePatterns(Element element) {
		List<String> names = element.getAttributeNames();
		HashMap<String, Pattern> attributePatterns = new HashMap<String, Pattern>(names.size());
		
		for (int i=0; i< names.size(); i++){
			String name = names.get(i);
		
			Attribute att = element.getAttribute(name);
			
			if (att != null){
				String regex = att.getValue();
				// Query attribute values become case-insensitive patterns. A valueless query
				// attribute such as "<input checked>" maps to null, which collectElements reads as
				// "must be present". Names come back in original case and getAttribute lowercases
				// them, so each lookup succeeds.
				Pattern p = regex == null? null : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				attributePatterns.put(name, p);
			} else {
				attributePatterns.put(name, null);
			}
		}
		return attributePatterns;
	}

	

	/**
	 * Returns the first Element matching the specified query immediately under this element.
	 * <p>
	 * A query can be either a simple tag name or a partial HTML element string.
	 * The tag name and attribute values are case-insensitive regular expressions,
	 * the text is a regular expression searched in the element's text.
	 * <br>Examples of valid queries:
	 * <br> - "input" An element with the tag 'input'.
	 * <br> - "input type='text'" An element with the tag 'input' and attribute type with the value 'text'.
	 * 
	 * @param query The tag name or HTML that must partially match the Element to be returned.
	 * @return The first element found immediately under this element matching query.
	 * @throws NotFound If no such Element matching the query is found.
	 * 
	 */
	public Element getFirst(final String query) throws NotFound{
		{
			if (query.trim().startsWith("<")){
				
				Element searchResults = new Element("searchResults", (short) 1);
				
				Element queryElement = null;
				//divert query to node pattern matching
				String rewrittenQuery = query.replaceAll("^\\s*<\\s", "<null ");
				// The regex rewrites a leading "<" followed by whitespace into "<null ", e.g. "<
				// type='text'>" becomes "<null type='text'>". The tag name "null" then means no
				// tag-name constraint, so such a query matches any element name.
				Element rootElement = UserAgent.parseElement(rewrittenQuery);

				try {
					queryElement = rootElement.getElement(0);
				} catch (NotFound e) {
					IOUtil.report("Element.getFirst; invalid query; query: " +rewrittenQuery);
					throw new NotFound("Element.getFirst(String); invalid query: "+rewrittenQuery);
				}
				
				String tagName = queryElement.getName();
				// Tag names must match as a whole string, ignoring case, against the lowercase
				// name: "div|span" matches either tag, but "di" does not match div.
				Pattern tagNamePattern = tagName.equals("null")? null : Pattern.compile(tagName, Pattern.CASE_INSENSITIVE);

				Map<String, Pattern> attributeValuePatterns = Element.attributePatterns(queryElement);
				
				String text = queryElement.getText();
				
				// Empty query text means no text constraint. Any other text is compiled as a
				// case-sensitive regular expression, unlike the tag and attribute patterns.
				Pattern textPattern = text.equals("")? null : Pattern.compile(text);
				
				Element.collectElements(this, tagNamePattern, attributeValuePatterns, textPattern, searchResults, (short) 3, SearchScope.IMMEDIATE_CHILDREN, null, null);
				
				try {
					return searchResults.getElement(0);
				} catch (NotFound e) {
					throw new NotFound("Element.getFirst(String); not found: "+rewrittenQuery);
				}
			}else {
				// A bare query is wrapped as a tag, e.g. "input type='text'" becomes "<input
				// type='text'>", and handled again by this method.
				return getFirst("<"+query+">");
			}
		}
	}
	
	/**
	 * Returns a list of all the Elements matching the specified query 
	 * immediately under this element.
	 * <p>
	 * A query can be either a simple tag name or a partial HTML element string.
	 * <br>Examples of valid queries:
	 * <br> - "input" An element with the tag 'input'.
	 * <br> - "input type='text'" An element with the tag 'input' and attribute type with the value 'text'.
	 * @param query The tag name or HTML that must partially match the Elements to be returned.
	 * @return  The Elements immediately under this element matching query,
	 * in position order. If no matching Elements are found an empty list is returned.
	 * 
	 */
	public Elements getEach(String query){

		if (query.trim().startsWith("<")){
			
			Element results = new Element("searchResults", (short) 1);
			
			//divert query to node pattern matching
			query = query.replaceAll("^\\s*<\\s", "<null ");
			Element rootElement = UserAgent.parseElement(query);
			Element queryElement = null;

			try {
				queryElement = rootElement.getElement(0);
			} catch (NotFound e) {
				IOUtil.report("Element.getEach; invalid query; query: " +query);
				return new Elements(results);
			}
			
			String tagNamePatternText = queryElement.getName();
			Pattern tagNamePattern = tagNamePatternText.equals("null")? null : Pattern.compile(tagNamePatternText, Pattern.CASE_INSENSITIVE);

			Map<String, Pattern> attributeValuePatterns = attributePatterns(queryElement);
			
			String textPatternRegex = queryElement.getText();
			
			Pattern textPattern = textPatternRegex.equals("")? null : Pattern.compile(textPatternRegex);
			
			collectElements(this, tagNamePattern, attributeValuePatterns, textPattern, results, (short) 2, SearchScope.IMMEDIATE_CHILDREN, null, null);
			
			return new Elements(results);
			
		}else {
			return getEach("<"+query+">");
		}
		
	}
	
	/**
	 * Returns the first Element matching the specified query under this element.
	 * <p>
	 * A query can be either a simple tag name or a partial HTML element string.
	 * <br>Examples of valid queries:
	 * <br> - "input" An element with the tag 'input'.
	 * <br> - "input type='text'" An element with the tag 'input' and attribute type with the value 'text'.
	 * @param query The tag name or HTML that must match the Elements to be returned.
	 * @return The first element found under this element matching query.
	 * @throws NotFound If no such Element matching the query is found.
	 * 
	 */
	public Element findFirst(String query) throws NotFound{
		
		if (query.trim().startsWith("<")){
			
			Element results = new Element("searchResults", (short) 1);
			
			//divert query to node pattern matching
			query = query.replaceAll("^\\s*<\\s", "<null ");
			Element rootElement = UserAgent.parseElement(query);
			Element queryElement = null;

			try {
				queryElement = rootElement.getElement(0);
			} catch (NotFound e) {
				IOUtil.report("Element.findFirst; invalid query; query: " +query);
				throw new NotFound("Element.findFirst(String); invalid query: "+query);
			}
			
			String tagNamePatternText = queryElement.getName();
			Pattern tagNamePattern = tagNamePatternText.equals("null")? null : Pattern.compile(tagNamePatternText, Pattern.CASE_INSENSITIVE);

			Map<String, Pattern> attributeValuePatterns = attributePatterns(queryElement);
			
			String textPatternRegex = queryElement.getText();
			
			Pattern textPattern = textPatternRegex.equals("")? null : Pattern.compile(textPatternRegex);
			
			collectElements(this, tagNamePattern, attributeValuePatterns, textPattern, results, (short) 3, SearchScope.ALL_CHILDREN, null, null);
			
			try {
				return results.getElement(0);
			} catch (NotFound e) {
				throw new NotFound("Element.findFirst(String); not found: "+query);
			}
		}else {
			return findFirst("<"+query+">");
		}
	}
	
	/**
	 * Returns a list of all the Elements matching the specified query in this element.
	 * Elements nested in a matching element are not searched.
	 * <p>
	 * A query can be either a simple tag name or a partial HTML element string.
	 * <br>Examples of valid query
	 * <br> - "input" An element with the tag 'input'.
	 * <br> - "input type='text'" An element with the tag 'input' and attribute type with the value 'text'.
	 * @param query The tag name or HTML that must partially match the Elements to be returned.
	 * @return The Elements found under this element matching query in position order.
	 * If no matching Elements are found an empty list is returned.
	 * 
	 */
	public Elements findEach(String query){

		if (query.trim().startsWith("<")){
			
			Element results = new Element("searchResults", (short) 1);
			
			//divert query to node pattern matching
			query = query.replaceAll("^\\s*<\\s", "<null ");
			Element rootElement = UserAgent.parseElement(query);
			Element queryElement = null;

			try {
				queryElement = rootElement.getElement(0);
			} catch (NotFound e) {
				IOUtil.report("Element.findEach; invalid query; query: " +query);
				return new Elements(results);
			}
			
			String tagNamePatternText = queryElement.getName();
			Pattern tagNamePattern = tagNamePatternText.equals("null")? null : Pattern.compile(tagNamePatternText, Pattern.CASE_INSENSITIVE);

			Map<String, Pattern> attributeValuePatterns = attributePatterns(queryElement);
			
			String textPatternRegex = queryElement.getText();
			
			Pattern textPattern = textPatternRegex.equals("")? null : Pattern.compile(textPatternRegex);
			
			collectElements(this, tagNamePattern, attributeValuePatterns, textPattern, results, (short) 2, SearchScope.ALL_CHILDREN, null, null);
			
			return new Elements(results);
			
		}else {
			return findEach("<"+query+">");
		}
	}

	/**
	 * Returns a list of all the Elements matching the specified query in this element,
	 * including matches nested in other matches.
	 * <p>
	 * A query can be either a simple tag name or a partial HTML element string.
	 * <br>Examples of valid queries
	 * <br> - "input" An element with the tag 'input'.
	 * <br> - "input type='text'" An element with the tag 'input' and attribute type with the value 'text'.
	 * @param query The tag name or HTML that must partially match the Elements to be returned.
	 * @return The Elements found under this element matching query in document order.
	 * If no matching Elements are found an empty list is returned.
	 * 
	 */
	public Elements findEvery(String query){

		if (query.trim().startsWith("<")){
			
			Element results = new Element("searchResults", (short) 1);
			
			//divert query to node pattern matching
			query = query.replaceAll("^\\s*<\\s", "<null ");
			Element rootElement = UserAgent.parseElement(query);
			Element queryElement = null;

			try {
				queryElement = rootElement.getElement(0);
			} catch (NotFound e) {
				IOUtil.report("Element.findEvery; invalid query; query: " +query);
				return new Elements(results);
			}
			
			String tagNamePatternText = queryElement.getName();
			Pattern tagNamePattern = tagNamePatternText.equals("null")? null : Pattern.compile(tagNamePatternText, Pattern.CASE_INSENSITIVE);

			Map<String, Pattern> attributeValuePatterns = attributePatterns(queryElement);
			
			String textPatternRegex = queryElement.getText();
			
			Pattern textPattern = textPatternRegex.equals("")? null : Pattern.compile(textPatternRegex);
			
			collectElements(this, tagNamePattern, attributeValuePatterns, textPattern, results, (short) 1, SearchScope.ALL_CHILDREN, null, null);
			
			return new Elements(results);
			
		}else {
			return findEvery("<"+query+">");
		}
	}
	
	// searchType: 1 = include nested matches, 2 = exclude nested matches, 3 = stop at the first match
	private static void collectElements(Element element, Pattern tagNamePattern, Map<String, Pattern> attributeValuePatterns, Pattern textPattern, Element results, short searchType, SearchScope searchScope, Node startNode, Node endNode){

		List<Node> nodes = element.children;
		
		for(int i=0; i< nodes.size(); i++){
			boolean foundInnerMatchUnderIncludeNestedMatches = false;
			Node node = nodes.get(i);
			
			
			if (Node.isElement(node)){
				Element childElement = (Element) node;
				
				if (tagNamePattern == null || tagNamePattern.matcher(childElement.getName()).matches() ){
					
					boolean attributesPatternMatch = true;

					if (attributeValuePatterns != null){
						
						for (Iterator<String> iterator = attributeValuePatterns.keySet().iterator(); iterator.hasNext();) {
							String attName = iterator.next();
							
							Pattern pattern = attributeValuePatterns.get(attName);
							
							if (pattern == null){
								
								// an attribute without a value in the query only has to be present
								if (childElement.hasKeyword(attName)){
									
								} else {
									attributesPatternMatch = false;
									break;
								}
								
								
							} else {
								// getAtString gives "" for a missing or valueless attribute, so a
								// pattern that matches the empty string, such as ".*", also
								// accepts elements lacking that attribute. The value must match as
								// a whole, not just contain a match.
								String attValue = childElement.getAtString(attName);
								if (!pattern.matcher(attValue).matches()){
									attributesPatternMatch = false;
									break;
								}
							}
						}
					}
					
					if (attributesPatternMatch){
						
						// Text is matched with find() against the element's immediate text only
						// (getText). "<p>total</p>" matches a p whose own text contains "total"
						// anywhere, but not text held in its child elements.
						if (textPattern == null|| textPattern.matcher(childElement.getText()).find()){
							
							if (searchType == 2){
								
								if (childElement.isBetween(startNode, endNode)){
									// The result container takes the match without becoming its
									// parent, so the matched element keeps its real parent and
									// sibling position.
									results.addChildNode(childElement, false);
									foundInnerMatchUnderIncludeNestedMatches = true;
								}
								
							} else if (searchType == 1){
								if (childElement.isBetween(startNode, endNode)) results.addChildNode(childElement, false);
								
							} else if (searchType == 3) {
								if (childElement.isBetween(startNode, endNode)){
									results.addChildNode(childElement, false);
									// This return ends only the current recursion level. A match
									// added in a deeper call does not stop the calling loop, so
									// results may hold more than one element. The first one added
									// is still the first match in document order, and that is the
									// only one findFirst reads.
									return;
								}
							}
						}
					}
				}
				// Recursion is skipped only under a child just added in mode 2, so findEach never
				// returns an element nested inside another result. Mode 1 keeps descending, so
				// findEvery lists a parent before the matches nested in it.
				if (!foundInnerMatchUnderIncludeNestedMatches && searchScope == SearchScope.ALL_CHILDREN) collectElements(childElement, tagNamePattern, attributeValuePatterns, textPattern, results, searchType, searchScope, startNode, endNode);
			} 
		}
	
	}


	/**
	 * Returns the list of attribute names in their original case, in the order they were added.
	 * @return The list of attribute names.
	 * 
	 */
	public List<String> getAttributeNames() {
		
		if (attributes != null){
			
			List<String> list = new ArrayList<String>();
			
			ArrayList<String> attributeNamesList = new ArrayList<String>(); 
			
			Set<String> attributeNamesSet = attributes.keySet();
			
			attributeNamesList.addAll(attributeNamesSet);
			
			// Keys are lowercase, so each Attribute's original-case name is returned instead, in
			// insertion order.
			for (String name : attributeNamesList) {
				Attribute attribute = getAttribute(name);	
				list.add(attribute.getName());
			}
			
			return list;
		} 
		
		//ret empty list
		return new ArrayList<String>(0);
	}

	/*
	 * Gets the internal attribute data structure of this Element by name, attributeName.
	 * @param att The case-insensitive name of the attribute to be returned.
	 * @return The Attribute matching the name specified, or null.
	 */
	final Attribute getAttribute(String att) {
		if (attributes == null) return null;
		// Lowercasing the key makes lookup case-insensitive.
		return attributes.get(att.toLowerCase());
	}

	/**
	 * Returns the value of the attribute named attributeName, or the empty string if 
	 * no attribute by that name exists or it has no value. This method is equivalent to getAt(attributeName),
	 * but does not throw NotFound.
	 * @param attributeName The case-insensitive name of the attribute to get the value of.
	 * @return The value of the attribute named attributeName, or the empty string.
	 * 
	 */
	public String getAtString(String attributeName)  {
		try {
			return getAt(attributeName);
		} catch (NotFound e) {
			return "";
		}
	}
	
	/**
	 * Checks whether this HTML element contains the specified attributeName.
	 * @param attributeName The name of an attribute to check if this element contains.
	 * @return True if this HTML element contains an attribute attributeName, also
	 * if this attribute has no value.
	 * 
	 */
	public boolean hasKeyword(String attributeName) {
		if (attributes == null) return false;
		return attributes.containsKey(attributeName.toLowerCase());
	}
	
	/**
	 * Returns the value of the attribute named attributeName.
	 * @param attributeName The case-insensitive name of the attribute to get the value of.
	 * @return The value of the attribute attributeName.
	 * @throws NotFound If no attribute is found matching the specified attributeName, or it has no value.
	 * 
	 */
	public String getAt(String attributeName) throws NotFound{
		if (attributes == null) throw new NotFound("Element.getAt; non-existent attributeName; attributeName: "+attributeName);
		Attribute attribute = attributes.get(attributeName.toLowerCase());
		if (attribute == null) throw new NotFound("Element.getAt; non-existent attributeName; attributeName: "+attributeName);
		String attributeValue = attribute.getValue();
		// A present but valueless attribute also throws, so hasKeyword can be true while getAt
		// fails.
		if (attributeValue == null) throw new NotFound("Element.getAt; no attribute value for attributeName; attributeName: "+attributeName);
		return attributeValue;
	}


	/**
	 * Sets the attribute attributeName to the value attributeValue.
	 * @param attributeName The attribute to set the value of.
	 * @param attributeValue The value to set, or null for an attribute without a value.
	 * 
	 */
	public void setAttribute(String attributeName, String attributeValue){
		if (attributeValue == null) {
			// A null value is stored with quote type 1 and renders as a bare attribute name; any
			// other value is stored with quote type 3.
			putAttribute(attributeName, attributeValue, (short) 1);
		} else {
			short preferredQuoteType = 3;
			putAttribute(attributeName, attributeValue, preferredQuoteType);
		}
	}
	
	private void putAttribute(String attributeName, String attributeValue, short quoteType) {
		
		String attCaseFolded = attributeName.toLowerCase();
		if (attributes == null) attributes = new LinkedHashMap<String, Attribute>(10);
		// Putting an existing lowercase key replaces the Attribute but keeps its place in the
		// LinkedHashMap order. The stored name takes the case of this call, so setting "ID" after
		// "id" renders as ID in id's old position.
		attributes.put(attCaseFolded, new Attribute(this, attributeName, attributeValue, quoteType));
	}
	
	
	void setAttributeValue(String attributeValue, short quoteType) {
		
		// A call with no pending name, a null value or a quote type outside 1 to 3 is reported and
		// changes nothing. Otherwise the valueless entry from setAttributeName is replaced in
		// place.
		if (attributeValue == null || lastAttributeName == null || !(quoteType == 2 || quoteType == 3 || quoteType == 1)) {
			IOUtil.report("Element.setAttributeValue; invalid state; attributeValue/quoteType/lastModifiedAttName: "+attributeValue+"/"+quoteType+"/"+lastAttributeName);
			return;
		}
		
		putAttribute(lastAttributeName, attributeValue, quoteType);
	}
	/**
	 * First half of a two-step attribute set. The attribute is added at once with no value, so a
	 * name that never gets a value (e.g. checked) is still kept.
	 */
	void setAttributeName(String name){
		
		if (name == null) IOUtil.report("Element.setAttributeName; attributeName is null");

		//the value is set by a following call to setAttributeValue
		putAttribute(name, null, (short) 1);
		
		// setAttributeValue writes to this name, so its value call must come before the next
		// setAttributeName.
		lastAttributeName = name;
	}
	
	/**
	 * Removes the specified attribute of this Element and returns the removed attribute
	 * or null if non-existent.
	 * @param attName The attribute name specified.
	 * @return The attribute removed or null if non-existent.
	 * 
	 */
	public Attribute removeAttribute(String attName) {
		String attCaseFolded = attName.toLowerCase();
		if (attributes == null) return null;
		return attributes.remove(attCaseFolded);
	}
	

	/**
	 * Removes any attributes of this Element.
	 * 
	 */
	public void removeAttributes(){
		if (attributes != null) attributes.clear();
	}
	
	
	/**
	 * Checks whether this HTML element contains the specified attributeName.
	 * @param attributeName The name of an attribute to check if this element contains.
	 * @return True if this HTML element contains an attribute attributeName.
	 * 
	 */
	public boolean hasAttribute(String attributeName){
		
		if (attributes == null || attributes.get(attributeName.toLowerCase()) == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Gets the value of the named css property from the inline style property of this element, if any.
	 * @param cssPropertyName The case-insensitive CSS property name (e.g. display, width, left, height, float).
	 * @return The value, if any, of the named property from the inline style property of this element.
	 * 
	 */
	public String getInlineStyle(String cssPropertyName){
		Map<String, String> propertyMap = getInlineStyles();
		
		if (propertyMap != null) {
			// Property names are stored lowercase, so lookup ignores case. Null means the property
			// is not set.
			return propertyMap.get(cssPropertyName.toLowerCase());
		}
		
		return null;
	}
	
	/**
	 * Returns a map whose keys are inline style property names and whose values are
	 * inline style property values.
	 * @return May return an empty map.
	 * 
	 */
	public Map<String, String> getInlineStyles(){
		Map<String, String> propertyMap = new LinkedHashMap<String, String>();

		try {
			String inlineStyle = getAt("style");
			
			// Example: "Color: red; width:10px" gives {color=red, width=10px}. Names are trimmed
			// and lowercased, values only trimmed. Pieces without a colon, such as an empty piece
			// after a trailing ';', are skipped.
			String[] propertyLines = inlineStyle.split(";");
			
			for (int i = 0; i<propertyLines.length; i++){

				if (propertyLines[i].indexOf(":") != -1){
					
					// Split limit 2 keeps later colons in the value: "a:b:c" gives key "a" and
					// value "b:c". A repeated property name keeps the last value, at the first
					// one's position.
					String [] inlineStyleElements = propertyLines[i].split(":", 2);
					
					propertyMap.put(inlineStyleElements[0].trim().toLowerCase(), inlineStyleElements[1].trim());						
				}
			}
			
			return propertyMap;
		} catch (NotFound e) {
			// no style attribute
		}
		// Reached when getAt throws, that is when there is no style attribute or it has no value.
		// The map is then empty, never null.
		return propertyMap;
		
	}
	
	
	
	/**
	 * Erases this Element, replacing it by its children at the same position in its parent.
	 * Does nothing if this element has no parent.
	 *
	 * @see com.lanrebex.Node#delete()
	 */
	public void erase(){
		Element parentElement = getParent();
		
		if (parentElement != null){
			int myIndex;
			
			// The position is read before delete() so the children can be put back where this
			// element stood.
			myIndex = parentElement.children.indexOf(this);
			
			List<Node> childList = this.children;
			
			this.delete();
			
			for(int i=0; i< childList.size(); i++){
				Node node = childList.get(i);
				node.setParent(parentElement);
			}

			// childList is this element's live list and is not cleared, so this element still
			// lists the moved nodes.
			parentElement.addChildren(myIndex, childList);
			
		}
	}


	/**
	 * Saves the outerHTML() of this Element to the file filename in the
	 * "user.dir" directory (as specified in System.getProperty("user.dir")). The file 
	 * is written with the "UTF-8" encoding.
	 * <p>
	 *<strong>Tip:</strong> See {@link #saveAsXML(String)} for saving in XML format.
	 * @param filename The name of the file to save, such as "saveThis.html". Any existing file with the 
	 * same name is overwritten.
	 * @throws IOException If an I/O error occurs when saving the file.
	 * 
	 */
	public void saveAs(String filename) throws IOException{
		
		Charset unicodeFormat = Charset.forName("UTF-8");
		
		String startPath = System.getProperty("user.dir");
		
		// The path is user.dir, then '/', then filename. Any existing file is overwritten, and
		// println adds a trailing line separator.
		File file = new File(startPath + '/' + filename);
		

		FileOutputStream fileOutputStream = new FileOutputStream(file);
		
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, unicodeFormat);
		
		PrintWriter pw = new PrintWriter(outputStreamWriter);

		pw.println(outerHTML());
		pw.close();
		outputStreamWriter.close();
		fileOutputStream.close();
		if (pw.checkError()) throw new IOException("Element.saveAs; error writing file: " + file);
	}
	
	
	/**
	 * Saves the outerXML() of this Element to the file filename in the
	 * "user.dir" directory (as specified in  System.getProperty("user.dir")). The file 
	 * is written with the "UTF-8" encoding.
	 * @param filename The name of the file to save, such as "saveThis.xml". Any existing file with the 
	 * same name is overwritten.
	 * @throws IOException If an I/O error occurs when saving the file.
	 * 
	 */
	public void saveAsXML(String filename) throws IOException{

		Charset unicodeFormat = Charset.forName("UTF-8");
		
		String startPath = System.getProperty("user.dir");
		
		File file = new File(startPath + '/' +filename);
		

		FileOutputStream fileOutputStream = new FileOutputStream(file);
		
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, unicodeFormat);
		
		PrintWriter pw = new PrintWriter(outputStreamWriter);

		pw.println(outerXML());
		pw.close();
		outputStreamWriter.close();
		fileOutputStream.close();
		if (pw.checkError()) throw new IOException("Element.saveAsXML; error writing file: " + file);
	}
	

	
	/**
	 * Returns the concatenation of the values of all the immediate child Text objects.
	 * To get the text of this element including all child elements recursively see {@link #innerText()}.
	 *@return All immediate child Text objects concatenated together.
	 * 
	 */			
	public String getText(){
		StringBuilder text = new StringBuilder();
			
		// Only immediate Text nodes (type 3) are joined, with no separator; text inside child
		// elements is left out.
		for (int i = 0; i < children.size(); i++) {
			Node node = children.get(i);

			if (node.getType() == 3) {
				Text textNode = (Text) node;
				text.append(textNode.toString());
			}
		}
		
		return text.toString();
	}
	
	


	/**
	 * Returns the innerText of this element, that is the text of this element including text nested in child elements.
	 * <p>
	 * Any text nested within a <code>&lt;script&gt;</code> element is <i>not</i> included in the text returned.
	 *@return The innerText of this element.
	 * 
	 */
	public String innerText(){
		StringBuilder text = new StringBuilder();
		appendInnerText(this, null, text,null,null, true, false, false, false);
		return text.toString();
	}
	
	/**
	 * Returns the innerText of this element, that is the text of this element including text nested in child elements.
	 * @param delimeter If not null, texts are joined using the delimeter provided.
	 * @param excludeScripts If true, text within a <code>&lt;script&gt;</code> element is not included.
	 * @param replaceEntities If true, HTML entities, if any, are replaced with what they represent.
	 * @return The innerText of this element, text nested recursively within this element. 
	 * 
	 */
	public String innerText(String delimeter, boolean excludeScripts, boolean replaceEntities){
		StringBuilder text = new StringBuilder();
		// includeScripts is the negation of excludeScripts; this overload never includes comments.
		appendInnerText(this, delimeter, text,null,null, true, false, !excludeScripts, false);
		// Entities are unescaped after joining, so entity text inside the delimiter is unescaped
		// too.
		if (replaceEntities) return HtmlEntities.unescape(text.toString());
		return text.toString();
	}
	
	/**
	 * Returns the innerText of this element between start node and end node. Start and end nodes are optionally inclusive.
	 * @param delimeter If not null, texts are joined using the delimeter provided.
	 * @param rangeStartNode The start node for returned innerText.
	 * @param rangeEndNode The end node for returned innerText.
	 * @param rangeInclusive If true, rangeStart, if any, and rangeEnd, if any, is included in returned innerText.
	 * @param includeComments If true, comment text, if any, is included in returned innerText.
	 * @param excludeScripts If true, text within a <code>&lt;script&gt;</code> element is not included.
	 * @param replaceEntities If true, HTML entities, if any, are replaced with what they represent.
	 * @return The innerText of this element, text nested recursively within this element. 
	 * 
	 */
	public String innerText(String delimeter, Node rangeStartNode, Node rangeEndNode, boolean rangeInclusive, boolean includeComments, boolean excludeScripts, boolean replaceEntities){
		StringBuilder text = new StringBuilder();
		appendInnerText(this, delimeter, text,rangeStartNode, rangeEndNode, rangeInclusive, includeComments, !excludeScripts, false);
		if (replaceEntities) return HtmlEntities.unescape(text.toString());
		return text.toString();
	}
	
	
	private void appendInnerText(Element element, String delimeter, StringBuilder text, Node rangeStartNode, Node rangeEndNode, boolean rangeInclusive, boolean includeComments, boolean includeScripts, boolean isText){
		List<Node> nodes  = element.children;
		
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			
			// Texts and comments count only inside the range given by rangeStartNode and
			// rangeEndNode; rangeInclusive decides whether those two nodes count themselves.
			if (node.getType()==3 && node.isBetween(rangeStartNode, rangeEndNode, rangeInclusive)){

				// The delimiter goes between texts and is never written before the first one.
				if (isText && delimeter != null) text.append(delimeter);
				
				text.append(((Text)node).toString());
				
				isText = true;
				
			} else if (Node.isElement(node)){
				
				Element childElement = (Element)node;
				
				boolean includedScript = childElement.getName().equals("script") && includeScripts;
				
				// A script element and everything in it is skipped unless includeScripts is set;
				// the no-argument innerText always skips it.
				if ( !childElement.getName().equals("script") || includedScript ) {
					int lengthBefore = text.length();
					appendInnerText(childElement, delimeter, text,rangeStartNode, rangeEndNode, rangeInclusive, includeComments, includeScripts, isText);
					if (text.length() > lengthBefore) isText = true;
				}
			} else if ( node.getType() == 8 && includeComments && node.isBetween(rangeStartNode, rangeEndNode, rangeInclusive)) {
				
				if (isText && delimeter != null) text.append(delimeter);
				
				text.append(((Comment)node).toString());
				
				isText = true;
			}
		}
		
	}
	

	/**
	 * Returns the HTML start tag of this element, including its attributes.
	 * @return The start tag of this element.
	 * 
	 */
	@Override
	public String toString(){
		return buildStartTag(false,null,null);
	}

	private String buildStartTag(boolean useUrlFilter,ParserHook filter,String filePath){
		
		StringBuilder htmlText = new StringBuilder();
		
		if (attributes !=null){
		
			Set<String> attributeNameList = attributes.keySet();
			
			for (String attName : attributeNameList) {
				Attribute attribute = attributes.get(attName);	
				String attributeName = attribute.getName();
				String attributeValue = attribute.getHtmlValue();
				
				//code to check if attribute value needs to be replaced by a saved file path
		
				if (useUrlFilter){
					if (filter!=null && attributeValue != null){
						
						String []attributeNames = filter.getAttributeNames(this,(short) 2);
						
						
						if (attributeNames != null){
							
							for (String attributeNameAllowed : attributeNames) {
								if (attributeNameAllowed.equalsIgnoreCase(attributeName)){
									// Attributes the filter lists for this element are matched
									// ignoring case. Their value becomes filePath, '/', and
									// Document.toFileSafeName of the raw value, wrapped in double
									// quotes. With filePath "files" it starts with "files/".
									attributeValue="\""+ filePath + '/' + Document.toFileSafeName(attribute.getValue())+"\"";
								}
							}
						}
						
					}	
				}
				
				htmlText.append(' '+attributeName);
				// A valueless attribute renders as a bare name. A value from getHtmlValue is
				// appended after '=' as returned, with no quotes added here.
				if (attributeValue != null) htmlText.append('=' +attributeValue);
			}
		}
		
		StringBuilder startTag = new StringBuilder();

		startTag.append('<');
		// Tag type 2 renders as an end tag, e.g. "</p>"; appendHtml relies on this to write end
		// tags.
		if (tagType == 2) {
			startTag.append('/');
		}
		startTag.append(getNameOC() + htmlText + ">");
		
		return startTag.toString();		
	}
	

	/**
	 * Returns the XML rendering of the start tag of this element.
	 * @return Returns the XML rendering of the start tag of this element, with a closing '/' if self-closing.
	 * @see Element#outerXML()
	 */
	@Override
	public String toXMLString(){
		return buildXMLStartTag(false,null,null);
	}

	private String buildXMLStartTag(boolean useUrlFilter,ParserHook filter,String filePath){
		
		StringBuilder htmlText = new StringBuilder();
		
		if (attributes !=null){
		
			Set<String> attributeNameList = attributes.keySet();
			
			for (String attName : attributeNameList) {
				Attribute attribute = attributes.get(attName);	
				String attributeName = attribute.getName();
				String attributeValue = attribute.getXmlValue();
				
				//code to check if attribute value needs to be replaced by a saved file path
		
				if (useUrlFilter){
					if (filter!=null && attributeValue != null) {
						
						String []attributeNames = filter.getAttributeNames(this,(short) 2);
						
						
						if (attributeNames != null){
							
							for (String attributeNameAllowed : attributeNames) {
								if (attributeNameAllowed.equalsIgnoreCase(attributeName)){
									attributeValue="\""+ filePath + '/' + Document.toFileSafeName(attribute.getValue())+"\"";
								}
							}
						}
						
					}	
				}
				
				htmlText.append(' '+attributeName);
				if (attributeValue != null) htmlText.append('=' +attributeValue);
			}
		}
		
		StringBuilder startTag = new StringBuilder();

		startTag.append('<');
		if (tagType == 2) {
			startTag.append('/');
		}
		startTag.append(getNameOC() + htmlText);
		
		// Self-closing elements end in "/>" only in XML; buildStartTag never writes this slash.
		if (tagType == 3) {
			startTag.append('/');
		}
		startTag.append(">");
		
		return startTag.toString();		
	}
	
	
	
	/**
	 * Returns the html of this element and its contents.
	 * For XML rendering of an Element use outerXML().
	 * <p>
	 * Example usage:
	 *<pre>
	 *Element p = root.findFirst("p");
	 *System.out.println(p.outerHTML());</pre>
	 * @see #innerHTML()
	 * @see #outerXML()
	 * @see #innerXML()
	 * @return The html of this element and it contents.
	 * 
	 */
	public String outerHTML() {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		// Mode 4 is inline HTML; a null endNode includes this element's own tags.
		appendHtml(this, null, stringBuilder, 0, (short) 4, (short) 1, false, null,null);
		
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the html of this element and its contents, indented.
	 * For XML rendering use outerXML(indentLevel).
	 * @param startIndentLevel The indent level of this element.
	 * @see #outerHTML()
	 * @see #outerXML(int)
	 * @return The html of this element and it contents, indented.
	 * 
	 */
	public String outerHTML(int startIndentLevel){
	
		return innerHTMLHelper(this,startIndentLevel,false, (short) 1);
	}
	
	/**
	 * Returns the html of the contents of this Element, but not this Element itself.
	 *@return The html of the contents of this Element, but not this Element.
	 * @see #innerXML()
	 * @see #outerHTML()
	 * 
	 */
	public String innerHTML() {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		// Passing this element as endNode leaves out its own start and end tags.
		appendHtml(this, this, stringBuilder, 0, (short) 4, (short) 1, false, null, null);
		
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the html of the contents of this element, but not this element itself,
	 * indented starting at the specified indent level.
	 * For XML rendering use innerXML(indentLevel).
	 * @param startIndentLevel Indent level offset for contents of this element.
	 * @see #innerHTML()
	 * @see #innerXML(int)
	 * @return The html of the contents of this element, indented.
	 * 
	 */
	public String innerHTML(int startIndentLevel) {
		
		return innerHTMLHelper(this,startIndentLevel,true, (short) 1);
	}
	
	
	/**
	 * Replaces the contents of this element by the nodes parsed from htmlText.
	 * @param htmlText The html to set the contents of this element to.
	 * @see #innerXML(String)
	 * @see #getText()
	 * 
	 */
	public void innerHTML(String htmlText){
		
		Element er = UserAgent.parseElement(htmlText);
		
		// Existing children lose their parent before the parsed nodes are inserted at position 0.
		this.removeChildren();
		this.addChildren(0, er.children);
	}
	
	

	
	/**
	 * Returns the XML rendering of this element and its contents.
	 * For HTML rendering use outerHTML().
	 * <p>
	 * Example usage:
	 *<pre>
	 *Element p = root.findFirst("p");
	 *System.out.println(p.outerXML());</pre>
	 * @see #innerXML()
	 * @see #outerHTML()
	 * @see #innerHTML()
	 * @return The XML of this element and it contents.
	 * 
	 */
	public String outerXML() {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		appendHtml(this, null, stringBuilder, 0, (short) 2, (short) 1, false, null, null);
		
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the XML rendering of this element and its contents, indented.
	 * @param startIndentLevel The indent level of this element.
	 * 
	 * @see #outerXML()
	 * @see #outerHTML(int)
	 * @return The XML of this element and it contents, indented.
	 * 
	 */
	public String outerXML(int startIndentLevel){
	
		// Mode 3 is indented XML.
		return innerHTMLHelper(this,startIndentLevel, false, (short) 3);
	}
	
	/**
	 * Returns the XML rendering of the contents of this Element, but not this Element itself.
	 * For rendering as HTML, see the innerHTML() method.
	 * @see #innerHTML()
	 * @return The XML of the contents of this Element, but not this Element.
	 * 
	 */
	public String innerXML() {
		StringBuilder stringBuilder = new StringBuilder();
		appendHtml(this, this, stringBuilder, 0, (short) 2, (short) 1, false, null, null);
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the XML rendering of the contents of this Element, but not this Element itself,
	 * indented with whitespace and line feeds.
	 * For rendering as HTML, see the innerHTML(int) method.
	 * 
	 * @see #outerXML(int)
	 * @see #innerHTML(int)
	 * @param startIndentLevel The indent level offset for the contents.
	 * @return The XML of the contents of this Element, but not this Element.
	 * 
	 */
	public String innerXML(int startIndentLevel){
		
		return innerHTMLHelper(this,startIndentLevel, true, (short) 3);
	}
	
	
	/**
	 * Replaces the contents of this element by the nodes parsed from xmlText as XML.
	 * @param xmlText The XML to set the contents of this element to.
	 * @see #getText()
	 * 
	 */
	public void innerXML(String xmlText){
		
		Element er = UserAgent.parseElement(xmlText, null, true);
		
		this.removeChildren();
		this.addChildren(0, er.children);
	}
	
	
	private static String innerHTMLHelper(Element element, int startIndentLevel, boolean isInner, short style){
		StringBuilder stringBuilder = new StringBuilder();
		
		Element startElement = isInner? element : null;
		appendHtml(element, startElement, stringBuilder, startIndentLevel, style, (short) 1, false, null, null);
		
		return stringBuilder.toString();
	}
	
	
	// displayMode: 1 = HTML indented, 2 = XML inline, 3 = XML indented, 4 = HTML inline.
	// The tags of endNode itself are not written, only its contents.
	static void appendHtml(Node node, Node endNode, StringBuilder stringBuilder, int indentLevel, short displayMode, short endTagMode, boolean handleRelativeURLs, ParserHook filter, String filePath) {
		
		// endNode's own start and end tags are skipped, but its children are still written.
		// Recursive calls pass null, so only the top node can be skipped.
		if (node != endNode){

			if (displayMode == 1 || displayMode == 3){
				// Indented modes 1 and 3 write two spaces per level and a line feed after each
				// tag. Modes 2 and 4 write everything on one line.
				for (int i=0;i<indentLevel;i++) stringBuilder.append("  ");
			}
			
			String text = null;
				
			if (displayMode == 4 || displayMode == 1){
				if (isElement(node)){
					text = ((Element) node).buildStartTag(handleRelativeURLs,filter,filePath);
				}else{
					text = node.toString();
				}	
			}else if (displayMode == 2 || displayMode == 3){
				if (isElement(node)){
					text = ((Element) node).buildXMLStartTag(handleRelativeURLs,filter,filePath);
				}else{
					text = node.toXMLString();
				}	
				
			}else{
				IOUtil.report("Element.toStringBuilder(); unknown displayMode; displayMode: "+displayMode);
			}
			
			stringBuilder.append(text);
		
			if (displayMode == 1 || displayMode == 3) stringBuilder.append("\n");
		}
		
		
		if (isElement(node)){
			
			Element element = (Element) node;
			List<Node> children = element.children;
			
			// Children go one level deeper. innerHTML(0) indents direct children by two spaces,
			// while outerHTML(0) leaves this element at column 0.
			indentLevel++;
			
			for(int i=0; i< children.size(); i++){
				appendHtml(children.get(i), null, stringBuilder, indentLevel,displayMode, endTagMode, handleRelativeURLs,filter,filePath);
			}
			
			indentLevel--;
			
			boolean insertEndTag = false;
			
			if (element == endNode) {
				insertEndTag = false;
			}else {
				boolean isEndTag = element.tagType == 2;
				boolean isSelfCloseTag = element.tagType == 3;

				// innerHTML, outerHTML and their XML forms all pass 1: an end tag is written
				// unless the element is itself an end tag (2) or self-closing (3). Mode 2 also
				// omits the end tag of form. Any other value always writes one.
				switch (endTagMode) {
					case 1 : insertEndTag = !isEndTag && !isSelfCloseTag;break;
					case 2 : {
						String name = element.getName();
						boolean isForm = name.equals("form");
						
						insertEndTag = !isEndTag && !isSelfCloseTag && !isForm;
					}break;
					default :{
						insertEndTag = true;
					}break;
				}
			}
			
			if (insertEndTag) {
				if (displayMode == 1 || displayMode == 3) for (int j=0;j<indentLevel;j++) stringBuilder.append("  ");
				// A temporary end-tag element renders as "</name>" with no attributes, in the
				// name's original case, e.g. "</DIV>" for a DIV element.
				Element endTag = new Element(element.getNameOC(), (short) 2);
			
				if (displayMode == 4 ){
					
					stringBuilder.append(endTag.toString());
				
				} else if (displayMode == 1 ){
					
					stringBuilder.append(endTag.toString()+'\n');
					
				} else if (displayMode == 2 ){
						
					stringBuilder.append(endTag.toXMLString());
				
				} else if (displayMode == 3 ){
					
					stringBuilder.append(endTag.toXMLString()+'\n');
				}else{
					System.err.println("error Element.toStringBuilder(): unknown displayMode");
					stringBuilder.append(endTag.toString());
				}
			}
		}
	}
	

	/**
	 * Returns, for every element matching the specified query under this element,
	 * the value of its first attribute, or an empty list if no element matches.
	 * <p>
	 * The query must be a partial HTML element string starting with '&lt;', otherwise an empty list is returned.
	 * <br>Examples of valid queries
	 * <br> - "&lt;input&gt;" An element with the tag 'input'.
	 * <br> - "&lt;input type='text'&gt;" An element with the tag 'input' and attribute type with the value 'text'.
	 * @param query The HTML that must partially match the Elements whose attribute values are to be returned.
	 * @return The attribute values found under this element matching query.
	 * 
	 */
	public List<String> findAttributeValues(String query) {

		List<String> list = new ArrayList<String>();
		// A query that does not start with "<" gives an empty list. findEvery is used, so nested
		// matches are included.
		if (query.trim().startsWith("<")){
			Elements elements = findEvery(query);
			for (Iterator<Element> iterator = elements.iterator(); iterator.hasNext();) {
				Element element = iterator.next();
				if (element.attributes == null) continue;
				Set<String> attributeNames = element.attributes.keySet();
				
				// Reads the attribute that comes first in insertion order, which may not be the
				// one the query names. "<a href>" against <a id=x href=y> yields x. A valueless
				// first attribute adds nothing.
				Iterator<String> iterator2 = attributeNames.iterator();
				// only the first attribute of each element is read
				if (iterator2.hasNext()) {
					String attributeName = iterator2.next();
					

					try {
						list.add(element.getAt(attributeName));
					} catch (NotFound nf) {
						// attribute without a value
					}
				}
			}
		}
		return list;
		
	}
	
}
