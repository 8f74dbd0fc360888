/*
 * Turns character-level events into document nodes. Each begin method points the shared target
 * buffer at the buffer for a tag name, attribute, text run or comment-like section; appendChar and
 * appendString fill whichever buffer is current; and the matching end method turns the buffer into
 * an Element, Text or Comment, hands it to the DocumentHandler and clears the buffer. A begin call
 * must therefore precede any append, since reset leaves target null. End tags are passed straight
 * to the handler by name, while start tags are delivered by endOfTag, where a hook and a base URL
 * let chosen attributes be rewritten as absolute URLs.
 */
package com.lanrebex;

import com.lanrebex.util.IOUtil;

/**
 * Collects the characters reported by the tokenizer into tag names, attributes,
 * text and comments, and passes the resulting nodes to the document handler.
 */
final class NodeBuilder {
  
  private DocumentHandler handler;
  private StringBuilder elementNameBuf;
  private StringBuilder endTagBuf;
  private StringBuilder attrBuf;
  private StringBuilder commentBuf;
  private StringBuilder textBuf;
  
  private String tagName;
  private String attrName;
  private String[] attrNames;
  
  private Element currentElement;
  /**
   * Receives attribute calls made while an end tag is open, so those attributes never reach a
   * delivered element.
   */
  private Element bogusElement;
  private Text lastText;
  private Comment lastComment;
  
  private ParserHook hook = null;
  private String baseUrl = null;
  
  private int tagType;
  private int attrType;
  
  private StringBuilder target;
  
  private boolean allowXml = false;
  
  public NodeBuilder(ParserHook hook) {
    this.hook = hook;
    handler = new DocumentHandler(hook);
    // Also builds the buffers and the bogus element, which every other method relies on.
    reset();
  }
  
  public final void finishDocument() {
    handler.finish();
  }
  
  public final void setBaseUrl(String url) {
    baseUrl = url;
  }
  
  public final void setHook(ParserHook hook) {
    this.hook = hook;
  }
  
  final ParserHook getHook() {
    return hook;
  }
  
  public final DocumentHandler getDocumentHandler() {
    return handler;
  }
  
  public final void reset() {
    handler.reset();
    elementNameBuf = new StringBuilder();
    tagName = null;
    endTagBuf = new StringBuilder();
    attrName = null;
    attrBuf = new StringBuilder();
    commentBuf = new StringBuilder();
    textBuf = new StringBuilder();
    attrNames = null;
    currentElement = null;
    bogusElement = new Element("#BOGUS", (short) 1);
    lastText = null;
    lastComment = null;
    target = null;
  }
  
  /**
   * Type 1 counts an element and type 2 a text node; any other type changes nothing.
   */
  public final void countNode(short nodeType) {
    if (nodeType == 1) { handler.elementCount++; }
    else if (nodeType == 2) { handler.textCount++; }
  }
  
  private void clearCommentBuf() {
    commentBuf.setLength(0);
  }
  
  public final void appendString(String string) {
    target.append(string);
  }
  
  public final void appendChar(char ch) {
    target.append(ch);
  }
  
  public final void setStartTag() {
    tagType = 0;
  }
  
  public final void setEndTag() {
    tagType = 2;
  }
  
  public final void beginTagName() {
    target = elementNameBuf;
  }
  
  /**
   * An end tag closes by name at once and routes later attribute calls to the bogus element; a
   * start tag creates the element that those calls fill.
   */
  public final void endTagName() {
    tagName = elementNameBuf.toString();
    if (tagType == 2) {
      currentElement = bogusElement;
      handler.closeElement(tagName);
    }
    else if (tagType == 0) {
      currentElement = new Element(tagName, (short) 1);
    }
    else {
      IOUtil.report("NodeBuilder.endOfElementName; invalid tag type; tagType: "+ tagType);
    }
  }
  
  public final void beginEndTagName() {
    target = endTagBuf;
  }
  
  public final void endAttrName() {
    attrName = attrBuf.toString();
    // Leading slashes are stripped while more than one character remains, so "//x" becomes "x" but
    // "/" is kept.
    while (attrName.startsWith("/") && attrName.length() > 1) {
      attrName = attrName.substring(1);
    }
    currentElement.setAttributeName(attrName);
    // Clearing here lets the same buffer collect the value that follows.
    attrBuf.setLength(0);
  }
  
  public final void beginAttrName() {
    // attrType selects the kind endAttr passes on: a bare name or a single-quoted value gives 1,
    // an unquoted value 2, and a double-quoted value 3.
    attrType = 1;
    target = attrBuf;
  }
  
  public final void beginAttrValue() {
    attrType = 2;
    target = attrBuf;
  }
  
  public final void beginDoubleQuotedValue() {
    attrType = 3;
    target = attrBuf;
  }
  
  public final void beginSingleQuotedValue() {
    attrType = 1;
    target = attrBuf;
  }
  
  public final void endAttr() {
    // If nothing was appended after the name, the value is the empty string, because endAttrName
    // cleared the buffer.
    String attrValue = attrBuf.toString();
    switch (attrType) {
      case 1: currentElement.setAttributeValue(attrValue, (short) 1); break;
      case 2: currentElement.setAttributeValue(attrValue, (short) 2); break;
      case 3: currentElement.setAttributeValue(attrValue, (short) 3); break;
    }
    attrBuf.setLength(0);
  }
  
  public final void beginText() {
    target = textBuf;
  }
  
  public final void endText() {
    String string = textBuf.toString();
    // An empty run makes no Text node, so lastText keeps pointing at the previous node.
    if (string.length() > 0) {
      lastText = new Text(string);
      handler.addText(lastText);
      textBuf.setLength(0);
    }
  }
  
  public final void beginCommentBody() {
    target = commentBuf;
  }
  
  public final void endCommentBody() {
    lastComment = new Comment(commentBuf.toString(), Comment.REGULAR);
    handler.addComment(lastComment);
    clearCommentBuf();
  }
  
  public final void beginDoctype() {
    target = commentBuf;
  }
  
  public final void endBogusComment() {
    lastComment = new Comment(commentBuf.toString(), Comment.IRREGULAR);
    handler.addComment(lastComment);
    clearCommentBuf();
  }

  public final void beginBogusComment() {
    target = commentBuf;
  }
  
  public final void endDoctype() {
    String string = commentBuf.toString();
    // The pattern matches only one whitespace character at the start, so "  html" becomes " html".
    String string2 = string.replaceAll("^\\s", "");
    lastComment = new Comment(string2, Comment.DOCTYPE);
    handler.addComment(lastComment);
    clearCommentBuf();
  }

  public final void beginProcessing() {
    target = commentBuf;
  }
  
  public final void endProcessing() {
    String string = commentBuf.toString();
    lastComment = new Comment(string, Comment.PROCESSING_INSTRUCTION); 
    handler.addComment(lastComment);
    clearCommentBuf();
  }

  public final void beginCdata() {
    target = commentBuf;
  }
  
  public final void endCdata() {
    String string = commentBuf.toString();
    lastComment = new Comment(string, Comment.CDATA);
    handler.addComment(lastComment);
    clearCommentBuf();
  }
  
  /**
   * Only start tags are delivered; for an end tag this just clears the name buffer. A tagState of
   * 3 marks the element as self-closing.
   */
  public final void endOfTag(int tagState) {
    if (tagType == 0) {
      if (tagState == 3) {
        currentElement.markSelfClosing((short) tagState);
      }
      
      // Without a hook, no element is marked as meta and no URL is made absolute.
      boolean isMeta = false;
      if (hook != null) { 
        if (tagName.equalsIgnoreCase("meta")) {
          isMeta = true;
        }
        if (baseUrl != null) {
          // A base element whose href starts with http, in any letter case, becomes the base for
          // later tags; its own href is not rewritten.
          if (tagName.equalsIgnoreCase("base")) {
            String href = currentElement.getAtString("href");
            if (href.toLowerCase().startsWith("http")) {
              baseUrl = href;
            }
          }
          else {
            // make the url-valued attributes absolute
            attrNames = hook.getAttributeNames(currentElement, (short) 1);
            // The hook picks which attributes to resolve; names the element lacks are skipped.
            if (attrNames != null) {
              boolean keepsPrefix = false;
              String prefix = "0";
              for (String attrName : attrNames) {
                Attribute attr = currentElement.getAttribute(attrName);
                if (attr == null) {
                  continue;
                }
                String value = attr.getValue();
                keepsPrefix = false;
                // a content value like "5; url=..." keeps its prefix
                if (attrName.equals("content")) {
                  int semiColonIndex = value.indexOf(';');
                  int equalsIndex = value.indexOf('=');
                  if (semiColonIndex != -1 && equalsIndex != -1) {
                    if (value.length() > equalsIndex+1) {
                      keepsPrefix = true;
                      prefix = value.substring(0, semiColonIndex).trim();
                      value = value.substring(equalsIndex+1).trim();
                      boolean singlesQuoted = value.startsWith("'") && value.endsWith("'");
                      boolean doublesQuoted = value.startsWith("\"") && value.endsWith("\"");
                      if (singlesQuoted || doublesQuoted) {
                        value = value.substring(1, value.length()-1);
                      }
                    }
                  }
                }
                try {
                  // If resolving throws, the attribute keeps its original value and the loop moves
                  // on.
                  value = UserAgent.resolveUrl(baseUrl, value);
                  if (keepsPrefix)
                    value = prefix + ";url="+ value;
                  attr.setValue(value);
                }
                catch (Exception e) {
                  //ignore if url is invalid
                }
              }
            }
          }
        }
      }
      // The handler receives 1 for a meta element and 0 otherwise.
      handler.addElement(currentElement, isMeta ? (short) 1 : (short) 0);
    }
    elementNameBuf.setLength(0);
  }
  
  public final void processChar(int chInt) {
    handler.processChar(chInt);
  }
}
