package com.lanrebex;

import com.lanrebex.util.IOUtil;
import com.lanrebex.util.MultiMap;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request description built only through the static make methods, since the constructor is
 * private. Methods are the TYPE_ constants and encodings are the ENCTYPE_ constants.
 */
public class HttpRequest {
	private short method;
	private String url;
	private  MultiMap<String, String> nameValuePairs;
	private String content;
	private short enctype;
	private  MultiMap<String, File> nameFilePairs;
	private Map <String, String> additionalHeaders;
	private File tempFile=null; 
	public static final short ENCTYPE_MULTIPART_FORM_DATA = 10;
	public static final short ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED = 11;
	public static final short ENCTYPE_TEXT_PLAIN = 12;
	public static final short ENCTYPE_NA = -1;
	public static final short TYPE_POST = 1;
	public static final short TYPE_GET = 2;
	public static final short TYPE_HEAD = 3;	
	public static final short TYPE_DELETE = 4;
	public static final short TYPE_PUT = 5;
	
	/**
	 * Null collections become empty ones, so the getters never return null for pairs, files or
	 * headers. Non-null collections are stored as given, so later changes by the caller show up in
	 * this request.
	 */
	private HttpRequest(short method, String url, 
			short enctype,
			MultiMap<String, String> nameValuePairs,
			MultiMap<String, File> nameFilePairs,
			String content,
			Map <String, String> additionalHeaders
			) {	
		this.enctype = enctype;

		if (nameFilePairs != null)	
			this.nameFilePairs = nameFilePairs;
		else
			this.nameFilePairs = new MultiMap<String, File>();

		if (nameValuePairs != null)
			this.nameValuePairs = nameValuePairs;
		else
			this.nameValuePairs = new MultiMap<String, String>();
		
		if(additionalHeaders != null)
			this.additionalHeaders = additionalHeaders;
		else
			this.additionalHeaders = new LinkedHashMap<String, String>();
		
		// A null url is only reported and construction continues. asUrl and toString will then
		// throw NullPointerException.
		if(url == null) {
			IOUtil.report("HttpRequest.HttpRequest; null url parameter");
		}
		
		// Content on a non-PUT request is only reported; it is still stored below.
		if (method != HttpRequest.TYPE_PUT && content != null) {
			IOUtil.report("HttpRequest.HttpRequest; content present for non-PUT request");
		}


		this.content = content;
		this.method = method;
		
		this.url = url;
	}
	
	/**
	 * Generates HttpRequest with all parameters.
	 * 
	 * @param httpMethod  one of the HttpRequest.TYPE_ constants
	 * @param url
	 * @param enctype
	 * @param nameValuePairs
	 * @param nameFilePairs
	 * @param content
	 * @param additionalHeaders
	 * @return HttpRequest
	 */
	public static HttpRequest make(short httpMethod, String url, 
			short enctype,
			MultiMap<String, String> nameValuePairs,
			MultiMap<String, File> nameFilePairs,
			String content,
			Map <String, String> additionalHeaders
			) {
		
		return new HttpRequest(httpMethod, url,
				enctype,
				nameValuePairs,
				nameFilePairs,
				content, 
				additionalHeaders);
	}

	/**
	 * Generates an HTTP GET request.     
	 * 
	 * @param url base url
	 * @param nameValuePairs name-value pairs for url
	 * @param additionalHeaders header name:value pairs for HTTP request
	 * @return HttpRequest
	 */
	public static HttpRequest makeGET(String url, 
			MultiMap<String, String> nameValuePairs,
			Map <String, String> additionalHeaders) {

		// The pairs of a GET end up in the url via asUrl rather than in a body.
		return new HttpRequest(HttpRequest.TYPE_GET, url, 
				HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED,
				nameValuePairs, 
				null, null, additionalHeaders);
	}

	/**
	 * Generates an HTTP GET request.
	 * 
	 * @param url  base url
	 * @return HttpRequest
	 */
	public static HttpRequest makeGET(String url) {

		return new HttpRequest(HttpRequest.TYPE_GET, url, 
				HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED, null, null,
				null, null);
	}

	/**
	 * Generates an HTTP POST request.  
	 * 
	 * @param url 
	 * @param enctype  HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED, 
	 *        HttpRequest.ENCTYPE_MULTIPART_FORM_DATA or HttpRequest.ENCTYPE_TEXT_PLAIN
	 * @param nameValuePairs 
	 * @param nameFilePairs 
	 * @param additionalHeaders
	 * @return HttpRequest
	 */
	public static HttpRequest makePOST(String url, 
			short enctype,
			final MultiMap<String, String> nameValuePairs,
			MultiMap<String, File> nameFilePairs,
			Map <String, String> additionalHeaders) 
	{
		
		// A POST never carries content; its data is the name-value and name-file pairs.
		return new HttpRequest(HttpRequest.TYPE_POST, url , 
				enctype, nameValuePairs, nameFilePairs, null, additionalHeaders);
	}

	/**
	 * Generates an HTTP POST request.  
	 * 
	 * @param url
	 * @param nameValuePairs 
	 * @return HttpRequest
	 */
	public static HttpRequest makePOST(String url, MultiMap<String, String> nameValuePairs) {

		return new HttpRequest(HttpRequest.TYPE_POST, url,
				HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED, 
				nameValuePairs, null, null, null);
	}
	
	
	/**
	 * Generates an HTTP PUT request.  
	 * 
	 * @param url
	 * @param content
	 * @param additionalHeaders
	 * @return HttpRequest
	 */
	public static HttpRequest makePUT(String url, String content, 
			Map <String, String> additionalHeaders) {

		// PUT sends only content, so there are no pairs and the enctype is ENCTYPE_NA.
		return new HttpRequest(HttpRequest.TYPE_PUT, url ,
				HttpRequest.ENCTYPE_NA, null, null, content, additionalHeaders);
	}


	/**
	 * Generates an HTTP PUT request. 
	 * 
	 * @param url
	 * @param content 
	 * @return HttpRequest
	 */
	public static HttpRequest makePUT(String url, String content) {

		return new HttpRequest(HttpRequest.TYPE_PUT, url , 
				HttpRequest.ENCTYPE_NA, null, null, content, null);
	}
	
	/**
	 * Generates an HTTP DELETE request.   
	 * 
	 * @param url
	 * @param additionalHeaders
	 * @return HttpRequest
	 */
	public static HttpRequest makeDELETE(String url, 
			Map <String, String> additionalHeaders) {

		return new HttpRequest(HttpRequest.TYPE_DELETE, url ,
				HttpRequest.ENCTYPE_NA, null, null, null, additionalHeaders);
	}

	/**
	 * Generates an HTTP DELETE request.  
	 * 
	 * @param url
	 * @return HttpRequest
	 */
	public static HttpRequest makeDELETE(String url) {

		return new HttpRequest(HttpRequest.TYPE_DELETE, url , 
				HttpRequest.ENCTYPE_NA, null, null, null, null);
	}
	
	/**
	 * Generates an HTTP HEAD request. 
	 * 
	 * @param url
	 * @param additionalHeaders
	 * @return HttpRequest
	 */
	public static HttpRequest makeHEAD(String url, 
			Map <String, String> additionalHeaders) {

		return new HttpRequest(HttpRequest.TYPE_HEAD, url ,
				HttpRequest.ENCTYPE_NA, null, null, null, additionalHeaders);
	}


	/**
	 * Generates an HTTP HEAD request. 
	 * 
	 * @param url
	 * @return HttpRequest
	 */
	public static HttpRequest makeHEAD(String url) {

		return new HttpRequest(HttpRequest.TYPE_HEAD, url, 
				HttpRequest.ENCTYPE_NA, null, null, null, null);
	}

	/**
	 * Returns additionalHeaders Map of header names(keys) and header values. 
	 * 
	 * @return the additionalHeaders
	 */
	public Map<String, String> getAdditionalHeaders() {
		// Returns the stored map itself, so changes to it change this request's headers.
		return additionalHeaders;
	}

	/**
	 * Returns content
	 * 
	 * @return the content 
	 */
	public String getContent() {
		return content;
	}


	/**
	 * Returns HTTP request method
	 * 
	 * @return the method
	 */
	public short getMethod() {
		return method;
	}

	/**
	 * Returns URL specified in request
	 * 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets enctype 
	 * 
	 * @param enctype
	 */
	public void setEnctype(short enctype) {
		this.enctype = enctype;
	}

	/**
	 * Returns enctype
	 * 
	 * @return the enctype
	 */
	public short getEnctype() {
		return enctype;
	}

	/**
	 * Returns the name-file pairs.
	 * 
	 * @return MultiMap<String, File> 
	 */
	public MultiMap<String, File> getNameFilePairs() {
		return nameFilePairs;
	}

	/**
	 * Replaces all pairs with that (case-insensitive) name by the given pair.
	 * 
	 * @param name
	 * @param value
	 */
	public void setNameValuePair(String name, String value) {
		// Removal must come first, or the pair just added would be removed with the old ones.
		removeNameValuePairs(name);
		addNameValuePair(name, value);
	}

	/**
	 * Adds a name and value as a pair to the collection of name-value pairs
	 * 
	 * @param name
	 * @param value
	 */
	public void addNameValuePair(String name, String value) {
		nameValuePairs.put(name, value);
	}

	/**
	 * Removes ALL name value pairs that have the same (case-insensitive) name.
	 * 
	 * @param name
	 */
	public void removeNameValuePairs(String name) {
		// The match ignores case, but addNameValuePair stores the name exactly as given.
		nameValuePairs.removeAllIgnoreCase(name);
	}

	/**
	 * Returns nameValuePairs MultiMap
	 * 
	 * @return nameValuePairs
	 */
	public MultiMap<String, String> getNameValuePairs() {
		return nameValuePairs;
	}
	

	/**
	 * @param method
	 * @return name of the HTTP method, or the number if unknown
	 */
	public static String methodToString(short method) {
		switch (method) {
		case TYPE_POST: return "POST";
		case TYPE_GET: return "GET";
		case TYPE_HEAD: return "HEAD";
		case TYPE_DELETE: return "DELETE";
		case TYPE_PUT: return "PUT";
		}

		// An unknown code such as 7 becomes "7".
		return String.valueOf(method);
	}

	/**
	 * @param enctype
	 * @return name of the enctype, or the number if unknown
	 */
	public static String enctypeToString(short enctype) {		
		switch (enctype) {		
		case ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED: 
				return "application/x-www-form-urlencoded";
		case ENCTYPE_MULTIPART_FORM_DATA: 
			return "multipart/form-data";
		case ENCTYPE_TEXT_PLAIN: 
			return "text/plain";	
		case ENCTYPE_NA: 
			return "N/A";
		}
		// An unknown code such as 99 becomes "99"; ENCTYPE_NA gives "N/A".
		return String.valueOf(enctype);  
	}
	
	/**
	 * @return the url with the name-value pairs as query string, placed before any fragment
	 */
	public String asUrl() {
		
		String actual = getUrl();
		
		int pos = actual.indexOf('?'); 
		
		if (pos == -1) {
			int hashPos = actual.indexOf('#');
			if (hashPos != -1) {
				String last = actual.substring(hashPos);
				String before = actual.substring(0, hashPos);
				return before + "?" + getNameValuePairs().toString("=", "&", false, "") + last;
			}
			return actual + "?" + getNameValuePairs().toString("=", "&", false, "");				
		}
		else { // "?" exists
			String before = actual.substring(0, pos);
			int hashPos = before.indexOf('#');
			if (hashPos != -1) {
				String last = before.substring(hashPos);
				String withoutLast = before.substring(0, hashPos);	
				return withoutLast + "?" + getNameValuePairs().toString("=", "&", false, "") + last;
			}
			// The old query is replaced; a fragment after it is kept.
			int fragmentPos = actual.indexOf('#', pos);
			return before + "?" + getNameValuePairs().toString("=", "&", false, "") + (fragmentPos == -1 ? "" : actual.substring(fragmentPos));					
		}
	}

	@Override
	public String toString() {
		// The content line appears only when content is non-null.
		String payload = "";
		if (content == null)
			payload = "";
		else {
			payload = "\n" + "content: " + content ;
		}

		String files = "";
		// The file list appears only when there is at least one file pair.
		if (nameFilePairs.size() == 0) {
			files = "";
		}
		else {
			files =  "\n" + "upload files:" +
				nameFilePairs.toString(":", "," , false, "null")  + "\n";
		}

		// The full url is always included, even for methods that send no pairs.
		return "method: " + methodToString(method) + "\n" +
		"enctype: " + enctypeToString(enctype) + "\n" + 
		"base url: " + getUrl() + "\n" +
		"full url: " + asUrl() +
		files  +  payload + 
		"\n" + "additional headers: " + headersToString(additionalHeaders) +
		""
		; 
	}
	
	/**
	 * Writes one indented "name: value" line per header, in the map's iteration order. For the
	 * default LinkedHashMap that is insertion order.
	 */
	private static String headersToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (String key: map.keySet()) {
			sb.append("  " + key + ": " + map.get(key) + "\n");
		}
		return sb.toString();
	}
}
