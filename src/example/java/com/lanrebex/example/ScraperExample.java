/*
 * Builds a div that holds a comment and a two-item list in code and prints its HTML. It then
 * serves a fixed page on a free localhost port, visits that page with a UserAgent and prints the
 * document's inner HTML. The server stops whether the visit returns or throws.
 */
package com.lanrebex.example;

import com.lanrebex.Comment;
import com.lanrebex.Element;
import com.lanrebex.Node;
import com.lanrebex.Text;
import com.lanrebex.UserAgent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a small DOM in code and prints its HTML, then visits a page served on localhost with a
 * UserAgent and prints what comes back.
 */
public class ScraperExample {

	public static void main(String[] args) throws Exception {
		List<Node> items = new ArrayList<Node>();
		// Each name becomes an li holding one text node, kept in order: alpha, then beta.
		for (String name : new String[] {"alpha", "beta"}) {
			List<Node> text = new ArrayList<Node>();
			text.add(new Text(name));
			items.add(new Element("li", text));
		}
		List<Node> children = new ArrayList<Node>();
		children.add(new Comment(" built in code ", Comment.REGULAR));
		children.add(new Element("ul", items));
		Element div = new Element("div", children);
		div.setAttribute("id", "list");
		System.out.println("DOM built in code:");
		System.out.println(div.outerHTML(0));

		// Port 0 lets the system choose a free port, which getAddress reads back below; a backlog
		// of 0 asks for the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<html><body><p id='greeting'>Hello from localhost</p></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The length sent is the byte count of the UTF-8 body, and it must match the bytes
			// written next.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		try {
			System.out.println("Visiting " + url);
			UserAgent userAgent = new UserAgent();
			userAgent.visit(url);
			System.out.println("Document:");
			System.out.println(userAgent.doc.innerHTML());
		} catch (Exception e) {
			System.out.println("The visit came back with: " + e);
		} finally {
			server.stop(0);
		}
	}
}
