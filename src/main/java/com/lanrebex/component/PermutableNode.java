package com.lanrebex.component;

import com.lanrebex.HttpRequest;
import com.lanrebex.MultipleFound;
import com.lanrebex.NotFound;
import com.lanrebex.util.IOUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A PermutableNode acts similar to a linked list; however, it is able to
 * communicate with its parent Form, along with the list of its siblings to know
 * when to fill requests.
 */
final class PermutableNode {

	private List<PermutableNode> siblings;
	private Permutable permutable;
	private Object[] args;
	private Form form;

	public PermutableNode(Permutable permutable, Object[] args,
			List<PermutableNode> siblings, Form form) {
		this.permutable = permutable;
		this.args = args;
		this.siblings = siblings;
		this.form = form;
	}

	/**
	 * Recurses down the sibling list, so total requests equal the product of the counts; counts 2
	 * and 3 give 6 requests.
	 */
	public final void fillRequests(List<HttpRequest> requests, Pattern submitPattern) throws NotFound, MultipleFound {

		int count = this.permutable.count(args);

		// A count of -1 or 0 skips the loop entirely, so no request is produced by this node or
		// any later one.
		for (int i = 0; i < count; i++) {

			// Determine the PermutableNode means "next".
			PermutableNode next = null;
			int index = siblings.indexOf(this);
			// check if index is at last element
			if (index >= siblings.size() - 1) {
				// If so, then next will be null.
				next = null;
			} else if (index == -1) {
				IOUtil.report("PermutableNode.getNext; PermutableNode is not in list; index: -1");
				next = null;
			} else {
				next = siblings.get(index + 1);
			}		 

			// Only the last node adds a request; earlier nodes delegate to the next.
			if (next != null){
				// next is not null, therefore we still have FormField objects left we must advance.
				next.fillRequests(requests, submitPattern);
			} else {
				// Add the Form.
				requests.add(this.form.getRequest(submitPattern));
			}
			
			// Insert and advance. Continue this process until the end of the
			// list (when the head is the last piece of list).
			permutable.advance(args);
		}
	}

}
