package com.hp.systinet.platform.diff;

import com.hp.systinet.platform.diff.impl.L10nDiff;

/**
 * Throw if passed artifacts type are not the same.
 */
public class DiffTypeMismatchException extends DiffException {
	
	/**
	 * Expected artifact type.
	 */
	public final String typeOlder;
	
	
	/**
	 * Actual artifact type.
	 */
	public final String typeNewer;
	
	
	/**
	 * 
	 * @param typeOlder	Expected artifact type.
	 * @param typeNewer	Actual artifact type.
	 */
	public DiffTypeMismatchException(String typeOlder, String typeNewer) {
		// Message arguments are passed in the order older type, then newer type.
		super(new L10nDiff(
						"ERROR_compare_typemismatch", new String[]{
								typeOlder, typeNewer
						}));
		// Kept as fields so callers can read both types without parsing the localized message.
		this.typeOlder = typeOlder;
		this.typeNewer = typeNewer;
	}
}
