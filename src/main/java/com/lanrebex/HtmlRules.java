package com.lanrebex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Default html rules for the parser: element types, which tags close an open element, and which
 * attributes hold urls.
 */
final class HtmlRules implements ParserHook {


@Override
public final short getElementType(String key) {

		// Keys in elementTypes are upper case, so the lookup is case-insensitive. Any name without
		// an entry counts as TYPE_INLINE.
		TagInfo taginfo = elementTypes.get(key.toUpperCase());

		if (taginfo == null) {
			return TagInfo.TYPE_INLINE;
		} else {
			return taginfo.getType();
		}

	}

		// main element type data dictionary
		static private final HashMap<String, TagInfo> elementTypes = new HashMap<String, TagInfo>();	


		/************************************************************************************
		 * here is the default mode for html, this is where we go through the element types
		 * to tell under what conditions one element will automatically close another
		 */
		static private final HashSet<String> inlineTags = new HashSet<String>(80);
		/**
		 * inlineTags and blockTags only feed knownTags; nothing looks them up directly.
		 */
		static private final HashSet<String> blockTags = new HashSet<String>(60);
		/**
		 * Filled in the static block below from both sets. SCRIPT is in both, and MENU is added
		 * twice, but each set keeps one copy.
		 */
		static private final HashSet<String> knownTags = new HashSet<String>(140);
									
		static
		{
			// All names are upper case, like the elementTypes keys.
			inlineTags.add("TT");
			inlineTags.add("I");
			inlineTags.add("B");
			inlineTags.add("U");
			inlineTags.add("S");
			inlineTags.add("STRIKE");
			inlineTags.add("BIG");
			inlineTags.add("SMALL");
			inlineTags.add("EM");
			inlineTags.add("STRONG");
			inlineTags.add("DFN");
			inlineTags.add("CODE");
			inlineTags.add("SAMP");
			inlineTags.add("KBD");
			inlineTags.add("VAR");
			inlineTags.add("CITE");
			inlineTags.add("ABBR");
			inlineTags.add("ACRONYM");
			inlineTags.add("A");
			inlineTags.add("IMG");
			inlineTags.add("APPLET");
			inlineTags.add("OBJECT");
			inlineTags.add("FONT");
			inlineTags.add("BASEFONT");
			inlineTags.add("BR");
			inlineTags.add("SCRIPT");
			inlineTags.add("MAP");
			inlineTags.add("Q");
			inlineTags.add("SUB");
			inlineTags.add("SUP");
			inlineTags.add("SPAN");
			inlineTags.add("BDO");
			inlineTags.add("IFRAME");
			inlineTags.add("INPUT");
			inlineTags.add("SELECT");
			inlineTags.add("TEXTAREA");
			inlineTags.add("LABEL");
			inlineTags.add("BUTTON");
			//html5 inline tags
			inlineTags.add("BDI");
			inlineTags.add("MARK");
			inlineTags.add("METER");
			inlineTags.add("PROGRESS");
			inlineTags.add("RP");
			inlineTags.add("RT");
			inlineTags.add("TIME");
			inlineTags.add("WBR");
			
			//known block tags, not necessarily including ALL possible block tags
			blockTags.add("P");
			blockTags.add("LI");
			blockTags.add("H1");
			blockTags.add("H2");
			blockTags.add("H3");
			blockTags.add("H4");
			blockTags.add("H5");
			blockTags.add("H6");
			blockTags.add("UL");
			blockTags.add("OL");
			blockTags.add("DIR");
			blockTags.add("MENU");
			blockTags.add("PRE");
			blockTags.add("DL");
			blockTags.add("DIV");
			blockTags.add("CENTER");
			blockTags.add("NOSCRIPT");
			blockTags.add("NOFRAMES");
			blockTags.add("BLOCKQUOTE");
			blockTags.add("FORM");
			blockTags.add("ISINDEX");
			blockTags.add("HR");
			blockTags.add("TABLE");
			blockTags.add("FIELDSET");
			blockTags.add("ADDRESS");
			//html5 block tags
			blockTags.add("ARTICLE");
			blockTags.add("ASIDE");
			blockTags.add("DETAILS");
			blockTags.add("DIALOG");
			blockTags.add("FIGCAPTION");
			blockTags.add("FIGURE");
			blockTags.add("FOOTER");
			blockTags.add("HEADER");
			blockTags.add("MAIN");
			blockTags.add("MENU");
			blockTags.add("MENUITEM");
			blockTags.add("NAV");
			blockTags.add("RUBY");
			blockTags.add("SECTION");
			blockTags.add("SUMMARY");
			
			
			//common non-standard tags
			blockTags.add("NOBR");
			blockTags.add("SPACER");
			
			blockTags.add("STYLE");
			blockTags.add("SCRIPT");
		
			
			// The elementTypes block further down runs after this one in textual order and depends
			// on knownTags already holding these names.
			knownTags.addAll(blockTags);
			knownTags.addAll(inlineTags);
			

			
		}
		
	/************************************************************************************
	 * stuff to recognize special tags and attributes that need to be tweaked
	 */

	private static final Map<String, String[]> urlAttributes;	static
	{
		// Keys are lower case and are looked up with the lower-cased element name. Attribute names
		// are kept exactly as written.
		urlAttributes = new HashMap<String, String[]>(14);
		urlAttributes.put("area", new String[]{"href"});
		urlAttributes.put("link", new String[]{"Href"});
		urlAttributes.put("img", new String[]{"Src","Usemap"});
		urlAttributes.put("meta", new String[]{"content"});
		urlAttributes.put("frame", new String[]{"SRC"});
		urlAttributes.put("a", new String[]{"href"});
		urlAttributes.put("form", new String[]{"action"});
		urlAttributes.put("iframe", new String[]{"SRC", "Longdesc"});
		urlAttributes.put("script", new String[]{"Src"});
		urlAttributes.put("body", new String[]{"Background"});
		urlAttributes.put("table", new String[]{"Background"});
		urlAttributes.put("td", new String[]{"Background"});
		urlAttributes.put("th", new String[]{"Background"});
		urlAttributes.put("menuitem", new String[]{"Icon"});
		
	}
	
	/**
	 * Smaller table for strictMode. It leaves out area, meta, frame, a and form, and maps iframe only
	 * to Longdesc.
	 */
	private static final Map<String, String[]> urlAttributesStrict;	static
	{
		// Used only in mode 2, from getAttributeNames.
		urlAttributesStrict = new HashMap<String, String[]>(9);
		urlAttributesStrict.put("link", new String[]{"Href"});
		urlAttributesStrict.put("img", new String[]{"Src","Usemap"});
		urlAttributesStrict.put("iframe", new String[]{"Longdesc"});
		urlAttributesStrict.put("script", new String[]{"Src"});
		urlAttributesStrict.put("body", new String[]{"Background"});
		urlAttributesStrict.put("table", new String[]{"Background"});
		urlAttributesStrict.put("td", new String[]{"Background"});
		urlAttributesStrict.put("th", new String[]{"Background"});
		urlAttributesStrict.put("menuitem", new String[]{"Icon"});
		
	}

	/**
	 * Only frame and iframe have a source attribute here. Every other element gets null from
	 * getUrlAttributeName.
	 */
	private static final Map<String, String> frameSources;	static
	{
		frameSources = new HashMap<String, String>(2);
		// The values are upper case SRC, unlike the lower-case keys.
		frameSources.put("frame", "SRC");
		frameSources.put("iframe", "SRC");
	}

	
	/**
	 * This block must stay below the one filling knownTags. The three-argument TagInfo removes
	 * a name from the set it is given, so each of those gets its own copy of knownTags.
	 */
	static
	{
		// DocumentHandler never pushes a void element as open, so it takes no children.
		elementTypes.put("BR", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("INPUT", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("AREA", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("LINK", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("IMG", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("PARAM", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("HR", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("COL", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("BASE", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("META", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("BASEFONT", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("FRAME", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("ISINDEX", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("WBR", new TagInfo(TagInfo.TYPE_VOID));
		elementTypes.put("SPACER", new TagInfo(TagInfo.TYPE_VOID));

		// TagInfo removes the exception name from the set it is given, so P, DT and LI get copies;
		// DD, TD, TH and OPTION share the untouched knownTags.
		elementTypes.put("P", new TagInfo(TagInfo.TYPE_CLOSE_ON, new HashSet<String>(knownTags), "P")); //'knownTags' should include all the inline tags and block tags handled here. 
		elementTypes.put("DT", new TagInfo(TagInfo.TYPE_CLOSE_ON, new HashSet<String>(knownTags), "DD"));
		elementTypes.put("DD", new TagInfo(TagInfo.TYPE_CLOSE_ON, knownTags));
		elementTypes.put("LI", new TagInfo(TagInfo.TYPE_CLOSE_ON, new HashSet<String>(knownTags), "LI"));
		// For these parents isChildAllowed returns isClosedBy(child), and DocumentHandler pops the
		// parent whenever that is false.
		elementTypes.put("THEAD", new TagInfo(TagInfo.TYPE_CLOSE_ON, new String[]{"TR", "FORM", "SCRIPT"}));		
		elementTypes.put("TFOOT", new TagInfo(TagInfo.TYPE_CLOSE_ON, new String[]{"TR", "FORM", "SCRIPT"}));
		elementTypes.put("TR", new TagInfo(TagInfo.TYPE_CLOSE_ON, new String[]{"TD", "TH", "FORM", "SCRIPT"}));
		elementTypes.put("TD", new TagInfo(TagInfo.TYPE_CLOSE_ON, knownTags));
		elementTypes.put("TH", new TagInfo(TagInfo.TYPE_CLOSE_ON, knownTags));
		elementTypes.put("OPTION", new TagInfo(TagInfo.TYPE_CLOSE_ON, knownTags));
		// A COLGROUP is closed only by COL.
		elementTypes.put("COLGROUP", new TagInfo(TagInfo.TYPE_CLOSE_ON, "COL"));
		
	}
	
	
	// mode values selecting the full or the strict url attribute table
	private short defaultMode = 1;
	/**
	 * Mode 1 selects urlAttributes and mode 2 selects urlAttributesStrict. Any other mode returns
	 * null.
	 */
	private short strictMode = 2;
	@Override
	public final String[] getAttributeNames(Element e, short mode)
	{
		// Returns null for elements that have no url attributes in this mode.
		if (mode == defaultMode) {
			// The name is lower-cased, so element names match in any case.
			return urlAttributes.get(e.getName().toLowerCase());
		} else if (mode == strictMode) {
			String name = e.getName();
			if(name.equals("link")) {
				String rel = e.getAtString("rel");
				//only a link whose rel is a stylesheet or an icon has url attributes in this mode
				if(rel.matches("(?i)(stylesheet|icon)")) {
					return urlAttributesStrict.get(name);
				} else {
					return null;
				}
			} else {
				// Other names are lower-cased before the strict lookup.
				return urlAttributesStrict.get(e.getName().toLowerCase());
			}
		} else {
			return null;
		}
	}
	
	
	@Override
	public final String getUrlAttributeName(Element e) {
		// Lower-cased to match the keys.
		return frameSources.get(e.getName().toLowerCase());
	}
	
	/**
	 * A DIV parent, or a parent with no elementTypes entry, always gives true.
	 */
	@Override
	public final boolean isChildAllowed(String parentName, String childName) {
		// Checked before the table lookup, so any element may open inside a DIV without closing
		// it.
		if(parentName.equalsIgnoreCase("DIV")) {
			return true;
		}
		
		// Upper-cased to match the elementTypes keys. A parent with no entry is never closed by a
		// child.
		TagInfo taginfo = elementTypes.get(parentName.toUpperCase());
		if(taginfo==null) {
			return true;
		}
		boolean unclosed = true;
		// For every other parent, the result is whether the child is in the parent's closer set.
		// Void elements have no closers, so they give false for every child.
		if(!(parentName.equalsIgnoreCase("TD")||parentName.equalsIgnoreCase("TH"))){
			unclosed = taginfo.isClosedBy(childName);
		} else {
			//for td and th parents, any child other than tr, td or th gives true
			if(!(childName.equalsIgnoreCase("TR")||childName.equalsIgnoreCase("TD")||childName.equalsIgnoreCase("TH"))){
				unclosed = true;
			} else {
				// A new row or cell therefore pops an open TD or TH in DocumentHandler; any other
				// child leaves it open.
				unclosed = false;
			}
		}
		return unclosed;
	}	

	
}
