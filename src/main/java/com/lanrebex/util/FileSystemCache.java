package com.lanrebex.util;

import java.io.File;
import java.io.IOException;

/**
 * Stores web pages in the file system.
 *
 */
public class FileSystemCache implements Cache {
	private File directory;
	/**
	 * Sets the directory of the FileSystemCache.
	 * 
	 * @param directory
	 * @throws CacheException
	 */
	public FileSystemCache(File directory) throws CacheException {
		// A path that exists but is a regular file is rejected; a missing one is created.
		if (directory.exists()){
			if (directory.isDirectory()) {
				this.directory = directory;
			} else {
				throw new CacheException("FileSystemCache.FileSystemCache; specified directory is not a directory; directory: " + directory);
			}
		} else {
			// The result of mkdirs is not checked, so the directory may still be missing
			// afterwards.
			directory.mkdirs();
			this.directory = directory;
		}
	}
	/**
	 * Return the directory of the FileSystemCache.
	 */
	public File getDirectory(){
		return this.directory;
	}
	@Override
	public void put(String uri, String content) throws CacheException {
		
		// Normalize URI to lowercase
		uri = uri.toLowerCase();

		// Distinct URIs can map to the same file name once non-word characters are dropped or the
		// name is trimmed.
		String directoryName = directory.getPath() + File.separator + toFileName(uri);
		File file = new File(directoryName);
		
		try {
			// IOUtil.write appends a line separator, so the cached text ends with one.
			IOUtil.write(file, content);
		} catch (IOException e) {
			throw new CacheException("FileSystemCache.put; error writing to cache for url " + uri + "; IOException: " + e);
		}
	}
	@Override
	public String get(String uri) throws CacheException {

		// Normalize URI to lowercase
		uri = uri.toLowerCase();

		String directoryPath = directory.getPath() + File.separator + toFileName(uri);
		
		File file = new File(directoryPath);
		
		if (file.exists()){	
			try {
				return IOUtil.read(file);
			} catch (IOException e) {
				throw new CacheException("FileSystemCache.get; error reading from cache for url " + uri + "; IOException: " + e);
			}
		}
		// A missing cache entry yields null rather than an exception.
		return null;
	}

	/**
	 * Helper function that removes all non-word characters and keeps at most the last 200 characters.
	 * 
	 * @param uri
	 */
	private static String toFileName(String uri) {
		uri = uri.replaceAll("\\W+", "");
		int length = uri.length();
		if (length > 200){
			// Names over 200 characters keep only the tail; a 250-character name drops its first
			// 50.
			uri = uri.substring(length - 200);
		}
		return uri;
	}

}
