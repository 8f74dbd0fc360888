package com.lanrebex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * User id and password for HTTP basic authentication in one realm.
 */
final class Credentials {

	private final String userId;
	private final String password;
	private final AuthRealm realm;

	Credentials(String userId, String password, AuthRealm realm) {
		this.userId = userId;
		this.password = password;
		this.realm = realm;
	}

	// Base64 of "userId:password", as sent after "Basic ".
	String getEncoded() {
		// Encoded from UTF-8 bytes. For example, user "a" and password "b" give "a:b", which
		// encodes to "YTpi".
		return Base64.getEncoder().encodeToString((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	AuthRealm getRealm() {
		return realm;
	}
}
