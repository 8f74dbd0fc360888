package com.lanrebex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HandlerTest {

	@Test
	void readsTextAndBinaryContentFromAStream() throws Exception {
		byte[] text = "héllo\nworld".getBytes(StandardCharsets.UTF_8);
		HandlerForText textHandler = new HandlerForText();
		textHandler.handle(null, null, null, new BufferedReader(new InputStreamReader(new ByteArrayInputStream(text), StandardCharsets.UTF_8)));
		assertEquals("héllo\nworld", textHandler.getContent());

		byte[] bytes = new byte[40000];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		HandlerForBinary binaryHandler = new HandlerForBinary();
		binaryHandler.handle(null, null, new ByteArrayInputStream(bytes), null);
		assertArrayEquals(bytes, binaryHandler.getContent());
	}
}
