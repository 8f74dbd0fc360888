package com.lanrebex;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A reader for the parser that can look ahead and go back (mark and reset).
 */
final class LookaheadReader {

	private final BufferedReader reader;

	LookaheadReader(BufferedReader reader) {
		this.reader = reader;
	}

	int read() throws IOException {
		return reader.read();
	}

	/**
	 * The mark holds only while at most readAheadLimit characters are read after it; reset beyond
	 * that may throw an IOException.
	 */
	void mark(int readAheadLimit) throws IOException {
		reader.mark(readAheadLimit);
	}

	void reset() throws IOException {
		reader.reset();
	}

	void close() throws IOException {
		reader.close();
	}

	// Decodes nothing: returns its argument unchanged.
	static String decode(String s) {
		return s;
	}
}
