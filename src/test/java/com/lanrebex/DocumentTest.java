package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DocumentTest {

	@Test
	void aDocumentWithoutNextPageLinkSaysItHasNone() {
		Element list = new Element("ul", new ArrayList<Node>(List.of(new Element("li", new ArrayList<Node>(List.of(new Text("one")))))));
		Element root = new Element("body", new ArrayList<Node>(List.of(list)));
		Document doc = new Document(null, "http://localhost/", null, root, List.of(), 0, (short) 1, false);

		assertFalse(doc.nextPageLinkExists());
		assertFalse(doc.nextPageLinkExists(list));
	}
}
