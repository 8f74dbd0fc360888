package com.lanrebex.component;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.NotFound;
import com.lanrebex.Node;
import com.lanrebex.Text;

class FormTest {

	private static Element input(String type, String name, String value) {
		Element e = new Element("input", new ArrayList<Node>());
		e.setAttribute("type", type);
		e.setAttribute("name", name);
		if (value != null) e.setAttribute("value", value);
		return e;
	}

	@Test
	void fillsAHandBuiltFormAndListsItsRequestPermutations() throws Exception {
		Element q = input("text", "q", null), c = input("checkbox", "c", "on");
		Element r1 = input("radio", "r", "a"), r2 = input("radio", "r", "b"), go = input("submit", "go", "Go");
		Element form = new Element("form", new ArrayList<Node>(List.of(new Text("Query "), q, new Text(" Extras "), c, r1, r2, go)));
		form.setAttribute("action", "http://localhost/search");
		Form f = new Form(form, List.of(q, c, r1, r2, go), null, null);

		f.setTextField("q", "java").setCheckBox("c", true).setRadio("r", "b");
		assertEquals("http://localhost/search?q=java&c=on&r=b", f.getRequest().asUrl());
		assertEquals("http://localhost/search?q=java&c=on&r=b&go=Go", f.getRequest("Go").asUrl());
		f.fillout("Query", "scraping");
		assertEquals("http://localhost/search?q=scraping&c=on&r=b", f.getRequest().asUrl());
		assertThrows(NotFound.class, () -> f.setTextField("missing", "x"));
		assertThrows(NotFound.class, () -> f.getRequest(3));

		f.addPermutationTarget("r");
		f.addPermutationTarget("c");
		f.addPermutationTarget("missing");
		List<String> urls = new ArrayList<String>();
		for (HttpRequest request : f.getRequestPermutations()) urls.add(request.asUrl());
		assertEquals(List.of(
				"http://localhost/search?q=scraping&r=a&go=Go",
				"http://localhost/search?q=scraping&c=on&r=a&go=Go",
				"http://localhost/search?q=scraping&r=b&go=Go",
				"http://localhost/search?q=scraping&c=on&r=b&go=Go"), urls);
	}
}
