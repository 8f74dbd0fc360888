package com.lanrebex.util;

/**
 * Provides an HTML Cache.
 *
 */
public interface Cache {
	/**
	 * Puts a page into the cache under the specified URI.
	 * 
	 * @param uri
	 * @param content
	 */
	public abstract void put(String uri, String content) throws CacheException;
	/**
	 * Returns a page from the cache.
	 * 
	 * @param uri
	 */
	public abstract String get(String uri) throws CacheException;
}
