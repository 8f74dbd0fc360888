package com.lanrebex.util;

import com.lanrebex.Comment;
import com.lanrebex.Element;
import com.lanrebex.Text;

/**
 * A default implementation of a FilterCallback that allows all {@link Element}, {@link Comment}, and {@link Text} to be parsed (the default behavior).  
 *
 */
public class Filter implements FilterCallback {

	public Filter(){}
	
	@Override
	public boolean childElementAllowed(Element containingElement, Element child){
		return true;
	}
	
	@Override
	public boolean childCommentAllowed(Element containingElement, Comment comment){
		return true;
	}
	
	@Override
	public boolean childTextAllowed(Element containingElement, Text text){
		return true;
	}
}
