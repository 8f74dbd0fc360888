/*
 * Passes a response's reader to a JSON parser and exposes the parsed text and the built root node.
 */
package com.lanrebex;

import com.lanrebex.util.Handler;

import java.io.BufferedReader;
import java.io.InputStream;

final class JsonHandler implements Handler {
	private JsonParser parser = null;
	
	@Override
	public final void handle(UserAgent ua, HttpResponse response, InputStream stream, BufferedReader reader) throws Exception {
		try {
			// One parser, made on the first call, is reused by later calls; the reader is closed
			// in finally even when tokenize throws.
			if (parser==null) {
				parser = new JsonParser();
				parser.setBuilder(new JsonBuilder());
			}
			
			parser.tokenize(reader);
		} catch(Exception e){
			throw e;
		} finally {
			if (reader!=null) {
				reader.close();
			}
		}
	}

	
	public final String getText() {
	    if(parser!=null) {
	    	return parser.getText();
	    } else {
	    	return "";
	    }
	}
	
	public final JNode getRoot() {
		// parser is null until handle has run, so calling this first throws NullPointerException.
		JsonBuilder jsonBuilder = parser.getBuilder();
		return jsonBuilder.root;
	}

	@Override
	public final Object getContent() {
		return getRoot();
	}	
}
