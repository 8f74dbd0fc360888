/*
 * Collects an entire response stream into a byte array: handle reads until end of stream, and
 * getContent returns the bytes, or null before handle has run.
 */
package com.lanrebex.util;

import com.lanrebex.HttpResponse;
import com.lanrebex.UserAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Implements a binary data handler.  The content returned is a byte array.
 *
 */
public class HandlerForBinary implements Handler<byte[]> {

	private byte[] content;
	
	public HandlerForBinary(){}
	
	@Override
	public void handle(UserAgent userAgent, HttpResponse response, InputStream stream, BufferedReader sr) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int read = 0;
		// Reads in 16384-byte chunks, writing only the count actually read each time.
		while ((read = stream.read(buffer, 0, 16384)) != -1){
			out.write(buffer, 0, read);
		}
		out.flush();

		this.content = out.toByteArray();
	}
	public HttpResponse getResponse(){
		// Always returns null, since handle does not keep the response.
		return null;
	}
	@Override
	public byte[] getContent() {
		return content;
	}

}
