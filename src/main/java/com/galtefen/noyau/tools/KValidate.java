/*
 * Static argument checks that throw IllegalArgumentException with a message that names the field
 * when one is given. Each notEmpty overload first runs notNull, then the matching isNotEmpty
 * predicate. The one-argument forms pass a null field name. The isNotEmpty predicates never throw
 * and return false for null.
 */
package com.galtefen.noyau.tools;

import java.util.Collection;

public class KValidate {

	// ------
	// Object inspection
	// ------
	public static void notNull(final Object object) {
		notNull(object, null);
	}
	
	public static void notNull(final Object object, String field) {
		if (object == null) {
			throw new IllegalArgumentException(generateNotNullIAEMessage(field));
		}
	}
	/**
	 * A null field drops the name: null gives "Arg must not be null.", while "id" gives "Arg 'id'
	 * must not be null."
	 */
	public static String generateNotNullIAEMessage(String field){
		return "Arg"+(field!=null ? " '" + field+"' " : " ")+"must not be null.";
	}
	
	
	// -------
	// Array inspection
	// -------
	public static void notEmpty(final Object[] tab) {
		notEmpty(tab, null);
	}
	
	public static void notEmpty(final Object[] tab, String field) {
		// A null argument is reported with the not-null message, before the emptiness check could
		// report it as empty.
		KValidate.notNull(tab, field); // Inspect non-null
		if(isNotEmpty(tab)==false){// Inspect non-empty
			throw new IllegalArgumentException(generateNotEmptyIAEMessage(field));
		}
	}
	public static boolean isNotEmpty(final Object[] tab){
		if(tab==null || tab.length<=0)
			return false;
		return true;
	}
	
	
	// -------
	// Collection inspection
	// -------
	public static void notEmpty(final Collection<?> col) {
		notEmpty(col, null);
	}
	
	public static void notEmpty(final Collection<?> col, String field) {
		KValidate.notNull(col, field); // Inspect non-null
		if(isNotEmpty(col)==false){// Inspect non-empty
			throw new IllegalArgumentException(generateNotEmptyIAEMessage(field));
		}
	}
	public static boolean isNotEmpty(final Collection<?> col){
		if(col==null || col.size()<=0)
			return false;
		return true;
	}
	
	// ------
	// String inspection
	// ------
	public static void notEmpty(final String str) {
		notEmpty(str, null);
	}
	
	public static void notEmpty(final String str, String field) {
		KValidate.notNull(str, field); // Inspect non-null
		if(isNotEmpty(str)==false){// Inspect non-empty
			throw new IllegalArgumentException(generateNotEmptyIAEMessage(field));
		}
	}
	/**
	 * Whitespace counts as empty because of trim: "  " returns false, while " a " returns true.
	 */
	public static boolean isNotEmpty(final String str){
		if(str==null || str.trim().length()<=0)
			return false;
		return true;
	}
	
	
	// ------
	// Generated message exception
	// ------
	/** Generate the message returned in description of IllegalArgumentException. */
	public static String generateNotEmptyIAEMessage(String field){
		// Same layout as the not-null message, for example "Arg 'tags' must not be empty."
		return "Arg"+(field!=null ? " '" + field+"' " : " ")+"must not be empty.";
	}
}
