package org.drasalio.openqa.nlp.text;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.tartarus.snowball.ext.EnglishStemmer;

/**
 * Text helpers shared by the index builders and the search engines: tokenizing with optional
 * filters, joining and comparing terms.
 */
public class TextNLP2 {

	public enum Filter { NON, LOWER_CASE, STOP_WORD, STEM, ACCENT }

	/**
	 * Splits the text into words and applies the filters in a fixed order: accent folding, lower
	 * case, stop word removal, then stemming (the Snowball English stemmer, as PostgreSQL's
	 * english_stem).
	 */
	public static String[] tokenize(String text, Filter... filters) throws IOException {
		List<Filter> filterList = Arrays.asList(filters);
		TokenStream stream = new StandardTokenizer(Version.LUCENE_48, new StringReader(text));
		if (filterList.contains(Filter.ACCENT))
			stream = new ASCIIFoldingFilter(stream);
		if (filterList.contains(Filter.LOWER_CASE))
			stream = new LowerCaseFilter(Version.LUCENE_48, stream);
		if (filterList.contains(Filter.STOP_WORD))
			stream = new StopFilter(Version.LUCENE_48, stream, StandardAnalyzer.STOP_WORDS_SET);
		if (filterList.contains(Filter.STEM))
			stream = new SnowballFilter(stream, new EnglishStemmer());

		List<String> tokens = new ArrayList<String>();
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		try {
			stream.reset();
			while (stream.incrementToken())
				tokens.add(term.toString());
			stream.end();
		} finally {
			stream.close();
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * The filtered tokens joined by a space.
	 */
	public static String normalize(String text, Filter... filters) throws IOException {
		return StringUtils.join(tokenize(text, filters), " ");
	}

	/**
	 * Each token followed by the suffix, the tokens joined by a space.
	 */
	public static String addSuffix(List<String> tokens, String suffix) {
		List<String> suffixed = new ArrayList<String>();
		for (String token : tokens)
			suffixed.add(token + suffix);
		return join(suffixed, " ");
	}

	public static String addSuffix(String[] tokens, String suffix) {
		return addSuffix(Arrays.asList(tokens), suffix);
	}

	/**
	 * One minus the edit distance over the longer length: 1 for equal strings, 0 for nothing in
	 * common.
	 */
	public static double similarity(String s1, String s2) {
		int maxLength = Math.max(s1.length(), s2.length());
		if (maxLength == 0)
			return 1;
		return 1 - (double) StringUtils.getLevenshteinDistance(s1, s2) / maxLength;
	}

	/**
	 * Swaps the two characters of term at the first position where it differs from queryTerm, so
	 * a transposition ("ocllins" for "collins") can be told apart from two edits.
	 */
	public static String swapSimpleFix(String term, String queryTerm) {
		int i = 0;
		while (i < term.length() && i < queryTerm.length() && term.charAt(i) == queryTerm.charAt(i))
			i++;
		if (i + 1 >= term.length())
			return term;
		char[] chars = term.toCharArray();
		chars[i] = term.charAt(i + 1);
		chars[i + 1] = term.charAt(i);
		return new String(chars);
	}

	public static String join(List<String> terms, String separator) {
		return StringUtils.join(terms, separator);
	}

	public static String[] split(String text, String separator) {
		return StringUtils.splitByWholeSeparator(text, separator);
	}
}
