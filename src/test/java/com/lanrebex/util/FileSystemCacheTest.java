package com.lanrebex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemCacheTest {

	@TempDir
	Path dir;

	@Test
	void putsAndGetsByUrl() throws Exception {
		FileSystemCache cache = new FileSystemCache(new File(dir.toFile(), "cache"));
		cache.put("http://localhost/Page?id=1", "<p>one</p>");
		assertEquals("<p>one</p>", cache.get("http://localhost/Page?id=1"));
		assertNull(cache.get("http://localhost/other"));
		File file = dir.resolve("plain").toFile();
		IOUtil.write(file, "x");
		assertThrows(CacheException.class, () -> new FileSystemCache(file));
	}

	@Test
	void keepsUrlsThatDifferInCaseOrPunctuationApart() throws Exception {
		FileSystemCache cache = new FileSystemCache(new File(dir.toFile(), "cache"));
		String[] urls = {"http://localhost/Page", "http://localhost/page", "http://localhost/a?b=c", "http://localhost/ab/c"};
		for (String url : urls) {
			cache.put(url, "page " + url);
		}
		for (String url : urls) {
			assertEquals("page " + url, cache.get(url));
		}
	}
}
