package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HttpRequestTest {

	@Test
	void buildsARequestAndItsUrl() {
		HttpRequest get = HttpRequest.makeGET("http://localhost/search#top");
		get.addNameValuePair("q", "java");
		get.addNameValuePair("tag", "a");
		get.addNameValuePair("tag", "b");
		assertEquals("http://localhost/search?q=java&tag=a&tag=b#top", get.asUrl());
		get.setNameValuePair("tag", "c");
		get.removeNameValuePairs("q");
		assertEquals("http://localhost/search?tag=c#top", get.asUrl());

		HttpRequest post = HttpRequest.makePOST("http://localhost/form", get.getNameValuePairs());
		assertEquals(HttpRequest.TYPE_POST, post.getMethod());
		assertEquals("POST", HttpRequest.methodToString(post.getMethod()));
		assertEquals("application/x-www-form-urlencoded", HttpRequest.enctypeToString(post.getEnctype()));
	}
}
