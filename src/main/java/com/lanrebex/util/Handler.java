package com.lanrebex.util;

import com.lanrebex.HttpResponse;
import com.lanrebex.UserAgent;

import java.io.BufferedReader;
import java.io.InputStream;

/**
 * Provides support for processing of data.  The resulting data can be returned with .getContent().  
 *
 */
public interface Handler<T> {
	/**
	 * Handles the content stream, headers, reader, etc..
	 * 
	 * @param userAgent
	 * @param response
	 * @param stream
	 * @param sr
	 * @throws Exception
	 */
	public abstract void handle(UserAgent userAgent, HttpResponse response, InputStream stream, BufferedReader sr) throws Exception;
	/**
	 * Returns the content parsed by this Handler
	 */
	public abstract T getContent();

}
