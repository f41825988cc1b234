package org.cynodex.datamanagement.fluent;

/**
 * Layout helpers for the generated SQL text: new lines and tab indents.
 */
public class Clause {

	/**
	 * A new line followed by the given number of tabs.
	 */
	public static String line(int tabs) {
		return "\n" + tabs(tabs);
	}

	/**
	 * Zero or a negative count gives an empty string, so line(0) is just a new line.
	 */
	public static String tabs(int tabs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabs; i++) {
			sb.append('\t');
		}
		return sb.toString();
	}
}
