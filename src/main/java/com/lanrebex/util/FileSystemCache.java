package com.lanrebex.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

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
		
		String filePath = directory.getPath() + File.separator + toFileName(uri);
		File file = new File(filePath);
		
		try {
			// Written as is, so get returns exactly the text that was put.
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new CacheException("FileSystemCache.put; error writing to cache for url " + uri + "; IOException: " + e);
		}
	}
	@Override
	public String get(String uri) throws CacheException {

		String filePath = directory.getPath() + File.separator + toFileName(uri);
		
		File file = new File(filePath);
		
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
	 * Helper function that names the file by the hex SHA-256 digest of the whole uri, so distinct
	 * uris (case and punctuation included) get distinct names, all inside the directory.
	 * 
	 * @param uri
	 */
	private static String toFileName(String uri) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(uri.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // every Java platform has SHA-256
		}
	}

}
