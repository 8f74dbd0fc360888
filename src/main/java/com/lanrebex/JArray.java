package com.lanrebex;

import java.util.ArrayList;
import java.util.Iterator;

/**
<p>

	Represents a JSON array.
*/
final class JArray extends JNode {

	// An array is an ordered collection of values.  
	// [JValue1,JValue2,JValue3,...]
	// values separated by commas
	// array items indent 2 more than the array

	private boolean multiline = false;

	
	private ArrayList<JNode> items;
	
	JArray(JNode parent, String name, int index){

		super(parent, name, index, JNode.Type.ARRAY);
		items = new ArrayList<JNode>();

	}

	/**
	Not supported for arrays.
  	@throws NotFound  always
	*/
	@Override
	public final JNode get(String jpath) throws NotFound {
		throw new NotFound("JNodes.get, invalid operation for node type, type: "+getType());
	}
	
	@Override
	public final JNode get(int num) throws NotFound {
		try {
			// A negative or too-large index becomes NotFound.
			return items.get(num);
		} catch (IndexOutOfBoundsException e){
			throw new NotFound("JNodes.get, no node exists at specified index, index: "+num);
		}
	}
	/**
	Returns the number of JSON objects in this array. 
	*/
	@Override
	public final int size(){
		
		return items.size();
	}

		
	@Override
	public final Iterator<JNode> iterator(){
		return items.iterator();
	}		
	
	@Override
	public final String toString(){
		return toIndentedString(0, false, false);
	}

	final String toIndentedString(int indent, boolean trailingComma, boolean parentIsMultiline){
		StringBuilder sb = new StringBuilder();
		
		// Leading indentation is written only when this array is not a value or its parent is
		// multi-line, so an inline array continues on the current line.
		if (!isValue() || parentIsMultiline){
			sb.append(indentation(indent));
		}
		sb.append("[");
		
		if (this.multiline){
			sb.append("\n");
		}
		
        for(int i = 0; i < items.size(); i++) {
            JNode node = items.get(i);
			// Every item but the last gets a comma. For example, with 3 items, commas follow items
			// 0 and 1.
			boolean trailComma = i != (items.size() - 1);//not last
			
			// Children of a multi-line array are indented 2 more, for example 4 becomes 6. In a
			// single-line array they get 0. The last argument is true when the child was added
			// without becoming this array's child.
			sb.append(node.toJson(this.multiline ? indent+2 : 0, trailComma, this.multiline, node.getParent()!=this));

        }
        
        if (this.multiline) {
        	sb.append(indentation(indent));
        }
		
		sb.append("]");
		if (trailingComma){
			sb.append(",");
		};
		// Always ends with a newline, after any trailing comma.
		sb.append("\n");
		return sb.toString();
	}
	
	private static String indentation(int indent){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<indent; i++){sb.append(" ");}
		return sb.toString();
	}
	
	@Override
	final void addChild(JNode child){addChild(child, true);}
	

	/**
	 * With changeParent false, the child keeps its existing parent.
	 */
	final void addChild(JNode child, boolean changeParent){
		this.items.add(child);
		
		if (changeParent) {
			child.parent = this;
		}
		
		// Once any non-primitive child is added, the array prints multi-line from then on. A null
		// child is stored but does not change this.
		if (child!=null && !child.isPrimitive()) {//if there is any child that is not a primitive, you now have multi-line array
			this.multiline = true;
		}
	}

}
