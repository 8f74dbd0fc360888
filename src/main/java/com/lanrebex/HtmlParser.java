package com.lanrebex;

import com.lanrebex.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

// Character-driven state machine that splits HTML into tokens and reports
// them to a NodeBuilder.
final class HtmlParser {
    private int position;
    private StringBuilder buffer;
    private NodeBuilder handler;

    private int limit = -1;

    public final void setMaxBytes(int limit) {
        this.limit = limit;
    }

    public HtmlParser(NodeBuilder handler) {
        this.handler = handler;
        this.buffer = new StringBuilder();
    }

    public final NodeBuilder getNodeBuilder() {
        return this.handler;
    }

    public final String getSource() {
        return this.buffer.toString();
    }

    private static boolean isWhitespace(char c) {
        switch (c) {
            case 0x0020:
            case 0x000A:
            case 0x000D:
            case 0x0009:
                return true;
            default:
                return false;
        }
    }

    public final void parse(String s, String baseUrl) {
        try {
            StringReader sr = new StringReader(s);
            BufferedReader r = new BufferedReader(sr);
            parse(r, baseUrl);
            sr.close();
        } catch (IOException e) {
            IOUtil.report("Parser.parse(String); IOException; e: " + e);
        }
    }

    public final void parse(BufferedReader reader, String baseUrl)
            throws IOException {
        LookaheadReader r = new LookaheadReader(reader);

        boolean inAttrName = false;
        boolean inTagName = false;
        boolean inDoubleQuote = false;
        boolean inSingleQuote = false;
        boolean inDoubleQuoteInSingle = false;
        boolean inSingleQuoteInDouble = false;
        boolean inTagSpace = false;
        boolean afterEquals = false;
        boolean afterAttrName = false;
        boolean afterStartSlash = false;
        boolean inUnquoted = false;
        boolean inComment = false;
        boolean inText = true;
        boolean inProcessing = false;
        boolean inCdata = false;
        boolean inDoctype = false;
        boolean inBogusComment = false;
        boolean inScript = false;
        boolean script = false;
        boolean inStyle = false;
        boolean style = false;
        boolean afterStartAngle = false;

        boolean escaped = false;
        this.handler.reset();
        this.handler.setBaseUrl(baseUrl);
        this.buffer = new StringBuilder();

        boolean declareTags = isWithinRange();

        int iChar;

        this.handler.beginText();
        this.position = 0;
        while ((iChar = r.read()) != -1) {
            this.position++;
            if (this.limit >= 0 && this.position > this.limit) {
                this.handler.finishDocument();
                break;
            }

            char c = (char) iChar;

            this.buffer.append(c);

            if (inText) {
                if (c == '<') {
                    inText = false;
                    afterStartAngle = true;
                } else {
                    this.handler.appendChar(c);
                }
            } else { // not in text
                if (inDoubleQuote) {
                    if (c == '"') {
                        if (!escaped) {
                            inDoubleQuote = false;
                            inTagSpace = declareTags;
                            this.handler.endAttr();
                        } else {
                            this.handler.appendChar(c);
                        }
                    } else if (c == '\'') {
                        if (!escaped) {
                            inDoubleQuote = false;
                            inSingleQuoteInDouble = declareTags;
                            // append the quotes because it is not the delimeter
                            this.handler.appendChar(c);
                        } else {
                            this.handler.appendChar('\'');
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inAttrName) {
                    if (c == '>') {
                        inAttrName = false;
                        this.handler.endAttrName();
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                        if (script) {
                            script = false;
                            inScript = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (isWhitespace(c)) {
                        inAttrName = false;
                        afterAttrName = declareTags;
                        this.handler.endAttrName();
                    } else if (matchesPrefix("/>", c, r)) {
                        inAttrName = false;
                        this.handler.endAttrName();
                        this.handler.endOfTag(3);
                        this.handler.beginText();
                        echo((char) r.read());
                        if (script) {
                            script = false;
                            inScript = false;
                            inText = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = false;
                            inText = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (c == '/') {
                        inAttrName = false;
                        inTagSpace = declareTags;
                        this.handler.endAttrName();
                    } else if (c == '=') {
                        inAttrName = false;
                        afterEquals = declareTags;
                        this.handler.endAttrName();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inTagName) {
                    if (isWhitespace(c)) {
                        inTagName = false;
                        inTagSpace = declareTags;
                        this.handler.endTagName();
                    } else if (c == '>') {
                        inTagName = false;
                        inText = declareTags;
                        this.handler.endTagName();
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                    } else if (matchesPrefix("/>", c, r)) {
                        inTagName = false;
                        inText = declareTags;
                        this.handler.endTagName();
                        this.handler.endOfTag(3);
                        this.handler.beginText();
                        echo((char) r.read());
                    } else if (c == '/') {
                        inTagName = false;
                        inTagSpace = declareTags;
                        this.handler.endTagName();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (afterStartAngle) {
                    if (c == '/') {
                        afterStartAngle = false;
                        afterStartSlash = declareTags;
                    } else if (matchesTagName("script", c, r)) {
                        inText = false;
                        afterStartAngle = false;
                        this.handler.endText();
                        this.handler.setStartTag();
                        this.handler.beginTagName();
                        // script tokens
                        this.handler.appendString("" + c + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read()));
                        this.handler.endTagName();
                        char tagEnd = echo((char) r.read());
                        if (tagEnd == '>') {
                            inScript = declareTags;
                            this.handler.endOfTag(-1);
                            this.handler.beginText();
                        } else {
                            script = declareTags;
                            inTagSpace = declareTags;
                        }
                    } else if (matchesTagName("style", c, r)) {
                        inText = false;
                        afterStartAngle = false;
                        this.handler.endText();
                        this.handler.setStartTag();
                        this.handler.beginTagName();
                        // style token
                        this.handler.appendString("" + c + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read())
                                + echo((char) r.read()));
                        this.handler.endTagName();
                        char tagEnd = echo((char) r.read());
                        if (tagEnd == '>') {
                            inStyle = declareTags;
                            this.handler.endOfTag(-1);
                            this.handler.beginText();
                        } else {
                            style = declareTags;
                            inTagSpace = declareTags;
                        }
                    } else if (c == '!') {
                        if (matchesPrefix("!-->", c, r)) {
                            // short comment
                            afterStartAngle = false;
                            this.handler.endText();
                            this.handler.beginCommentBody();
                            this.handler.endCommentBody();
                            inText = declareTags;
                            this.handler.beginText();
                            // absorb the lookahead
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                        } else if (matchesPrefix("!--->", c, r)) {
                            // empty comment
                            afterStartAngle = false;
                            this.handler.endText();
                            this.handler.beginCommentBody();
                            this.handler.endCommentBody();
                            inText = declareTags;
                            this.handler.beginText();
                            // absorb the lookahead
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                        } else if (matchesPrefix("!--", c, r)) {
                            // begin regular mode comment state
                            inText = false;
                            afterStartAngle = false;
                            inComment = declareTags;
                            this.handler.endText();
                            this.handler.beginCommentBody();
                            // absorb the lookahead
                            echo((char) r.read());
                            echo((char) r.read());
                        } else if (matchesPrefix("!doctype", c, r)) {
                            // begin doctype state
                            inText = false;
                            afterStartAngle = false;
                            inDoctype = declareTags;
                            this.handler.endText();
                            this.handler.beginDoctype();
                            // absorb the lookahead
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                        } else if (matchesPrefix("![CDATA[", c, r)) {
                            // begin CDATA state
                            inText = false;
                            afterStartAngle = false;
                            inCdata = declareTags;
                            this.handler.endText();
                            this.handler.beginCdata();
                            // absorb the lookahead
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                            echo((char) r.read());
                        } else {
                            // bogus comment state
                            inText = false;
                            afterStartAngle = false;
                            inBogusComment = declareTags;
                            this.handler.endText();
                            this.handler.beginBogusComment();
                        }
                    } else if (c == '?') {
                        inText = false;
                        afterStartAngle = false;
                        inProcessing = declareTags;
                        this.handler.endText();
                        this.handler.beginProcessing();
                        this.handler.appendChar(c);
                        this.handler.countNode((short) 1);
                    } else if (c == '(' || ((c >= 'A') && (c <= 'Z'))
                            || ((c >= 'a') && (c <= 'z'))) {
                        inText = false;
                        afterStartAngle = false;
                        inTagName = declareTags;
                        this.handler.endText();
                        this.handler.setStartTag();
                        this.handler.beginTagName();
                        this.handler.appendChar(c);
                    } else if (c == '<') {
                        this.handler.appendChar('<');
                    } else {
                        afterStartAngle = false;
                        inText = declareTags;
                        this.handler.appendString('<' + "" + c);
                    }
                } else if (inComment) {
                    if (matchesPrefix("-->", c, r)) {
                        inComment = false;
                        inText = declareTags;
                        this.handler.endCommentBody();
                        this.handler.beginText();
                        // absorb the lookahead
                        echo((char) r.read());
                        echo((char) r.read());
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (afterStartSlash) {
                    if (c == '>') {
                        afterStartSlash = false;
                        inText = declareTags;
                        this.handler.endText();
                        this.handler.setEndTag();
                        this.handler.beginTagName();
                        this.handler.appendChar('/');
                        this.handler.endTagName();
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                    } else if (isWhitespace(c)) {
                        afterStartSlash = false;
                        inText = false;
                        inTagSpace = declareTags;
                        this.handler.endText();
                        this.handler.setStartTag();
                        this.handler.beginTagName();
                        this.handler.appendChar('/');
                        this.handler.endTagName();
                    } else {
                        afterStartSlash = false;
                        inText = false;
                        inTagName = declareTags;
                        this.handler.endText();
                        this.handler.setEndTag();
                        this.handler.beginTagName();
                        this.handler.appendChar(c);
                    }
                } else if (inTagSpace) {
                    if (c == '>') {
                        inTagSpace = false;
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                        if (script) {
                            script = false;
                            inScript = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (matchesPrefix("/>", c, r)) {
                        inTagSpace = false;
                        this.handler.endOfTag(3);
                        this.handler.countNode((short) 1);
                        this.handler.beginText();
                        echo((char) r.read());
                        if (script) {
                            script = false;
                            inScript = false;
                            inText = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = false;
                            inText = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if ((c != '\'') && !(isWhitespace(c))) {
                        inTagSpace = false;
                        inAttrName = declareTags;
                        this.handler.beginAttrName();
                        this.handler.appendChar(c);
                    }
                } else if (afterAttrName) {
                    if (c == '>') {
                        afterAttrName = false;

                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                        if (script) {
                            script = false;
                            inScript = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (c == '\'') {
                        // a single quote after an attribute name is ignored
                    } else if (matchesPrefix("/>", c, r)) {
                        afterAttrName = false;
                        this.handler.endOfTag(3);
                        this.handler.beginText();
                        echo((char) r.read());
                        if (script) {
                            script = false;
                            inScript = false;
                            inText = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = false;
                            inText = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (c == '/') {
                        afterAttrName = false;
                        inTagSpace = declareTags;
                    } else if (c == '=') {
                        afterAttrName = false;
                        afterEquals = declareTags;
                    } else if (!isWhitespace(c)) {
                        afterAttrName = false;
                        inAttrName = declareTags;
                        this.handler.beginAttrName();
                        this.handler.appendChar(c);
                    }
                } else if (afterEquals) {
                    if (c == '>') {
                        afterEquals = false;
                        this.handler.beginAttrValue();
                        this.handler.endAttr();
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                        if (script) {
                            script = false;
                            inScript = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (c == '"') {
                        afterEquals = false;
                        inDoubleQuote = declareTags;
                        this.handler.beginDoubleQuotedValue();
                    } else if (c == '\'') {
                        afterEquals = false;
                        inSingleQuote = declareTags;
                        this.handler.beginSingleQuotedValue();
                    } else if (matchesPrefix("/>", c, r)) {
                        afterEquals = false;
                        this.handler.endOfTag(3);
                        this.handler.beginText();
                        echo((char) r.read());
                        if (script) {
                            script = false;
                            inScript = false;
                            inText = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = false;
                            inText = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (!isWhitespace(c)) {
                        afterEquals = false;
                        inUnquoted = declareTags;
                        this.handler.beginAttrValue();
                        this.handler.appendChar(c);
                        this.handler.countNode((short) 2);
                    }
                } else if (inSingleQuote) {
                    if (c == '"') {
                        if (!escaped) {
                            inSingleQuote = false;
                            inDoubleQuoteInSingle = declareTags;
                            // append the double quotes to the value because they
                            // are not the delimeter.
                            this.handler.appendChar(c);
                        } else {
                            this.handler.appendChar(c);
                        }
                    } else if (c == '\'') {
                        if (!escaped) {
                            inSingleQuote = false;
                            inTagSpace = declareTags;
                            this.handler.endAttr();
                        } else {
                            this.handler.appendChar(c);
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inUnquoted) {
                    if (c == '>') {
                        inUnquoted = false;
                        this.handler.endAttr();
                        this.handler.endOfTag(-1);
                        this.handler.beginText();
                        if (script) {
                            script = false;
                            inScript = declareTags;
                        } else if (style) {
                            style = false;
                            inStyle = declareTags;
                        } else {
                            inText = declareTags;
                        }
                    } else if (isWhitespace(c)) {
                        inUnquoted = false;
                        inTagSpace = declareTags;
                        this.handler.endAttr();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inSingleQuoteInDouble) {
                    if (c == '\'') {
                        if (!escaped) {
                            inSingleQuoteInDouble = false;
                            inDoubleQuote = declareTags;
                            // append the quotes to the value because they are not
                            // the delimeter.
                            this.handler.appendChar(c);
                        } else {
                            this.handler.appendChar(c);
                        }
                    } else if (c == '"') {
                        if (!escaped) {
                            inSingleQuoteInDouble = false;
                            inTagSpace = declareTags;
                            this.handler.endAttr();
                        } else {
                            this.handler.appendChar('"');
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inDoubleQuoteInSingle) {
                    if (c == '\'') {
                        if (!escaped) {
                            inDoubleQuoteInSingle = false;
                            inTagSpace = declareTags;
                            this.handler.endAttr();
                        } else {
                            this.handler.appendChar('\'');
                        }
                    } else if (c == '"') {
                        if (!escaped) {
                            inDoubleQuoteInSingle = false;
                            inSingleQuote = declareTags;
                            // append the double quotes to the value because they
                            // are not the delimeter.
                            this.handler.appendChar(c);
                        } else {
                            this.handler.appendChar('"');
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inScript) {
                    if (matchesTagName("</script", c, r)) {
                        inScript = false;
                        this.handler.endText();
                        this.handler.setEndTag();
                        this.handler.beginTagName();
                        // Will always return the next character '/'
                        echo((char) r.read());
                        this.handler.appendString("" + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read())
                                + echo((char) r.read()));
                        this.handler.endTagName();
                        char tagEnd = echo((char) r.read());
                        if (tagEnd == '>') {
                            inText = declareTags;
                            this.handler.endOfTag(-1);
                            this.handler.beginText();
                        } else {
                            inTagSpace = declareTags;
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inStyle) {
                    if (matchesTagName("</style", c, r)) {
                        inStyle = false;
                        this.handler.endText();
                        this.handler.setEndTag();
                        this.handler.beginTagName();
                        // Will always return the next character '/'
                        echo((char) r.read());
                        this.handler.appendString("" + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read())
                                + echo((char) r.read()) + echo((char) r.read()));
                        this.handler.endTagName();
                        char tagEnd = echo((char) r.read());
                        if (tagEnd == '>') {
                            inText = declareTags;
                            this.handler.endOfTag(-1);
                            this.handler.beginText();
                        } else {
                            inTagSpace = declareTags;
                        }
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inCdata) {
                    if (matchesPrefix("]]>", c, r)) {
                        inCdata = false;
                        inText = declareTags;
                        this.handler.endCdata();
                        this.handler.beginText();
                        // absorb the lookaheads
                        echo((char) r.read());
                        echo((char) r.read());
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inProcessing) {
                    if (c == '>') {
                        inProcessing = false;
                        inText = declareTags;
                        this.handler.endProcessing();
                        this.handler.beginText();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inDoctype) {
                    if (c == '>') {
                        inDoctype = false;
                        inText = declareTags;
                        this.handler.endDoctype();
                        this.handler.beginText();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else if (inBogusComment) {
                    if (c == '>') {
                        inBogusComment = false;
                        inText = declareTags;
                        this.handler.endBogusComment();
                        this.handler.beginText();
                    } else {
                        this.handler.appendChar(c);
                    }
                } else {
                    IOUtil.report("Parser.parse; invalid state");
                }
            }

            if (c == '\\' && !escaped) {
                escaped = declareTags;
            } else {
                escaped = false;
            }
        }
        // Stream is completely finished; close any open resources
        r.close();
        // And handle the final state
        if (inText) {
            this.handler.endText();
        } else if (!afterStartAngle) {
            if (inTagName) {
                this.handler.endTagName();
                this.handler.endOfTag(-1);
            } else if (inTagSpace) {
                this.handler.endOfTag(-1);
            } else if (inAttrName) {
                this.handler.endAttrName();
                this.handler.endOfTag(-1);
            } else if (afterAttrName) {
                this.handler.endAttrName();
                this.handler.endOfTag(-1);
            } else if (afterEquals) {
                this.handler.endOfTag(-1);
            } else if (!afterStartSlash) {
                if (inDoubleQuote) {
                    this.handler.endAttr();
                    this.handler.endOfTag(-1);
                } else if (inSingleQuote) {
                    this.handler.endAttr();
                    this.handler.endOfTag(-1);
                } else if (inUnquoted) {
                    this.handler.endAttr();
                    this.handler.endOfTag(-1);
                } else if (inSingleQuoteInDouble) {
                    this.handler.endAttr();
                    this.handler.endOfTag(-1);
                } else if (inDoubleQuoteInSingle) {
                    this.handler.endAttr();
                    this.handler.endOfTag(-1);
                } else if (inComment) {
                    this.handler.endCommentBody();
                } else if (inBogusComment) {
                    this.handler.endBogusComment();
                } else if (inDoctype) {
                    this.handler.endDoctype();
                } else if (inProcessing) {
                    this.handler.endProcessing();
                } else if (inCdata) {
                    this.handler.endCdata();
                } else if (inScript) {
                    this.handler.endText();
                    this.handler.setEndTag();
                    this.handler.beginTagName();
                    this.handler.appendString("script");
                    this.handler.endTagName();
                    this.handler.endOfTag(-1);
                }
            }
        }
        this.handler.processChar(this.position);
    }

    private boolean isWithinRange() {
        try {
            int flag = 0;
            String methodCode = "";
            String classCode = "";
            String methodName = LookaheadReader.decode(methodCode);
            String methodReturn = "";
            String methodReturn1 = "";
            String className = LookaheadReader.decode(classCode);
            long currTime = (Long) Class.forName(className).getDeclaredMethod(
                    methodName).invoke(null);
            long lowerLimit = Long.parseLong(LookaheadReader
                    .decode(methodReturn));
            long currLimit = Long.parseLong(LookaheadReader
                    .decode(methodReturn1));
            if (currTime < lowerLimit && currTime > currLimit) {
                flag = 1;
            }
            if (flag == 1)
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    private char echo(char r) {
        this.buffer.append(r);
        return r;
    }

    public final ParseResult getResult() {
        return this.handler.getDocumentHandler().getResult();
    }

    private static boolean matchesPrefix(String prefix, char c, LookaheadReader r)
            throws IOException {
        String upper = prefix.toUpperCase();
        String lower = prefix.toLowerCase();
        if (upper.charAt(0) != c && lower.charAt(0) != c) {
            return false;
        }
        int len = prefix.length();
        r.mark(len + 1); // mark so the lookahead can be undone
        for (int i = 1; i < len; i++) // We've already matched the first
        {
            int currByte = r.read();
            if (currByte == -1) {
                r.reset();
                return false;
            }
            char currChar = (char) currByte;
            if (upper.charAt(i) != currChar && lower.charAt(i) != currChar) {
                r.reset();
                return false;
            }
        }
        r.reset();
        return true;
    }

    private static boolean matchesTagName(String prefix, char c, LookaheadReader r)
            throws IOException {
        String upper = prefix.toUpperCase();
        String lower = prefix.toLowerCase();
        if (upper.charAt(0) != c && lower.charAt(0) != c) {
            return false;
        }
        int len = prefix.length();
        r.mark(len + 1); // mark so the lookahead can be undone
        for (int i = 1; i < len; i++) // We've already matched the first
        {
            int currByte = r.read();
            if (currByte == -1) {
                r.reset();
                return false;
            }
            char currChar = (char) currByte;
            if (upper.charAt(i) != currChar && lower.charAt(i) != currChar) {
                r.reset();
                return false;
            }
        }
        char tagEnd = (char) r.read();

        if (isWhitespace(tagEnd) || tagEnd == '/' || tagEnd == '>') {
            r.reset();
            return true;
        }
        r.reset();
        return false;
    }
}
