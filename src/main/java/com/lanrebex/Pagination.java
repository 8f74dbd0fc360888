package com.lanrebex;

import com.lanrebex.component.Hyperlink;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the runs of numbered page links within an element and
 * gives the link to the next page.
 */
final class Pagination {
  
  private List<PageRun> runs = new ArrayList<PageRun>();
  private UserAgent userAgent;
  
  /**
   * Initialize by scanning runs of number links; a run may skip
   * a single number (the current page).
   */
  Pagination(Element rootElement, UserAgent userAgent) throws NotFound, MultipleFound {
    this.userAgent = userAgent;
    // Only links whose text is a bare number, optionally padded with whitespace, so parseInt on
    // the trimmed text succeeds unless the number overflows an int.
    List<Element> allNumberLinks = rootElement.findEvery("<a href>^\\s*\\d+\\s*$").toList();
    int previousNumber = -1;
    List<Element> currentRun = new ArrayList<Element>();
    int skippedNumber = -1;
    int gapCounter = 0;
    Element link = null;
    Element skippedElement = null;
    for (Element e : allNumberLinks) {
      int currentNumber = Integer.parseInt(e.getText().trim());
      if (previousNumber == -1) {
        previousNumber = currentNumber;
        if (currentRun == null) {
          currentRun = new ArrayList<Element>();
        }
        currentRun.add(e);
        continue;
      }
      int difference = currentNumber - previousNumber;
      if (difference == 1) {
        currentRun.add(e);
        previousNumber = currentNumber;
        continue;
      }
      else if (difference == 2) {
        link = currentRun.get(currentRun.size()-1);
        skippedElement = e;
        currentRun.add(e);
        skippedNumber = previousNumber + 1;
        gapCounter++;
        previousNumber = currentNumber;
        continue;
      }
      
      // the run is broken; keep it unless it skipped more than one number
      if (gapCounter <= 1) {
        runs.add(new PageRun(currentRun, skippedNumber, link, skippedElement));
      }
      // The element that broke the run starts the next run. For 1 2 3 9 10, the new run is 9 10.
      currentRun = new ArrayList<Element>();
      currentRun.add(e);
      previousNumber = currentNumber;
      skippedNumber = -1;
      gapCounter = 0;
      link = null;
      skippedElement = null;
    }
    
    // The final run follows the same single-gap rule as the others.
    if (currentRun != null && !currentRun.isEmpty() && gapCounter <= 1) {
      runs.add(new PageRun(currentRun, skippedNumber, link, skippedElement));
    }
    int count = runs.size();
    // Several runs, such as one pager above and one below the content, are accepted only if every
    // run's link has the same href, or all links are null.
    if (count > 1) {
      String firstHref = runs.get(0).getLink() == null ? null : runs.get(0).getLink().getAt("href");
      for (int i = 1; i < runs.size(); i++) {
        String href = runs.get(i).getLink() == null ? null : runs.get(i).getLink().getAt("href");
        boolean same = firstHref != null && href != null ? firstHref.equals(href) : href == firstHref; //check for null-ness 
        if ( !same ) {
          throw new MultipleFound("Pagination.Pagination; multiple paginations ("+ count +") found");
        }
      }
    }
    else if (count == 0) {
      throw new NotFound("Pagination.Pagination; no pagination links found.");
    }
    
  }

  // returns null if none found
  final Hyperlink getHyperlink(int minimumLinkCount) {
    // The constructor guarantees at least one run, so index 0 exists.
    Element nextLink = runs.get(0).getLink();
    if (nextLink != null) {
      try {
        return new Hyperlink(nextLink, userAgent);
      }
      catch (NotFound e) {
        return null;
      }
    }
    else { 
      return null;
    }
  }

  public final String toString() {
    StringBuilder builder = new StringBuilder();
    for (PageRun pr : runs) {
      builder.append(pr.toString() + "\n");
    }
    return builder.toString();
  }
  
}
