/*
 * Decides whether entities and properties answer a query. The constructor derives a score
 * threshold from the query's term count and the best result score, and isSolution(Entity) compares
 * against it. isSolution(Property) counts label terms within a length-based edit distance of query
 * terms. calcSolution ranks candidate properties, drops those whose matched-term key is covered by
 * a better-ranked one, and returns their labels; once passed to setSolutionProperties, that list
 * is what isSolutionLabel consults.
 */
package org.drasalio.openqa.search.index;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.nlp.text.TextNLP2.Filter;
import org.apache.commons.lang3.StringUtils;
import org.obmetec.openqa.starpath.lucene.extra.PropertyComparator;

public class Reasoner implements Serializable {

  private static final long serialVersionUID = 4595766907329125277L;

  String query;

  double maxResultScore;

  double maxPossibleScore;

  double solutionScore;

  String[] queryTerms;

  List<String> solutionProperties;

  public Reasoner(String query, double maxResultScore) {
    this.query = query;
    this.maxResultScore = maxResultScore;

    try {
      int termSize = TextNLP2.tokenize(query, Filter.LOWER_CASE, Filter.STEM).length;
      // For example, two stemmed terms give 10^4 = 10000.
      maxPossibleScore = (float) Math.pow(10, (termSize * 2));
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      queryTerms = TextNLP2.tokenize(query, Filter.LOWER_CASE, Filter.STOP_WORD);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The degree becomes 5 or 6 only when the best score is that many times the base, after
    // truncation. With a base of 10000, a best score of 52000 gives ratio 5, so maxPossibleScore
    // becomes 50000; being below 52000, it is the threshold. A best score of 8000 gives degree 1
    // and threshold 8000, the smaller of the two.
    int degree = 1;
    if ((int) (maxResultScore / maxPossibleScore) == 5) {
      degree = 5;
    } else if ((int) (maxResultScore / maxPossibleScore) == 6) {
      degree = 6;
    }
    maxPossibleScore = maxPossibleScore * degree;

    solutionScore = maxPossibleScore;
    if (maxPossibleScore > maxResultScore)
      solutionScore = maxResultScore;
  }

  // The solution in a resultList
  public boolean isSolution(Entity entity) {

    // Scores equal to the threshold count as solutions.
    if (entity.getScore() >= solutionScore)
      return true;

    return false;
  }

  public boolean isSolution(Property property) { // A property is a solution when more than 60% of its label terms
    // are close to query terms.

    String propertyLabel = property.getLabel();

    try {
      String[] terms = TextNLP2.tokenize(propertyLabel, Filter.LOWER_CASE, Filter.STOP_WORD);
      int termSize = terms.length;
      if (termSize == 0)
        return false; // When the property has no label terms, we cannot decide if this property is a solution or not.

      int containTerm = 0;
      for (String term : terms) {
        for (String queryTerm : queryTerms) {

          int levenshtein = StringUtils.getLevenshteinDistance(term, queryTerm);

          // check also distance of a word swap fix example: colins and collins
          if (levenshtein == 2 && queryTerm.length() >= term.length()) {
            String newTerm = TextNLP2.swapSimpleFix(term, queryTerm);
            int newLevenshtein = StringUtils.getLevenshteinDistance(newTerm, queryTerm);
            if (levenshtein > newLevenshtein) {
              levenshtein = newLevenshtein;
            }
          }

          // Integer division sets the allowed edits: a 7-letter term like 'collins' tolerates 2,
          // while terms under 3 letters must match exactly. Each matching query term counts
          // separately, so one label term can be counted more than once.
          if (levenshtein <= (term.length() / 3))
            containTerm++;
        }
      }

      // For example, 2 matches over 3 label terms gives 0.67, which is above the 0.60 cut-off.
      double percentTerms = (double) containTerm / termSize;
      if (percentTerms > 0.60)
        return true;
      else
        return false;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public String getQuery() {
    return query;
  }

  public double getMaxResultScore() {
    return maxResultScore;
  }

  public boolean isSolutionLabel(Property property) {
    String propertyLabel = property.getLabel();
    // Uses an exact string match against the list from setSolutionProperties. Calling this before
    // that list is set throws NullPointerException.
    return solutionProperties.contains(propertyLabel);
  }

  public void setSolutionProperties(List<String> solutionProperties) {
    this.solutionProperties = solutionProperties;
  }

  /**
   * Makes a greedy pass over the properties sorted by PropertyComparator for the query. The first
   * remaining property is kept, and every later one whose getID key is a substring of its key is
   * removed. Kept properties then contribute their labels only if TextNLP2.similarity with the
   * whole query is positive.
   */
  public List<String> calcSolution(List<Property> properties) {
    List<Property> resultList = new ArrayList<Property>();

    List<Property> matchedSimpleTermProperties = new ArrayList<Property>(properties);

    try {
      System.out.println();
      Collections.sort(matchedSimpleTermProperties, new PropertyComparator(query));
      LinkedList<Property> linkedPropertyList = new LinkedList<Property>(matchedSimpleTermProperties);

      while (linkedPropertyList.size() != 0) {
        Property property = linkedPropertyList.pop();
        resultList.add(property);

        // drop remaining properties whose query-term id is covered by the one just taken
        LinkedList<Property> internalCopyList = (LinkedList<Property>) linkedPropertyList.clone();
        for (Property currentProperty : internalCopyList) {

          if (property.getID(query).contains(currentProperty.getID(query))) {
            linkedPropertyList.remove(currentProperty);
          }

        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    List<String> solutionPropertyLabels = new ArrayList<String>();
    for (Property property : resultList) {
      if (TextNLP2.similarity(property.getLabel(), query) > 0.0)
        solutionPropertyLabels.add(property.getLabel());
    }
    return solutionPropertyLabels;
  }
}
