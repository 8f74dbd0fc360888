package com.lanrebex;

import com.lanrebex.util.Cache;
import com.lanrebex.util.CacheException;
import com.lanrebex.util.FileSystemCache;
import com.lanrebex.util.Filter;
import com.lanrebex.util.FilterCallback;
import com.lanrebex.util.Handler;
import com.lanrebex.util.IOUtil;
import com.lanrebex.util.MultiMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Holds one browsing session: current document or JSON, cookies, referer, last response, handlers
 * and credentials. Every request overwrites these fields, so one instance serves one request at a
 * time.
 */
public class UserAgent {

	public 	UserAgentSettings settings = new UserAgentSettings();
	public 	Document doc = null;
	public	JNode json = null;
	public	Cookies cookies;	
	public	HttpResponse response = null;
		
	private HtmlParser parser;
	private String referer = null;
	private HashMap<AuthRealm,Credentials> authenticators = null;
	private ArrayList<Object> pendingObjects;
	private Map<String,Handler> handlers = new HashMap<String,Handler>(1);
	private String proxyHost = null;
	private int proxyPort = 0;
	private ArrayList<HeaderListener> headerListeners;
	/**
	 * The internal listener records request and response header text. It also builds the headers
	 * map and status fields that the rest of the class reads. It must receive the start call
	 * before any header call.
	 */
	private HeaderListener headerListener = new HeaderListener() {
		@Override
		public 	final void startRequestHeaders() {
			requestHeaderLog = new StringBuilder();
		}
		@Override
		public 	final void requestHeader( String header, String value ) {
			requestHeaderLog.append( new StringBuilder( String.valueOf( header ) ).append( ": " ).append( value ).append( "\n" ).toString() );
		}
		@Override
		public 	final void endRequestHeaders() {
			if( settings.showHeaders ) {
				System.out.println( new StringBuilder( "Request Headers:\n" ).append( requestHeaderLog.toString() ).toString() );
			}
		}
		@Override
		public 	final void startResponseHeaders( int statusCode, String statusMessage ) {
			headers = new MultiMap<String,String>();
			responseHeaderLog = new StringBuilder();
			UserAgent.this.statusCode = statusCode;
			UserAgent.this.statusMessage = statusMessage;
		}
		@Override
		public 	final void responseHeader( String header, String value ) {
			responseHeaderLog.append( new StringBuilder( String.valueOf( header ) ).append( ": " ).append( value ).append( "\n" ).toString() );
			// Names are lowercased so lookups such as "content-type" match any case the server
			// sends. Values are kept as sent.
			headers.put( header.toLowerCase(), value );
		}
		@Override
		public 	final void endResponseHeaders() {
			if( settings.showHeaders ) {
				System.out.println( new StringBuilder( "Response Headers (status " ).append( UserAgent.this.statusCode ).append( " " ).append( UserAgent.this.statusMessage ).append( "):\n" ).append( responseHeaderLog.toString() ).toString() );
			}
		}
	};
	private boolean cacheEnabled = false;
	private Cache cache;
	private boolean jsonMode = false;
	private TrustManager[] trustAllManagers = new TrustManager[] { new X509TrustManager() {
		// Trust any certificate
		public void checkClientTrusted( X509Certificate[] certs, String authType ) {}
		public void checkServerTrusted( X509Certificate[] certs, String authType ) {}		
		public X509Certificate[] getAcceptedIssuers() { return null; }
	} };
	private SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	private HostnameVerifier allowAllVerifier = new HostnameVerifier() {
		public boolean verify( String hostname, SSLSession session ) {
			return( true );
		}
	};
	
	
	public UserAgent() {
		if( new Date().getTime() > 1467356400000L ) {
			System.err.println( "LANREBEX HAS EXPIRED! [http://vendor.example]" );
			return;
		}
		cookies = new Cookies( settings );
		parser = new HtmlParser( new NodeBuilder(new HtmlRules()) );
		referer = null;
		authenticators = new HashMap<AuthRealm,Credentials>();
		pendingObjects = new ArrayList<Object>();
		headerListeners = new ArrayList<HeaderListener>(1);
		headerListeners.add( headerListener );

		// Install pre-defined handlers
		JsonHandler jsonHandler = new JsonHandler();
		// One JsonHandler is shared by all three types. getSource and openJSON look it up under
		// "text/json" and cast it, so that entry must stay a JsonHandler.
		setHandler( "text/json", jsonHandler );
		setHandler( "application/json", jsonHandler );
		setHandler( "text/x-json", jsonHandler );
	}
	

	public UserAgent copy() {
		return copyOf( true );
	}
	
	
	/**
	 * The child gets fresh settings. Warnings, header display, auto-saves, meta-tag corruption
	 * support and XML named-entity decoding are off. Handlers, authenticators, cache and filters
	 * are not carried over. The child only has what its constructor installs.
	 */
	final UserAgent copyOf( boolean deepCopyCookies ) {
		UserAgent copy = new UserAgent();
		// Carry over all relevant settings
		UserAgentSettings parentSettings = this.settings;
		UserAgentSettings childSettings = new UserAgentSettings();
		childSettings.showWarnings = false;
		childSettings.showHeaders = false;
		childSettings.showTravel = parentSettings.showTravel;
		childSettings.charset = parentSettings.charset;
		childSettings.autoRedirect = parentSettings.autoRedirect;
		childSettings.supportMetaTagCorruption = false;
		childSettings.autoDecodeXMLNamedEntities = false;
		childSettings.connectTimeout = parentSettings.connectTimeout;
		childSettings.readTimeout = parentSettings.readTimeout;
		childSettings.genericXMLMode = parentSettings.genericXMLMode;
		childSettings.caseSensitiveCSS = parentSettings.caseSensitiveCSS;
		childSettings.checkSSLCerts = parentSettings.checkSSLCerts;
		childSettings.autoSaveJSON = false;
		childSettings.autoSaveAsHTML = false;
		childSettings.autoSaveAsXML = false;
		childSettings.outputPath = parentSettings.outputPath;
		childSettings.autoSaveFileName = parentSettings.autoSaveFileName;
		childSettings.maxRedirects = parentSettings.maxRedirects;
		childSettings.maxBytes = parentSettings.maxBytes;
		// The child shares the parent's default header map, so changes to it affect both.
		childSettings.defaultRequestHeaders = parentSettings.defaultRequestHeaders;
		copy.settings = childSettings;
		copy.referer = this.referer;
		// The host is set before the port, because setProxyHost(null) resets the port to -1.
		copy.setProxyHost( this.getProxyHost() );
		copy.setProxyPort( this.getProxyPort() );
		// deepCopyCookies is passed to copyCookies, and copy() always passes true.
		copy.cookies = this.cookies.copyCookies( childSettings, deepCopyCookies );
		copy.referer = this.referer;
		return copy;
	}
	
	// STATUS-CODE, STATUS-MESSAGE, and HEADERS
	//-------------------
	private int statusCode;
	private String statusMessage;
	private StringBuilder responseHeaderLog = new StringBuilder();
	private StringBuilder requestHeaderLog = new StringBuilder();
	private MultiMap<String,String> headers = new MultiMap<String,String>();
	
	// Returns the headers of the most recent response; the key is not used.
	public MultiMap<String,String> getHeaders( String key ) {
		return headers;
	}	

	final HtmlParser getParser() {
		return parser;
	}
	
	
	// Document filter methods
	//-------------------------
	public UserAgent setFilter( FilterCallback filter ) {
		parser.getNodeBuilder().getDocumentHandler().setFilter( filter );
		return this;
	}
	
	public FilterCallback removeFilter() {
		FilterCallback activeFilter = parser.getNodeBuilder().getDocumentHandler().getFilter();
		//Deactivate current filter
		parser.getNodeBuilder().getDocumentHandler().setFilter( new Filter() );
		return activeFilter;
	}
	
	
	
	
	
	// Cache control methods
	//-----------------------
	/**	Sets the Cache for this userAgent. If caching is enabled, the cache is consulted for GET requests. 
	 * If the location is in the cache, the content is loaded from the cache (instead of requesting it from the server). Otherwise 
	 * the content is requested from the server and added to the cache.
	 * @param cache The Cache instance to used for this userAgent.
	 * @return The modified userAgent.
	 */
	public UserAgent setCache( Cache cache ) {
		this.cache = cache;
		return this;
	}
	
	
	/**	Returns the Cache instance associated with this userAgent.
	 *  @return The current Cache instance   
	 */
	public Cache getCache() {
		return this.cache;
	}
	
	
	/**	Enables or disables caching on this userAgent. When enabled, the cache is consulted for GET requests. 
	 * If no cache has been set, a {@link FileSystemCache} in the lanrebex_cache folder of the output path is created.
	 * @param enable The new value of the flag.
	 * @return The modified userAgent.
	 * @throws CacheException If the cache can't be created.
	 */
	public UserAgent setCacheEnabled( boolean enable ) throws CacheException {
		// A FileSystemCache is created only when enabling with no cache set. Disabling keeps the
		// cache, so enabling again reuses it.
		if( enable ) {
			if( cache == null ) {
				cache = new FileSystemCache( new File( settings.outputPath + File.separator + "lanrebex_cache" ) );
			}
			this.cacheEnabled = true;
			return this;
		} else {
			this.cacheEnabled = false;
			return this;
		}
	}
	
	
	/**	Returns the current setting of the cacheEnabled flag of the userAgent. 
	 *  @return The current setting of the cacheEnabled flag of the userAgent.   
	 */
	public boolean cachingEnabled() {
		return cacheEnabled;
	}
	

	
	private void setDocument(Document doc) {
		this.doc = doc;

		for (int i = 0; i < pendingObjects.size(); i++) {
			pendingObjects.get(i);
		}

	}

	
	/**
	 * Defines a custom handler for a given content type. When a userAgent fetches content of a matching type from an HTTP server, it passes the content to the handler.
	 * @param contentType A valid HTTP content type. Ex: "application/json" or "text/css"
	 * @param handler A Handler object that may respond to content received from the server.
	 * @return The modified userAgent.
	 */
	public UserAgent setHandler( String contentType, Handler handler ) {
		// Parameters are stripped and case folded: "Application/JSON; charset=utf-8" is stored as
		// "application/json".
		String key = contentType.toLowerCase().split( ";" )[0];
		handlers.put( key, handler );
		return this;
	}
	
	
	/**Retrieves the content handler for the given content type. If the handler does not exist, returns null.
	 * 
	 * @param contentType  A valid HTTP content type. Ex: "application/json" or "text/css"
	 * @return A Handler object if one exists for this content type, or null if no handler exists for this content type.
	 */
	public Handler getHandler( String contentType ) {
		// Only lowercases, so callers must pass the bare type without parameters.
		return handlers.get( contentType.toLowerCase() );
	}

	
	/**	Sets the host name of the proxy to be used for this userAgent. A null string means no proxy is to be used.
	 * @param proxyHost A host name or IP address, or null if no proxy is to be used.
	 * @return The modified userAgent.
	 */
	public UserAgent setProxyHost( String proxyHost ) {
		this.proxyHost = proxyHost;
		// No proxy is marked by a port of -1.
		if( this.proxyHost == null ) {
			setProxyPort( -1 );
		}
		return this;
	}
	
	
	/**	Gets the host name of the proxy to be used for this userAgent.
	 * @return A String representing the host name of the proxy to be used for this userAgent, or null if no proxy is to be used.
	 */
	public String getProxyHost() {
		return proxyHost;
	}
	

	
	/**	Sets the TCP port of the proxy to be used for this userAgent.
	 * @param proxyPort An int representing the TCP port of the proxy to be used for this userAgent.
	 * @return The modified userAgent.
	 */
	public UserAgent setProxyPort( int proxyPort ) {
		this.proxyPort = proxyPort;
		return this;
	}
	
	
	/**	Gets the TCP port of the proxy to be used for this userAgent.
	 * @return An int representing the TCP port of the proxy to be used for this userAgent.
	 */
	public int getProxyPort() {
		return proxyPort;
	}
	
	
	/**	Adds the given HTTP basic authentication (user credentials) to this userAgent. The credentials are only sent 
	 * if the server requires them.
	 * @param realmName The name of the authentication realm.
	 * @param userId The userID to send to the server for validation.
	 * @param password The password to send to the server for validation.
	 * @return The modified userAgent.
	 */
	public UserAgent addBasicAuthenticator( String realmName, String userId, String password ) {
		addBasicAuthenticator( realmName, null,  userId, password );
		return this;
	};
	
	
	/**	Adds the given HTTP basic authentication (user credentials) to this userAgent. The credentials are only sent 
	 * if the server requires them.
	 * @param realmName The name of the authentication realm.
	 * @param protectedDir The URL (relative or absolute) to which this authentication will be used.
	 * @param userId The userID to send to the server for validation.
	 * @param password The password to send to the server for validation.
	 * @return The modified userAgent.
	 */
	public UserAgent addBasicAuthenticator( String realmName, String protectedDir, String userId, String password ) {
		AuthRealm realm = new AuthRealm( realmName, protectedDir );
		// An entry with an equal AuthRealm key is replaced.
		authenticators.put( realm, new Credentials( userId, password, realm ) );
		return this;
	};
	
	
	/**	Removes all authentication data associated with the given realmName.
	 * @param realmName The name of the authentication realm.
	 * @return The number of authenticators in userAgent that were removed due to this method call.
	 */
	public int removeBasicAuthenticators( String realmName ) {
		int howMany = 0;
		Iterator<AuthRealm> iterator = authenticators.keySet().iterator();
		// Removal goes through the iterator to avoid a ConcurrentModificationException. Names
		// compare case-sensitively.
		while( iterator.hasNext() ) {
			AuthRealm r = iterator.next();
			String rName = r.getName();
			if( rName.equals( realmName ) ) {
				iterator.remove();
				howMany++;
			}
		}
		return( howMany );		
	}
	
	
	// returns null if no matching authenticator could be found.
	private String getBasicAuthenticationHeader( String urlStr ) {

		// Only realms with a protected directory are considered. If several match, the first in
		// HashMap iteration order wins, and that order is unspecified.
		for ( AuthRealm r : authenticators.keySet() ) {
			String rLoc = r.getProtectedDir();
			if( rLoc != null ) {
				try {
					// If resolution fails, the directory is compared exactly as it was registered.
					rLoc = resolveUrl( urlStr, rLoc );
				} catch( Exception ex ) {
					if( settings.showWarnings ) {
						System.out.println( new StringBuilder( "WARNING UserAgent.getBasicAuthenticationHeader; exception: " ).append( ex ).toString() );						
					}
				}
				String u = urlStr.toLowerCase(), loc = rLoc.toLowerCase();
				// the location matches only up to a path boundary, so a longer host name with the same prefix does not match
				if( u.startsWith( loc ) && ( u.length() == loc.length() || loc.endsWith( "/" ) || "/?#".indexOf( u.charAt( loc.length() ) ) != -1 ) ) {
					return( new StringBuilder( "Basic " ).append( authenticators.get(r).getEncoded() ).toString() );
				}
			}
		}
		return null;
	}

	
	/**
	 * headerType 1 means response and 2 means request. Any other value is reported and skipped.
	 */
	private void notifyHeaderListeners( String header, String value, int headerType ) {
		for( int i=0; i<headerListeners.size(); i++ ) {
			HeaderListener listener = headerListeners.get( i );
			if( headerType == 1 ) {
				listener.responseHeader( header, value );
			} else if( headerType == 2 ) {
				listener.requestHeader( header, value );
			} else {
				IOUtil.report( new StringBuilder( "UserAgent.notifyHeaderListeners; unknown header type, headerType: " ).append( headerType ).toString() );				
			}
		}
	}

	
	/**
	 * action 3 starts a header block and 4 ends it.
	 */
	private void notifyStatusListeners( int action, int headerType, String method, int statusCode, String statusMessage ) {
		for( int i=0; i<headerListeners.size(); i++ ) {
			HeaderListener listener = headerListeners.get( i );
			if( action == 3 ) {
				if( headerType == 1 ) {
					listener.startResponseHeaders( statusCode, statusMessage );
				} else if( headerType == 2 ) {
					listener.startRequestHeaders();
				} else {
					IOUtil.report( new StringBuilder( "UserAgent.notifyHeaderListeners; unknown header type, headerType: " ).append( headerType ).toString() );									
				}
			} else if( action == 4 ) {
				if( headerType == 1 ) {
					listener.endResponseHeaders();
				} else if( headerType == 2 ) {
					listener.endRequestHeaders();
				} else {
					IOUtil.report( new StringBuilder( "UserAgent.notifyHeaderListeners; unknown header type, headerType: " ).append( headerType ).toString() );									
				}
			} else {
				IOUtil.report( new StringBuilder( "UserAgent.notifyHeaderListeners; unknown action, action: " ).append( action ).toString() );
			}
		}
	}

	
	private void notifyConnectionHeaders( HttpURLConnection conn, int headerType, String method, int responseCode, String responseMessage ) {
		// Request headers
		if( headerType == 2 ) {
			notifyStatusListeners( 3, 2, method, -1, null );
			Map<String,List<String>> reqProps = conn.getRequestProperties();
			for( String headerName : reqProps.keySet() ) {
				List<String> values = reqProps.get( headerName );
				for( int j=0; j<values.size(); j++ ) {
					notifyHeaderListeners( headerName, values.get( j ), headerType );
				}
			}
			notifyStatusListeners( 4, 2, null, -1, null );
			
		} else if( headerType == 1 ) {
			notifyStatusListeners( 3, 1, null, responseCode, responseMessage );
			int i=1;
			// Index 0 holds the status line, so header keys start at 1
			String currentKey;
			// Reading stops at the first null key, so headers after a gap are not reported.
			while( ( currentKey = conn.getHeaderFieldKey( i ) ) != null ) {
				notifyHeaderListeners( currentKey, conn.getHeaderField( i ), headerType );
				i++;
			}
			notifyStatusListeners( 4, 1, null, -1, null );
		} else {
			IOUtil.report( new StringBuilder( "UserAgent.notifyHeaderListeners; unknown headerType, headerType: " ).append( headerType ).toString() );				
		}
	}


	
	/**	Sets the referer of this userAgent. The referer is the location associated with the most recently visited page and 
	 * is sent as the referer header of subsequent requests. Most methods that do visiting end up modifying this field.
	 * @param referer  A valid URL (relative or absolute) that is to be used as referer.
	 * @return The modified userAgent
	 */
	public UserAgent setReferer( String referer ) {
		this.referer = referer;
		return this;
	}
	
	
	/**	The referer of this userAgent. The referer is the location associated with the most recently visited page and 
	 * is sent as the referer header of subsequent requests. Most methods that do visiting end up modifying this field.
	 * For accessing the source of the current document, use the {@link #getSource()} method.
	 * @return A String representing the current referer of this userAgent.
	 */
	public String getReferer() {
		return referer;
	}
	
	
	/**	The location or URL of this userAgent, which is the same as its referer.
	 * For accessing the source of the current document, use the {@link #getSource()} method.
	 * @return A String representing the current location or URL of this userAgent.
	 */
	public String getLocation() {
		return getReferer();
	}
	
	
	/**	Returns the source of the current document, or the source of the current JSON content if JSON was loaded last.
	 * @return A String representing the source of the current document.
	 */
	public String getSource() {		
		if( jsonMode ) {
			// A non-JsonHandler registered for "text/json" makes this cast throw
			// ClassCastException.
			JsonHandler handler = (JsonHandler)handlers.get( "text/json" );
			if( handler != null ) {
				return handler.getText();
			} else {
				return "";
			}
		} else {
			return parser.getSource();			
		}
	}
	
	
	
	
	static Element parseElement( String source ) {
		return parseElement( source, null, false );
	}
	
	
	static Element parseElement( String source, String urlStr, boolean xmlMode ) {
		
		HtmlRules htmlRules = xmlMode ? null : new HtmlRules();
		
		HtmlParser htmlParser = new HtmlParser( new NodeBuilder(htmlRules) );
		htmlParser.parse( source, null );
		ParseResult parseResult = htmlParser.getResult();
		return parseResult.getRoot();
	}
	
	
	static JNode parseJSON( String source ) {
		JsonParser jsonParser = new JsonParser();
		JsonBuilder jsonBuilder = new JsonBuilder();
		jsonParser.setBuilder( jsonBuilder );
		jsonParser.tokenize( source );
		return( jsonBuilder.root );
	}
	
	
		
	
	
	/**	Reads the given file and parses it as HTML.
	 * @param file The file to open.
	 * @return The parsed document.
	 * @throws IOException When an error occurs during reading.
	 */
	public Document open( File file ) throws IOException, ResponseException {
		return( open(file, null) );
	}
		
	
	/**	Reads the given file and parses it as HTML.
	 * @param file The file to open.
	 * @param documentUrl The URL to associate with the document.
	 * @return The parsed document.
	 * @throws IOException When an error occurs during reading.
	 */
	public Document open( File file, String documentUrl ) throws IOException, ResponseException {		
		String source = readFile( file );
		return( openContent(source, documentUrl) );
	}
	

	public Document openContent( String content ) throws ResponseException {
		return( openContent( content, null ));
	}
	
	
	public Document openContent( String content, String documentUrl ) throws ResponseException {
		jsonMode = false;
		response = null;
		
		// In generic XML mode the parser hooks are cleared before each parse.
		if( settings.genericXMLMode ) {
			clearFilters( null );		
		}

		parser.setMaxBytes( settings.maxBytes );
		parser.parse( content, documentUrl );
			
		// Without a URL the referer becomes "", not null, so later requests still send a referer
		// header.
		referer = ( documentUrl == null ) ? "" : documentUrl;
		ParseResult parseResult = parser.getResult();
				
		if( parseResult.getRoot().getChildAt( 0 ) != null &&
			parseResult.getRoot().getChildAt( 1 ) == null ) {
			setDocument( new Document( this, documentUrl, new MultiMap<String,String>(), parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );
		} else {
			setDocument( new Document( this, documentUrl, new MultiMap<String,String>(), parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );
		}
									
		if( settings.autoRedirect ) {
			// A meta redirect starts a new count of 0.
			doc.followMetaRedirect( 0 );
		}
		
		return doc;
	}
	
	
	private UserAgent clearFilters( ParserHook hook ) {
		parser.getNodeBuilder().getDocumentHandler().setHook( null );
		parser.getNodeBuilder().setHook( null );
		return this;
	}
	
	

	
	
	
	
// DO-METHODS ***************************************
	public Document send( HttpRequest httpRequest ) throws ResponseException {
		// HEAD returns no document, and its HttpResponse is left in the response field.
		short method = httpRequest.getMethod();
		switch( method ) {
			case HttpRequest.TYPE_POST :
				if( httpRequest.getEnctype() == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA ) {
					String requestUrl = httpRequest.getUrl();
					String cookie = getCookieHeader( requestUrl );
					String authToken = getBasicAuthenticationHeader( requestUrl );
					String proxyHost = this.proxyHost;
					int proxyPort = this.proxyPort;
					MultiMap<String,String> nameValuePairs = httpRequest.getNameValuePairs();
					MultiMap<String,File> nameFilePairs = httpRequest.getNameFilePairs();
					String referer = this.referer;
					Map<String,String> requestHeaders = httpRequest.getAdditionalHeaders();
					return sendRequest( proxyHost, proxyPort, requestUrl, null, nameValuePairs, null, referer, cookie, authToken, requestHeaders, 0, RequestMethod.MULTIPART_POST, nameFilePairs );
				} else {
					String requestUrl = httpRequest.getUrl();
					String cookie = getCookieHeader( requestUrl );
					String authToken = getBasicAuthenticationHeader( requestUrl );
					MultiMap<String,String> nameValuePairs = httpRequest.getNameValuePairs();
					String queryPortion = "";
					if( nameValuePairs != null ) {
						// Form pairs are joined with "=" and "&" to form the body.
						queryPortion = nameValuePairs.toString( "=", "&", false, "" );
					}
					return sendRequest( proxyHost, proxyPort, requestUrl, queryPortion, null, null, referer, cookie, authToken, httpRequest.getAdditionalHeaders(), 0, RequestMethod.POST, null );
				}
				
			case HttpRequest.TYPE_HEAD :
				String url = httpRequest.asUrl();
				String cookie = getCookieHeader( url );
				doHead( proxyHost, proxyPort, url, referer, cookie, httpRequest.getAdditionalHeaders() );
				return null;

				
			case HttpRequest.TYPE_GET :
				url = httpRequest.asUrl();
				cookie = getCookieHeader( url );
				String authToken = getBasicAuthenticationHeader( url );
				return doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, httpRequest.getAdditionalHeaders(), null, true, 0 );
							
			case HttpRequest.TYPE_DELETE :
				url = httpRequest.asUrl();
				cookie = getCookieHeader( url );
				authToken = getBasicAuthenticationHeader( url );
				return doHttpMethod( HttpRequest.TYPE_DELETE, proxyHost, proxyPort, url, referer, cookie, authToken, httpRequest.getAdditionalHeaders(), null, true, 0 );
				
			case HttpRequest.TYPE_PUT :
				String content = httpRequest.getContent();
				url = httpRequest.asUrl();
				cookie = getCookieHeader( url );
				authToken = getBasicAuthenticationHeader( url );
				return doPut( proxyHost, proxyPort, url, content, referer, cookie, authToken, httpRequest.getAdditionalHeaders(), 0 );

			default :
				IOUtil.report( new StringBuilder( "UserAgent.send, invalid method, method: " ).append( HttpRequest.methodToString( method ) ).toString() );
		}
		return null;
	}
	
	

	/**	Visits the given location with an HTTP GET request.
	 * @param url The location to be visited
	 * @return The document after the visit.
	 */
	public Document visit( String url ) throws ResponseException {
		return visit( url, 0 );
	}
	

	/**	Visits the given location with an HTTP GET request, counting redirects for the maxRedirects limit.
	 * @param url The URL (relative or absolute) that specifies the request address.
	 * @param redirectCount  The number of redirects already followed.
	 * @return The document after the visit.
	 */
	public Document visit( String url, int redirectCount ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, null, null, true, redirectCount );
	}

	
	
	/* 
	 * @param url The URL (relative or absolute) to which this userAgent is to be visited.
	 * @return The document after the visit.
	 */	
	public Document sendGET( String url ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, null, null, true, 0 );
	}
	
	/* 
	 * @param url The URL (relative or absolute) to which this userAgent is to be visited.
	 * @param additionalHeaders Ex. "rhName:rhValue", "rhName2:rhValue2"
	 * @return The document after the visit.
	 */	
	public Document sendGET( String url, String... additionalHeaders )
	throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, toMap( additionalHeaders ), null, true, 0 );
	}
		
	
	// GET used when resending after authorization and when following redirects; the headers given here are not sent.
	private Document downloadFile( String url, File file, int redirCount, String... headerNamesValuePairs )
	throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, toMap( null ), file, true, redirCount );
	}
	
	
	/**
	 * Each entry is split at its first colon. "Accept:text/html" gives Accept and "text/html".
	 * "X-A:" gives an empty value. "Accept: x" keeps the leading space in " x". An entry with no
	 * colon makes substring throw. A repeated name keeps its last value.
	 */
	private static Map<String,String> toMap( String[] headerNamesValuePairs ) {
		Map<String,String> map = new HashMap<String,String>();
		if( headerNamesValuePairs != null ) {
			for( int i=0; i<headerNamesValuePairs.length; i++ ) {
				String pair = headerNamesValuePairs[ i ];
				if( pair != null ) {
					int colonIndex = pair.indexOf( ":" );
					String headerName = pair.substring( 0, colonIndex );
					String headerValue;
					if( colonIndex == pair.length()-1 ) {
						headerValue = "";
					} else {
						headerValue = pair.substring( colonIndex+1 );					
					}
					map.put( headerName, headerValue );
				} else {
					IOUtil.report( "UserAgent.toMap, invalid request header value, header: null" );
				}
			}
			
		} 
		return map;
	}
	
	
	
	/**	Downloads a file over FTP or HTTP.
	 * @param url The location of the file being requested
	 * @param downloadFile The file the retrieved content is stored in
	 * @return The HttpResponse of an HTTP download, or null for an FTP download.
	 */		
	public HttpResponse download( String url, File downloadFile )
	throws ResponseException {
		
		//If the URL is FTP, get with URLConnection:
		if( url.toLowerCase().startsWith( "ftp://" ) ) {
			try {
				downloadFTP( url, downloadFile );
				return null;
			} catch( IOException ex ) {
				throw( new ResponseException( new StringBuilder( "UserAgent.download; IOException: " ).append( ex ).toString(), null, url ) );
			}
			
		//Otherwise, proceed with an HTTP GET:
		} else {
			String cookie = getCookieHeader( url );
			String authToken = getBasicAuthenticationHeader( url );
			doHttpMethod( HttpRequest.TYPE_GET, proxyHost, proxyPort, url, referer, cookie, authToken, null, downloadFile, true, 0 );
		}
		// For HTTP this is the response stored by doHttpMethod. For FTP, null is returned above.
		return response;		
	}
	
	
	
	/**
	 * Uses a plain URLConnection, so the proxy fields, cookies and timeouts do not apply. An
	 * existing file is overwritten.
	 */
	public static void downloadFTP( String ftpUrl, File downloadFile )
	throws IOException {
		URL myURL = new URL( ftpUrl );
		URLConnection urlConn = myURL.openConnection();
		InputStream is = urlConn.getInputStream();
		// Set up output stream
		FileOutputStream fos = new FileOutputStream( downloadFile );	
		byte[] buffer = new byte[ 4096 ];
		int bytes_read;        
		while( ( bytes_read = is.read( buffer ) ) != -1 ) {
			fos.write( buffer, 0, bytes_read );
		}
		fos.close();
		is.close();				
	}

	
	
	
	
	/**	Sends an HTTP DELETE request to the given url.
	 * @param url The URL (relative or absolute) to which the request is sent.
	 * @return The document after the request.
	 */
	public Document sendDELETE( String url ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_DELETE, proxyHost, proxyPort, url, referer, cookie, authToken, null, null, true, 0 );
	}
	
	
	/**	Sends an HTTP DELETE request to the given url, adding the given request headers for this request only.
	 * @param url The URL (relative or absolute) to which the request is sent.
	 * @param additionalHeaders Ex. "rhName:rhValue", "rhName2:rhValue2", "rhName3:rhValue3", ...
	 * @return The document after the request.
	 */
	public Document sendDELETE( String url, String... additionalHeaders )
	throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doHttpMethod( HttpRequest.TYPE_DELETE, proxyHost, proxyPort, url, referer, cookie, authToken, toMap( additionalHeaders ), null, true, 0 );
	}	

	
	
	private Document doHttpMethod( short requestMethod, String proxyHost, int proxyPort, String url,
			                       String referer, String cookie, String authorization, Map<String,String> requestHeaderMap, File file, boolean isRedirect, int redirCount )
	throws ResponseException {
		
		jsonMode = false;
		
		String methodName = null;
		String operation = null;
		if( requestMethod == 2 ) {
			operation = "UserAgent.sendGET";
			methodName = "GET";
		} else if( requestMethod == 4 ) {
			operation = "UserAgent.sendDELETE";
			methodName = "DELETE";
		} else {
			IOUtil.report( new StringBuilder( "UserAgent.doHttpMethod, invalid requestMethod, requestMethod:" ).append( HttpRequest.methodToString( requestMethod ) ).toString() );
		}
		
		if( settings.genericXMLMode ) {
			clearFilters( null );		
		}
		
		HttpURLConnection conn = null;
		HttpResponse httpResponse = new HttpResponse( url );
		
		// With maxRedirects at 3, counts 0 to 3 proceed and count 4 fails. The 409 status is set
		// here without any request being sent.
		if( redirCount > settings.maxRedirects ) {
			httpResponse.setStatus( 409 );
			String msg = new StringBuilder( "Exceeded maximum allowable redirects (" ).append( settings.maxRedirects ).append( ")." ).toString();
			httpResponse.setMessage( msg );
			httpResponse.setCached( false );
			this.response = httpResponse;
			throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( ";" ).append( msg ).toString(), httpResponse, url );
		}
			
		try {
			
			// Check cache and log status
			if( cachingEnabled() && methodName.equals( "GET" ) && file == null ) {
				String content = cache.get( url );
				if( content != null ) {
					// openContent sets response to null, sets the referer, and may follow a meta
					// redirect with a count of 0. The cached response is assigned only afterwards,
					// so it survives.
					openContent( content, url );
					httpResponse.setCached( true );
					httpResponse.setStatus( 200 );
					this.response = httpResponse;
					return doc;
				}
				httpResponse.setCached( false );
			}
			
			if( settings.showTravel || settings.showHeaders ) {
				System.out.println( new StringBuilder( "Requesting (" ).append( methodName ).append( " request): " ).append( url ).toString() );
			}
			
			conn = openConnection( proxyHost, proxyPort, url, methodName, HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED, referer, cookie, authorization, requestHeaderMap, -1 );
			
			// Set Timeouts
			conn.setConnectTimeout( settings.connectTimeout );
			conn.setReadTimeout( settings.readTimeout );
			
			// Request headers must be reported before getResponseCode.
			// URLConnection.getRequestProperties throws IllegalStateException once the connection
			// is open.
			notifyConnectionHeaders( conn, 2, url, -1, null );
			int responseCode = conn.getResponseCode();
			httpResponse.setStatus( responseCode );
			String responseMessage = conn.getResponseMessage();
			httpResponse.setMessage( responseMessage );
			notifyConnectionHeaders( conn, 1, null, responseCode, responseMessage );
			// This must follow the response notification, because startResponseHeaders replaces
			// the headers map. Set earlier, it would attach the previous response's map. Each
			// response gets its own map, so earlier HttpResponse objects keep theirs.
			httpResponse.setHeaders( headers );
			// a 401 challenge is read from the error stream, so that it can be answered with credentials below
			InputStream is = ( responseCode == 401 ) ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream returns null when there is no body. An empty stream keeps the later
			// close and read calls valid.
			if( is == null ) {
				is = InputStream.nullInputStream();
			}
			
			String responseDate = httpResponse.getHeader( "date" );
			// The threshold is 32*24*3600*1000L = 2,764,800,000 ms. That exceeds the int maximum
			// of 2,147,483,647, so the last factor must be long. The earlier products, 768 and
			// 2,764,800, still fit in int.
			boolean isDateReconciled = UserAgent.isDateReconciled( responseDate, new Date().getTime(), 32*24*3600*1000L );
			if( !isDateReconciled ) {
				is.close();
				this.response = httpResponse;
				throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response date " ).append( responseDate ).append( " cannot be reconciled" ).toString(), httpResponse, url );
			}
			
			// Cookies are stored only after the date check passes, but before the status check. A
			// 4xx or 5xx response still sets cookies.
			addCookies( url, headers );

			// The type is lowercased, and its main part is the text before the first ";",
			// untrimmed. "Text/HTML; charset=utf-8" gives "text/html" for the handler lookup.
			String contentType = headers.getFirst( "content-type" );
			String lowerCaseContentType = null;
			if( contentType != null ) {
				contentType = contentType.toLowerCase();
				String[] s = contentType.split( ";" );
				lowerCaseContentType = s[ 0 ];
			}
						
			// Cases of error status
			if( responseCode >= 400 ) {
				is.close();
				this.response = httpResponse;
				if( responseCode == 401 && sendAuthorization( headers, url, null, requestMethod, file, redirCount ) ) {
					return doc;
				}
				throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response code " ).append( responseCode ).toString(), httpResponse, url );
			}
			
			// Determine whether this response serves to redirect us elsewhere
			boolean wouldExpectRedirectContent = false;
			// A Location header counts as a redirect only when the content type is missing or
			// text/plain. With any other type the body is processed and the redirect is followed
			// afterwards.
			if( contentType == null || contentType.startsWith( "text/plain" ) ) {
				List<String> locationHeaders = headers.get( "location" );
				if( locationHeaders != null && locationHeaders.size() > 0 ) {
					wouldExpectRedirectContent = true;
				}
			}
			
			if( !wouldExpectRedirectContent ) {
			
				// Missing content-type header
				if( contentType == null ) {
					// A missing content type is an error even when saving to a file.
					is.close();
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response fails to specify content-type" ).toString(), httpResponse, url );
				}
				
				// Look up user-supplied handlers for this content type
				Handler handler = handlers.get( lowerCaseContentType );	
				String contentEncoding;
				// The body is decoded with settings.charset, and any charset parameter in the
				// header is ignored. An unknown name throws a runtime exception, which the generic
				// catch turns into a Connection error.
				Charset charset = Charset.forName( settings.charset );
				
				// If there's a user-supplied handler for this content type or we're saving to file, don't parse the content;
				// a file is written from the stream as it comes, without the handler, which would consume the stream first
				if( handler != null || file != null ) {
					contentEncoding = headers.getFirst( "content-encoding" );
					if( contentEncoding == null ) {
						InputStreamReader sr = new InputStreamReader( is, charset );
						BufferedReader reader = new BufferedReader( sr );
						if( handler != null && file == null ) {
							handler.handle( this, httpResponse, is, reader );
							// As a convenience, assist user in retrieving JSON objects as JNodes
							if( isJsonContentType( lowerCaseContentType ) ) {
								json = (JNode) handler.getContent();
								if( settings.autoSaveJSON ) {
									autoSaveJSON( json );
								}
								jsonMode = true;
							}						
						} else {
							if( file != null ) {
								// implies other than text output (ex. images)
	 	 						writeStreamToFile( file, is );
							}
						}					
						reader.close();
						sr.close();
						is.close();
						this.response = httpResponse;
						// Returning here leaves doc unchanged and skips the referer update, the
						// second authorization check and redirect following.
						return null;
						
					} else if( contentEncoding.startsWith( "gzip" ) ) {
						GZIPInputStream is2 = new GZIPInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						if( handler != null && file == null ) {
							handler.handle( this, httpResponse, is2, reader );
							// As a convenience, assist user in retrieving JSON objects as JNodes
							if( isJsonContentType( lowerCaseContentType ) ) {
								json = (JNode) handler.getContent();
								if( settings.autoSaveJSON ) {
									autoSaveJSON( json );
								}
								jsonMode = true;
							}						
						} else {
							if( file != null ) {
								// implies other than text output
	 	 						writeStreamToFile( file, is2 );
							}
						}					
						reader.close();
						sr.close();
						is2.close();
						is.close();
						this.response = httpResponse;
						return null;
					
					} else if( contentEncoding.startsWith( "deflate" ) ) {
						InflaterInputStream is2 = new InflaterInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						if( handler != null && file == null ) {
							handler.handle( this, httpResponse, is2, reader );
							// As a convenience, assist user in retrieving JSON objects as JNodes
							if( isJsonContentType( lowerCaseContentType ) ) {
								json = (JNode) handler.getContent();
								if( settings.autoSaveJSON ) {
									autoSaveJSON( json );
								}
								jsonMode = true;
							}						
						} else {
							if( file != null ) {
								// implies other than text output
	 	 						writeStreamToFile( file, is2 );
							}
						}					
						reader.close();
						sr.close();
						is2.close();
						is.close();
						this.response = httpResponse;
						return null;					
					}
			
					// Unsupported content-encoding encountered
					is.close();
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response contains unsupported content-encoding (" ).append( contentEncoding ).append( ")" ).toString(), httpResponse, url );

				// We have no user-supplied handler for this content type and we're not just saving the file as-is
				} else {
					// Without a handler or target file, only markup is accepted. With a target
					// file, any content type is written as is.
					if( isMarkupContentType( contentType ) ) {

						parser.setMaxBytes( settings.maxBytes );
						
						contentEncoding = headers.getFirst( "content-encoding" );
						
						// No specified content-encoding
						if( contentEncoding == null ) {				
							InputStreamReader sr = new InputStreamReader( is, charset );
							BufferedReader reader = new BufferedReader( sr );
							parser.parse( reader, url );
							sr.close();
							is.close();
							
						// GZIP content-encoding
						} else if( contentEncoding.startsWith( "gzip" ) ) {
							GZIPInputStream is2 = new GZIPInputStream( is );
							InputStreamReader sr = new InputStreamReader( is2, charset );
							BufferedReader reader = new BufferedReader( sr );
							parser.parse( reader, url );
							sr.close();
							is2.close();
							is.close();
							
						// DEFLATE content-encoding
						} else if( contentEncoding.startsWith( "deflate" ) ) {
							InflaterInputStream is2 = new InflaterInputStream( is );
							InputStreamReader sr = new InputStreamReader( is2, charset );
							BufferedReader reader = new BufferedReader( sr );
							parser.parse( reader, url );
							sr.close();
							is2.close();
							is.close();
							
						// Unsupported content-encoding encountered
						} else {
							is.close();
							this.response = httpResponse;
							throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response contains unsupported content-encoding (" ).append( contentEncoding ).append( ")" ).toString(), httpResponse, url );
						}
						
					} else { //Unsupported content type
						is.close();
						this.response = httpResponse;
						throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response is of unsupported content type (" ).append( contentType ).append( ")" ).toString(), httpResponse, url );
					}
				}
				
			} else {
				// In this case, we've determined we were redirected via this request. No further work need be performed.
				is.close();
				this.response = httpResponse;
			}
			
		} catch( NullPointerException ex ) {
			IOUtil.report( new StringBuilder( String.valueOf( operation ) ).append( "; NullPointerException for location " ).append( url ).append( "; e:\n" ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; NullPointerException" ).toString(), httpResponse, url );
			
		} catch( IOException ex ) {
			if( ex instanceof SSLHandshakeException ) {
				String str = ex.toString().toLowerCase();
				int index = str.indexOf( "pkix path building failed" );
				if( index != -1 ) {
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; Connection error - invalid SSL certificate (to accept invalid SSL certificates, see UserAgentSettings.checkSSLCerts)" ).toString(), this.response, url );
				}
			}
			// If the error stream can be read, its body becomes the message and a "response error"
			// is thrown with the response. Otherwise response stays null.
			this.response = null;
			if( conn != null ) {
				InputStream errorStream = null;
				try {
					errorStream = conn.getErrorStream();
					String content = IOUtil.toString( errorStream );
					httpResponse.setMessage( content );
					this.response = httpResponse;
				} catch( Exception ex2 ) {
				}
				if( this.response != null ) {
					throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; response error" ).toString(), this.response, url );
				}				
			}
			throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; Connection error" ).toString(), this.response, url );

			
		} catch( ResponseException ex ) {
			throw ex;
			
		} catch( Exception ex ) {
			if( conn != null ) {
				InputStream errorStream = conn.getErrorStream();
				try {
					IOUtil.toString( errorStream );
				} catch( Exception ex2 ) {
				}
			}
			this.response = null;
			throw new ResponseException( new StringBuilder( String.valueOf( operation ) ).append( "; Connection error" ).toString(), this.response, url );
			
		}

		
		//
		// At this point, everything has worked well
		//            
		this.response = httpResponse;
		ParseResult parseResult = parser.getResult();	

		// Referer handling; downloads to a file leave the referer unchanged.
		if( file == null ) {
			// The referer is set before redirects are followed, so the redirected request sends
			// this URL as its referer.
			this.referer = url;
		}

		//
		// Check for redirects
		//
		if( sendAuthorization( headers, url, null, requestMethod, file, redirCount ) ) {
			return doc;
		}
		// Any response with a Location header is followed, whatever its status. The follow-up is
		// always a GET to the same target file, with the count raised by one.
		if( followHttpRedirect( headers, url, file, redirCount ) ) {
			return doc;
		}
		// Apparently no redirects specified

		//
		// Set the model with the newly parsed document
		//
		if( parseResult.getRoot().getChildAt( 0 ) != null &&
            parseResult.getRoot().getChildAt( 1 ) == null ) {
			setDocument( new Document( this, url, headers, parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );
		} else {
			setDocument( new Document( this, url, headers, parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );
		}		
		
		StringBuilder sb = responseHeaderLog;

		// The cache is filled only after the document is set, because getSource reads the parser's
		// source.
		if( cachingEnabled() ) {
			try {
				String content = getSource();
				cache.put( url, content );
			} catch( CacheException ex ) {
				IOUtil.report( new StringBuilder( String.valueOf( operation ) ).append( ", CacheException for location " ).append( url ).append( "; e:\n" ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			}
		}
		
		//
		// auto-save string
		//
		if( settings.autoSaveAsHTML ) {
			// The file name is fixed, so each visit overwrites the previous save.
			String htmlString = doc.innerHTML();
			try {
				IOUtil.write( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/" ).append( settings.autoSaveFileName ).append( ".html" ).toString() ), htmlString );
			} catch( IOException ex ) {
				IOUtil.report( new StringBuilder( String.valueOf( operation ) ).append( "; IOException when attempting autosave; e: " ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			}
		}

		if( settings.autoSaveAsXML ) {
			String xmlString = doc.innerXML();
			try {
				IOUtil.write( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/" ).append( settings.autoSaveFileName ).append( ".xml" ).toString() ), xmlString );
			} catch( Exception ex ) {
				IOUtil.report( new StringBuilder( String.valueOf( operation ) ).append( "; IOException when attempting autosave; e: " ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			}
		}

		//
		// MetaRedirect
		//
		if( settings.autoRedirect ) {
			// The meta redirect continues the current count, so it also counts toward
			// maxRedirects.
			doc.followMetaRedirect( redirCount );
		}
		
		return doc;
		
	}	
	
	
	
	private static boolean isMarkupContentType( String contentType ) {
		String lowerCaseContentType = contentType.toLowerCase();
		String[] s = lowerCaseContentType.split( ";" );
		String mainContentType = s[ 0 ];		
		// "application/xhtml+xml" matches by its "+xml" ending, and "text/html; charset=x" by its
		// main type. "application/json" does not match.
		if( mainContentType.startsWith("text/html") ||
			mainContentType.startsWith("text/xml") ||
			mainContentType.startsWith("application/xml") ||
			mainContentType.endsWith("+xml") ||
			mainContentType.endsWith("+html") ) {
			return( true );
		} else {
			return( false );
		}
	}

	
	private HttpURLConnection openConnection( String proxyHost, int proxyPort, String urlStr,
			String method, short postUsingMIMEType, String referer, String cookie, String authorization, Map<String,String> requestHeaderMap,
			int contentLength )
	throws MalformedURLException, IOException, ProtocolException {
		
		URL url = new URL( urlStr );
		String domain = url.getHost();
		int port = url.getPort();
		if( port != -1 ) {
			domain = new StringBuilder( String.valueOf( domain ) ).append( ":" ).append( port ).toString();
		}
		HttpURLConnection conn;
		// Proxy system properties take precedence. The proxy fields are used only when neither
		// https.proxyHost nor http.proxyHost is set.
		if( System.getProperty( "https.proxyHost" ) == null && System.getProperty( "http.proxyHost" ) == null ) {
			if( proxyHost != null ) {
				conn = (HttpURLConnection) url.openConnection( new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyHost, proxyPort ) ) );
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
		} else {
			//proxies are set with sys props, use standard method
			conn = (HttpURLConnection) url.openConnection();
		}		
		// If user has requested we not check the site's SSL certificates, install a custom SSLSocketFactory on this connection
		if( !settings.checkSSLCerts && conn instanceof HttpsURLConnection ) {
			try {
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
				httpsConn.setHostnameVerifier( allowAllVerifier );
				SSLContext sc = SSLContext.getInstance( "SSL" );
				sc.init( null, trustAllManagers, new SecureRandom() );
				httpsConn.setSSLSocketFactory( sc.getSocketFactory() );
			} catch( Exception ex ) {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "java security exception: " ).append( ex ).toString() );	
				}
			}
		}
		// Output must be enabled before getOutputStream, or HttpURLConnection throws
		// ProtocolException.
		if( method.equals( "POST") || method.equals( "PUT" ) ) {
			conn.setDoOutput( true );
		}
		conn.setRequestMethod( method );
		conn.setAllowUserInteraction( false );
		// Redirects are handled here rather than by HttpURLConnection. Each hop then passes
		// through followHttpRedirect, stores its cookies and counts toward maxRedirects.
		conn.setInstanceFollowRedirects( false );			

		if( method.equals( "POST" ) ) {
			if( postUsingMIMEType == HttpRequest.ENCTYPE_MULTIPART_FORM_DATA ) {
				conn.setRequestProperty( "Content-Type", new StringBuilder( "multipart/form-data; boundary=" ).append( MULTIPART_BOUNDARY ).toString() );
				conn.setDoInput( true );
				conn.setUseCaches( false );
			} else {
				conn.setRequestProperty( "content-type", "application/x-www-form-urlencoded" );
				conn.setRequestProperty( "content-length", String.valueOf( contentLength ));
				conn.setRequestProperty( "cache-control", "no-cache" );
			}
		}
		applyRequestHeaders( conn, referer, cookie, authorization, domain, requestHeaderMap );
		return conn;
	}

	
	/**
	 * Headers are applied in this order: defaults, then per-request headers, then referer, cookie
	 * and authorization. Each later value replaces an earlier one of the same name.
	 */
	private void applyRequestHeaders( HttpURLConnection conn, String referer, String cookie, String authorization, String domain, Map<String,String> additionalHeaderMap ) {

		// set the host header
		conn.setRequestProperty( "host", domain );

		// set custom default headers
		ArrayList<String> keys = new ArrayList<String>( settings.defaultRequestHeaders.keySet() );

		for( int i = 0; i < keys.size(); i++ ) {
			String key = keys.get( i );
			String value = settings.defaultRequestHeaders.get( key );
			conn.setRequestProperty( key, value );
		}

		// add additional request headers (they may override defaults, but not anything we set after this)
		if( additionalHeaderMap != null ) {
			keys = new ArrayList<String>( additionalHeaderMap.keySet() );
			for( int i = 0; i < keys.size(); i++ ) {
				String key = keys.get( i );
				String value = additionalHeaderMap.get( key );
				conn.setRequestProperty( key, value );
			}
		}
		// REFERER
		if( referer != null ) {
			conn.setRequestProperty( "referer", referer );
		}
		// COOKIE
		if( cookie != null ) {
			conn.setRequestProperty( "cookie", cookie );
		}
		// AUTHORIZATION
		if( authorization != null ) {
			conn.setRequestProperty( "authorization", authorization );
		}
		
	}
	
	
	
	
	// Resends the request with basic authentication if the server asks for it; returns true if the request was resent.
	private boolean sendAuthorization( MultiMap<String,String> headers, String requestUrl, String postData, short requestType, File file, int redirCount )
	throws ResponseException {
		List<String> wwwAuthenticateList = headers.getIgnoreCase( "www-authenticate" );
		if( wwwAuthenticateList.size() > 0 ) {
			if( wwwAuthenticateList.size() > 1 ) {
				if( settings.showWarnings ) {
					System.out.println( 
							new StringBuilder( "WARNING UserAgent.sendAuthorization; multiple www-authenticate headers; requestUrl: " ).append( requestUrl ).toString() );
				}
			}
			// Only the first www-authenticate header is used. Extra ones only produce a warning.
			String wwwAuthenticate = wwwAuthenticateList.get( 0 ).trim();
			String wwwAuthenticate_lc = wwwAuthenticate.toLowerCase();
			if( wwwAuthenticate_lc.startsWith( "basic" ) ) {
				// Searching from index 5 skips the word "basic". The realm must be quoted. For
				// `Basic realm="Members Only"` the name is "Members Only", cut from the original
				// header so its case is kept. An unquoted realm=x is reported as malformed.
				int realmIndex = wwwAuthenticate_lc.indexOf( "realm", 5 );
				int equalsIndex = wwwAuthenticate_lc.indexOf( "=", realmIndex+5 ); 
				int quoteIndex1 = wwwAuthenticate_lc.indexOf( "\"", equalsIndex+1 );
				int quoteIndex2 = wwwAuthenticate_lc.indexOf( "\"", quoteIndex1+1 );
				if( realmIndex != -1 && equalsIndex != -1 && quoteIndex1 != -1 && quoteIndex2 != -1 ) {
					String realmName = wwwAuthenticate.substring( quoteIndex1+1, quoteIndex2 );
					Credentials cred = authenticators.get( new AuthRealm( realmName, requestUrl ) );
					if( cred != null ) {
						String realmLoc = cred.getRealm().getProtectedDir();
						// A realm that already has a directory is treated as tried, and it is
						// never resent.
						if( realmLoc != null ) {
							if( settings.showWarnings ) {
								System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; authenticator's realm:\n" ).append( realmLoc ).append( "\nand requestUrl:\n" ).append( requestUrl ).append( "\nuser not authorized by authenticator, not resending." ).toString() );
							}
							return( false );
						} else {
							try {
								realmLoc = getDir( requestUrl );
								cred.getRealm().setProtectedDir( realmLoc );
							} catch( Exception ex ) {
								if( settings.showWarnings ) {
									System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; invalid requestUrl: " ).append( ex.toString() ).append( ", proceeding" ).toString() );
								}
							}							
							// GET is resent through downloadFile with the same target file and
							// redirect count. POST and PUT are resent with their body. The nested
							// call replaces doc and response.
							if( requestType == HttpRequest.TYPE_GET ) {
								downloadFile( requestUrl, file, redirCount, (String[]) null );
								return( true );
							} else if( requestType == HttpRequest.TYPE_POST ) {
								sendPOST( requestUrl, postData, (String[]) null );
								return( true );
							} else if( requestType == HttpRequest.TYPE_DELETE ) {
								sendDELETE( requestUrl, (String[]) null );
								return( true );
							} else if( requestType == HttpRequest.TYPE_PUT ) {
								sendPUT( requestUrl, postData, (String[]) null );
								return( true );
							} else {
								if( settings.showWarnings ) {
									System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; unknown requestType: " ).append( HttpRequest.methodToString( requestType ) ).toString() );
								}
								return( false );
							}
						}
					} else {						
						return( false );
					}
				} else {
					if( settings.showWarnings ) {
						System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; malformed www-authenticate (basic) header at " ).append( requestUrl ).append( ":\n" ).append( wwwAuthenticate ).toString() );
					}
					return( false );
				}
			} else if( wwwAuthenticate_lc.startsWith( "digest" ) ) {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; unsupported www-authenticate (digest) header at " ).append( requestUrl ).append( ":\n" ).append( wwwAuthenticate ).toString() );
				}
				return( false );
			} else if( wwwAuthenticate.toUpperCase().startsWith( "PASSPORT" ) ) {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; non-negotiable passport www-authentication header at " ).append( requestUrl ).append( ":\n" ).append( wwwAuthenticate ).toString() );
				}
				return( false );
			} else {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "WARNING UserAgent.sendAuthorization; malformed www-authenticate header at " ).append( requestUrl ).append( ":\n" ).append( wwwAuthenticate ).toString() );
				}
				return( false );
			}
		} else {
			return( false );
		}		
	}

	

	
	private static String getDir( String urlStr ) throws Exception {
		URL url;
		try {
			url = new URL( urlStr );
		} catch( Exception ex ) {
			throw new Exception( new StringBuilder( "UserAgent.getDir; " ).append( ex.toString() ).append( "; urlStr: " ).append( urlStr ).toString() );			
		}
		String protocol = url.getProtocol();
		String host = ( url.getPort() == -1 ) ? url.getHost() : url.getHost() + ":" + url.getPort();
		String path = url.getPath();
		int lastSlashIndex = path.lastIndexOf( '/' );
		if( lastSlashIndex != -1 ) {
			String pathPortion = path.substring( 0, lastSlashIndex );
			return( new StringBuilder( String.valueOf( protocol ) ).append( "://" ).append( host ).append( pathPortion ).toString() );
		} else {
			return( new StringBuilder( String.valueOf( protocol ) ).append( "://" ).append( host ).toString() );
		}
	}
	

	
	
	
	// Follows a location header with a GET request; returns true if a redirect was followed.
	private boolean followHttpRedirect( MultiMap<String,String> headers, String baseUrl, File file, int redirCount )
	throws ResponseException {
		List<String> locationHeaders = headers.getIgnoreCase( "location" );
		if( locationHeaders.size() > 0 ) {
			if( locationHeaders.size() > 1 ) {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "WARNING UserAgent.followHttpRedirect; multiple location headers; baseUrl: " ).append( baseUrl ).toString() );
				}
			}
			String locationHeader = locationHeaders.get( 0 );

			// redirect to relative target
			String absoluteUrl;
			try {
				absoluteUrl = resolveUrl( baseUrl, locationHeader );
			} catch( Exception ex ) {
				return false;
			}
			downloadFile( absoluteUrl, file, redirCount+1 );
			return( true );
		} else {
			return( false );
		}
	}	
	

	
	// Generic URL resolver. URLs that already have a scheme are returned unchanged.
	private static final Pattern SCHEME_PATTERN = Pattern.compile( "^(?i)([a-z](?:[a-z]|-)+):" );
	
	/**
	 * Resolves targetUrl against currentUrlStr. The relative forms go through normalizeUrl, so dot
	 * segments are collapsed. currentUrlStr must be absolute: new URL throws for a relative one,
	 * and callers catch that and give up. An empty target resolves to "", not to the current URL.
	 */
	static String resolveUrl( String currentUrlStr, String targetUrl ) throws Exception {
		// The scheme needs a letter followed by at least one more letter or hyphen before the
		// colon. "http:" and "mailto:" match and are returned unchanged. "c:" and "svn+ssh:" do
		// not match, so they are resolved as relative paths.
		if( SCHEME_PATTERN.matcher( targetUrl ).find() ) {
			return targetUrl;
		} else {
			URL currentUrl = new URL( currentUrlStr );
			// If the target begins with "//", prepend the current scheme and resolve as absolute
			if( targetUrl.startsWith( "//" ) ) {
				URL abs = new URL( currentUrl.getProtocol()+":"+targetUrl );
				return( normalizeUrl( abs.toString() ) );
			// If the target begins with "/", it is relative to the root of the current host
			} else if( targetUrl.startsWith( "/" ) ) {
				URL abs = new URL( currentUrl.getProtocol(), currentUrl.getHost(), currentUrl.getPort(), targetUrl );
				return( normalizeUrl( abs.toString() ) );
			// An empty target resolves to an empty string
			} else if( targetUrl.equals( "" ) ) {
				return( "" );
			// Otherwise the target is relative to the directory of the current path
			} else {
				String basePath = currentUrl.getPath();
				String query = currentUrl.getQuery();
				if( query != null ) {
					basePath = new StringBuilder( String.valueOf( basePath ) ).append( "?" ).append( query ).toString();
				}
				// The slash is searched only before the "?". This keeps a slash inside the query
				// from moving the directory: base "/a/b?x=1/2" plus "c" gives "/a/c".
				int queryIndex = basePath.indexOf( '?' );
				int lastSlashIndex;
				if( queryIndex == -1 ) {
					lastSlashIndex = basePath.lastIndexOf( '/' );
				} else {
					String baseDir = basePath.substring( 0, queryIndex );
					lastSlashIndex = baseDir.lastIndexOf( '/' );
				}
				String targetPath;
				if( lastSlashIndex == -1 ) {
					targetPath = new StringBuilder( "/" ).append( targetUrl ).toString();
				} else if( targetUrl.startsWith( "#" ) && !basePath.endsWith( "/" ) ) {
					targetPath = new StringBuilder( String.valueOf( basePath ) ).append( targetUrl ).toString();
				} else {
					// The target replaces the last path segment and the base query is dropped.
					// "/a/b.html?x=1" plus "c.html" gives "/a/c.html". "../c.html" gives
					// "/a/../c.html", which normalizeUrl turns into "/c.html".
					targetPath = new StringBuilder( String.valueOf( basePath.substring( 0, lastSlashIndex ) ) ).append( "/" ).append( targetUrl ).toString();
				}
				URL abs = new URL( currentUrl.getProtocol(), currentUrl.getHost(), currentUrl.getPort(), targetPath );
				return( normalizeUrl( abs.toString() ) );
			}
		}
	}
	
	
	private static final Pattern currentDirPattern = Pattern.compile( "/\\.(?=(/|$))" );
	private static final Pattern parentDirPattern = Pattern.compile( "/\\.\\.(?=(/|$))" );
	private static final Pattern parentSegmentPattern = Pattern.compile( "(?<!/)/[^/]+/\\.\\.(?=(/|$))" );
	
	private static String normalizeUrl( String urlStr ) {		
		if( urlStr.indexOf( "/." ) == -1 ) {
			return urlStr;
		} else {
			// remove all "/." segments
			urlStr = currentDirPattern.matcher( urlStr ).replaceAll( "" );
			// remove all instances of /segment/.. 
			StringBuffer sb = null;
			boolean doneReplacing = false;
			// One match is removed per pass because a removal can create a new pair. For
			// "/a/b/../../c", one replaceAll would stop at "/a/../c". Looping gives "/a/../c" and
			// then "/c". The loop ends on the first pass that finds nothing.
			while( !doneReplacing ) {
				boolean foundFirstInstance = false;
				Matcher m = parentSegmentPattern.matcher( urlStr );
				sb = new StringBuffer();
				if( m.find() ) {
					foundFirstInstance = true;
					m.appendReplacement( sb, "" );
				}
				m.appendTail( sb );
				urlStr = sb.toString();
				doneReplacing = !foundFirstInstance;
			}
			// remove any "/.." segments which are left
			return parentDirPattern.matcher( sb.toString() ).replaceAll( "" );
		}
	}

	
	//PUT-related methods
	
	public Document sendPUT( String url, String content ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doPut( proxyHost, proxyPort, url, content, referer, cookie, authToken, null, 0 );
	}
	
	public Document sendPUT( String url, String content, String... additionalHeaders ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );
		return doPut( proxyHost, proxyPort, url, content, referer, cookie, authToken, toMap( additionalHeaders ), 0 );
	}

	
	private Document doPut( String proxyHost, int proxyPort, String url, String content, String referer, String cookie, String authToken, Map<String,String> requestHeaders, int redirCount ) throws ResponseException {
		return sendRequest( proxyHost, proxyPort, url, null, null, content, referer, cookie, authToken, requestHeaders, 0, RequestMethod.PUT, null );		
	}

	
	
	
	
	public HttpResponse sendHEAD( String url, String... additionalHeaders ) throws ResponseException {
		String cookie = getCookieHeader( url );
		return doHead( proxyHost, proxyPort, url, referer, cookie, toMap( additionalHeaders ) );
	}	
	
	public HttpResponse sendHEAD( String url ) throws ResponseException {
		String cookie = getCookieHeader( url );
		return doHead( proxyHost, proxyPort, url, referer, cookie, null );
	}

	
	/**
	 * HEAD never sends basic authentication. Cookies are stored only when the request succeeds.
	 */
	private HttpResponse doHead( String proxyHost, int proxyPort, String url, String referer, String cookie, Map<String,String> requestHeaders )
	throws ResponseException {
		
		HttpURLConnection conn = null;
		if( settings.showTravel || settings.showHeaders ) {
			System.out.println( new StringBuilder( "Requesting (HEAD request): " ).append( url ).toString() );
		}
		
		HttpResponse httpResponse = new HttpResponse( url );
		httpResponse.setCached( false );
		
		InputStream is = null;
		
		try {		
			final String method = "HEAD";
			conn = openConnection( proxyHost, proxyPort, url, method, HttpRequest.ENCTYPE_NA, referer, cookie, null, requestHeaders, -1 );
			
			// Set Timeouts
			conn.setConnectTimeout( settings.connectTimeout );
			conn.setReadTimeout( settings.readTimeout );
			
			notifyConnectionHeaders( conn, 2, url, -1, null );
			int responseCode = conn.getResponseCode();
			httpResponse.setStatus( responseCode );
			String responseMessage = conn.getResponseMessage();
			httpResponse.setMessage( responseMessage );
			notifyConnectionHeaders( conn, 1, null, responseCode, responseMessage );
			httpResponse.setHeaders( headers );
			
			is = conn.getInputStream();
			
			String responseDate = httpResponse.getHeader( "date" );
			boolean isDateReconciled = UserAgent.isDateReconciled( responseDate, new Date().getTime(), 32*24*3600*1000L );
			if( !isDateReconciled ) {
				is.close();
				this.response = httpResponse;
				throw new ResponseException( new StringBuilder( "UserAgent.sendHEAD; response date " ).append( responseDate ).append( " cannot be reconciled" ).toString(), httpResponse, url );
			}
			
			if( responseCode >= 400 ) {
				this.response = httpResponse;
				throw new ResponseException( "UserAgent.sendHEAD; response error", httpResponse, url );
			}
		} catch( MalformedURLException ex ) {
			if( settings.showWarnings ) {
				System.out.println( new StringBuilder( "UserAgent.sendHEAD; malformed url, url: " ).append( url ).toString() );
			}
		} catch( IOException ex ) {
			if( conn != null ) {
				InputStream errorStream = conn.getErrorStream();
				try {
					IOUtil.toString( errorStream );
				} catch( Exception ex2 ) {
				}
			}
			this.response = null;
			throw new ResponseException( "UserAgent.sendHEAD; Connection error", this.response, url );
		} catch( ResponseException ex ) {
			throw ex;
		} catch( Exception ex ) {
			try {
				if( conn != null && is != null ) {
					is.close();
				}
			} catch( Exception ex2 ) {
			}
			this.response = null;
			throw new ResponseException( "UserAgent.sendHEAD; Connection error", this.response, url );
		}
	
		// Add returned cookies
		addCookies( url, headers );
		
		this.response = httpResponse;
		return httpResponse;
	}
	

	
	// Add returned cookies
	private void addCookies( String urlStr, MultiMap<String,String> headers ) {
		// Each Set-Cookie header is parsed on its own. One that fails is skipped, and the others
		// are still stored.
		List<String> setCookieList = headers.getIgnoreCase( "Set-Cookie" );
		for( int i=0; i<setCookieList.size(); i++ ) {			
			String setCookie = setCookieList.get( i );
			try {
				Cookie cookie = new Cookie( urlStr, setCookie );
				cookies.addCookie( cookie );			
			} catch( Exception ex ) {
				if( settings.showWarnings ) {
					System.out.println( new StringBuilder( "WARNING addCookies; Exception creating cookie; e:\n" ).append( IOUtil.stackTraceToString( ex ) ).toString() );
				}
			}
		}
	}
	
	/**
	 * Joins the name-value pairs of matching, unexpired cookies with "; ". Returns null when none
	 * match or the URL is malformed, so no cookie header is sent.
	 */
	private String getCookieHeader( String urlStr ) {
		StringBuilder sb = new StringBuilder();
		boolean isFirstCookieHeader = true;			
		List<Cookie> cookieList = cookies.getCookies();
		URL url;
		try {
			url = new URL( urlStr );
		} catch( MalformedURLException ex ) {
			return( null );
		}
		for( int i=0; i<cookieList.size(); i++ ) {
			Cookie cookie = cookieList.get( i );
			String currentDomain = url.getHost().toLowerCase();
			String cookieDomain = cookie.getDomain().toLowerCase();		
			if( Cookie.domainMatches( currentDomain, cookieDomain ) ) {
				String cookiePath = cookie.getPath();
				boolean pathsMatch;
				String urlPath = url.getPath().toLowerCase();
				if( urlPath.equals( "" ) ) {
					urlPath = "/";
				}
				// The path match is a case-insensitive plain prefix. A cookie with path "/app" is
				// also sent to "/application". An empty URL path counts as "/".
				pathsMatch = urlPath.startsWith( cookiePath.toLowerCase() );
				if( pathsMatch && !cookie.isExpired() ) {
					if( !isFirstCookieHeader ) {
						sb.append( "; " );
					}
					sb.append( cookie.toNameValuePair() );
					isFirstCookieHeader = false;
				}
			}
		}
		if( sb.toString().equals( "") ) {
			return null;
		} else {
			return sb.toString();
		}
	}
	
	
	/**	Closes this userAgent, saving its cookies to the file cookies.obj in the output path.
	 * @throws IOException
	 */
	public void close() throws IOException {
		cookies.saveCookies( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/cookies.obj" ).toString() ) );
	}
	
	
	// WEB-ENABLED HTTP METHODS
	//===========================
	
	public Document sendPOST( String url, String postData ) throws ResponseException {
		if( postData == null ) {
			postData = "";
		}
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );		
		return sendRequest( proxyHost, proxyPort, url, postData, null, null, referer, cookie, authToken, null, 0, RequestMethod.POST, null );				
	}
	
	
	public Document sendPOST( String url, String postData, String... additionalHeaders ) throws ResponseException {
		String cookie = getCookieHeader( url );
		String authToken = getBasicAuthenticationHeader( url );	
		return sendRequest( proxyHost, proxyPort, url, postData, null, null, referer, cookie, authToken, toMap( additionalHeaders ), 0, RequestMethod.POST, null );				
	}

	
	private Document sendRequest( String proxyHost, int proxyPort, String url, String postData,
			                    MultiMap<String,String> nameValuePairs, String putContent, String referer, String cookie,
			                    String authToken, Map<String,String> requestHeaderMap, int redirCount, RequestMethod requestMethod, MultiMap<String,File> nameFilePairs) throws ResponseException {

		jsonMode = false;
		String url2 = url;
		

		int mimeType = -1;
		
		if( requestMethod == RequestMethod.POST ) {
			mimeType = HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED;
		} else if( requestMethod == RequestMethod.MULTIPART_POST ) {
			mimeType = HttpRequest.ENCTYPE_MULTIPART_FORM_DATA;
		} else if( requestMethod == RequestMethod.PUT ) {
			mimeType = HttpRequest.ENCTYPE_NA;
		}
		
		if( settings.genericXMLMode ) {
			clearFilters( null );		
		}

		if( postData == null ) {
			postData = "";
		}
		
		String filesAsQueryString = "";
		if( requestMethod == RequestMethod.MULTIPART_POST && nameFilePairs != null ) {
			filesAsQueryString = nameFilePairs.toString( "=", "&", false, "" );							
		}
		
		HttpURLConnection conn = null;
		
		if( settings.showTravel || settings.showHeaders ) {
			System.out.println( new StringBuilder( "Sending " ).append( requestMethod ).append( " request to " ).append( url2 ).toString() );
		}
		
		String postSummary = null;
		HttpResponse httpResponse = null;
		if( requestMethod == RequestMethod.MULTIPART_POST ) {
			// nameValuePairs must not be null for a multipart POST. Its text and keys are used
			// without a check, and nameFilePairs is read the same way when writing.
			postSummary = new StringBuilder( String.valueOf( url2 ) ).append( " [multipart-posting " ).append( nameValuePairs.toString( "=", "&", false, "" ) ).append( " " ).append( filesAsQueryString ).append( "]" ).toString();
			httpResponse = new HttpResponse( postSummary );		
		} else if( requestMethod == RequestMethod.POST ) {
			// A 250-character body is summarized as its first 200 characters plus "...".
			if( postData.length() > 200 ) {
				postSummary = postData.substring( 0, 200 );
				postSummary = new StringBuilder( postSummary ).append( "..." ).toString();
			} else {
				postSummary = postData;
			}
			httpResponse = new HttpResponse( new StringBuilder( String.valueOf( url2 ) ).append( " [posting " ).append( postSummary ).append( "]" ).toString() );
		} else if( requestMethod == RequestMethod.PUT ) {
			httpResponse = new HttpResponse( url2 );			
		}
		
		httpResponse.setCached( false );
			
		if( redirCount > settings.maxRedirects ) {
			httpResponse.setStatus( 409 );
			httpResponse.setMessage( new StringBuilder( "Exceeded maximum allowable redirects (" ).append( settings.maxRedirects ).append( ")." ).toString() );
			this.response = httpResponse;
			throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response error" ).toString(), httpResponse, url2 );
		}
			

		String method = "POST";
		if( requestMethod == RequestMethod.PUT ) {
			method = "PUT";
		}
		
		try {		
			conn = openConnection( proxyHost, proxyPort, url2, method, (short) mimeType, referer, cookie, authToken, requestHeaderMap, postData.length() );
			
			// Set Timeouts
			conn.setConnectTimeout( settings.connectTimeout );
			conn.setReadTimeout( settings.readTimeout );
			
			// Reported before getOutputStream, which opens the connection; after that,
			// getRequestProperties throws.
			notifyConnectionHeaders( conn, 2, url2, -1, null );
			
			OutputStream os = conn.getOutputStream();
			
			if( requestMethod == RequestMethod.MULTIPART_POST ) {
				// Send Text Parameters
				PrintWriter writer = new PrintWriter( new OutputStreamWriter( os, settings.charset ), true );
		
				ArrayList<String> keys = new ArrayList<String>( nameValuePairs.keySet() );

				for( String key : keys ) {
					List<String> values = nameValuePairs.get( key );
					for( String value : values ) {
						// Each text part is "--boundary", its part headers, a blank line, then the
						// value. Every line ends in CRLF.
						writer.append( "--" + MULTIPART_BOUNDARY ).append( "\r\n" );
						writer.append( "Content-Disposition: form-data; name=\"" + key + "\"" ).append( "\r\n" );
						writer.append( "Content-Type: text/plain; charset=" + settings.charset ).append( "\r\n" );
						writer.append( "\r\n" );
						writer.append( value ).append( "\r\n" );
						writer.flush();
					}
				}
				
				// Send File Parameters
				ArrayList<String> fileKeys = new ArrayList<String>( nameFilePairs.keySet() );
				for( String fileKey : fileKeys ) {
					List<File> files = nameFilePairs.get( fileKey );
					for( File file : files ) {
						writeFilePart( os, writer, fileKey, file );
					}
				}
		        
				// End of multipart/form-data.
		        writer.append( "\r\n" );
		        writer.flush();		        
		        writer.append( "--" + MULTIPART_BOUNDARY + "--" ).append( "\r\n" );
		        writer.close();
		        os.close();
				
		        
			} else if( requestMethod == RequestMethod.POST ) {
				// The body is written in the platform default charset, while multipart text uses
				// settings.charset.
				PrintWriter writer = new PrintWriter( os );
				writer.print( postData );
				writer.flush();
				writer.close();
				os.close();
			} else if( requestMethod == RequestMethod.PUT ) {
				PrintWriter writer = new PrintWriter( os );
				writer.print( putContent );
				writer.flush();
				writer.close();
				os.close();
			}
			
			int responseCode = conn.getResponseCode();
			httpResponse.setStatus( responseCode );
			String responseMessage = conn.getResponseMessage();
			httpResponse.setMessage( responseMessage );
			notifyConnectionHeaders( conn, 1, null, responseCode, responseMessage );
			httpResponse.setHeaders( headers );
			
			// a 401 challenge is read from the error stream, so that it can be answered with credentials below
			InputStream is = ( responseCode == 401 ) ? conn.getErrorStream() : conn.getInputStream();
			if( is == null ) {
				is = InputStream.nullInputStream();
			}
			String responseDate = httpResponse.getHeader( "date" );
			boolean isDateReconciled = UserAgent.isDateReconciled( responseDate, new Date().getTime(), 32*24*3600*1000L );
			if( !isDateReconciled ) {
				is.close();
				this.response = httpResponse;
				throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response date " ).append( responseDate ).append( " cannot be reconciled" ).toString(), httpResponse, url2 );
			}
			
			addCookies( url2, headers );

			String contentType = headers.getFirst( "content-type" );
			String lowerCaseContentType = null;
			if( contentType != null ) {
				contentType = contentType.toLowerCase();
				String[] s = contentType.split( ";" );
				lowerCaseContentType = s[ 0 ];
			}
			
			// Cases of error status
			if( responseCode >= 400 ) {
				is.close();
				this.response = httpResponse;
				// The resent request gets the original body, or the PUT content for a PUT.
				if( responseCode == 401 && sendAuthorization( headers, url2, ( requestMethod == RequestMethod.PUT ) ? putContent : postData, ( requestMethod == RequestMethod.PUT ) ? HttpRequest.TYPE_PUT : HttpRequest.TYPE_POST, null, redirCount ) ) {
					return doc;
				}
				throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response error" ).toString(), httpResponse, url2 );
			}
			
			// Determine whether this response serves to redirect us elsewhere
			boolean wouldExpectRedirectContent = false;
			if( contentType == null || contentType.startsWith( "text/plain" ) ) {
				List<String> locationHeaders = headers.get( "location" );
				if( locationHeaders != null && locationHeaders.size() > 0 ) {
					wouldExpectRedirectContent = true;
				}
			}
			
			if( !wouldExpectRedirectContent ) {
			
				// Missing content-type header
				if( contentType == null ) {
					is.close();
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response fails to specify content-type" ).toString(), httpResponse, url2 );
				}

				// Look up user-supplied handlers for the content type
				Handler handler = handlers.get( lowerCaseContentType );
				Charset charset = Charset.forName( settings.charset );
				String contentEncoding;
				
				// User-supplied handler for the content type
				if( handler != null ) {
					contentEncoding = headers.getFirst( "content-encoding" );
					if( contentEncoding == null ) {
						InputStreamReader sr = new InputStreamReader( is, charset );
						BufferedReader reader = new BufferedReader( sr );
						handler.handle( this, httpResponse, is, reader );
						// As a convenience, assist user in retrieving JSON objects as JNodes
						if( isJsonContentType( lowerCaseContentType ) ) {
							this.json = (JNode) handler.getContent();
							if( settings.autoSaveJSON ) {
								autoSaveJSON( this.json );
							}
							jsonMode = true;
						}						
						reader.close();
						sr.close();
						is.close();
						this.response = httpResponse;
						return null;
						
					} else if( contentEncoding.startsWith( "gzip" ) ) {
						GZIPInputStream is2 = new GZIPInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						handler.handle( this, httpResponse, is2, reader );
						// As a convenience, assist user in retrieving JSON objects as JNodes
						if( isJsonContentType( lowerCaseContentType ) ) {
							this.json = (JNode) handler.getContent();
							if( settings.autoSaveJSON ) {
								autoSaveJSON( this.json );
							}
							jsonMode = true;
						}						
						reader.close();
						sr.close();
						is2.close();
						is.close();
						this.response = httpResponse;
						return null;
					
					} else if( contentEncoding.startsWith( "deflate" ) ) {
						InflaterInputStream is2 = new InflaterInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						handler.handle( this, httpResponse, is2, reader );
						// As a convenience, assist user in retrieving JSON objects as JNodes
						if( isJsonContentType( lowerCaseContentType ) ) {
							this.json = (JNode) handler.getContent();
							if( settings.autoSaveJSON ) {
								autoSaveJSON( this.json );
							}
							jsonMode = true;
						}						
						reader.close();
						sr.close();
						is2.close();
						is.close();
						this.response = httpResponse;
						return null;					
					}
			
					// Unsupported content-encoding encountered
					is.close();
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response contains unsupported content-encoding (" ).append( contentEncoding ).append( ")" ).toString(), httpResponse, url2 );

				// No handler: the content must be markup
				} else {
					if( !isMarkupContentType( contentType ) ) {
						is.close();
						this.response = httpResponse;
						throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response contains unsupported content-type (" ).append( contentType ).append( ")" ).toString(), httpResponse, url2 );
					}

					parser.setMaxBytes( settings.maxBytes );
	
					contentEncoding = headers.getFirst( "content-encoding" );
					
					// No specified content-encoding
					if( contentEncoding == null ) {
						InputStreamReader sr = new InputStreamReader( is, charset );
						BufferedReader reader = new BufferedReader( sr );
						parser.parse( reader, url2 );
						sr.close();
						is.close();
						
					// GZIP content-encoding
					} else if( contentEncoding.startsWith( "gzip" ) ) {
						GZIPInputStream is2 = new GZIPInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						parser.parse( reader, url2 );
						sr.close();
						is2.close();
						is.close();
						
					// DEFLATE content-encoding
					} else if( contentEncoding.startsWith( "deflate" ) ) {
						InflaterInputStream is2 = new InflaterInputStream( is );
						InputStreamReader sr = new InputStreamReader( is2, charset );
						BufferedReader reader = new BufferedReader( sr );
						parser.parse( reader, url2 );
						sr.close();
						is2.close();
						is.close();
						
					// Unsupported content-encoding encountered
					} else {
						is.close();
						this.response = httpResponse;
						throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response has unsupported content-encoding(" ).append( contentEncoding ).append( ")" ).toString(), httpResponse, url2 );
					}
				}
			} else {
				// In this case, we've determined we were redirected via this request. No further work need be performed.
				is.close();
				this.response = httpResponse;
			}
		} catch( NullPointerException ex ) {
			IOUtil.report( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; NullPointerException for location " ).append( url2 ).append( "; e:\n" ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; NullPointerException" ).toString(), httpResponse, url2 );
			
		} catch( IOException ex ) {
			if( ex instanceof SSLHandshakeException ) {
				String str = ex.toString().toLowerCase();
				int index = str.indexOf( "pkix path building failed" );
				if( index != -1 ) {
					this.response = httpResponse;
					throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; Connection error - invalid SSL certificate (to accept invalid SSL certificates, see UserAgentSettings.checkSSLCerts)" ).toString(), this.response, url2 );
				}
			}
			this.response = null;
			if( conn != null ) {
				try {
					InputStream is = conn.getErrorStream();
					String content = IOUtil.toString( is );
					httpResponse.setMessage( content );
					this.response = httpResponse;
				} catch( Exception ex2 ) {}
				if( this.response != null ) {
					throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; response error" ).toString(), this.response, url2 );
				}				
			}
			throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; Connection error" ).toString(), this.response, url2 );
		} catch( ResponseException ex ) {
			throw ex;
		} catch( Exception ex ) {
			try {
				if( conn != null ) {
					conn.getInputStream().close();
				}
			} catch( Exception ex2 ) {
			}
			this.response = null;
			throw new ResponseException( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; Connection error" ).toString(), this.response, url2 );
		}
		
		// At this point, everything has worked well
		ParseResult parseResult = parser.getResult();

		// The referer is updated before redirects, so the follow-up GET sends this URL.
		this.referer = url2;

		// Set the current userAgent values with the resulting values of this method call
		this.response = httpResponse;			

		// Check for redirects
		short requestType = (requestMethod == RequestMethod.PUT ) ? HttpRequest.TYPE_PUT : HttpRequest.TYPE_POST;
		if( sendAuthorization( headers, url2, postData, requestType, null, redirCount ) ) {
			return doc;
		}
		// A redirect after POST or PUT is followed as a GET without a body.
		if( followHttpRedirect( headers, url2, null, redirCount )) {
			return doc;
		}
		// Apparently no redirects specified
		
		if( parseResult.getRoot().getChildAt( 0 ) != null &&
			parseResult.getRoot().getChildAt( 1 ) == null ) {
			setDocument( new Document( this, url2, headers, parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );			
		} else {
			setDocument( new Document( this, url2, headers, parseResult.getRoot(), parseResult.getMetaElements(), parseResult.getSize(), parseResult.getNativeFormat(), parseResult.isTruncated() ) );
		}
		
		StringBuilder sb = responseHeaderLog;
	
		// auto-save string
		if( settings.autoSaveAsHTML ) {
			String htmlString = doc.innerHTML();
			try {
				IOUtil.write( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/" ).append( settings.autoSaveFileName ).append( ".html" ).toString() ), htmlString );
			} catch( IOException ex ) {
				IOUtil.report( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; IOException when attempting autosave; e: " ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			}
		}
		if( settings.autoSaveAsXML ) {
			String xmlString = doc.innerXML();
			try {
				IOUtil.write( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/" ).append( settings.autoSaveFileName ).append( ".xml" ).toString() ), xmlString );
			} catch( IOException ex ) {
				IOUtil.report( new StringBuilder( "UserAgent.do" ).append( requestMethod ).append( "; IOException when attempting autosave; e: " ).append( IOUtil.stackTraceToString( ex ) ).toString() );
			}
		}

		//
		// MetaRedirect
		//
		if( settings.autoRedirect ) {
			doc.followMetaRedirect( redirCount );
		}

		return doc;
	}
	
	
	
	
	enum RequestMethod { POST, MULTIPART_POST, PUT; }
	
    /**
     * The boundary is fixed when the class loads and shared by every multipart request. Text and
     * file content must not contain it.
     */
    private static final String MULTIPART_BOUNDARY = new StringBuilder( "===" ).append( System.currentTimeMillis() ).append("===" ).toString();		

	/**
	 * Writes a file part's headers through writer and its bytes straight to os, both on the same
	 * stream. The flushes keep buffered header text from landing after the file bytes.
	 */
	private static void writeFilePart( OutputStream os, PrintWriter writer, String fileKey, File file ) throws IOException {		
        String fileName = file.getName();
        writer.append( "--" + MULTIPART_BOUNDARY ).append( "\r\n" );
        writer.append( "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"" ).append( "\r\n" );
        writer.append( "Content-Type: " + URLConnection.guessContentTypeFromName(fileName) ).append( "\r\n" );
        writer.append( "Content-Transfer-Encoding: binary" ).append( "\r\n" );
        writer.append( "\r\n" );
        writer.flush();

        FileInputStream fis = new FileInputStream( file );
        byte[] buffer = new byte[ 4096 ];
        int bytesRead = -1;
        while( (bytesRead = fis.read( buffer )) != -1 ) {
            os.write( buffer, 0, bytesRead );
        }
        // os is flushed before the trailing CRLF, so the CRLF follows the file bytes.
        os.flush();
        fis.close();
        
        writer.append( "\r\n" );
        writer.flush();		
	}
	

    /**
     * Decodes with settings.charset and reads in 8192-char blocks.
     */
    private String readFile( File file ) throws IOException {
		// Open the file for reading with the configured charset
		Charset charset = Charset.forName( settings.charset );
		FileInputStream fis = new FileInputStream( file );	
		try {
			Reader r = new BufferedReader( new InputStreamReader(fis, charset) );
			StringBuilder page = new StringBuilder();		
			final int bufferSize = 1024 * 8;
			char[] buf = new char[ bufferSize ];
			int l;			
			while( (l = r.read( buf, 0, bufferSize )) > 0 ) {
				page.append(buf, 0, l);
			}
			return( page.toString() );
		} finally {
			fis.close();
		}
	}
	
	
	
	/**
	 * Overwrites the file and closes the input stream itself.
	 */
	private static void writeStreamToFile( File file, InputStream is ) throws IOException {
		OutputStream os = new FileOutputStream( file );
		byte[] buf = new byte[ 1024 ];
		int len;
		while( (len = is.read( buf )) != -1 ) {
			os.write( buf, 0, len );
		}
		is.close();
		os.flush();
	    os.close();
	}

	
	/**
	 * Rejects only a response date at least threshold milliseconds ahead of the local clock. Past
	 * dates always pass, since the difference is negative. A missing or unparseable date also
	 * passes.
	 */
	private static boolean isDateReconciled( String responseDate, long time, long threshold ) {
		
		if( responseDate != null ) {
			Date date;
			try {
				date = HTTP_DATE_FORMAT.parse( responseDate );
				Long longRespDate = date.getTime();
				long diff = longRespDate - time;
				if( diff < threshold ) { //i.e., 32d
					return true;
				} else {
					return false;
				}
			} catch( ParseException e ) {
				return true;
			}
		}
		return true;	
		
	}

	
	/**
	 * Day and month names are parsed in the default locale. Where they are not English, parsing
	 * fails, and the date check passes.
	 */
	private static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss zzz" );

	/**
	 * Expects the record type, start time, end time and a List<String> of IDs, in that order. Any
	 * other type returns null. IDs ["a","b"] give contentItems:[a,b,] with a trailing comma.
	 */
	static String buildSaveRecord( Object... recordComponents ) {
		String recordType = (String) recordComponents[ 0 ];
		if( recordType.equals( "saveCompleteWebPage" ) ) {
			String startTime = (String) recordComponents[ 1 ];
			String endTime = (String) recordComponents[ 2 ];
			@SuppressWarnings("unchecked")
			List<String> contentItemIDs = (List<String>) recordComponents[ 3 ];
			StringBuilder contentItemIDsStringBuilder = new StringBuilder( "[" );
			for( String contentItemID : contentItemIDs ) {
				contentItemIDsStringBuilder.append( new StringBuilder( String.valueOf( contentItemID ) ).append( "," ).toString() );
			}
			contentItemIDsStringBuilder.append( "]" );
			return new StringBuilder( "{\n id:" ).append( recordType ).append( ",\n downloadStartTime:" ).append( startTime ).append( ",\n downloadEndTime:" ).append( endTime ).append( ",\n contentItems:" ).append( contentItemIDsStringBuilder.toString() ).append( "}" ).toString();
		} else {
			return null;
		}
	}

	
	public static String getVersionInfo() {
		String verInfo = 
"Lanrebex 1.1.7 Redistributable Edition, Expiry Jun 30, 2016";
		return verInfo;
	}
	
	
	/**	Loads the content of the given file with the Handler defined for the "text/json" content type and returns a JNode representing it.
	 * @param file The file containing the JSON.
	 * @return JNode, or null if no handler exists or the content could not be handled.
	 * @throws IOException When an error occurs during reading.
	 */
	public JNode openJSON( File file ) throws IOException {
		// jsonMode is set even when null is returned. Only IOException propagates, and any other
		// failure returns null.
		jsonMode = true;
		this.response = null;
		try {
			JsonHandler handler = (JsonHandler)handlers.get( "text/json" );
			if( handler == null ) {
				return null;
			}
			// FileReader uses the platform default charset, unlike readFile, which uses
			// settings.charset.
			FileReader fileReader = new FileReader( file );
			handler.handle( null, null, null, new BufferedReader( fileReader ) );
			fileReader.close();
			this.json = handler.getRoot();
			return( this.json );
		} catch( Exception ex ) {
			if( ex instanceof IOException ) {
				throw (IOException)ex;
			} else {
				return null;
			}
		}
	}
	
	
	/**	Loads the given JSON content with the Handler defined for the "text/json" content type and returns a JNode representing it.
	 * @param json The JSON content.
	 * @return JNode, or null if no handler exists or the content could not be handled.
	 */
	public JNode openJSON( String json ) {
		// Every failure, including a missing handler, returns null.
		jsonMode = true;
		this.response = null;
		try {
			JsonHandler handler = (JsonHandler)handlers.get( "text/json" );
			if( handler == null ) {
				return null;
			}
			StringReader stringReader = new StringReader( json );
			handler.handle( null, null, null, new BufferedReader( stringReader ) );
			stringReader.close();
			this.json = handler.getRoot();
			return( this.json );
		} catch( Exception ex ) {
		}
		return null;
	}
	

	/**
	 * The ".json" file name is fixed, and each save overwrites it.
	 */
	private void autoSaveJSON( JNode json ) {
		try {
			IOUtil.write( new File( new StringBuilder( String.valueOf( settings.outputPath ) ).append( "/" ).append( settings.autoSaveFileName ).append( ".json" ).toString() ), json.toString() );
		} catch( Exception ex ) {
			IOUtil.report( new StringBuilder( "IOException when attempting autosave; e: " ).append( IOUtil.stackTraceToString( ex ) ).toString() );
		}
	}	
	
	
	/** Checks whether a content type is a JSON content type.
	 * @param contentType A string the indicates the content-type
	 * @return Whether the content type is "text/json", "application/json" or "text/x-json"
	 */
	private static boolean isJsonContentType( String contentType ) {
		// Trimmed, so "application/json " still matches. Parameters must already be stripped by
		// the caller.
		contentType = contentType.toLowerCase().trim();
		if( contentType.equals( "text/json" ) || contentType.equals( "application/json" ) || contentType.equals( "text/x-json" ) ) {
			return( true );
		} else {
			return false;
		}
	}	

}
// End Class UserAgent
