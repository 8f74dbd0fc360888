package com.lanrebex;

import com.lanrebex.util.MultiMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP response holding the requested url, response headers, status code, message
 * and whether it was served from cache, stored as entries of a LinkedHashMap.
 */
public class HttpResponse extends LinkedHashMap {
	
	/**
	 * requestURL is the first entry, so toString always lists it first.
	 */
	HttpResponse(String requestUrlData) {
		put("requestURL", requestUrlData);
	}
	
	/**
	 * @return String of URL that request was made
	 */
	public String getRequestedUrlMsg() {
		return (String) get("requestURL");
	}
	
	/**
	 * @param headers MultiMap
	 */
	final void setHeaders(MultiMap<String, String> headers) {
		put("responseHeaders", headers);  //allow multiple headers with same name
	}
	/**
	 * @return MultiMap of Http response headers or null, if no headers
	 */
	public MultiMap<String, String> getHeaders() {
		// Null until setHeaders has been called.
		return ((MultiMap<String, String>) get("responseHeaders"));
	}
	
	/**
	 * @param name String
	 * @return last header with that (case-insensitive) name or null, if no such named header
	 */
	public String getHeader(String name) {
		MultiMap<String, String> map = getHeaders();
		if (map != null) {
			List<String> values = map.getIgnoreCase(name);
			if (values != null && values.size() > 0) {
				// When a name repeats, the last value wins: values [a, b] give b.
				return values.get(values.size() - 1);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * @param string
	 */
	final void setMessage(String string) {
		put("message",string);
	}
	
	/**
	 * @return message returned by the server or null if no message
	 */
	public String getMessage() {
		return (String) get("message");
	}
	
	/**
	 * @param statusCode int
	 */
	final void setStatus(int statusCode) {
		put("status", statusCode);
	}
	
	/**
	 * @return status code returned by the server, or -1 if none
	 */
	public int getStatus() {
		// -1 stands for "no status set", because setStatus was never called.
		Integer i =  (Integer) get("status");
		if (i == null)
			return -1;
		else
			return i.intValue();
	}

	
	/**
	 * @param b
	 */
	final void setCached(boolean b) {
		put("cached", b);
	}
	
	/**
	 * @return true, if result was a valid result from local cache
	 */
	public boolean cached() {
		// False when setCached was never called.
		Boolean  b = (Boolean) get("cached");
		if (b != null) {
			return b.booleanValue();
		}
		return false;
	}
	
	/**
	 * Prints entries in insertion order. A MultiMap value, such as the response headers, gets one
	 * indented line per header; null values print as "null".
	 */
	@Override
	public String toString() {	
		  Map<String, ? extends Object> m = this;
		  StringBuilder sb = new StringBuilder();
	  
	      List<String> keys = new ArrayList<String>(m.keySet());
	      
	      // Iterate over all the entries in the map appending to the string builder.
	      for (int index = 0; index < keys.size(); index++) {
	          String key = keys.get(index).toString();
	         
	      	Object value = m.get(key);
	      	if ((value instanceof MultiMap)) {
	      		MultiMap<String, String> headers = (MultiMap<String, String>) value;
	    			String headersString = ("    " +
	    		headers.toString(": ", "\n    ", false, "null"));
	    		  sb.append(  "  " + key  + ":\n");
	    		  sb.append( headersString + "\n");
	    		  continue;
	      	} 
	      	String s;
	  				if (value == null) {
	  					s = "null";
	  				}
	  				else
	  					s=value.toString();
		  		sb.append(  "  " + key  + ": " + s + "\n");
	     }
	      
	      return sb.toString();
	}
}
