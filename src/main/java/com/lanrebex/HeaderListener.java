package com.lanrebex;

/*
Receives the request and response headers of each HTTP exchange: 
the start of each header block, every header, and the end.
 */
interface HeaderListener {

		void startRequestHeaders();
		void requestHeader(String header, String value);
		void endRequestHeaders();
		
		void startResponseHeaders(int statusCode, String statusMessage);
		void responseHeader(String header, String value);
		void endResponseHeaders();
}
