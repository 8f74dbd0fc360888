package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CookieTest {

	@Test
	void parsesTheHeaderAndTellsExpiry() throws Exception {
		Cookie cookie = new Cookie("http://www.example.com/app/login", "sid=abc123; Path=/app; Domain=.example.com; Expires=Wed, 09 Jun 2100 10:18:14 GMT; Secure; HttpOnly");
		assertEquals("sid", cookie.getName());
		assertEquals("abc123", cookie.getValue());
		assertEquals("/app", cookie.getPath());
		assertEquals(".example.com", cookie.getDomain());
		assertTrue(cookie.getSecure() && cookie.getHttpOnly());
		assertFalse(cookie.isExpired());

		Cookie old = new Cookie("http://example.com/a/b", "x=1; expires=Thu, 01-Jan-1970 00:00:01 GMT");
		assertTrue(old.isExpired());
		assertEquals("example.com", old.getDomain());
		assertEquals("/a", old.getPath());
		assertFalse(new Cookie("http://example.com/", "y=2").isExpired());

		// an expiry six hours ahead, written in the zone where it falls in the noon hour, is read
		// on the 24-hour clock, not as just past midnight
		ZonedDateTime later = ZonedDateTime.now(ZoneOffset.UTC).plusHours(6);
		String noon = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'xxx", Locale.US).format(later.withZoneSameInstant(ZoneOffset.ofHours(12 - later.getHour())));
		assertFalse(new Cookie("http://example.com/", "z=3; Expires=" + noon).isExpired());
	}

	@Test
	void rejectsForeignDomainsAndCorruptPairs() {
		assertThrows(Exception.class, () -> new Cookie("http://evil.com/", "a=1; Domain=example.com"));
		assertThrows(Exception.class, () -> new Cookie("http://example.com/", "novalue"));
		assertThrows(Exception.class, () -> new Cookie("not a url", "a=1"));
	}
}
