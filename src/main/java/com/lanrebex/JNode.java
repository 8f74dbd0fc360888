package com.lanrebex;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Node of a JSON tree. Object and array nodes are subclasses; this class itself
 * holds primitive values (string, number, boolean and null).
 * <p>
 * Nodes can be searched by name with the get and find methods; a query is a name
 * (a Java regular expression) optionally followed by a JSON object used as filter.
 */
public class JNode implements Iterable <JNode> {
	
	/**
	 * get* methods search IMMEDIATE_CHILDREN; find* methods search ALL_DESCENDANTS.
	 */
	enum SearchScope {
		IMMEDIATE_CHILDREN,
		ALL_DESCENDANTS
	};
	
	public enum Type { 
		UNDEFINED,
		OBJECT,
		ARRAY,
		STRING,
		BOOLEAN,
		NUMBER
	};

	private int quoteType;
	private String name;
	private Object value;
	private Type type;
	protected JNode parent;
	
	/**
	 * Here value stays null and quoteType is set to 0, whatever quoteType argument is passed.
	 */
	JNode(JNode parent, String name, int quoteType, Type type) {
		this.name = name;
		this.parent = parent;
		this.type = type;
		this.value = null;
		this.quoteType = 0;
	}
	
	/**
	 * Only valueQuoteType is stored, as quoteType; the name's quote type is dropped. parseQuery
	 * checks quoteType 0 to spot a blank filter string.
	 */
	private JNode(JNode parent, String name, int quoteType, Type type, Object value, int valueQuoteType) { 
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.value = value;
		this.quoteType = valueQuoteType;
	}
	
	public boolean isPrimitive() {
		return (type == Type.UNDEFINED || 
			type == Type.STRING || type == Type.BOOLEAN || type == Type.NUMBER);
	}
	
	/**
	 * True when the node is a member of an object. toJson then skips indentation for it.
	 */
	protected boolean isValue() {
		if (parent == null)
			return false;
		return (parent.getType() == JNode.Type.OBJECT);
	}
	
	protected boolean isItem() {
		if (parent == null)
			return false;
		return (parent.getType() == JNode.Type.ARRAY);
	}

	static JNode createString(JNode parent, String name, int nameQuoteType,
			String value,
			int valueQuoteType) {
		return new JNode(parent, name, nameQuoteType, JNode.Type.STRING, value, valueQuoteType);
	}

	static JNode createStringItem(JNode parent, String value,
			int valueQuoteType) {
		return new JNode(parent, null, -1, JNode.Type.STRING, value, valueQuoteType);
	}

	/**
	 * Numbers are kept as their source text and converted only when toInt, toLong and the like are
	 * called.
	 */
	static JNode createNumber(JNode parent, String name, int nameQuoteType,
			String numberValue) {
		return new JNode(parent, name, nameQuoteType, JNode.Type.NUMBER, numberValue, -1);
	}
	
	static JNode createNumberItem(JNode parent,
			String numberValue) {
		return new JNode(parent, null, -1, JNode.Type.NUMBER, numberValue, -1);
	}

	static JNode createUndefined(JNode parent, String name, int nameQuoteType) {
		return new JNode(parent, name, nameQuoteType, JNode.Type.UNDEFINED, null, -1);
	}
	
	static JNode createBoolean(JNode parent, String name, int nameQuoteType, boolean tf) {
		return new JNode(parent, name, nameQuoteType, JNode.Type.BOOLEAN, tf, -1);
	}
	
	/**
	 * 
	 * Finds first immediate child that matches query.
	 * 
	 * @param query a String or string of JSON format
	 * @return the first match
	 * @throws NotFound 
	 */
	public JNode getFirst(String query) throws NotFound {
		
		Object[] obj = parseQuery(query);
		
		Pattern namePattern = (Pattern) obj[0];
		Map<String, Pattern> filter = (Map<String, Pattern>) obj[1];
		
		// Collects matches without becoming their parent, since addChild is called with false.
		JArray toReturn = new JArray(null, null, -1);

		// Mode 3 returns only from the current level, and outer levels keep scanning. The array
		// may therefore hold several matches; the first in depth-first order is index 0.
		collectMatches(this, namePattern, filter, toReturn, (short) 3, SearchScope.IMMEDIATE_CHILDREN);
		
		
		try {
			return toReturn.get(0);
		} catch (NotFound ex2) {  //this is necessary since the "toReturn.get(0)" can fail 
			throw new NotFound("JNode.getFirst(String); not found: " + query);
		}
	}
	
	/**
	 * 
	 * Finds all immediate children that match query.
	 * 
	 * @param query a String or string of JSON format
	 * @return array node of the matches
	 * @throws NotFound 
	 */
	public JNode getEach(String query) throws NotFound {
		
		Object[] obj = parseQuery(query);
		Pattern namePattern = (Pattern) obj[0];
		Map<String, Pattern> filter = (Map<String, Pattern>) obj[1];
		JArray toReturn = new JArray(null, null, -1);
		collectMatches(this, namePattern, filter, toReturn, (short) 1, SearchScope.IMMEDIATE_CHILDREN);
		return toReturn;
	}
	
	/**
	 * 
	 * Finds first direct or indirect child that matches query.                                                						
	 * 
	 * @param query a String or string of JSON format
	 * @return the first match
	 * @throws NotFound 
	 */
	public JNode findFirst(final String query) throws NotFound {
		
		Object[] obj = parseQuery(query);
		
		Pattern namePattern = (Pattern) obj[0];
		Map<String, Pattern> filter = (Map<String, Pattern>) obj[1];
		
		JArray toReturn = new JArray(null, null, -1);
	
		collectMatches(this, namePattern, filter, toReturn, (short) 3, SearchScope.ALL_DESCENDANTS);
	
		try {
			return toReturn.get(0);
		} catch (NotFound ex2) {  //this is necessary since the "toReturn.get(0)" can fail 
			throw new NotFound("JNode.findFirst; not found: " + query);
		}
	}
	
	/**
	 * 
	 * Finds direct and indirect children that match query, without searching inside a match.
	 * 
	 * @param query a String or string of JSON format
	 * @return array node of the matches
	 * @throws NotFound 
	 */
	public JNode findEach(final String query) throws NotFound {
		
		Object[] obj = parseQuery(query);
		Pattern namePattern = (Pattern) obj[0];
		Map<String, Pattern> filter = (Map<String, Pattern>) obj[1];
		
		JArray toReturn = new JArray(null, null, -1);
		collectMatches(this, namePattern, filter, toReturn, (short) 1, SearchScope.ALL_DESCENDANTS);
		return toReturn;
	}
	
	/**
	 * 
	 * Finds all direct and indirect children that match query, including matches nested in other matches.
	 * 
	 * @param query a String or string of JSON format
	 * @return array node of the matches
	 * @throws NotFound 
	 */
	public JNode findEvery(final String query) throws NotFound {
		
		Object[] obj = parseQuery(query);
		Pattern namePattern = (Pattern) obj[0];
		Map<String, Pattern> filter = (Map<String, Pattern>) obj[1];
		
		JArray toReturn = new JArray(null, null, -1);
		collectMatches(this, namePattern, filter, toReturn, (short) 2, SearchScope.ALL_DESCENDANTS);
		return toReturn;
	}
	
	// Returns the name pattern (or null) and the map of filter patterns.
	private static Object[] parseQuery(String query) {
		Object[] ret = new Object[2];
		
		String n = null;
		
		JNode queryObj;
		// Accepted forms are "name", "name:", "'name'", "{filter}" and "name {filter}". With a
		// filter alone the name pattern is null and any name matches. For example, price
		// {"currency":"USD"} gives name pattern price and filter currency -> USD.
		String str = query.trim();
		if (str.startsWith("{")) {		
			queryObj = UserAgent.parseJSON(str);
		} else {
			int pos;
			if ((pos = str.indexOf('{')) == -1) {
				queryObj = null;
				n = str;
				if (n.endsWith(":")) {
					n = n.substring(0, n.length() - 1).trim();
				}
				
				if ((n.startsWith("\"") && n.endsWith("\""))
						|| (n.startsWith("'") && n.endsWith("'"))) {
					n = n.substring(1, n.length() -1);
				}		
			} else {
				queryObj = UserAgent.parseJSON(str.substring(pos));	
				n = str.substring(0, pos).trim();
				if (n.endsWith(":")) {
					n = n.substring(0, n.length() - 1).trim();
				}
				if ((n.startsWith("\"") && n.endsWith("\""))
						|| (n.startsWith("'") && n.endsWith("'"))) {
					n = str.substring(1, n.length() -1);
				}	
			}
		}
		
		Map<String, Pattern> filter = new HashMap<String, Pattern>();
		
		if(queryObj != null) {
			for (JNode obj: queryObj) {
				String name = obj.getName();
				// Only primitive filter values count; object and array filter values are ignored.
				if (obj.isPrimitive()) {	
					String value = obj.toString();
					Pattern p = null;
					// A null filter value requires the member itself to be null.
					if (obj.getType() == Type.UNDEFINED) {
						p = null;
					} else if (obj.getType() == JNode.Type.STRING){
						if (obj.quoteType == 0 && value.equals(""))
						 p = Pattern.compile("(?i).*");  //special case, substitute ".*" for blank strings
						else 
							p = Pattern.compile(value);
					}
					else 
						p = Pattern.compile(value);
					
					filter.put(name, p);
				}
			}
		} 
		
		// Names must match the whole regex, so "a" does not match "ab". A bad regex throws
		// PatternSyntaxException.
		ret[0] =  (n == null ? null : Pattern.compile(n));
		ret[1] = filter;
		return ret;
	}
	
	// searchMethod: 1 = each (no search inside a match), 2 = every, 3 = first (stops at the first match on a level)
	private static void collectMatches(JNode tree, Pattern nameQuery, Map<String, Pattern> filter, JArray array, short searchMethod, SearchScope scope) {
		// A primitive node has an empty iterator, so it yields no matches.
		for (JNode node: tree) {
			boolean foundElement = false;
			
			if (node.getType() == Type.OBJECT) {
				ObjectNode child = (ObjectNode) node;
				// Objects must pass both the name pattern and the filter. Arrays and primitives
				// match only when there is no filter.
				if ( (nameQuery == null ||
						(child.getName() != null && nameQuery.matcher(child.getName()).matches()) )  
						&& matchesFilter(filter, child) ) {
					if (searchMethod == 1) {
						array.addChild(child, false);			
						foundElement = true;
					} else if (searchMethod == 2) {
						array.addChild(child, false);
					} else if (searchMethod == 3) {
						array.addChild(child, false);
						return;
					}
				}
				// In mode 1 a match is not searched further inside; mode 2 keeps descending.
				if (!foundElement && scope == SearchScope.ALL_DESCENDANTS) {
					collectMatches(child, nameQuery, filter, array, searchMethod, scope);
				}
				
			} else if (node.getType() == Type.ARRAY) {
				JArray childArray = (JArray) node;
				
				// Note: filters on arrays can only take place on the name, i.e., you 
					// can specify only an array name
					if ((nameQuery == null ||
							(childArray.getName() != null && 
								nameQuery.matcher(childArray.getName()).matches()))
						&& (filter == null || filter.size() == 0)) {
							if (searchMethod == 1) {
								array.addChild(childArray, false);			
								foundElement = true;
							} else if (searchMethod == 2) {
								array.addChild(childArray, false);
							} else if (searchMethod == 3) {
								array.addChild(childArray, false);
								return;
							}
					}
				if (!foundElement && scope == SearchScope.ALL_DESCENDANTS) {
					collectMatches(childArray, nameQuery, filter, array, searchMethod, scope);
				}
			} else { 
				 //value
				JNode child = node;
				if ((nameQuery == null ||
						(child.getName() != null && nameQuery.matcher(child.getName()).matches() )) 
						&& (filter == null || filter.size() == 0)) {
					if (searchMethod == 1 || searchMethod == 2) {
						array.addChild(child, false);			
					} else if (searchMethod == 3) {
						array.addChild(child, false);
						return;
					}
				}
			}	
		}
	}
	
	/**
	 * Every filter entry must hold. A key starting with "(" is a regex over member names, and the
	 * first member that matches is tested.
	 */
	private static boolean matchesFilter(Map<String, Pattern> filter, ObjectNode child) {
		if (filter == null || filter.size() == 0)
			return true;
		
		if (child.getType() == Type.OBJECT) {
			ObjectNode childObj = child;
			
			try {
				for (Iterator it = filter.keySet().iterator(); it.hasNext();) {
					
					String filterName = (String) it.next();
					Pattern filterValue = filter.get(filterName);
					
					JNode filterRef = null;
					// If filterName is a () pattern, use regex on the keys
					if (filterName.startsWith("(")) {
						
						Pattern p = Pattern.compile(filterName);
						boolean foundOne = false;
						
						for (Iterator it2 = childObj.keys(); it2.hasNext(); ) {
							String key2 = (String) it2.next();
							
							if (p.matcher(key2).matches() ) {
								filterRef = childObj.get(key2);
								foundOne = true;
								break;
							}
						} 
						if (!foundOne) {
							throw new NotFound("");
						}
					} else {  //name
						filterRef = childObj.get(filterName);
					}

					// Any NotFound raised here means no match. That includes a missing key or no
					// name matching a "(" pattern.
					if (filterValue == null) {
						if (filterRef.getType() != Type.UNDEFINED) {
							return false;
						}
					} else if (filterRef.isPrimitive() && !filterValue.matcher(filterRef.toString()).matches()) {
						return false;
					}
				}
				return true;
			} catch (NotFound notFound) {
				return false;
			}
			
		} else {
			return false;
		}
	}

	public JNode getParent() {
		return parent;
	}

	public Type getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public JNode get(String name) throws NotFound {
		throw new NotFound("JNode.get(String), invalid operation for node type, type: " + this.type);
	}
	
	public JNode get(int index) throws NotFound {
		throw new NotFound("JNodes.get(int), invalid operation for node type, type: " + type);
	}
	
	public int size() {
		// -1 marks a primitive node, which has no children.
		return -1;
	}
	
	@Override
	public Iterator<JNode> iterator() {
		// A primitive node has no children.
		return Collections.emptyIterator();
	}
	
	void addChild(JNode node) {
	}
	
	@Override
	public String toString() {
		return value + "";
	}
	
	final String toJson(int indent, boolean printComma, boolean newline, boolean printLastNewline) {
		
		StringBuilder s = new StringBuilder();
		
		if (type == Type.UNDEFINED) {
			if (!isValue()) {
				indent(s, indent);
			}
			s.append("null");
			if (printComma) s.append(",");
			if (newline) s.append("\n");
		} else if (type == JNode.Type.STRING){
			if (!isValue())
				indent(s, indent);
			
			s.append("\"" + value + "\"");
			if (printComma) s.append(",");
			if (newline) s.append("\n");
		} else if (type == Type.BOOLEAN) {

			if (!isValue())
				indent(s, indent);
			s.append(value);
			if (printComma) s.append(",");
			if (newline) s.append("\n");
		} else if (type == Type.NUMBER) {
			if (!isValue())
				indent(s, indent);
			
			s.append(value);
			if (printComma) s.append(",");
			
			if (newline) s.append("\n");
		} else if (type == Type.OBJECT) {
			ObjectNode node = (ObjectNode) this;
			return node.render(indent, printComma, printLastNewline);
		} else if (type == Type.ARRAY) {
			JArray array = (JArray) this;	
			return array.toIndentedString(indent, printComma, printLastNewline);	
		}
		return s.toString();
	}

	static private void indent(StringBuilder sb, int indent) {
		for (int i=0; i < indent; i++) {
			sb.append(" ");
		}
	}
	
	public boolean toBoolean() {
		// Throws ClassCastException for non-boolean nodes and NullPointerException for null nodes.
		return ((Boolean) value).booleanValue();
	}

	public int toInt() {
		BigDecimal bd = new BigDecimal((String) value);
		 // Throws ArithmeticException on a fraction or an out-of-range value: "1.5" throws, "2.0"
		 // gives 2.
		 return bd.intValueExact();
	}

	public float toFloat() {
		BigDecimal bd = new BigDecimal((String) value);
		return bd.floatValue();
	}
	
	public double toDouble() {
		BigDecimal bd = new BigDecimal((String) value);
		return bd.doubleValue();
	}

	public long toLong() {
		BigDecimal bd = new BigDecimal((String) value);
		// Truncates instead of throwing: "1.9" gives 1.
		return bd.longValue();
	}
}
