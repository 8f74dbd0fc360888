package com.lanrebex;

import com.lanrebex.util.IOUtil;

import java.io.Serializable;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/** 
 * this class represents a cookie.
Each cookie has a name, value, domain, path, date to expire, security setting and HTTP only setting.
 */
public class Cookie implements Serializable { 

	/**
	 * Cookies are saved by serializing the whole map, so changing this value stops earlier cookie
	 * files from loading.
	 */
	private static final long serialVersionUID = 2153335302483778211L;
	/**
	 * Constants for decoding cookie expiration dates
	 */
	private final static SimpleDateFormat dateFormatDashMonthName = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
	/**
	 * isExpiredDate tries these four formats in declaration order, and the first that parses
	 * decides. Locale.US makes day and month names parse in English whatever the default locale
	 * is.
	 */
	private final static SimpleDateFormat dateFormatSpacedMonthName = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);	
	private final static SimpleDateFormat dateFormatDashNumericMonth = new SimpleDateFormat("EEE, dd-MM-yyyy HH:mm:ss z", Locale.US);	
	private final static SimpleDateFormat dateFormatSpacedNumericMonth = new SimpleDateFormat("EEE, dd MM yyyy HH:mm:ss z", Locale.US);	
	
	/**
	 * Used only by copy. Any-case "null" counts as missing: value and path become "", and expires
	 * becomes null. A null name or domain is reported and that field stays null.
	 */
	private Cookie(final String name, final String value, final String expires, final String path, final String domain, final boolean secure, final boolean httpOnly) {
		if (name == null || name.equalsIgnoreCase("null")) IOUtil.report("Cookie.Cookie; null name field in cookie.");
		else this.name = name; 
		if (value == null || value.equalsIgnoreCase("null")) 
			this.value = "";
		else this.value = value;
		if (expires == null || expires.equalsIgnoreCase("null"))
			this.expires = null;
		else this.expires = expires;
		if (path == null || path.equalsIgnoreCase("null"))
			this.path = "";
		else this.path = path;
		if (domain == null) IOUtil.report("Cookie.Cookie; null domain field in cookie.");
		else this.domain = domain; 
		
		this.secure = secure;
		this.httpOnly = httpOnly;
	}
	
	/**
	   returns a deep copy the Cookie. 
	   @return deep copy of this instance.
	 */
	public Cookie copy() {
		// Every field is a String or boolean, so the new Cookie changes independently of this one.
		return new Cookie(getName(), getValue(), getExpires(), getPath(), getDomain(), getSecure(), getHttpOnly());
	}
	
	/**
	 * Constructs a Cookie from the HTTP source URL and the cookie string in the HTTP response.
	 * @param sourceUrl the HTTP source URL.
	 * @param cookieStr the cookie string in the HTTP response.
	 * @throws Exception in cases for invalid source URL or corrupt cookie string.
	 */
	public Cookie(final String sourceUrl, final String cookieStr) throws Exception {
		URL url;
		try { url = new URL(sourceUrl); }
		catch (Exception e) { throw new Exception("Cookie.Cookie; invalid sourceUrl; sourceUrl: " + sourceUrl);}
		// The default path is the directory of the request path. "/x/y.html" gives "/x"; "/y.html"
		// (last slash at 0) and an empty path give "/".
		path = (url.getPath().lastIndexOf('/') > 0) ? url.getPath().substring(0, url.getPath().lastIndexOf('/')) : "/"; // default path: the directory of the request
		
		// The domain starts as the host and may be replaced by a Domain attribute below.
		domain = url.getHost();
		
		String cookieStri;
		if (cookieStr.indexOf(';') == -1) cookieStri = cookieStr;
		else cookieStri = cookieStr.substring(0, cookieStr.indexOf(';'));
		try {
			// The split is at the first '=', so "a=b=c" gives name "a" and value "b=c". With no
			// '=', substring(0, -1) throws and is reported as corrupt.
			name = cookieStri.substring(0, cookieStri.indexOf('=')).trim();
			value = cookieStri.substring(cookieStri.indexOf('=') + 1).trim();
		} catch (Exception e) { // the cookie name-value substring is corrupt
			throw new Exception("Cookie.Cookie; corrupt name-value field; nameValueStr: ".concat(cookieStri));
		}
		
		// With no attributes the domain stays the host and no match check is needed.
		if (cookieStr.indexOf(';') == -1) return;
		cookieStri = cookieStr.substring(cookieStr.indexOf(';') + 1); // rest of the fields
		StringTokenizer st = new StringTokenizer(cookieStri, ";");
		String fieldStr;
		while (st.hasMoreElements()) {
			fieldStr = st.nextToken().trim();
			// Secure and HttpOnly are bare flags and carry no value.
			if (fieldStr.equalsIgnoreCase("secure") || fieldStr.equalsIgnoreCase("httpOnly")) addField(fieldStr, null); 
			else {
				// Attributes without '=', unknown names, a non-numeric Max-Age and flags given a
				// value all throw inside addField and are dropped silently.
				try {
					addField(fieldStr.substring(0, fieldStr.indexOf('=')).trim(), fieldStr.substring(fieldStr.indexOf('=') + 1).trim());
				} catch (Exception e) {}
			}
		}
		// An empty Domain attribute falls back to the host. Any other domain must cover the host,
		// or the whole cookie is rejected.
		if (domain == null || domain.equals("")) domain = url.getHost();
		else if (!domainMatches(url.getHost(), domain))
			throw new Exception("Cookie.Cookie; domain does not match sourceUrl host; domain/sourceUrl: " + domain + "/" + sourceUrl);
	}

	/**
	 * return true if the host lies within the cookie domain.
	 * @param host the host of the source URL.
	 * @param cookieDomain the domain field of the cookie.
	 * @return true if the host equals the cookie domain or is a subdomain of it.
	 */
	static boolean domainMatches(final String host, final String cookieDomain) {
		String h = host.toLowerCase();
		String d = cookieDomain.toLowerCase();
		if (d.startsWith(".")) d = d.substring(1);
		if (d.length() == 0) return false;
		if (h.equals(d)) return true;
		if (h.indexOf(':') != -1 || h.matches("[0-9.]+")) return false; // IP addresses must match exactly
		// The suffix must start at a dot, so "badexample.com" does not match "example.com".
		return h.endsWith("." + d);
	}

	/**
	 * return true iff the cookie's expiration date is passed as indicated in expiration field of the cookie.
	 * @return true iff the cookie's expiration date is passed as indicated in expiration field of the cookie.
	 */
	public boolean isExpired() {
		// An unparsable expiry counts as expired. A null expiry (a session cookie) never does.
		try { return isExpiredDate(expires); } catch(ParseException e) { return true; }
	}
	
	/**
	 * return true if the date is in the past.
	 * @param dateString the date string.
	 * @return true if the date is in the past.
	 * @throws ParseException if the date string does not parse.
	 */
	private static boolean isExpiredDate(final String dateString) throws ParseException {
		// Only the fourth format's ParseException escapes. The comparison is strict, so a date
		// equal to now is not yet expired.
		if (dateString != null) {
			Date now = new Date();
			try {
				if (now.compareTo(dateFormatDashMonthName.parse(dateString)) > 0) return true;
				else return false;
			} catch (ParseException pe) {
				try {
					if (now.compareTo(dateFormatSpacedMonthName.parse(dateString)) > 0) return true;
					else return false;
				} catch (ParseException pe2) {
					try {
						if (now.compareTo(dateFormatDashNumericMonth.parse(dateString)) > 0) return true;
						else return false;
					} catch (ParseException pe3) {
						if (now.compareTo(dateFormatSpacedNumericMonth.parse(dateString)) > 0) return true;
						else return false;
					}
				}
			}
		} else return false;
	}
	
	/**
	 * Attributes are applied in order, so whichever of Expires and Max-Age comes last wins.
	 * Max-Age is in seconds from now: "3600" stores now plus one hour in the first format, and a
	 * negative value stores a past date.
	 */
	private void addField(final String fieldName, final String fieldValue) throws Exception {
			if (fieldName.equalsIgnoreCase("expires")) expires = fieldValue;
			else if (fieldName.equalsIgnoreCase("max-age")) expires = dateFormatDashMonthName.format(new Date(System.currentTimeMillis() + Long.parseLong(fieldValue) * 1000L));
			else if (fieldName.equalsIgnoreCase("path")) path = fieldValue;
			else if (fieldName.equalsIgnoreCase("domain")) domain = fieldValue;
			else if (fieldName.equalsIgnoreCase("secure") && (fieldValue == null || fieldValue.equals(""))) secure = true;
			else if (fieldName.equalsIgnoreCase("httpOnly") && (fieldValue == null || fieldValue.equals(""))) httpOnly = true;
			else throw new Exception("Cookie.adField; unrecognized field; fieldName/fieldValue: " + fieldName + "/" + fieldValue);
	}
	
	/**
	 * sets the name of the cookie.
	 * @param name the name as String.
	 */
	public void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * sets the value of the cookie.
	 * @param value the value as a String.
	 */
	public void setValue(final String value) {
		this.value = value;
	}	
	
	/**
	 * sets the expiration date of the cookie.
	 * @param expires the expiry date as a String.
	 */
	public void setExpires(final String expires) {
		this.expires = expires;
	}	
	
	/**
	 * sets the path of the cookie.
	 * @param path the path for the cookie.
	 */
	public void setPath(final String path) {
		this.path = path;
	}	
	
	/**
	 * sets the domain of the cookie.
	 * @param domain the domain of the cookie.
	 */
	public void setDomain(final String domain) { // cookie domain
		this.domain = domain;
	}	
	
	/**
	 * sets the security of the cookie.
	 * @param secure true to set security, false otherwise.
	 */
	public void setSecure(final boolean secure) {
		this.secure = secure;
	}
	
	/**
	 * sets HTTP only status.
	 * @param httpOnly true if set to be HTTPOnly, false otherwise.
	 */
	public void setHttpOnly(final boolean httpOnly) {
		this.httpOnly = httpOnly;
	}
	
	/**
	 * get name of the cookie.
	 * @return the name as a String.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * get value of the cookie.
	 * @return the value as a String.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * get expiration of the cookie.
	 * @return the expiry date as a string 
	 */
	public String getExpires() {
		return expires;
	}

	/**
	 * get the path of the cookie.
	 * @return the path as a String.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * get domain of the cookie.
	 * @return the domain as a String.
	 */
	public String getDomain() {
		return domain;
	}
	
	/**
	 * get the security of the cookie.
	 * @return the security setting for the cookie as a boolean.
	 */
	public boolean getSecure() {
		return secure;
	}
	
	/**
	 * returns true if the cookie is set to be HTTP only, false otherwise
	 * @return true if the cookie is set to be HTTP only, false otherwise.
	 */
	public boolean getHttpOnly() {
		return httpOnly;
	}
	
	/**
	 * Each instance of Cookie contains a name, a value, and other characteristics used to decide where and how the cookie is sent in the HTTP request.
	 */
	private String value;
	private String name;
	private String expires; // date cookie expires
	private String path;
	private String domain;
	private boolean secure;
	private boolean httpOnly;
	
	/**
	returns a namevalue pair for the cookie. Good for use in an HTTP request: cookie.getName() + '=' + cookie.getValue().
	@return the name/value pair of the cookie in the form "name=value".
	*/
	final String toNameValuePair() {
		// Name and value are joined without escaping: "a" and "b" give "a=b".
		return new StringBuilder().append(name).append("=").append(value).toString();
	}
	
	/**
	 * returns the String representation of the cookie.
	 * @return the String representation of the cookie.
	 */
	public String toString() {
		return 
		new StringBuilder()
		.append("name: ").append(name)
		.append("\nvalue: ").append(value)
		.append("\nexpires: ").append(expires)
		.append("\npath: ").append(path)
		.append("\ndomain: ").append(domain)
		.append("\nsecure: ").append(secure)
		.append("\nhttpOnly: ").append(httpOnly)
		.append("\n").toString();
	}

}
