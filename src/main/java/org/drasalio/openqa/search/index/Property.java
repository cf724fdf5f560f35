/*
 * Pairs a predicate URI and label with its object value and, once setReasoner is called, with a
 * Reasoner whose solution label list decides isSolution. similarity and getID both compare query
 * text with this property's plain text term by term, counting a pair when TextNLP2.similarity
 * exceeds 0.6.
 */
package org.drasalio.openqa.search.index;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.nlp.text.TextNLP2.Filter;

/**
 * Wrapper for a Property
 * 
 */

public class Property implements Serializable {

  private static final long serialVersionUID = -5861527474766081544L;

  String uri;

  String label;

  Object value;

  /**
   * r is null until setReasoner is called, and isSolution dereferences it, so calling isSolution
   * earlier throws NullPointerException.
   */
  Reasoner r;

  public Property(String uri, String label, String oURI, String oLabel) {
    this.uri = uri;
    this.label = label;
    this.value = new Object(oURI, oLabel);
  }

  public String getLabel() {
    return label;
  }

  public Object getValue() {
    return value;
  }

  public String getUri() {
    return uri;
  }

  public void setReasoner(Reasoner r) {
    this.r = r;
  }

  public Reasoner getReasoner() {
    return r;
  }

  public boolean isSolution() {
    return r.isSolutionLabel(this);
  }

  public String getPlainText() {
    return label != null ? label : " " + value != null ? value.getLabel() : "";
  }

  /**
   * Adds up every query-term and property-term pair scoring above 0.6 and divides by the number of
   * query terms. For example, pairs scoring 0.9 and 0.7 for a two-term query give 0.8. A query
   * term that matches several property terms can push the result above 1. No match, including an
   * empty query, returns 0 before the division.
   */
  public double similarity(String string) {
    double totalSimilarity = 0;
    int matchedTerms = 0;
    try {
      String[] stringTerms = TextNLP2.tokenize(string, Filter.LOWER_CASE);
      String[] propertyTerms = TextNLP2.tokenize(getPlainText(), Filter.LOWER_CASE);

      for (String stringTerm : stringTerms) {
        for (String propertyTerm : propertyTerms) {

          double similarity = TextNLP2.similarity(stringTerm, propertyTerm);
          if (similarity > 0.60) {
            totalSimilarity += similarity;
            matchedTerms++;
          }
        }
      }

      if (matchedTerms == 0) {
        return 0;
      }

      return totalSimilarity / stringTerms.length;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Builds a key from the distinct stemmed query terms that match any property term, sorted and
   * concatenated, so matched terms 'place' and 'birth' give 'birthplace' in either order. No match
   * or an exception yields an empty string. Reasoner.calcSolution compares these keys as
   * substrings.
   */
  public String getID(String string) {
    Set<String> terms = new HashSet<String>();
    try {
      String[] stringTerms = TextNLP2.tokenize(string, Filter.LOWER_CASE, Filter.STOP_WORD, Filter.STEM);
      String[] propertyTerms = TextNLP2.tokenize(getPlainText(), Filter.LOWER_CASE, Filter.STOP_WORD, Filter.STEM);

      for (String stringTerm : stringTerms) {
        for (String propertyTerm : propertyTerms) {
          double distance = TextNLP2.similarity(propertyTerm, stringTerm);

          if (distance > 0.6) {
            terms.add(stringTerm);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<String> allTerms = new ArrayList<String>(terms);
    Collections.sort(allTerms);
    String id = "";
    for (String term : allTerms)
      id += term;
    return id;
  }

}
