/*
 * Holds one run of consecutive numbered page links and picks which of them leads to the next page.
 */
package com.lanrebex;

import java.util.List;

final class PageRun {
  
  private List<Element> elements;
  private Element firstElement;
  private Element lastElement;
  private Element explicitLink;
  private int firstNumber; //number of the first page link in the run
  
  PageRun(List<Element> elements, int skippedNumber, Element link, Element explicitLink) {
    this.elements = elements;
    firstElement = elements.get(0);
    this.firstNumber = Integer.parseInt(firstElement.getText().trim());
    lastElement = elements.get(elements.size()-1);
    // The result is unused; the call throws NumberFormatException unless the last link's text is
    // an integer.
    Integer.parseInt(lastElement.getText().trim());
    this.explicitLink = explicitLink;
  }
  
  /**
   * An explicit link wins; otherwise a run starting at 2, such as 2 3 4, gives its first element,
   * and any other run gives null.
   */
  public final Element getLink() {
    if (explicitLink != null) {
      return explicitLink;
    }
    else if (firstNumber == 2) {
      return firstElement;
    }
    else {
      return null;
    }
  }
  
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    for (Element e : elements) {
      builder.append(e.getText().trim() + " ");
    }
    return builder.toString();
  }
}
