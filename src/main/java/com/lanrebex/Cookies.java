package com.lanrebex;

import com.lanrebex.util.IOUtil;
import com.lanrebex.util.MultiMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * this class stores information about all the cookies stored in the UserAgent.
Each Cookie instance has a name, a value, and other characteristics used to determine when and how the cookie is sent in an HTTP request. 
*/
/*
 * internally cookiesByDomain, a MultiMap
 */ 
public class Cookies {

	/**
	 * settings is kept so addCookie can read maxCookiesPerDomain.
	 */
	Cookies(final UserAgentSettings settings) {
		this.settings = settings;
		cookiesByDomain = new MultiMap<String, Cookie>(10, settings.cookieMapSetting);
	}
	
	/** 
	 * makes a copy of this instance using the given settings; with deepCopy each cookie is copied as well.
	 * 
	 * @return a copy of the instance.
	 */
	final Cookies copyCookies(final UserAgentSettings settings, final boolean deepCopy) {
		// With deepCopy each Cookie is copied. Otherwise the clone is given the existing list,
		// whose Cookie objects are shared with this instance.
		Cookies cookiesClone = new Cookies(settings);
		String domain;
		List<Cookie> cookieList;
		for (Map.Entry<String, List<Cookie>> entryI : cookiesByDomain.entrySet()) {
			domain = entryI.getKey();
			cookieList = entryI.getValue();
			if (deepCopy) {
				List<Cookie> cookieListCopy = new ArrayList<Cookie>();
				for (Cookie cookie : cookieList) cookieListCopy.add(cookie.copy());
				cookiesClone.cookiesByDomain.putAll(domain, cookieListCopy);
			}
			else cookiesClone.cookiesByDomain.putAll(domain, cookieList);
		}
		return cookiesClone;
	}
	
	/**
	 * remove all cookies for the domain.
	 * 
	 * @param domain the domain whose cookies are removed.
	 * @return the List of cookies removed for the domain.
	 */
	public List<Cookie> remove(final String domain) {
		// Keys are lower-cased here and in addCookie, so lookups by domain ignore case.
		return cookiesByDomain.remove(domain.toLowerCase());
	}
	
	/**
	 * gets all cookies with the domain.
	 * @param domain the domain of the cookies.
	 * @return a List of cookies for the domain.
	 */
	public List<Cookie> get(final String domain) {
		return cookiesByDomain.get(domain.toLowerCase());
	}
	
	/**
	 * add a cookie to the cookies repository. cookie domain is a field in cookie.
	 * @param cookie the cookie to add.
	 */
	public void addCookie(final Cookie cookie) {
		// Only the map key is lower-cased; the Cookie keeps its domain as given.
		String cookieDomain = cookie.getDomain().toLowerCase();
		List<Cookie> cookieList;
		if ((cookieList = get(cookieDomain)) != null) {
			// check for pre-existence
			Cookie cookieI;
			// A stored cookie with the same name and path is replaced. The search runs from the
			// end and stops at the first match.
			for (int i = cookieList.size() - 1; i >= 0; i--) {
				cookieI = cookieList.get(i);
				if (cookieI.getName().equals(cookie.getName()) && cookieI.getPath().equals(cookie.getPath())) {					
					cookieList.remove(i); // replace the existing cookie with the same name and path
					break;
				}
			}
			// The limit counts after any replacement; the entry at index 0 is dropped to make
			// room.
			if (cookieList.size() >= settings.maxCookiesPerDomain) 
				cookieList.remove(0); // limit the number of cookies for the same domain
		}
		cookiesByDomain.put(cookieDomain, cookie);
	}
	
	/**
	 * remove a cookie from the cookies repository. cookie domain is a field in cookie.
	 * @param cookie to be removed.
	 * @return true if the cookie was removed and false otherwise.
	 */
	public boolean removeCookie(final Cookie cookie) {
		List<Cookie> cookieList = get(cookie.getDomain().toLowerCase());
		if (cookieList == null) return false;
		// Cookie does not override equals, so only the same instance is removed.
		return cookieList.remove(cookie);
	}
	
	/**
	 * get a list of all cookies in the UserAgent.
	 * @return a list of all cookies in the UserAgent.
	 */
	public List<Cookie> getCookies() {
		return cookiesByDomain.values();
	}
	
	/**
	Returns the String representation of this instance, which is the String representation of the cookies contained therein, keyed by domain.
	@return the String representation of this Cookies instance.
	*/
	public String toString() {
		return cookiesByDomain.toString();
	}
	
	/**
	 * remove all of the cookies in the instance.
	 */
	public void empty() {
		cookiesByDomain.clear();
	}
	
	/**
	 * loads the cookies from a file. this instance is emptied first. 
	 * the file is assumed to contain a serialized object.
	 * @param cookiesFile the serialized cookie object file.
	 */
	@SuppressWarnings("unchecked")
	public void loadCookies(final File cookiesFile) throws IOException, ClassNotFoundException {
		// The loaded map replaces the current one outright, and its setting comes from the file
		// rather than from settings.
		empty();
		Object obj = IOUtil.readObj(cookiesFile);
		cookiesByDomain = (MultiMap<String, Cookie>)obj;
		cookiesByDomain.size();
	}
	
	/**
	 * saves the cookies to a file.
	 * @param outputFile the file to contain the serialized cookies.
	 */
	public void saveCookies(final File outputFile) throws IOException {
		// The saved file can be read back only while Cookie's serialVersionUID is unchanged.
		IOUtil.writeObj(outputFile, cookiesByDomain);
	}
	
	private UserAgentSettings settings;
	private MultiMap<String,Cookie> cookiesByDomain;
}
