package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElementTest {

	private static Element element(String name, Node... children) {
		return new Element(name, new ArrayList<Node>(List.of(children)));
	}

	@Test
	void buildsAndRendersDomAsHtmlAndXml() {
		Element br = element("br");
		Element b = element("b", new Text("world"));
		b.setAttribute("title", "say \"hi\"");
		Element div = element("div", new Text("Hello "), b, br, new Comment(" note ", Comment.REGULAR));
		div.setAttribute("id", "d1");
		div.setAttribute("hidden", null);

		assertEquals("<div id=\"d1\" hidden>Hello <b title=\"say &quot;hi&quot;\">world</b><br></br><!-- note --></div>", div.outerHTML());
		assertEquals("Hello <b title=\"say &quot;hi&quot;\">world</b><br></br><!-- note -->", div.innerHTML());
		assertEquals("<div id=\"d1\" hidden>\n  Hello \n  <b title=\"say &quot;hi&quot;\">\n    world\n  </b>\n  <br>\n  </br>\n  <!-- note -->\n</div>\n", div.outerHTML(0));
		b.setAttribute("x", "a<b&c");
		assertTrue(div.outerXML().contains("<b title=\"say &quot;hi&quot;\" x=\"a&lt;b&amp;c\">world</b>"));
	}

	@Test
	void walksTheTreeAndReadsAttributesTextAndComments() throws Exception {
		Element b = element("b", new Text("bold"));
		Element i = element("i", new Text("it"));
		Element p = element("p", new Text("a "), b, new Comment(" c1 ", Comment.REGULAR), new Text(" z"), i);
		Element root = element("div", p);
		p.setAttribute("Class", "intro");
		p.setAttribute("style", "Color: red; width:10px");

		assertSame(root, b.getRoot());
		assertSame(p, b.findNearestAncestor("p"));
		assertSame(i, b.nextSiblingElement());
		assertEquals(1, i.getSiblingIndex());
		assertSame(i, p.getElement(1));
		assertEquals("intro", p.getAt("class"));
		assertEquals(List.of("Class", "style"), p.getAttributeNames());
		assertEquals("red", p.getInlineStyle("color"));
		assertThrows(NotFound.class, () -> p.getAt("id"));
		assertEquals("a  z", p.getText());
		assertEquals("x|y", element("div", element("b", new Text("x")), new Text("y")).innerText("|", true, false));
		assertEquals(" c1 ", p.getComment(0).getText());
		assertEquals(" c1 ", root.findFirst(Comment.REGULAR).getText());
		assertThrows(NotFound.class, () -> root.getFirst(Comment.CDATA));

		b.erase();
		assertEquals("<p Class=\"intro\" style=\"Color: red; width:10px\">a bold<!-- c1 --> z<i>it</i></p>", p.outerHTML());
		i.delete();
		assertNull(i.getParent());
		assertThrows(NotFound.class, () -> p.getElement(0));
	}

	@Test
	void parsingHtmlEndsInNotFoundWhileTheParserCheckHolds() {
		assertThrows(NotFound.class, () -> new Element("<p>x</p>"));
	}
}
