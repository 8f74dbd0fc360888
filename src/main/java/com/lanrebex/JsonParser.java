/*
 * Turns JSON-like text into a sequence of callbacks on a JsonBuilder, reading one character at a
 * time. It tolerates single quotes, unquoted names and values, missing colons and missing commas.
 * tokenize resets the builder, then drives a set of local boolean mode flags; the first flag
 * tested in the long if-else chain decides how each character is handled, so the order of those
 * tests matters. A stack of ParseContext entries records whether the innermost open container is
 * an object or a list, which decides how a character is read once a nested container closes. The
 * raw input is kept for getText, and builder.finish is called once the input runs out.
 */
package com.lanrebex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

/**
 * IMPLEMENTATION NOTE: this class: 
 * <pre>
 *   1. is source agnostic (caller is responsible for providing the reader)
 *   2. accepts/parses one char at a time (good for streams of unknown size)
 * </pre>
 */
final class JsonParser {
  
  /**
   * Receives every callback and must be set before tokenize, which calls its reset first and its
   * finish last.
   */
  private JsonBuilder builder;
  /**
   * Holds every character read, backslashes included, so getText returns the raw text of the
   * last tokenize call.
   */
  private StringBuilder text = new StringBuilder();
  
  /**
   * Replaced with an empty stack on each tokenize call; MEMBER is pushed for '{' and LIST for '[',
   * and the matching close pops one entry.
   */
  private Stack<ParseContext> contextStack;
  
  /**
   * OUTER is never pushed; tokenize uses it to stand for an empty stack, which means the root
   * object has been closed.
   */
  static enum ParseContext {
    LIST, MEMBER, OUTER
  }
  
  public JsonParser() {}
  
  public final void setBuilder(JsonBuilder builder) {
    this.builder = builder;
  }
  
  public final JsonBuilder getBuilder() {
    return builder;
  }
  
  /**
   * Returns an empty string before the first tokenize call, since text starts as an empty builder.
   */
  public final String getText() {
    return text.toString();
  }
  
  /**
   * Tests whether the character is a whitespace character
   */
  private static boolean isWhitespace(char c) {
    // Only space, line feed, carriage return and tab count; other characters such as a form feed
    // are treated as content.
    return c == ' ' || c == '\n' || c == '\r' || c == '\t' ? true : false;
  }
  
  private void pushMember() {
    contextStack.push(ParseContext.MEMBER);
  }
  
  private void pushList() {
    contextStack.push(ParseContext.LIST);
  }
  
  private void popContext() {
    contextStack.pop();
  }
  
  /**
   * Wraps the string in a buffered reader and runs the character loop on it, so the builder and
   * getText reflect this string afterwards.
   */
  public final void tokenize(String json) {
    StringReader reader = new StringReader(json);
    try {
      tokenize(new BufferedReader(reader));
    } catch (IOException e) {
      // never happens
    }
    reader.close();
  }
  
  /**
   * All parser state except builder, text and the stack lives in local flags, so each call starts
   * fresh and nothing carries over between calls. Characters before the root '{' are recorded in
   * text but produce no callbacks.
   */
  public final void tokenize(BufferedReader reader) throws IOException {
    builder.reset();
    text = new StringBuilder();
    contextStack = new Stack<ParseContext>();
    boolean isRootMember = true; //waiting for the root '{'
    boolean tokenizingObject = false; //just after '{'
    boolean tokenizingArray = false; //just after '['
    boolean tokenizingName = false;
    boolean awaitingColon = false; //name finished, ':' not yet seen
    boolean tokenizingColon = false; //':' seen, value not yet started
    boolean tokenizingBareValue = false; //value of an object member
    boolean tokenizingBareValue_listContext = false; //value of a list
    // The quote flags are shared by names, member values and list values; whichever mode flag is
    // set says which of those the quote belongs to.
    boolean doubleQuoted = false, singleQuoted = false, unquoted = false;
    boolean tokenizingBareValueAwaitComma = false; //member value finished
    boolean tokenizingComma = false; //',' seen within an object
    boolean tokenizingBareValue_listContextSkipWhitespace = false; //list value finished
    boolean tokenizingBareValue_listContextAwaitComma = false; //',' seen within a list
    boolean escaped = false;
    char c;
    int cint;
    
    while ((cint = reader.read()) != -1){
      c = (char) cint;
      text.append(c);
      // A backslash goes into text but is never passed to the builder; it only marks the next
      // character, and escaped is cleared at the end of that iteration. Two backslashes deliver
      // one backslash with escaped set.
      if (!escaped) {
        if (c == '\\') {
          escaped = true;
          continue;
        }
      }
    
      if (tokenizingBareValue) {
        if (doubleQuoted) {
          // Only an unescaped double quote closes the value; an escaped one is handed over as an
          // ordinary quote with the escape flag cleared.
          if (c == '"') {
            if (!escaped) {
              doubleQuoted = false;
              tokenizingBareValue = false;
              tokenizingBareValueAwaitComma = true;
              builder.endValue();
            }
            else {
              builder.appendChar(c, false);
            }
          }
          else {
            // Other characters carry the escape flag, leaving the meaning of a sequence such as a
            // backslash followed by n to the builder.
            builder.appendChar(c, escaped);
          }
        }
        else if (unquoted) {
          // An unquoted member value runs until ',', '}' or a line break, and spaces, tabs and ']'
          // stay in it. For example, in {a: 1 2 ] , b:3} the value text is "1 2 ] ".
          if (c == ',') {
            unquoted = false;
            tokenizingBareValue = false;
            builder.endValue();
            tokenizingComma = true;
          }
          else if (c == '}') {
            unquoted = false;
            tokenizingBareValue = false;
            builder.endValue();
            // '}' ends both the value and the object it belongs to, so the next character is read
            // in the context under it.
            builder.endObject();
            popContext();
          }
          else if (c != '\r' && c != '\n') {
            builder.appendChar(c, escaped);
          }
          else {
            // A line break ends only the value; the member still waits for a ',' or '}' on a later
            // line.
            unquoted = false;
            tokenizingBareValue = false;
            tokenizingBareValueAwaitComma = true;
            builder.endValue();
          }
        }
        else if (singleQuoted) {
          // Single-quoted values follow the double-quoted rules with ' as the delimiter, so a
          // double quote inside them is plain content.
          if (c == '\'') {
            if (!escaped) {
              singleQuoted = false;
              tokenizingBareValue = false;
              tokenizingBareValueAwaitComma = true;
              builder.endValue();
            }
            else {
              builder.appendChar(c, false);
            }
          }
          else {
            builder.appendChar(c, escaped);
          }
        }
      }
      else if (tokenizingName) {
        if (doubleQuoted) {
          if (c == '"') {
            if (!escaped) {
              doubleQuoted = false;
              tokenizingName = false;
              awaitingColon = true;
              builder.endName();
            }
            else {
              builder.appendChar(c, false);
            }
          }
          else {
            builder.appendChar(c, escaped);
          }
        }
        else if (unquoted) {
          // An unquoted name ends at ':', or at '}' where it gets a null value, so {a} yields name
          // a with a null value.
          if (c == ':') {
            unquoted = false;
            tokenizingName = false;
            builder.endName();
            tokenizingColon = true;
          }
          else if (c == '}') {
            unquoted = false;
            tokenizingName = false;
            builder.endName();
            builder.startValue(0); //null
            builder.endValue();
            builder.endObject();
            popContext();
          }
          else if (c != '\r' && c != '\n') {
            builder.appendChar(c, escaped);
          }
          else {
            // A line break ends the name, and the colon is then looked for on the following lines.
            unquoted = false;
            tokenizingName = false;
            awaitingColon = true;
            builder.endName();
          }
        }
        else if (singleQuoted) {
          if (c == '\'') {
            if (!escaped) {
              singleQuoted = false;
              tokenizingName = false;
              awaitingColon = true;
              builder.endName();
            }
            else {
              builder.appendChar(c, false);
            }
          }
          else {
            builder.appendChar(c, escaped);
          }
        }
      }
      else if (awaitingColon) {
        // Reached after a quoted name or one ended by a line break; whitespace between the name
        // and the colon is skipped.
        if (!isWhitespace(c)) {
          if (c == ':') {
            awaitingColon = false;
            tokenizingColon = true;
          }
          else {
            //missing ':', treat the char as the start of the value
            awaitingColon = false;
            // With no colon, the character starts the value, so {"a" "b"} yields member a with
            // value b.
            if (c == '"') {
              tokenizingBareValue = true;
              doubleQuoted = true;
              builder.startValue(2);
            }
            else if (c == '{') {
              tokenizingObject = true;
              builder.startObject();
              pushMember();
            }
            else if (c == '[') {
              builder.startArray();
              pushList();
              tokenizingArray = true;
            }
            else if (c == ',') {
              builder.startValue(0); //null
              builder.endValue();
              tokenizingComma = true;
            }
            else if (c == '}') {
              builder.startValue(0); //null
              builder.endValue();
              builder.endObject();
              popContext();
            }
            else if (c == '\'') {
              tokenizingBareValue = true;
              singleQuoted = true;
              builder.startValue(1);
            }
            else {
              tokenizingBareValue = true;
              unquoted = true;
              builder.startValue(0);
              builder.appendChar(c);
            }
          }
        }
      }
      else if (tokenizingColon) {
        // Whitespace after ':' is skipped, and the first other character picks the argument to
        // startValue: 2 for a double quote, 1 for a single quote, 0 for unquoted text or a null
        // value.
        if (!isWhitespace(c)) {
          if (c == '\"') {
            tokenizingColon = false;
            tokenizingBareValue = true;
            doubleQuoted = true;
            builder.startValue(2);
          }
          else if (c == '{') {
            tokenizingColon = false;
            tokenizingObject = true;
            builder.startObject();
            pushMember();
          }
          else if (c == '[') {
            tokenizingColon = false;
            builder.startArray();
            pushList();
            tokenizingArray = true;
          }
          else if (c == ',') {
            tokenizingColon = false;
            builder.startValue(0); //null
            builder.endValue();
            tokenizingComma = true;
          }
          else if (c == '}') {
            tokenizingColon = false;
            tokenizingBareValue = false;
            builder.startValue(0); //null
            builder.endValue();
            builder.endObject();
            popContext();
          }
          else if (c == '\'') {
            tokenizingColon = false;
            tokenizingBareValue = true;
            singleQuoted = true;
            builder.startValue(1);
          }
          else {
            tokenizingColon = false;
            tokenizingBareValue = true;
            unquoted = true;
            // The opening character of unquoted text is content, so it is passed on rather than
            // dropped, through the overload without an escape flag.
            builder.startValue(0);
            builder.appendChar(c);
          }
        }
      }
      else if (!tokenizingObject && !tokenizingComma) {
        // List items use startBareValue and endBareValue, unlike member values, and are never
        // given names.
        if (tokenizingBareValue_listContext) {
          if (doubleQuoted) {
            if (c == '"') {
              if (!escaped) {
                doubleQuoted = false;
                tokenizingBareValue_listContext = false;
                builder.endBareValue();
                tokenizingBareValue_listContextSkipWhitespace = true;
              }
              else {
                builder.appendChar(c, false);
              }
            }
            else {
              builder.appendChar(c, escaped);
            }
          }
          else if (unquoted) {
            // An unquoted list item ends at ',', ']' or a line break; a '}' stays in its text.
            if (c == ',') {
              unquoted = false;
              tokenizingBareValue_listContext = false;
              builder.endBareValue();
              // This flag means the comma has been seen and the next item is awaited, which the
              // last branch of this block handles.
              tokenizingBareValue_listContextAwaitComma = true;
            }
            else if (c == ']') {
              unquoted = false;
              tokenizingBareValue_listContext = false;
              builder.endBareValue();
              builder.endArray();
              popContext();
            }
            else if (c != '\r' && c != '\n') {
              builder.appendChar(c, escaped);
            }
            else {
              unquoted = false;
              tokenizingBareValue_listContext = false;
              builder.endBareValue();
              tokenizingBareValue_listContextSkipWhitespace = true;
            }
          }
          else if (singleQuoted) {
            if (c == '\'') {
              if (!escaped) {
                singleQuoted = false;
                tokenizingBareValue_listContext = false;
                builder.endBareValue();
                tokenizingBareValue_listContextSkipWhitespace = true;
              }
              else {
                builder.appendChar(c, false);
              }
            }
            else {
              builder.appendChar(c, escaped);
            }
          }
        }
        else if (tokenizingBareValueAwaitComma) {
          // Reached after a member value has ended; whitespace is skipped until ',' or '}'.
          if (!isWhitespace(c)) {
            if (c == ',') {
              tokenizingBareValueAwaitComma = false;
              tokenizingComma = true;
            }
            else if (c == '}') {
              tokenizingBareValueAwaitComma = false;
              builder.endObject();
              popContext();
            }
            else {
              //missing ',', treat the char as the start of the next name
              tokenizingBareValueAwaitComma = false;
              // Without a comma, the character starts the next name, so {"a":"1" "b":"2"} still
              // yields two members.
              if (c == '"') {
                tokenizingName = true;
                doubleQuoted = true;
                builder.startName(2);
              }
              else if (c == ':') {
                builder.startName(0); //null
                builder.endName();
                tokenizingColon = true;
              }
              else if (c == '\'') {
                tokenizingName = true;
                singleQuoted = true;
                builder.startName(1);
              }
              else {
                tokenizingName = true;
                unquoted = true;
                builder.startName(0);
                builder.appendChar(c);
              }
            }
          }
        }
        else if (!tokenizingArray && !tokenizingBareValue_listContextAwaitComma) {
          // Reached after a quoted list item or one ended by a line break; whitespace is skipped
          // until ',', ']' or, with the comma missing, the next item.
          if (tokenizingBareValue_listContextSkipWhitespace) {
            if (!isWhitespace(c)) {
              if (c == ',') {
                tokenizingBareValue_listContextSkipWhitespace = false;
                tokenizingBareValue_listContextAwaitComma = true;
              }
              else if (c == ']') {
                tokenizingBareValue_listContextSkipWhitespace = false;
                builder.endArray();
                popContext();
              }
              else {
                tokenizingBareValue_listContextSkipWhitespace = false;
                if (c == '"') {
                  tokenizingBareValue_listContext = true;
                  doubleQuoted = true;
                  builder.startBareValue(2);
                }
                else if (c == '{') {
                  tokenizingObject = true;
                  builder.startObject();
                  pushMember();
                }
                else if (c == '[') {
                  builder.startArray();
                  pushList();
                  tokenizingArray = true;
                }
                else if (c == '\'') {
                  tokenizingArray = false;
                  tokenizingBareValue_listContextAwaitComma = false;
                  tokenizingBareValue_listContext = true;
                  singleQuoted = true;
                  builder.startBareValue(1);
                }
                else {
                  tokenizingBareValue_listContext = true;
                  unquoted = true;
                  builder.startBareValue(0);
                  builder.appendChar(c);
                }
              }
            }
          }
          else if (isRootMember) {
            if (c == '{') {
              builder.startObject();
              isRootMember = false;
              tokenizingObject = true;
              pushMember();
            }
          }
          else {
            // Reached after a nested container has closed; the innermost open container decides
            // how the next character is read.
            ParseContext context = contextStack.size() > 0 ? contextStack.peek() : ParseContext.OUTER;
            if (!isWhitespace(c)) {
              // Inside an object, a name character starts the next member directly, so a missing
              // comma after a nested object is tolerated.
              if (context == ParseContext.MEMBER) {
                if (c == ',') {
                  tokenizingComma = true;
                }
                else if (c == '\"') {
                  tokenizingName = true;
                  doubleQuoted = true;
                  builder.startName(2);
                }
                else if (c == '}') {
                  builder.endObject();
                  popContext();
                }
                else if (c == '\'') {
                  tokenizingName = true;
                  singleQuoted = true;
                  builder.startName(1);
                }
                else {
                  tokenizingName = true;
                  unquoted = true;
                  builder.startName(0);
                  builder.appendChar(c);
                }
              }
              else if (context == ParseContext.LIST) {
                // Inside a list, ',' waits for the next item, and with the comma missing the
                // character starts the next item.
                if (c == ',') {
                  tokenizingBareValue_listContextAwaitComma = true;
                }
                else if (c == '\"') {
                  tokenizingBareValue_listContext = true;
                  doubleQuoted = true;
                  builder.startBareValue(2);
                }
                else if (c == '{') {
                  tokenizingObject = true;
                  builder.startObject();
                  pushMember();
                }
                else if (c == '[') {
                  builder.startArray();
                  pushList();
                  tokenizingArray = true;
                }
                else if (c == ']') {
                  builder.endArray();
                  popContext();
                }
                else if (c == '\'') {
                  tokenizingBareValue_listContext = true;
                  singleQuoted = true;
                  builder.startBareValue(1);
                }
                else {
                  tokenizingBareValue_listContext = true;
                  unquoted = true;
                  builder.startBareValue(0);
                  builder.appendChar(c);
                }
              }
              else if (context == ParseContext.OUTER) {
                // With the root closed, the first non-whitespace character is consumed and only
                // rearms the wait for '{'. So in {} x{"a":1} the x is dropped and the second
                // object is delivered.
                isRootMember = true;
              }
            }
          }
        }
        else if (!isWhitespace(c)) {
          if (c == '\"') {
            tokenizingArray = false;
            tokenizingBareValue_listContextAwaitComma = false;
            tokenizingBareValue_listContext = true;
            doubleQuoted = true;
            builder.startBareValue(2);
          }
          else if (c == '{') {
            tokenizingArray = false;
            tokenizingBareValue_listContextAwaitComma = false;
            tokenizingObject = true;
            builder.startObject();
            pushMember();
          }
          else if (c == '[') {
            // A nested '[' keeps tokenizingArray set, so its first item is read by this same
            // branch.
            builder.startArray();
            pushList();
            tokenizingArray = true;
            tokenizingBareValue_listContextAwaitComma = false;
          }
          else if (c == ']') {
            builder.endArray();
            popContext();
            tokenizingArray = false;
            tokenizingBareValue_listContextAwaitComma = false;
          }
          else if (c != ',') {
            if (c == '\'') {
              tokenizingArray = false;
              tokenizingBareValue_listContextAwaitComma = false;
              tokenizingBareValue_listContext = true;
              singleQuoted = true;
              builder.startBareValue(1);
            }
            else {
              tokenizingArray = false;
              tokenizingBareValue_listContextAwaitComma = false;
              tokenizingBareValue_listContext = true;
              unquoted = true;
              builder.startBareValue(0);
              builder.appendChar(c);
            }
          }
        }
      }
      else if (!isWhitespace(c)) {
        // Right after '{' or a comma in an object, the character starts a name, while '}' closes
        // the object, so {} and {"a":1,} are accepted.
        if (c == '"') {
          tokenizingObject = false;
          tokenizingComma = false;
          tokenizingName = true;
          doubleQuoted = true;
          builder.startName(2);
        }
        else if (c == '}') {
          tokenizingObject = false;
          tokenizingComma = false;
          builder.endObject();
          popContext();
        }
        else if (c == ':') {
          tokenizingObject = false;
          tokenizingComma = false;
          builder.startName(0); //null
          builder.endName();
          tokenizingColon = true;
        }
        else if (c == '\'') {
          tokenizingObject = false;
          tokenizingComma = false;
          tokenizingName = true;
          singleQuoted = true;
          builder.startName(1);
        }
        else {
          tokenizingObject = false;
          tokenizingComma = false;
          tokenizingName = true;
          unquoted = true;
          builder.startName(0);
          builder.appendChar(c);
        }
      }
      
      // Clearing here limits the escape to the one character after the backslash; the backslash
      // itself skipped this step through continue.
      if (escaped) {
        escaped = false;
      }
    }
    // The reader is closed here for both overloads, including a reader supplied by the caller.
    reader.close();
    // At end of input, an open name is ended and gets a null value (a name already ended before
    // ':' or a value is not ended again), and an open value is closed; containers
    // still open are not closed here. None of this runs if input ended before the root '{' or
    // right after a '{' or '['.
    if (!isRootMember && !tokenizingObject && !tokenizingArray) {
      if (tokenizingName || awaitingColon || tokenizingColon) {
        if (tokenizingName) builder.endName();
        builder.startValue(0);
        builder.endValue();
      }
      else if (tokenizingBareValue) {
        builder.endValue();
      }
      else if (tokenizingBareValue_listContext) {
        builder.endBareValue();
      }
    }
    // Called even when objects or arrays are still open or the root '{' never appeared.
    builder.finish();
  }
  
}
