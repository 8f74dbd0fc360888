/*
 * Reads the whole character reader into a String, ignoring the raw stream; getContent returns it,
 * or null before handle has run.
 */
package com.lanrebex.util;

import com.lanrebex.HttpResponse;
import com.lanrebex.UserAgent;

import java.io.BufferedReader;
import java.io.InputStream;

/**
 * Implements a text data handler.  The content returned is a String.
 *
 */
public class HandlerForText implements Handler<String> {

	private String content;
	
	public HandlerForText(){}
	
	@Override
	public void handle(UserAgent userAgent, HttpResponse response, InputStream stream, BufferedReader sr) throws Exception {

		StringBuilder builder = new StringBuilder();
		int read = 0;
		
		// The finally block closes the reader even when a read throws.
		try {
			while ((read = sr.read()) != -1){
				// read returns -1 only at end of input, so every other value fits in a char.
				builder.append((char) read);
			}
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
		
		content = builder.toString();

	}
	public HttpResponse getResponse(){
		// Always returns null, since handle does not keep the response.
		return null;
	}
	@Override
	public String getContent() {
		return content;
	}

}
