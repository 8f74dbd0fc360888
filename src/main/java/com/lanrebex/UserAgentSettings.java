package com.lanrebex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a UserAgent, as public fields.
 */
public class UserAgentSettings {

	public boolean showWarnings = true;
	public boolean showHeaders = false;
	public boolean showTravel = false;
	public String charset = "UTF-8";
	public boolean autoRedirect = true;
	public boolean supportMetaTagCorruption = false;
	public boolean autoDecodeXMLNamedEntities = false;
	public boolean caseSensitiveCSS = false;
	/** Milliseconds. */
	public int connectTimeout = 60000;
	/** Milliseconds. */
	public int readTimeout = 60000;
	public boolean genericXMLMode = false;
	public boolean checkSSLCerts = true;
	public boolean autoSaveJSON = false;
	public boolean autoSaveAsHTML = false;
	public boolean autoSaveAsXML = false;
	/** Folder of the cache, the cookies file and the auto-saved files. */
	public String outputPath = ".";
	public String autoSaveFileName = "output";
	public int maxRedirects = 10;
	/** Characters parsed at most; -1 is unlimited. */
	public int maxBytes = -1;
	/**
	 * A LinkedHashMap, so the headers keep the order in which they were put.
	 */
	public Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
	public boolean assignOrphanFields = true;
	/** Load factor of the cookie map. */
	public float cookieMapSetting = 0.75f;
	public int maxCookiesPerDomain = 50;
}
