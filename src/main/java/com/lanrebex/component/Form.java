/*
 * Wraps a parsed HTML form and its field elements so a caller can fill in fields and then build or
 * send the matching HTTP request. The constructor reads enctype, method and action from the form
 * element, and parseComponents turns each field element into a typed FormField. Each field is kept
 * both in document order (components) and in a lowercase-name index (fieldsByName). The setters
 * and label-based methods change field state and move currentComponent to the next enabled field
 * with a valid type; apply uses that field as a cursor. The getRequest and submit methods gather
 * field params in document order, add at most one submit button's params, and hand the result to
 * HttpRequest.make, while permutation targets feed getRequestPermutations.
 */
package com.lanrebex.component;

import com.lanrebex.Document;
import com.lanrebex.Element;
import com.lanrebex.HttpRequest;
import com.lanrebex.LanrebexException;
import com.lanrebex.MultipleFound;
import com.lanrebex.Node;
import com.lanrebex.NotFound;
import com.lanrebex.ResponseException;
import com.lanrebex.SearchException;
import com.lanrebex.UserAgent;
import com.lanrebex.util.IOUtil;
import com.lanrebex.util.MultiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form. Part of the Fluent Interface.
 */
public class Form{
	/**
	 * The form element itself, public and also returned by getElement; the constructor reads
	 * enctype, method and action from its attributes.
	 */
	public Element element;
	/**
	 * Cursor for apply: the field that the next parameter goes to. It is null when no editable
	 * field is left, and apply then throws.
	 */
	private FormField currentComponent = null;
	/**
	 * Every recognised field in document order. Positions in this list drive nextEditableAfter,
	 * previousEditableBefore and the order in which data is submitted.
	 */
	private List<FormField> components;
	/**
	 * Maps each lowercased name to every field with that name, in document order, so same-named
	 * radio buttons can be found together.
	 */
	private MultiMap<String, FormField> fieldsByName;
	/**
	 * One of HttpRequest's TYPE_ constants, passed straight to HttpRequest.make.
	 */
	private short method;
	/**
	 * Target URL. It may stay null, and every request builder then returns null instead of a
	 * request.
	 */
	private String action;
	private short enctype;
	/**
	 * Kept in insertion order so that getRequestPermutations builds its nodes in the order targets
	 * were added; each value is the value array given for that target, possibly null.
	 */
	private LinkedHashMap<Permutable, Object[]> permutationTargets = new LinkedHashMap<Permutable, Object[]>();
	/**
	 * One RadioGroup per lowercased radio name, created the first time parseComponent meets that
	 * name.
	 */
	private HashMap<String, RadioGroup> radioGroups = new HashMap<String, RadioGroup>();
	private Document document;
	private UserAgent userAgent;
	
	/**
	 * Settings are read before fields are parsed; the document may be null, in which case an empty
	 * action cannot fall back to a page URL.
	 */
	public Form(Element formElement, List<Element> componentElements, Document doc, UserAgent userAgent){
		this.element=formElement;
		this.userAgent=userAgent;
		enctype=HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED;
		
		this.document=doc;
		// Matching is trimmed and case-insensitive; an empty or unrecognised enctype falls back to
		// URL encoding, so enctype always ends up as one of three HttpRequest constants.
		String etype=element.getAtString("enctype").trim().toLowerCase();
		if (etype.equals("text/plain")){
			enctype=HttpRequest.ENCTYPE_TEXT_PLAIN;
		} else if (etype.equals("multipart/form-data")){
			enctype=HttpRequest.ENCTYPE_MULTIPART_FORM_DATA;
		} else if (etype.equals("") || etype.equals("application/x-www-form-urlencoded")){
			enctype=HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED;
		} else {
			enctype=HttpRequest.ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED;
		}

		method=HttpRequest.TYPE_GET;
		String methodS=element.getAtString("method");
		
		// Only "post" (trimmed, any case) switches the method; any other value, including an empty
		// one, keeps GET.
		if (methodS.trim().toLowerCase().equals("post")) method=HttpRequest.TYPE_POST;

		try {
			action=element.getAt("action");
			if ((action==null || action.equals("")) && (document!=null) && (document.getUrl()!=null)) action=stripQuery(document.getUrl());
		} catch (NotFound e) {
			if ((document!=null) && (document.getUrl()!=null)) action=stripQuery(document.getUrl());
		}
		
		// fieldsByName must exist before parseComponents runs, because parseComponent fills it.
		fieldsByName=new MultiMap<String, FormField>();
		parseComponents(componentElements);
	}
	
	/**
	 * Cuts at the first '?' only; a URL without a query is returned unchanged, and null passes
	 * through.
	 */
	private static String stripQuery(String url) {
		if (url==null) return null;
		int idx;
		if ((idx=url.indexOf("?"))!=-1) return url.substring(0, idx);
		return url;
	}

	private void parseComponents(List<Element> list) {
		Element e;
		// A null list gives a form with no fields and a null cursor.
		final int n=(list==null? 0: list.size());
		components=new ArrayList<FormField>(n);
		for (int i=0; i<n; i++){
			e=list.get(i);
			parseComponent(e);
		}
		// The cursor starts at the first enabled field with a valid type. It stays null if no
		// field qualifies, so apply then throws on its first parameter.
		if (components.size()>0) currentComponent=nextEditableAfter(null);
	}
	
	/**
	 * Turns the tag name and type attribute into a FormField subclass and a numeric type code,
	 * appends the field, and indexes it by lowercased name. An input whose type is not listed, or
	 * any other tag, is dropped without an entry. Fields without a name go only into components,
	 * so name-based setters cannot reach them.
	 */
	private void parseComponent(Element e) {
		String type, name, nameS, typeS;
		FormField component;
		int at=-1;
		// n equals the current size, so each add(n, ...) appends to the end and keeps document
		// order.
		int n=components.size();
		type=e.getName().toLowerCase();
		nameS=e.getAtString("name");
		name=(nameS.equals("")==true? null: nameS.toLowerCase());
		if (type.equals("input")){
			typeS=e.getAtString("type");
			type=(typeS.equals("")==true? null: typeS.toLowerCase());
			// An input with no type attribute is treated as a text field, code 1.
			if (type==null || type.equals("text")){ //TEXT is the default type
				component=new TextInput(e, (short) 1);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("hidden")){
				component=new TextInput(e, (short) 2);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("radio")){
				// Named radios share one RadioGroup per name across the whole form, even when
				// other fields sit between them. An unnamed radio gets no group and no index
				// entry.
				RadioGroup rg=null;
				if (name!=null){
					rg=radioGroups.get(name);
					if (rg==null){
						rg=new RadioGroup();
						radioGroups.put(name, rg);
					}
					RadioInput radio=new RadioInput(e, rg);
					components.add(n, radio);
					fieldsByName.put(name, radio);
					rg.add(radio);
				} else {
					component=new RadioInput(e, null);
					components.add(n, component);
				}
			} else if (type.equals("button")){
				component=new ButtonComponent(e, (short) 4);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("checkbox")){
				component=new CheckBoxComponent(e);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("submit")){
				// Submit inputs are TextInputs with code 6. That code is how collectDataPairs and
				// getRequest(int) tell submit buttons apart from other fields.
				component=new TextInput(e, (short) 6);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("password")){
				component=new TextInput(e, (short) 7);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("reset")){
				component=new ButtonComponent(e, (short) 8);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("file")){
				component=new FileInput(e);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("image")){
				component=new ButtonInput(e);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("color")){
				component=new TextInput(e, (short) 13);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("date")){
				component=new TextInput(e, (short) 14);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("datetime")){
				component=new TextInput(e, (short) 15);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("datetime-local")){
				component=new TextInput(e, (short) 16);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("email")){
				component=new TextInput(e, (short) 17);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("month")){
				component=new TextInput(e, (short) 18);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("number")){
				component=new TextInput(e, (short) 19);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("range")){
				component=new TextInput(e, (short) 20);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("search")){
				component=new TextInput(e, (short) 21);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("tel")){
				component=new TextInput(e, (short) 22);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("time")){
				component=new TextInput(e, (short) 23);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("url")){
				component=new TextInput(e, (short) 24);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			} else if (type.equals("week")){
				component=new TextInput(e, (short) 25);
				components.add(n, component);
				if (name!=null){
					fieldsByName.put(name, component);
				}
			}
		} else if (type.equals("select")){
			component=new SelectInput(e);
			components.add(n, component);
			if (name!=null){
				fieldsByName.put(name, component);
			}
		} else if (type.equals("textarea")){
			component=new TextAreaInput(e);
			components.add(n, component);
			if (name!=null){
				fieldsByName.put(name, component);
			}
		}
	}

	public Element getElement(){
		return element;
	}

	public void setMethod(short method){
		this.method=method;
	}
	 
	public short getMethod(){
		return method;
	}
	
	public void setAction(String action){
		this.action=action;
	}
	
	public String getAction(){
		return action;
	}
	
	public void setEnctype(short enctype){
		this.enctype=enctype;
	}

	public short getEnctype(){
		return enctype;
	}
	
	/**
	 * Keeps the fields that are submittable and whose code equals type exactly, in document order.
	 */
	private List<FormField> findComponentsByType(int type, boolean editable){
		FormField component;
		List<FormField> list=new ArrayList<FormField>();
		for (Iterator<FormField> it=components.iterator(); it.hasNext();){
			component=it.next(); 
			if (component.isSubmittable()==false) continue;
			if (component.getType()==type) list.add(component);
		}
		return list;
	}
	
	/**
	 * Returns the fields coded 3 (radio) among those sharing the lowercased name, in document
	 * order; an unknown name gives an empty list.
	 */
	private List<FormField> findRadioButtonsByName(String name, int type){
		FormField component;
		List<FormField> named=fieldsByName.get(name.toLowerCase());
		if (named!=null){
			ArrayList<FormField> list=new ArrayList<FormField>();
			for (int i=0; i<named.size(); i++){
				component=named.get(i);
				if (component.getType()==3) list.add(component);
			}
			return list;
		}
		return new ArrayList<FormField>();
	}
	
	/**
	 * Finds a named component; if several share the name, the first of the given type (or any, if type is -1).
	 */
	private FormField findComponentByName(String name, int type){
		FormField component;
		List<FormField> list=fieldsByName.get(name.toLowerCase());
		if (list!=null){
			// A lone match is returned without checking its type, and setFile and setFieldValue
			// turn a failed cast into NotFound. With several matches and none of the given type,
			// the result is null.
			if (list.size()==1) return list.get(0);
			if (list.size()>1){
				for (int i=0; i<list.size(); i++){
					component=list.get(i);
					if (component.getType()==type || type==-1) return component;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Keeps submittable fields that are TextInputs with a code in types; a field of another class
	 * fails the cast and is skipped.
	 */
	private List<TextInput> findComponentsOfTypes(String name, String valueRegex, short[] types, boolean editableOnly){
		List<TextInput> matches=new ArrayList<TextInput>();
		for (Iterator<FormField> ci=components.iterator(); ci.hasNext();){
			FormField component=ci.next(); 
			if (component.isSubmittable()==false) continue;
			try {
				TextInput tic=(TextInput)component;
				if (containsType(types, tic.getType())==true) matches.add(tic);
			} catch (ClassCastException e){}
		}
		return matches;
	}

	/**
	 * Linear scan; an empty array never matches.
	 */
	private static boolean containsType(final short[] types, short type){
		for (int i=0; i<types.length; i++){
			if (types[i]==type) return true;
		}
		return false;
	}

	/**
	 * Returns true if form has one or more fields for which data can be physically filled out.
	 */
	public boolean isEditable(){
		// Uses the same test as nextEditableAfter, so this is true exactly when the constructor
		// could place the cursor on a field.
		FormField ff;
		for (Iterator<FormField> it=components.iterator(); it.hasNext();){
			ff=it.next();
			if (ff.hasValidType()==true && ff.isDisabled()==false) return true;
		}
		return false;
	}
	
	/**
	 * Apply a series of actions to current form element.
	 * @param params A list of String, Boolean, Integer, or File objects to apply to the fields of this form, in order. If a String is the value "\t" then the next field is selected.
	 * @return This Form
	 * @throws LanrebexException Throws exception if a parameter extends beyond the form or cannot be applied to the current field.
	 */
	public Form apply(Object ... params) throws LanrebexException {
		short type;
		String tok;
		boolean applicable;
		// Each parameter is first checked against the current field's type code and then applied.
		// The first failure throws, and the parameters before it stay applied.
		for (int tokI=0, tokN=params.length; tokI<tokN; tokI++){
			Object param=params[tokI];
			if (currentComponent==null){
				throw new LanrebexException("Form.apply; parameter at index "+tokI+" extends beyond form.");
			}
			FormField cc=currentComponent;
			Object ob=param;
			applicable=false;
			if (cc!=null){
				type=cc.getType();
				if (ob instanceof String){
					tok=(String)ob;
					// A string wrapped in parentheses is an option-text regex and fits only a
					// select. "\t" fits any field and only advances the cursor. Any other string
					// fits codes 1, 7, 11 and 13 to 25, which are the text-like inputs and
					// textarea.
					if (tok.startsWith("(") && tok.endsWith(")")){
						applicable=(cc instanceof SelectInput);
					} else if (tok.equals("\t")){
						applicable=true;
					} else {
						applicable=(
							(type>=13 && type<=25) ||
							(type==11) ||
							(type==7) ||
							(type==7) ||
							(type==1)
						);
					}
				} else if (ob instanceof Integer){
					// An Integer is an index, so it fits only a radio (3) or a select (12).
					if (type==3 || type==12){
						applicable=true;
					}
				} else if (ob instanceof Boolean){
					if (type==5){
						applicable=true;
					}
				} else if (ob instanceof File){
					if (type==9){
						applicable=true;
					}
				}
			}
			
			if (applicable==false){
				throw new LanrebexException("Form.apply; parameter at index "+tokI+" cannot be applied to form element "+currentComponent.element+" ; parameter index:"+tokI);
			}
			type=currentComponent.getType();
			// Named fields are set through the name-based setters, which themselves move the
			// cursor past the field they set. For example, on fields [text user, text note],
			// apply("bob", "\t", "x") sets user, the tab moves past note to null, and "x" throws
			// as beyond the form.
			if (param instanceof String) {
				tok=(String)param;
				if (tok.equals("\t")) {
					currentComponent=nextEditableAfter(currentComponent);
				} else if (tok.startsWith("(") && tok.endsWith(")")){
					selectByOptionRegex((SelectInput)currentComponent, tok);
				} else {
					// An unnamed field cannot be addressed by name, so the value is dropped and
					// the cursor just advances.
					String s=currentComponent.name;
					if (s!=null){
						set(s, tok);
					} else {
						currentComponent=nextEditableAfter(currentComponent);
					}
				}
			} else if (param instanceof Integer){
				int n=((Integer)param).intValue();
				if (type==3){
					String s=currentComponent.name;
					if (s!=null){
						// For a radio, n indexes the buttons that share the current field's name,
						// not the whole form: 1 checks the second button of that name.
						setRadio(s, n);
					} else {
						currentComponent=nextEditableAfter(currentComponent);
					}
				} else if (type==12){
					String s=currentComponent.name;
					if (s!=null){
						setSelect(s, n);
					} else {
						currentComponent=nextEditableAfter(currentComponent);
					}
				}
			} else if (param instanceof Boolean){
				boolean b=((Boolean)param).booleanValue();
				String s=currentComponent.name;
				if (s!=null){
					setCheckBox(s, b);
				} else {
					currentComponent=nextEditableAfter(currentComponent);
				}
			} else if (param instanceof File){
				File file=(File)param;
				String s=currentComponent.name;
				if (s!=null){
					setFile(s, file);
				} else {
					currentComponent=nextEditableAfter(currentComponent);
				}
			} else {
				//could be Character, Short, Long, Float, or Double
				tok=param.toString();
				if (tok.equals("\t")) {
					currentComponent=nextEditableAfter(currentComponent);
				} else if (tok.startsWith("(") && tok.endsWith(")")){
					selectByOptionRegex((SelectInput)currentComponent, tok);
				} else {
					String s=currentComponent.name;
					if (s!=null){
						set(s, tok);
					} else {
						currentComponent=nextEditableAfter(currentComponent);
					}
				}
			}
		}
		return this;
	}
	
	/**
	 * Set the value of a FormField based on its name.
	 * @param name Name of targeted FormField.
	 * @param value Value to assign to the field
	 * @return This Form
	 * @throws NotFound Throws NotFound if no FormField is found.
	 */
	public Form set(String name, String value) throws NotFound{
		// The first field with the name decides the setter by its type code, and that setter then
		// looks the name up again by type. Codes 4, 6, 8 and 10 are accepted and left unchanged.
		List<FormField> list=fieldsByName.getIgnoreCase(name);
		if (list.size()>0){
			FormField field=list.get(0);
			if (field.getType()==1) return setTextField(name, value);
			else if (field.getType()==2) return setHidden(name, value);
			else if (field.getType()==3) return setRadio(name, value);
			else if (field.getType()==4) return this;
			else if (field.getType()==5){
				CheckBoxComponent cbc=(CheckBoxComponent)field;
				// Null unchecks the box. Otherwise the value must equal the checkbox's value,
				// ignoring case, to check it; any other value throws.
				if (value==null){
					return setCheckBox(name, false);
				}
				if (cbc.value.equalsIgnoreCase(value)) return setCheckBox(name, true);
				throw new NotFound("Form.set; name/value for checkbox not valid; name/value: "+name+"/"+value);
			}
			else if (field.getType()==7) return setPassword(name, value);
			else if (field.getType()==8) return this;
			else if (field.getType()==9){
				// Replaces any chosen files with a single File built from the value as a path;
				// unlike setFile, this does not move the cursor.
				List<File> files=((FileInput)field).getFiles();
				files.clear();
				files.add(new File(value));
				return this;
			}
			else if (field.getType()==10) return this;
			else if (field.getType()==11) return setTextArea(name, value);
			else if (field.getType()==12) return setSelect(name, value);
			else if (field.getType()>=13 && field.getType()<=25){
				// The HTML5 text-like codes 13 to 25 store the value as given, with no format
				// check here.
				setFieldValue(name, value, field.getType());
				return this;
			}
			return this;
		}
		throw new NotFound("Form.set; name not valid; name: "+name);
	}
	
	/**
	 * Set the file of a named file field.
	 * @throws NotFound Throws NotFound if no file field matches the name.
	 */
	public Form setFile(String name, File file) throws NotFound {
		// Prefers a file field among same-named fields; the files list is cleared so that only
		// this one file is sent, and the cursor moves past the field.
		FileInput fc=null;
		try {
			fc=(FileInput)findComponentByName(name, 9);
		} catch (ClassCastException e) {
			throw new NotFound("Form.setFile; named component is not of type FileComponent; name: "+name);
		}
		if (fc!=null){
			List<File> files=fc.getFiles();
			files.clear();
			files.add(file);
			currentComponent=nextEditableAfter(fc);
			return this;
		}
		throw new NotFound("Form.setFile; no match for specified name; name: "+name);
	}
	
	/**
	 * Finds the named field, preferring targetType, and writes its value directly. A lone field
	 * with that name is accepted if it is any kind of TextInput: setPassword on a name that only a
	 * text field has sets the text field.
	 */
	private void setFieldValue(String name, String value, short targetType) throws NotFound{
		FormField component;
		TextInput tc=null;
		try {
			component=findComponentByName(name, targetType);
			tc=(TextInput)component;
		} catch (ClassCastException e){
			String typeName;
			// Translates the numeric code into a readable name for the error message only; the
			// code numbering used throughout this class follows this table.
			switch (targetType){
				case 1: typeName="Text"; break;
				case 2: typeName="Hidden"; break;
				case 3: typeName="Radio"; break;
				case 4: typeName="Button"; break;
				case 5: typeName="Checkbox"; break;
				case 6: typeName="Submit"; break;
				case 7: typeName="Password"; break;
				case 8: typeName="Reset"; break;
				case 9: typeName="File"; break;
				case 10: typeName="Image"; break;
				case 11: typeName="Textarea"; break;
				case 12: typeName="Select"; break;
				case 13: typeName="Color"; break;
				case 14: typeName="Date"; break;
				case 15: typeName="Datetime"; break;
				case 16: typeName="Datetime-local"; break;
				case 17: typeName="Email"; break;
				case 18: typeName="Month"; break;
				case 19: typeName="Number"; break;
				case 20: typeName="Range"; break;
				case 21: typeName="Search"; break;
				case 22: typeName="Tel"; break;
				case 23: typeName="Time"; break;
				case 24: typeName="Url"; break;
				case 25: typeName="Week"; break;
				default: typeName=null; break;
			}
			throw new NotFound("Form.setField; named component is not of expected type; name/targetType: "+name+"/"+typeName);
		}
		if (tc!=null){
			tc.value=value;
			currentComponent=nextEditableAfter(tc);
			return;
		}
		throw new NotFound("Form.setField; no FieldInput matches specified name; name: "+name);
	}
	
	/**
	 * Scans forward from the given field, or from the start when given null, and returns the first
	 * field with a valid type that is not disabled, or null. For example, with [a, b (disabled),
	 * c], the result after a is c and the result after c is null.
	 */
	private FormField nextEditableAfter(FormField component){
		int at;
		while (true){
			// The position is looked up again on every pass, because component now holds the field
			// that was just rejected.
			at=(component!=null? components.indexOf(component): -1);
			if (at<(components.size()-1)){
				component=components.get(at+1);
				if (component.hasValidType()==true && component.isDisabled()==false){
					return component;
				}
			} else {
				return null;
			}
		}
	}
	
	private FormField previousEditableBefore(FormField component){
		int at;
		while (true){
			// Mirror of nextEditableAfter: null starts from the end, and the scan runs backwards
			// to index 0.
			at=(component!=null? components.indexOf(component): components.size());
			if (at>0){
				component=components.get(at+-1);
				if (component.hasValidType()==true && component.isDisabled()==false){
					return component;
				}
			} else {
				return null;
			}
		}
	}
	
	/**
	 * The text, password and hidden setters differ only in the type code they prefer when several
	 * fields share the name.
	 */
	public Form setTextField(String name, String value) throws NotFound{
		setFieldValue(name, value, (short) 1);
		return this;
	}
	
	public Form setPassword(String name, String value) throws NotFound{
		setFieldValue(name, value, (short) 7);
		return this;
	}
	
	public Form setHidden(String name, String value) throws NotFound{
		setFieldValue(name, value, (short) 2);
		return this;
	}
	
	/**
	 * Set the state of a checkbox by name.
	 * @param name CheckBox name, to be matched with a named FormField.
	 * @param checked True if checkbox is checked.
	 * @throws NotFound Throws NotFound if no checkbox matches the name.
	 */
	public Form setCheckBox(String name, boolean checked) throws NotFound{
		// Prefers a checkbox among same-named fields, sets its state, and moves the cursor past
		// it.
		CheckBoxComponent cb=(CheckBoxComponent)findComponentByName(name, 5);
		if (cb!=null){
			cb.setChecked(checked);
			currentComponent=nextEditableAfter(cb);
			return this;
		}
		throw new NotFound("Form.setCheckBox; no CheckBoxComponent matches specified name; name: "+name);
	}

	/**
	 * Set a RadioButtonComponent. RadioButtons are similar to checkboxes, but they are mutually exclusive with other RadioButtons sharing the same name.
	 * @param name Name assigned to RadioButton.
	 * @param value Value to use for RadioButton. The first RadioButtonComponent with this value is set true.
	 * @throws NotFound
	 */
	public Form setRadio(String name, String value) throws NotFound{
		// Only the first radio whose value equals the given value exactly (case-sensitive) is
		// checked.
		List<FormField> list=findRadioButtonsByName(name, 3);
		RadioInput radio=null;
		boolean matchFound=false;
		for (int i=0; i<list.size(); i++){
			radio=(RadioInput)list.get(i);
			if (!matchFound && radio.value.equals(value)){
				radio.setChecked(true);
				matchFound=true;
			}
		}
		if (matchFound==true){
			// After the loop, radio holds the last button of the name, so the cursor skips the
			// whole set. For example, with radios a, b, c and value "b", b is checked and the
			// cursor lands after c.
			currentComponent=nextEditableAfter(radio);
			return this;
		}
		throw new NotFound("Form.setRadio; no matching RadioButtonComponent found; name/value: "+name+"/"+value);
	}

	/**
	 * n is a 0-based index among the buttons of that name; a negative or too-large n throws. The
	 * cursor moves past the last button of the name.
	 */
	public Form setRadio(String name, int n) throws NotFound{
		List<FormField> list=findRadioButtonsByName(name, 3);
		if (n>=0 && n<list.size()){
			RadioInput radio=(RadioInput)list.get(n);
			radio.setChecked(true);
			currentComponent=nextEditableAfter(list.get(list.size()-1));
			return this;
		}
		throw new NotFound("Form.setRadio; no matching RadioButtonComponent found; name/index: "+name+"/"+n);
	}
	
	/**
	 * Set a TextAreaComponent by name.
	 * @param name Name of TextAreaInput.
	 * @param value Value to assign to TextAreaInput.
	 * @throws NotFound Throws exception if no TextAreaInput is associated with specified name.
	 */
	public Form setTextArea(String name, String value) throws NotFound{
		// Prefers a textarea among same-named fields; setValue stores the text and the cursor
		// moves past it.
		TextAreaInput taf=null;
		taf=(TextAreaInput)findComponentByName(name, 11);
		if (taf!=null){
			taf.setValue(value);
			currentComponent=nextEditableAfter(taf);
			return this;
		}
		throw new NotFound("Form.setTextarea; no TextAreaComponent found with specified name; name: "+name);
	}

	public Form setSelect(String name, String value) throws NotFound{
		FormField component;
		SelectInput sc=null;
		component=findComponentByName(name, 12);
		sc=(SelectInput)component;
		if (sc!=null){
			SelectOption oc;
			// Selects the first option whose value equals the given value exactly and stops; when
			// no option matches, it throws NotFound naming the value.
			for (int i=0; i<sc.options.length; i++){
				oc=sc.options[i];
				if (oc.value.equals(value)){
					oc.setSelected(true);
					currentComponent=nextEditableAfter(sc);
					return this;
				}
			}
			throw new NotFound("Form.setSelect; no OptionComponent matches value; value: "+value);
		}
		throw new NotFound("Form.setSelect; no SelectComponent tag matches name; name: "+name);
	}

	private Form selectByOptionRegex(SelectInput sc, String optionRegex) throws NotFound {
		// The whole token, parentheses included, becomes a case-insensitive regex that must match
		// an option's entire text. The parentheses act as a group, so "(Red|Blue)" matches option
		// text "blue".
		Pattern pTarget=Pattern.compile("(?i)"+optionRegex);
		SelectOption oc;
		boolean selected=false;
		for (int i=0; i<sc.options.length; i++){
			oc=sc.options[i];
			// Every matching option is selected, not just the first, and the cursor moves past the
			// select.
			if (pTarget.matcher(oc.getText()).matches()){
				oc.setSelected(true);
				currentComponent=nextEditableAfter(sc);
				selected=true;
			}
		}
		if (selected==true) return this;
		throw new NotFound("Form.setSelect; no option text matches optionRegex; optionRegex: "+optionRegex);
	}

	public Form setSelect(String name, int n) throws NotFound{
		FormField component;
		SelectInput sc=null;
		component=findComponentByName(name, 12);
		sc=(SelectInput)component;
		// n is a 0-based option index; an n at or past the option count gives NotFound.
		if (sc!=null && n<sc.options.length){
			sc.options[n].setSelected(true);
			currentComponent=nextEditableAfter(sc);
			return this;
		}
		throw new NotFound("Form.setSelect; SelectComponent or OptionComponent not found; name/n: "+name+"/"+n);
	}
	
	/**
	 * Relation -1 looks for the label in the text before the component, 1 in the text after it.
	 */
	private boolean hasTextAdjacent(FormField component, String label, short relation){
		// Each run of whitespace in the label becomes \s* and optional whitespace surrounds it, so
		// "First   name" also matches "Firstname". The label is not quoted, so regex characters in
		// it act as regex.
		String escapedLabel=label.trim().replaceAll("\\s+", "\\\\s*");
		String labelRegex="\\s*"+escapedLabel+"\\s*";
		Pattern pattern;
		// LEFT anchors the label at the end of the text before the field, and RIGHT at the start
		// of the text after it. So for LEFT, "Email" does not match text ending "Email:" unless
		// the colon is part of the label.
		if (relation==Label.LEFT) pattern=Pattern.compile("(?i)"+labelRegex+"$");
		else if (relation==Label.RIGHT) pattern=Pattern.compile("(?i)"+"^"+labelRegex);
		else {
			IOUtil.report("Element.hasTextAdjacent; invalid orientation; orientation:"+Label.positionToString(relation));
			return false;
		}
		
		String text=(component==null? null: getAdjacentText(component, " ", relation));
		
		Matcher matcher=pattern.matcher(text);
		return (matcher.find());
	}
	
	private String getAdjacentText(FormField component, String delimiter, short relation){
		Element elt=null, endElt=null;
		Node beginElt=null;
		elt=component.element;
		// For LEFT, the text runs from the previous editable field up to this one, read under
		// their nearest common ancestor, or from the document root when this is the first editable
		// field. Text beyond a neighbouring editable field never counts as a label.
		if (relation==Label.LEFT){
			endElt=elt;
			FormField previous=previousEditableBefore(component);
			if (previous!=null){
				beginElt=previous.element;
				elt=previous.element.findNearestCommonAncestor(elt);
			} else {
				beginElt=null;
				elt=component.element.getRoot();
			}
		} else {
			// For RIGHT, the text starts at the first node after this field's subtree and runs to
			// the next editable field, or through the rest of the document when there is none.
			beginElt=elt.nextNonDescendantNode();
			FormField next=nextEditableAfter(component);
			if (next!=null){
				endElt=next.element;
				elt=beginElt.findNearestCommonAncestor(endElt);
			} else {
				endElt=null;
				elt=component.element.getRoot();
			}
		}

		return elt.innerText(delimiter, beginElt, endElt, relation==Label.RIGHT, false, true, true);
	}
	
	/**
	 * Select the option(s) of the menu labeled by menuLabel whose text matches menuItemRegex.
	 * @param menuLabel Label text preceding the menu.
	 * @param menuItemRegex Regular expression for the option text.
	 * @return This Form
	 * @throws NotFound Throws exception if no labeled menu has a matching option.
	 * @throws MultipleFound Throws exception if more than one option matches in a single-choice menu or in different menus.
	 */
	public Form choose(String menuLabel, String menuItemRegex) throws NotFound, MultipleFound {
		// The option regex must match an option's whole text, ignoring case; only selects whose
		// preceding text ends with menuLabel are searched.
		Pattern pOption=Pattern.compile("(?i)"+menuItemRegex);
		List<FormField> group=findComponentsByType(12, true);
		boolean hasMatch=false;
		SelectInput matchedSelect=null;
		SelectInput sc=null;
		for (Iterator<FormField> it=group.iterator(); it.hasNext();){
			sc=(SelectInput)it.next();
			// The first matching option is selected and moves the cursor. A further match throws
			// MultipleFound if it is in a single-choice select or in another select, after the
			// first option has already been selected.
			if (hasTextAdjacent(sc, menuLabel, Label.LEFT)==true){
				for (SelectOption oc:sc.options){
					if (pOption.matcher(oc.getText()).matches()){
						if (hasMatch==false){
							oc.setSelected(true);
							matchedSelect=sc;
							hasMatch=true;
							currentComponent=nextEditableAfter(matchedSelect);
							continue;
						} else if (sc.multiple==false){
							throw new MultipleFound("Form.choose; label/option has more than one match; label/optionRegex: "+menuLabel+"/"+menuItemRegex);
						} else if (sc!=matchedSelect){
							throw new MultipleFound("Form.choose; label/option has more than one match in different menus; label/optionRegex: "+menuLabel+"/"+menuItemRegex);
						} else {
							oc.setSelected(true);
							currentComponent=nextEditableAfter(matchedSelect);
						}
					}
				}
			}
		}
		if (hasMatch==false) throw new NotFound("Form.choose; label/option not found; label/optionRegex: "+menuLabel+"/"+menuItemRegex);
		return this;
	}
	
	/**
	 * Fill out the text field or textarea identified by its label.
	 * @param label Label text preceding the field.
	 * @param text Text to use.
	 * @return This Form
	 * @throws NotFound Throws exception if no FormField element matches label.
	 * @throws MultipleFound Throws exception if more than one FormField element matches label.
	 */
	public Form fillout(String label, String text) throws NotFound, MultipleFound {
		boolean hasMatch=false;
		// Password, text and codes 13 to 25 are searched first, then textareas; the label must
		// precede its field.
		List<TextInput> textComponents=findComponentsOfTypes(null, null, new short[] {7, 1, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25}, true);
		for (TextInput textComponent:textComponents){
			if (hasTextAdjacent(textComponent, label, Label.LEFT)==true){
				if (hasMatch==false){
					textComponent.value=text;
					hasMatch=true;
					currentComponent=nextEditableAfter(textComponent);
				} else {
					throw new MultipleFound("Form.fillout; label associated with more than one input field; label: "+label);
				}
			}
		}
		
		// hasMatch carries over from the loop above, so one match among the inputs plus one among
		// the textareas still throws MultipleFound, after the first field has been filled.
		List<FormField> textareaComponents=findComponentsByType(11, true);
		for (FormField textareaComponent:textareaComponents){
			if (hasTextAdjacent(textareaComponent, label, Label.LEFT)==true){
				if (hasMatch==false){
					TextAreaInput taf=(TextAreaInput)textareaComponent;
					taf.setValue(text);
					hasMatch=true;
					currentComponent=nextEditableAfter(textareaComponent);
				} else {
					throw new MultipleFound("Form.fillout; label associated with more than one field; label: "+label);
				}
			}
		}
		
		if (hasMatch==false) throw new NotFound("Form.fillout; label not associated with an input field; label: "+label);

		return this;
	}
	
	/**
	 * labelPosition is passed to hasTextAdjacent as the side where the label text must sit, LEFT
	 * or RIGHT.
	 */
	public Form choose(short labelPosition, String label) throws NotFound, MultipleFound {
		return setCheckedByLabel(labelPosition, label, true);
	}

	public Form unchoose(short labelPosition, String label) throws NotFound, MultipleFound {
		return setCheckedByLabel(labelPosition, label, false);
	}
	
	/**
	 * Checkboxes are searched before radio buttons, and exactly one field in total may carry the
	 * label. A second match throws MultipleFound after the first field has already changed.
	 */
	private Form setCheckedByLabel(short position, String labelText, boolean checked) throws NotFound, MultipleFound {
		String verb=(checked? "choose": "unchoose");
		boolean hasMatch=false;
		FormField component;
		{
			final List<FormField> cbComponents=findComponentsByType(5, true);
			for (Iterator<FormField> it=cbComponents.iterator(); it.hasNext();){
				component=it.next();
				if (hasTextAdjacent(component, labelText, position)==true){
					if (hasMatch==false){
						CheckBoxComponent cb=(CheckBoxComponent)component;
						cb.setChecked(checked);
						hasMatch=true;
						currentComponent=nextEditableAfter(component);
					} else {
						throw new MultipleFound("Form."+verb+"; label associated with more than one checkbox; label: "+labelText);
					}
				}
			}
		}

		{
			final List<FormField> rbComponents=findComponentsByType(3, true);
			for (Iterator<FormField> it=rbComponents.iterator(); it.hasNext();){
				component=it.next();
				if (hasTextAdjacent(component, labelText, position)){
					if (!hasMatch){
						RadioInput rc=(RadioInput)component;
						rc.setChecked(checked);
						hasMatch=true;
						RadioGroup rg=rc.getGroup();
						// For a grouped radio, the cursor skips past the group's last member, as
						// setRadio does.
						if (rg!=null) currentComponent=nextEditableAfter(rg.get(rg.size()-1));
						else currentComponent=nextEditableAfter(rc);
					} else {
						throw new MultipleFound("Form."+verb+"; label associated with more than one checkbox or radiobutton; label: "+labelText);
					}
				}
			}
		}

		if (hasMatch==false) throw new NotFound("Form."+verb+"; label not associated with checkbox or radiobutton; label: "+labelText);

		return this;
	}
	
	/**
	 * Collects the data of all fields plus the first submit button whose value matches the pattern.
	 * @param submitButtonPattern Pattern for the submit button's value; null accepts the first submit button.
	 * @param dataMappings Used for recording regular data.
	 * @param filePositions Used for recording File data.
	 * @throws NotFound Throws exception if no submit button matches.
	 */
	private void collectDataPairs(Pattern submitButtonPattern, MultiMap<String, String> dataMappings, MultiMap<String, File> filePositions) throws NotFound, MultipleFound{
		// Non-submit fields add their params in document order, and file fields also record their
		// files. Among submit buttons (code 6), only the first whose value fully matches the
		// pattern contributes, and none matching throws NotFound.
		boolean submitAdded=false;
		FormField field;
		for (int i=0; i<components.size(); i++){
			field=components.get(i);
			if (field.getType()!=6){
				field.addParams(getEnctype(), dataMappings, "UTF-8");
				if (field.getType()==9){
					FileInput fc=(FileInput)field;
					fc.addFiles(filePositions);
				}
				continue;
			}
			TextInput sf=(TextInput)field;
			// A null pattern accepts any button, so the first submit button in document order is
			// used.
			boolean isOk=((submitButtonPattern==null)||(submitButtonPattern.matcher(sf.value).matches()));
			if (isOk==true && submitAdded==false){
				field.addParams(getEnctype(), dataMappings, "UTF-8");
				submitAdded=true;
				continue;
			}
		}
		if (submitAdded==false){
			throw new NotFound("Form.getDataPairs(String, Pattern); submit button not found; name/valuePattern: "+null+"/"+submitButtonPattern);
		}
	}

	/**
	 * Sends the data without any submit button's name or value; with no action, nothing is sent
	 * and null is returned.
	 */
	public Document submit() throws ResponseException {
		HttpRequest request=getRequest();
		if (request!=null){
			return userAgent.send(request);
		}
		return null;
	}
	
	/**
	 * submitButtonIndex counts submit buttons only, from 0, as in getRequest(int).
	 */
	public Document submit(int submitButtonIndex) throws NotFound, ResponseException {
		HttpRequest request=getRequest(submitButtonIndex);
		if (request!=null){
			return userAgent.send(request);
		}
		return null;
	}

	public Document submit(String valueRx) throws SearchException, ResponseException {
		Document resultDoc=null;
		String url=getAction();
		if (url!=null){
			// A null valueRx picks the first submit button; otherwise the button's value must
			// fully match the regex, ignoring case.
			Pattern submitLabelPattern=(valueRx==null? null: Pattern.compile("(?i)"+valueRx));
			MultiMap<String, String> dataPairs=new MultiMap<String, String>();
			MultiMap<String, File> fileParts=new MultiMap<String, File>();
			collectDataPairs(submitLabelPattern, dataPairs, fileParts);
			HttpRequest request=HttpRequest.make(getMethod(), url, getEnctype(), dataPairs, fileParts, null, null);
			resultDoc=userAgent.send(request);
		}
		return resultDoc;
	}
	
	/**
	 * Get form object's HttpRequest without the data of any submit button.
	 * @return HttpRequest object. Returns null if form has no action.
	 */
	public HttpRequest getRequest(){
		HttpRequest request=null;
		String url=getAction();
		if (url!=null){
			FormField field;
			MultiMap<String, String> dataPairs=new MultiMap<String, String>();
			MultiMap<String, File> fileParts=new MultiMap<String, File>();
			for (int i=0; i<components.size(); i++){
				field=components.get(i);
				// Every submit button is skipped, so no button's name or value is sent; there is
				// no button check, so a form without buttons still gives a request.
				if (field.getType()!=6){
					field.addParams(getEnctype(), dataPairs, "UTF-8");
					if (field.getType()==9){
						FileInput fc=(FileInput)field;
						fc.addFiles(fileParts);
					}
				}
			}
			request=HttpRequest.make(getMethod(), url, getEnctype(), dataPairs, fileParts, null, null);
		}
		return request;
	}

	/**
	 * Get form object's HttpRequest for the submit button whose value matches the regex.
	 * @param submitButtonRegex Regular expression for the submit button's value; null accepts the first submit button.
	 * @return HttpRequest object. Returns null if form has no action.
	 * @throws NotFound Throws exception if no submit button matching submitButtonRegex can be found.
	 */
	public HttpRequest getRequest(String submitButtonRegex) throws NotFound, MultipleFound{
		HttpRequest request=null;
		String url=getAction();
		if (url!=null){
			// The regex is made case-insensitive and must match a button's whole value.
			Pattern ptrn=(submitButtonRegex==null? null: Pattern.compile("(?i)"+submitButtonRegex));
			MultiMap<String, String> dataPairs=new MultiMap<String, String>();
			MultiMap<String, File> fileParts=new MultiMap<String, File>();
			collectDataPairs(ptrn, dataPairs, fileParts);
			request=HttpRequest.make(getMethod(), url, getEnctype(), dataPairs, fileParts, null, null);
		}
		return request;
	}

	/**
	 * Get form object's HttpRequest for the submit button whose value matches the pattern.
	 * @param submitLabelPattern Compiled pattern for the submit button's value; null accepts the first submit button.
	 * @return HttpRequest object. Returns null if form has no action.
	 * @throws NotFound Throws exception if no submit button matching the pattern can be found.
	 */
	public HttpRequest getRequest(Pattern submitLabelPattern) throws NotFound, MultipleFound{
		// The pattern is used exactly as given, with no case-insensitive flag added.
		HttpRequest request=null;
		String url=getAction();
		if (url!=null){
			MultiMap<String, String> dataPairs=new MultiMap<String, String>();
			MultiMap<String, File> fileParts=new MultiMap<String, File>();
			collectDataPairs(submitLabelPattern, dataPairs, fileParts);
			request=HttpRequest.make(getMethod(), url, getEnctype(), dataPairs, fileParts, null, null);
		}
		return request;
	}

	/**
	 * Get form object's HttpRequest for the submit button at the given index.
	 * @param submitButtonIndex Index of submit button among the form's submit buttons.
	 * @throws NotFound Throws exception if indexed submit button cannot be found.
	 */
	public HttpRequest getRequest(int submitButtonIndex) throws NotFound{
		// Counts submit buttons only, from 0, in document order. With buttons [Save, Delete],
		// index 1 adds Delete's data; a negative or too-large index throws NotFound.
		HttpRequest request=null;
		String url=getAction();
		if (url!=null){
			FormField field;
			boolean submitAdded=false;
			int submitN=0;
			MultiMap<String, String> dataPairs=new MultiMap<String, String>();
			MultiMap<String, File> fileParts=new MultiMap<String, File>();
			
			for (int i=0; i<components.size(); i++){
				field=components.get(i);
				if (field.getType()!=6){
					field.addParams(getEnctype(), dataPairs, "UTF-8");
					if (field.getType()==9){
						FileInput fc=(FileInput)field;
						fc.addFiles(fileParts);
					}
					continue;
				}
				if (submitN==submitButtonIndex){
					submitAdded=true;
					field.addParams(getEnctype(), dataPairs, "UTF-8");
				}
				submitN++;
			}
			if (submitAdded==false){
				throw new NotFound("Form.getDataPairs(int); submit button not found; submitButtonIndex: "+submitButtonIndex);
			}
			request=HttpRequest.make(getMethod(), url, getEnctype(), dataPairs, fileParts, null, null);
		}
		return request;
	}
	
	/**
	 * For a radio button, its group is the permutable; otherwise the component itself, if permutable.
	 */
	private Permutable findPermutableComponent(String name){
		Permutable perm=null;
		// An unknown name gives null, and so does a component that is not permutable.
		FormField component=findComponentByName(name, -1);
		// Type -1 means that, when several fields share the name, the first one in document order
		// is taken.
		if (component!=null && component.getType()==3){
			RadioInput rb=(RadioInput)component;
			perm=rb.getGroup();
		} else {
			try {
				perm=(Permutable)component;
			} catch (ClassCastException e){
				perm=null;
			}
		}
		return perm;
	}
	
	public void addPermutationTarget(String name){
		addPermutationTarget(name, null);
	}

	/**
	 * Registers the permutable with its value array (null from the one-argument form) and calls
	 * advance on it once right away with the same values. Re-adding the same permutable replaces
	 * its values but keeps its first position. Failures are reported through IOUtil.report instead
	 * of being thrown.
	 */
	public void addPermutationTarget(String name, Object[] values){
		Permutable permutable=findPermutableComponent(name);
		if (permutable!=null){
			try {
				permutationTargets.put(permutable, values);
				permutable.advance(values);
			} catch (ClassCastException e){
				IOUtil.report("Form.addPermutationTarget; named component is not permutable; name: "+name);
			}
		} else {
			IOUtil.report("Form.addPermutationTarget; no component matches name; name: "+name);
		}
	}
	
	/**
	 * Removes every target; fields already advanced keep their current state.
	 */
	public void clearPermutationTargets(){
		permutationTargets.clear();
	}
	
	/**
	 * Uses the first submit button, and returns an empty list instead of throwing NotFound or
	 * MultipleFound.
	 */
	public List<HttpRequest> getRequestPermutations(){
		try {
			return getRequestPermutations(null);
		} catch (NotFound e){
			return new ArrayList<HttpRequest>();
		} catch (MultipleFound e){
			return new ArrayList<HttpRequest>();
		}
	}
	
	/**
	 * Get Cartesian products of permutable Form fields.
	 */
	public List<HttpRequest> getRequestPermutations(String submitLabelRegex) throws NotFound, MultipleFound{
		Pattern submitPattern=(submitLabelRegex==null? null: Pattern.compile("(?i)"+submitLabelRegex));
		List<HttpRequest> requests=new ArrayList<HttpRequest>();
		List<Permutable> permutables=new ArrayList<Permutable>(permutationTargets.keySet());
		List<PermutableNode> permutableNodes=new ArrayList<PermutableNode>();
		// Each target becomes a PermutableNode that is handed the list being built. Only the first
		// node's fillRequests is called, so any combining across targets happens inside
		// PermutableNode. With no targets, the list stays empty.
		for (Permutable permutable:permutables){
			Object[] args=permutationTargets.get(permutable);
			permutableNodes.add(new PermutableNode(permutable, args, permutableNodes, this));
		}
		PermutableNode rootNode=(permutableNodes.isEmpty()? null: permutableNodes.get(0));
		if (rootNode!=null){
			rootNode.fillRequests(requests, submitPattern);
		}
		return requests;
	}
	
}
