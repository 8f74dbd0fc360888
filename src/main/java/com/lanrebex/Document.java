package com.lanrebex;

import com.lanrebex.component.Form;
import com.lanrebex.component.Hyperlink;
import com.lanrebex.component.Meta;
import com.lanrebex.component.Table;
import com.lanrebex.util.IOUtil;
import com.lanrebex.util.MultiMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * An in-memory representation of an HTML document and its page components, including forms, fields, tables and links.
 */
public class Document extends Element {
    /**
     * True when the parsed content of this document was truncated.
     */
    public final boolean truncated;

    private short nativeFormat;
    private static String nodeName = "#document";
    private UserAgent userAgent;
    private MultiMap<String, String> headers;
    private String requestUrl;
    private Form activeForm = null;
    private Pagination pageLinkFinder = null;
    private Element pageLinkContainer = null;
    private List<Form> forms = null;

    private Meta redirectingMeta;


    // constructor
    Document(UserAgent userAgent, String requestUrl, MultiMap<String, String> headers, Element root, List<Element> metaElements, int size, short nativeFormat, boolean truncated) {
        super(root, (short) 9, nodeName, (short) 1, true);
        this.userAgent = userAgent;
        this.requestUrl = requestUrl;
        this.headers = headers;
        this.nativeFormat = nativeFormat;
        this.truncated = truncated;
        // With no root, redirectingMeta stays null and followMetaRedirect returns false.
        if (root == null)
            return;

        //set redirecting meta here
        Meta meta;
        // When several meta elements redirect, the last one in the list wins.
        for (Element el : metaElements)
            if ((meta = new Meta(el)).redirects())
                redirectingMeta = meta;
    }

    /**
     * Discovered forward-pointing paging link matching with specified container search
     *
     * @param container the container in which to search for the next page link
     * @return Hyperlink if found, null otherwise
     */
    public Hyperlink nextPageLink(Element container) throws NotFound, MultipleFound {
        // The finder is reused only for the container it was built from; another container gets a
        // new finder.
        try {
            if (pageLinkFinder == null || pageLinkContainer != container) {
                pageLinkFinder = new Pagination(container, userAgent);
                pageLinkContainer = container;
            }
            return pageLinkFinder.getHyperlink(0);
        } catch (NotFound nf) {
        } catch (MultipleFound nf) {
        }
        // NotFound and MultipleFound from the finder are swallowed here, so a failed search
        // returns null instead of throwing.
        return null;
    }

    /**
     * Discovered forward-pointing paging link matching with document as a whole as the container
     *
     * @return Hyperlink if found, null otherwise
     */
    public Hyperlink nextPageLink() throws NotFound, MultipleFound {
        return nextPageLink(this);
    }

    /**
     * Checks whether a next-page link appears in the document
     *
     * @return true if exists, false otherwise
     */
    public boolean nextPageLinkExists() {
        try {
            return nextPageLink() != null;
        } catch (SearchException nf) {
        }
        return false;
    }

    /**
     * Checks whether a next-page link appears in the specified container
     *
     * @return true if exists, false otherwise
     */
    public boolean nextPageLinkExists(Element container) {
        try {
            return nextPageLink(container) != null;
        } catch (SearchException se) {
        }
        return false;
    }

    //builds the Form objects from the form elements and the controls associated with each of them
    private Document initForms() {
        List<Element> formFields = findEvery("(select|input|textarea)").toList();
        List<Element> formElements = findEach("form").toList();
        MultiMap<Element, Element> map = associateControls(formElements, formFields);
        this.forms = new ArrayList<Form>(formElements.size());
        // Builds from the last form to the first while inserting at index 0, so forms ends up in
        // the same order as formElements.
        for (int i = formElements.size() - 1; i >= 0; i--) {
            List<Element> controls = map.get(formElements.get(i));
            forms.add(0, new Form(formElements.get(i), controls, this, userAgent));
        }
        return this;
    }

    public Meta getRedirectingMeta() {
        return redirectingMeta;
    }

    /**
     * Retrieves the request url of this document
     *
     * @return request url
     */
    public String getUrl() {
        return requestUrl;
    }

    //maps each form element to the controls that belong to it
    private MultiMap<Element, Element> associateControls(List<Element> formElements, List<Element> formFields) {
        List<Element> orphans = new ArrayList<Element>();
        MultiMap<Element, Element> map = new MultiMap<Element, Element>();
        Element control, elementById;
        String formIdName;
        //first pass: fields which specify a form id go with that form, otherwise with their nearest form ancestor
        for (int i = 0; i < formFields.size(); i++) {
            // A non-empty "form" attribute naming an existing form's id wins over nesting. If no
            // form has that id, the field falls back to its nearest form ancestor, and a field
            // with neither becomes an orphan.
            if (!(formIdName = (control = formFields.get(i)).getAtString("form")).equals(""))
                if ((elementById = findElementById(formElements, formIdName)) != null)
                    map.put(elementById, control);
                else
                    try {
                        map.put(control.findNearestAncestor("form"), control);
                    } catch (NotFound nf) {
                        orphans.add(control);
                    }
            else
                try {
                    map.put(control.findNearestAncestor("form"), control);
                } catch (NotFound nf) {
                    orphans.add(control);
                }
        }
        // When assignOrphanFields is off, orphans stay out of every form's control list.
        if (!userAgent.settings.assignOrphanFields)
            return map;
        //second pass: orphaned fields hook up to the closest preceding form element in the document
        for (int i = 0; i < orphans.size(); i++)
            assignToNearestForm(map, formElements, orphans.get(i));
        return map;
    }

    /**
     * The first element whose id equals idName wins; elements without an id are skipped.
     */
    private static Element findElementById(List<Element> elements, String idName) {
        Element e;
        String idVal;
        for (int i = 0; i < elements.size(); i++)
            if (!(idVal = (e = elements.get(i)).getAtString("id")).equals(""))
                if (idVal.equals(idName))
                    return e;
        return null;
    }

    //pin an orphan form control to nearest preceding form element
    private static void assignToNearestForm(MultiMap<Element, Element> map, List<Element> formElements, Element control) {
        Element fe;
        for (int i = formElements.size() - 1; i >= 0; i--)
            if (control.isAfter(fe = formElements.get(i))) {
                map.put(fe, control);
                return;
            }
    }

    /**
     * Retrieves the first hyperlink whose text matches a given regular expression (case-insensitive).
     *
     * @param linkRegex the regular expression to match the link text, for example, ".*desire.*" would match any hyperlink containing the word "desire"
     * @return Hyperlink object representing the found link
     * @throws NotFound which is thrown if a matching hyperlink can't be found
     */
    public Hyperlink getHyperlink(String linkRegex) throws NotFound {
        Element el;
        String theText;
        Pattern pattern;
        Elements ellies = findEach("<a href>");
        for (Iterator<Element> iter = ellies.iterator(); iter.hasNext(); ) {
            theText = (el = iter.next()).innerText();
            // The pattern is compiled inside the loop, so with no links an invalid regex gives
            // NotFound, not a PatternSyntaxException. matches() needs the whole link text to
            // match, hence the ".*" on both sides in the example.
            pattern = Pattern.compile("(?i)" + linkRegex);
            if (pattern.matcher(theText).matches())
                return new Hyperlink(el, userAgent);
        }
        throw new NotFound("Document.getHyperlink; no hyperlink found matching linkRegex; linkRegex: " + linkRegex);
    }

    /**
     * Retrieves the table for the first element matching a given query.
     *
     * @param elementQuery a query identifying the "table" element
     * @return Table object
     * @throws NotFound exception which is thrown in case no matching element can be found
     */
    public Table getTable(String elementQuery) throws NotFound {
        Element el = findFirst(elementQuery);
        return new Table(el);
    }

    /**
     * Retrieves table element's equivalent Table implementation object
     *
     * @param tableElement an HTML "table" Element
     * @return Table object
     * @throws NotFound exception which is thrown in case the Table can't be built from the element
     */
    public Table getTable(Element tableElement) throws NotFound {
        return new Table(tableElement);
    }

    /**
     * Retrieves table elements to a Table implementation
     *
     * @param n the position of the table element within the document
     * @return Table object
     * @throws NotFound exception which is thrown in case there is no table at the given index
     */
    public Table getTable(int n) throws NotFound {
        Elements ellies = findEach("table");
        try {
            return new Table(ellies.getElement(n));
        } catch (NotFound nf) {
            // Rethrown with the requested index in the message.
            throw new NotFound("Document.getTable; no table at specified index; index: " + n);
        }
    }

    /**
     * Retrieves all the forms in the document
     *
     * @return list of forms
     */
    public List<Form> getForms() {
        if (forms == null)
            initForms();
        // Returns a copy, so callers can change the list without altering the cached forms; the
        // Form objects themselves are shared.
        return new ArrayList<Form>(forms);
    }

    /**
     * Retrieves form specified by index
     *
     * @param n position of the form within the document
     * @return Form object representation
     */
    public Form getForm(int n) {
        if (forms == null)
            initForms();
        // An out-of-range n throws IndexOutOfBoundsException, not NotFound.
        return forms.get(n);
    }

    /**
     * Retrieves the form whose element is the first element matching a query.
     *
     * @param elementQuery query identifying the form element
     * @return Form object representation
     * @throws NotFound which is thrown if no matching form is found
     */
    public Form getForm(String elementQuery) throws NotFound {
        // findFirst throws NotFound when nothing matches; otherwise the form must have that exact
        // element.
        return findForm(null, findFirst(elementQuery), null);
    }

    /**
     * Retrieves the form for the given form element.
     *
     * @param element the form Element
     * @return Form object representation
     * @throws NotFound which is thrown if no matching form is found
     */
    public Form getForm(Element element) throws NotFound {
        return findForm(null, element, null);
    }

    /**
     * Retrieves form by one or more button labels
     *
     * @param buttonLabelRegexs set of regular expressions matching exactly one button each
     * @return Form object representation
     * @throws NotFound which is thrown if the set of button labels is not represented in any form
     */
    public Form getFormByButtons(String[] buttonLabelRegexs) throws NotFound {
        return findForm(null, null, buttonLabelRegexs);
    }

    /**
     * Retrieves form by button label
     *
     * @param buttonLabelRegex label regular expression identifying the one button called for
     * @return Form object representation
     * @throws NotFound which is thrown if the button label is not represented in any form
     */
    public Form getFormByButton(String buttonLabelRegex) throws NotFound {
        // A null label means no button filter at all, so the first form is returned.
        return (buttonLabelRegex == null) ?
                findForm(null, null, null) :
                findForm(null, null, new String[]{buttonLabelRegex});
    }

    /**
     * Returns the first form, in document order, that passes both filters; a null filter always
     * passes, so with all arguments null the first form is returned, and NotFound is thrown when
     * the document has no forms. formNameOrQuery appears only in the error message.
     */
    private Form findForm(String formNameOrQuery, Element formElement, String[] buttonRegularExpressions) throws NotFound {
        if (forms == null)
            initForms();
        Form f;
        int buttonsMatch;
        int hits;
        boolean elementMatch;
        Pattern p;
        String theLabel;
        List<Element> ellies;
        for (int num = 0; num < forms.size(); num++) {
            f = forms.get(num);
            theLabel = f.element.getAtString("name");
            hits = 0;
            elementMatch = formElement == null || f.element == formElement;
            if (buttonRegularExpressions != null) {
                ellies = f.element.findEach("<input type='(submit|button|reset)'>").toList();
                // hits counts the regexes that match exactly one button, and the form is accepted
                // when every regex does. Only input elements of type submit, button or reset are
                // considered, and their label is the value attribute.
                for (int j = 0; j < buttonRegularExpressions.length; j++) {
                    int buttonHits = 0;
                    for (int i = 0; i < ellies.size(); i++) {
                        theLabel = ellies.get(i).getAtString("value");
                        // The "(?i)" prefix makes the match case-insensitive, and matches()
                        // requires the whole value to match the pattern.
                        p = Pattern.compile("(?i)" + buttonRegularExpressions[j]);
                        if (p.matcher(theLabel).matches())
                            buttonHits++;
                    }
                    if (buttonHits == 1)
                        hits++;
                }
                // An empty regex array gives hits 0 == length 0, so every form passes the button
                // filter.
                buttonsMatch = (hits == buttonRegularExpressions.length) ? 1 : 0;
            } else
                buttonsMatch = 1;
            if (!elementMatch || buttonsMatch == 0)
                continue;
            return f;
        }
        throw new NotFound("Document.getForm; no matching Form found; nameRx/element/buttonLabelRxs: " + formNameOrQuery + "/" + formElement + "/" + joinWithSeparator(buttonRegularExpressions, ","));
    }

    /**
     * For {"a","b"} and "," this gives "a,b"; a null array gives "null" for the error message.
     */
    private static String joinWithSeparator(String[] vals, String sep) {
        if (vals != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < vals.length; i++) {
                sb.append(vals[i]);
                if (i < vals.length - 1)
                    sb.append(sep);
            }
            return sb.toString();
        }
        return "null";
    }

    /**
     * Follows the redirecting meta element of this document, if there is one.
     *
     * @param redirectCount the number of redirects followed so far
     * @return true if a redirecting meta was followed, false otherwise
     * @throws ResponseException
     */
    public boolean followMetaRedirect(int redirectCount) throws ResponseException {
        if (redirectingMeta != null) {
            // The count is passed on so Meta.follow can track how many redirects have been
            // followed.
            redirectingMeta.follow(userAgent, redirectCount);
            return true;
        }
        return false;
    }

    /**
     * Retrieves the HTTP headers associated with this document.
     * The key parameter is not used; all headers are returned.
     *
     * @return A map of header names to their values
     */
    public MultiMap<String, String> getHeaders(String key) {
        // The key is ignored and the full header map is returned.
        return headers;
    }

    /**
     * Retrieves the currently active form in the document, i.e. the form last acted on via the document's form methods.
     *
     * @return form currently active, or null if no form has been acted on
     */
    public Form getActiveForm() {
        return activeForm;
    }

    /**
     * Applies the given values to the active form, or, if there is none, to the first editable form, which then becomes the active form.
     *
     * @throws LanrebexException if there is no active form and the document contains no editable forms
     */
    public Document apply(Object... params) throws LanrebexException {
        Form f;
        // The chosen form becomes active only after its apply returns; if apply throws, activeForm
        // stays null and the next call searches again.
        if ((f = getActiveForm()) == null) {
            if (forms == null)
                initForms();
            Form form;
            for (Iterator<Form> itor = forms.iterator(); itor.hasNext(); )
                if ((form = itor.next()).isEditable()) {
                    f = form;
                    break;
                }
            if (f != null) {
                f.apply(params);
                activeForm = f;
            }
            else
                throw new LanrebexException("Document.appy; document contains no editable forms");
        } else
            f.apply(params);
        return this;
    }

    /**
     * Note that, if a previous method call on this document has set the active form, that active form will be the only one that this method searches in for field labels.
     * If no active form has been set, all document forms will be searched.
     */
    public Document fillout(String label, String value) throws NotFound, MultipleFound {
        boolean found = false;
        String context;
        // The first form whose fillout succeeds becomes active, and every later fillout, choose,
        // unchoose, apply and submit on this document uses only that form. This class never resets
        // activeForm.
        if (activeForm == null) {
            context = "any form";
            if (forms == null)
                initForms();
            for (Form f : forms) {
                try {
                    f.fillout(label, value);
                    found = true;
                    activeForm = f;
                    break;
                } catch (NotFound nf) {
                } catch (MultipleFound mf) {
                    throw new MultipleFound("Document.fillout; multiple matching labels found within same form; label: " + label);
                }
            }
        } else {
            context = "same form";
            try {
                activeForm.fillout(label, value);
                found = true;
            } catch (NotFound nf) {
            } catch (MultipleFound mf) {
                throw new MultipleFound("Document.fillout; multiple matching labels found within same form; label: " + label);
            }
        }
        if (!found)
            throw new NotFound("Document.fillout; no matching label found within " + context + "; label: " + label);
        return this;
    }

    /**
     * Note that, if a previous method call on this document has set the active form, that active form will be the only one that this method searches in for menu labels.
     * If no active form has been set, all document forms will be searched.
     */
    public Document choose(String menuLabel, String menuItemRegex) throws NotFound, MultipleFound {
        boolean found = false;
        String context;
        if (activeForm == null) {
            context = "any forms";
            if (forms == null)
                initForms();
            for (Form f : forms) {
                try {
                    f.choose(menuLabel, menuItemRegex);
                    found = true;
                    activeForm = f;
                    break;
                } catch (NotFound nf) {
                } catch (MultipleFound mf) {
                    throw new MultipleFound("Document.choose; multiple matching menu labels found within same form; label: " + menuLabel);
                }
            }
        } else {
            context = "same form";
            try {
                activeForm.choose(menuLabel, menuItemRegex);
                found = true;
            } catch (NotFound nf) {
            } catch (MultipleFound mf) {
                throw new MultipleFound("Document.choose; multiple matching menu labels found within same form; label: " + menuLabel);
            }
        }
        if (!found)
            throw new NotFound("Document.choose; no matching menu label found within " + context + "; label: " + menuLabel);
        return this;
    }

    /**
     * Note that, if a previous method call on this document has set the active form, that active form will be the only one that this method searches in for labels.
     * If no active form has been set, all document forms will be searched.
     */
    public Document choose(short labelPosition, String labelRegex) throws NotFound, MultipleFound {
        return setChoice(labelPosition, labelRegex, true);
    }

    /**
     * Note that, if a previous method call on this document has set the active form, that active form will be the only one that this method searches in for labels.
     * If no active form has been set, all document forms will be searched.
     */
    public Document unchoose(short labelPosition, String labelRegex) throws NotFound, MultipleFound {
        return setChoice(labelPosition, labelRegex, false);
    }

    /**
     * Shared by choose and unchoose with the same active-form rules as fillout; isSelect picks
     * which Form method runs.
     */
    private Document setChoice(short menuIndexPosition, String menuItemLabel, boolean isSelect) throws NotFound, MultipleFound {
        String action = (isSelect) ? "choose" : "unchoose";
        String context;
        boolean found = false;
        if (activeForm == null) {
            context = "any forms";
            if (forms == null)
                initForms();
            for (Form f : forms) {
                try {
                    if (isSelect)
                        f.choose(menuIndexPosition, menuItemLabel);
                    else
                        f.unchoose(menuIndexPosition, menuItemLabel);
                    found = true;
                    activeForm = f;
                    break;
                } catch (NotFound nf) {
                } catch (MultipleFound mf) {
                    throw new MultipleFound("Document." + action + "; multiple matching labels found within same form; label: " + menuItemLabel);
                }
            }
        } else {
            context = "same form";
            try {
                if (isSelect)
                    activeForm.choose(menuIndexPosition, menuItemLabel);
                else
                    activeForm.unchoose(menuIndexPosition, menuItemLabel);
                found = true;
            } catch (NotFound nf) {
            } catch (MultipleFound mf) {
                throw new MultipleFound("Document." + action + "; multiple matching labels found within same form; label: " + menuItemLabel);
            }
        }
        if (!found)
            throw new NotFound("Document." + action + "; no matching label found within " + context + "; label: " + menuItemLabel);
        return this;
    }

    /**
     * Note that, if a previous method call on this document has set the active form, that active form will be the only one that this method submits.
     * If no active form has been set, all document forms will be searched for a matching submit button.
     */
    public Document submit() throws SearchException, ResponseException {
        return submit(null);
    }

    public Document submit(String buttonLabelRegex) throws SearchException, ResponseException {
        // The form becomes active only after its submit succeeds, and the Document returned is the
        // one that submit produced. A null label is passed through to Form.submit.
        if (activeForm == null) {
            if (forms == null)
                initForms();
            for (Form f : forms) {
                try {
                    Document ret = f.submit(buttonLabelRegex);
                    activeForm = f;
                    return ret;
                } catch (NotFound nf) {
                } catch (MultipleFound mf) {
                    throw new MultipleFound("Document.submit; multiple matching buttonLabels found within same form; labelLabelRegex: " + buttonLabelRegex);
                }
            }
            throw new NotFound("Document.submit; no matching submit button found within any form; buttonLabelRegex: " + buttonLabelRegex);
        }
        return activeForm.submit(buttonLabelRegex);
    }

    /**
     * Saves the HTML of this page along with the content it requires into a "content_for_" folder beside the given file.
     *
     * @param file the local, writeable file that this document will be saved to
     * @return A list of all exceptions experienced saving the content
     */
    public List<ResponseException> saveCompleteWebPage(File file) throws IOException {
        List<ResponseException> errors = new ArrayList<ResponseException>();
        // Start and end times are epoch milliseconds as strings.
        String startTime = new StringBuilder().append(new Date().getTime()).toString();
        List<String> contentItems = new ArrayList<String>();
        saveWebPageRecursive(file, errors, contentItems, 0);
        String endTime = new StringBuilder().append(new Date().getTime()).toString();
        // contentItems now holds the download messages gathered across the page and all its frames.
        userAgent.openJSON(UserAgent.buildSaveRecord("saveCompleteWebPage", startTime, endTime, contentItems));
        return errors;
    }

    //saves this document and its resources, then recurses into its frames up to a nest level of 2
    private void saveWebPageRecursive(File target, List<ResponseException> errors, List<String> contentItems, int nestLevel) throws IOException {
        String currentUrl = getUrl();
        if (userAgent.settings.showTravel)
            System.out.println("download starting for " + currentUrl);
        // The top page is level 0 and frames are saved at levels 1 and 2; anything nested deeper
        // is skipped.
        if (nestLevel > 2) {
            if (userAgent.settings.showTravel || userAgent.settings.showWarnings)
                System.out.println("download aborted for " + currentUrl + " due to frame nestlevel: " + nestLevel);
            return;
        }
        // With no ResourceMap, no resources or frames are collected, but the page itself is still
        // written.
        ParserHook rules = userAgent.getParser().getNodeBuilder().getHook();
        if (target != null) {
            Set<String> resourceUrls = new HashSet<String>();
            Set<String> iframeUrls = new HashSet<String>();
            try {
                // If the document has no first element, nothing is collected and only the page
                // HTML is written.
                if (rules != null) collectResourceUrls(getElement(0), resourceUrls, iframeUrls, rules);
            } catch (NotFound nf) {
            }
            String parentPath = target.getParent();
            if (parentPath != null) {
                // For target /tmp/page.html this is /tmp/content_for_page.html. An existing folder
                // is deleted first so files from an earlier save do not remain.
                String contentDir = parentPath + File.separator + "content_for_" + target.getName();
                File contentPath = new File(contentDir);
                if (contentPath.exists())
                    IOUtil.deleteFolder(contentPath);
                // mkdir, not mkdirs, so this needs only the parent folder, which exists because it
                // holds the target.
                boolean isSuccess = contentPath.mkdir();
                if (!isSuccess)
                    throw new IOException("Document.saveCompleteWebPage; unable to create directory; directory: " + contentPath);
                errors.addAll(downloadResources(userAgent, contentItems, contentDir, resourceUrls));
                StringBuilder html = new StringBuilder();
                // The folder name is passed without its parent path.
                appendHtml(this, this, html, 0, ((this.nativeFormat == 1) ? (short) 2 : (short) 4), (short) 1, true, rules, "content_for_" + target.getName());
                IOUtil.write(target, html.toString());
                File frameFile;
                // Incremented once before the loop, so every frame of this page is saved at the
                // same level.
                nestLevel++;
                Set<String> frameAsResource;
                for (String frameUrl : iframeUrls) {
                    // Frame files are named from their URL through toFileSafeName.
                    frameFile = new File(contentDir + File.separator + toFileSafeName(frameUrl));
                    try {
                        // userAgent.doc is read right after visit as the frame's document, which saves
                        // its own resources into its own content folder.
                        userAgent.visit(frameUrl);
                        userAgent.doc.saveWebPageRecursive(frameFile, errors, contentItems, nestLevel);
                    } catch (ResponseException respX) {
                        // A frame whose content type is unsupported is downloaded as a plain
                        // resource into this page's folder. Any other failure is recorded and the
                        // loop continues with the next frame.
                        if (respX.getMessage().indexOf("unsupported content type") != -1) {
                            frameAsResource = new HashSet<String>();
                            frameAsResource.add(frameUrl);
                            errors.addAll(downloadResources(userAgent, contentItems, contentDir, frameAsResource));
                        } else
                            errors.add(respX);
                    }
                }
            } else
                throw new IOException("Document.saveCompleteWebPage; unable to locate parent directory for file; file: " + target);
        } else
            throw new IOException("Document.saveCompleteWebPage; file is null");
        if (userAgent.settings.showTravel)
            System.out.println("download completed for " + currentUrl);
    }

    //collects resource urls and frame urls from the element tree below parent
    private void collectResourceUrls(Element parent, Set<String> resourceUrls, Set<String> iframeUrls, ParserHook rules) {
        if (rules == null)
            return;
        List<Element> ell = parent.getChildElements();
        Element e;
        String[] assets;
        String v;
        String urlAtt;
        for (int i = 0; i < ell.size(); i++) {
            e = ell.get(i);
            // Non-empty values only; the sets drop duplicate URLs found on several elements.
            if ((assets = rules.getAttributeNames(e, (short) 2)) != null)
                for (int k = 0; k < assets.length; k++)
                    if (!(v = e.getAtString(assets[k])).equals(""))
                        resourceUrls.add(v);
            if ((urlAtt = rules.getUrlAttributeName(e)) != null) if (!(v = e.getAtString(urlAtt)).equals(""))
                iframeUrls.add(v);
            // Recurses through every descendant, so each element in the tree is checked once.
            collectResourceUrls(e, resourceUrls, iframeUrls, rules);
        }
    }

    private static List<ResponseException> downloadResources(UserAgent us, List<String> contentItems, String contentDir, Set<String> resourceUrls) {
        ArrayDeque<String> urls = new ArrayDeque<String>(resourceUrls);
        // One thread per four URLs plus one, capped at 5: 0 URLs give 1 thread, 10 give 3, 40 give
        // 11 and are capped to 5.
        int maxThreadCount = resourceUrls.size() / 4 + 1;
        maxThreadCount = (maxThreadCount < 5) ? maxThreadCount : 5;
        DownloadManager dm = new DownloadManager(maxThreadCount, us, urls, contentDir);
        dm.startAndJoin(false);
        // The manager's messages are appended to the caller's shared list.
        contentItems.addAll(dm.getMessages());
        return dm.getExceptions();
    }

    static String toFileSafeName(String url) {
        String s = url.replaceAll("\\W+", "");
        int l;
        if ((l = s.length()) > 200)
            s = s.substring(l - 200);
        return s;
    }
}
