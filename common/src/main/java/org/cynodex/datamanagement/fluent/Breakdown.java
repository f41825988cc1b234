/*
 * Accumulates SQL text and its positional parameters in the order the clauses are built. Booleans
 * are stored as 1 or 0, and getParameters turns every parameter into a string with String.valueOf.
 */
package org.cynodex.datamanagement.fluent;

import java.util.ArrayList;

/**
 * A utility class that stores the generated SQL statements
 * and their parameters
 */
public class Breakdown {
	private final StringBuilder sql;
	private final ArrayList<Object> parameters;
    boolean doComma = false;

	public Breakdown() {
		this.sql = new StringBuilder();
		this.parameters = new ArrayList<Object>();
	}
	public Breakdown(String sql, ArrayList<Object> parameters) {
		this.sql = new StringBuilder(sql);
		// Keeps the passed list itself, so later addParameter calls also change the caller's list.
		this.parameters = parameters;
	}
	public String getSql(){
		return sql.toString();
	}
	public void append(StringBuilder sb){
		sql.append(sb);
	}
	public void append(String text){
		sql.append(text);
	}
	public void addParameter(Object parameter){
		if (parameter instanceof Boolean){
			if (parameter.equals(Boolean.TRUE)){
				parameters.add(1);
			}else{
				parameters.add(0);
			}
		}else{
			parameters.add(parameter);
		}
	}
	public void line(int tabs){
		this.append(Clause.line(tabs));
	}
	public void tabs(int tabs){
		this.append(Clause.tabs(tabs));
	}
	public String[] getParameters() {
		String[] pa = new String[parameters.size()];
		int index = 0;
		for (Object o: parameters){
			// A null parameter becomes the text "null".
			pa[index] = String.valueOf(o);
			index ++;
		}
		return pa;
	}
}
