package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JsonBuilderTest {

	@Test
	void aBlankUnquotedArrayItemIsAnEmptyString() throws Exception {
		JsonBuilder builder = new JsonBuilder();
		builder.reset();
		builder.startObject();
		builder.startName(0);
		builder.appendChar('a');
		builder.endName();
		builder.startArray();
		builder.startBareValue(0);
		builder.appendChar(' ');
		builder.endBareValue();
		builder.endArray();
		builder.endObject();
		assertEquals(JNode.Type.STRING, builder.root.get("a").get(0).getType());
		assertEquals("{\n  \"a\":[\"\"]\n}", builder.root.toString().trim());
	}
}
