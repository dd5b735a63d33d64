/*
 * Localized exception for diff failures; both constructors pass an L10n message, and optionally a
 * cause, to the superclass.
 */
package com.hp.systinet.platform.diff;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class DiffException extends LocalizedRuntimeException {

	public DiffException(L10n message) {
		super(message);
	}
	
	public DiffException(L10n message, Throwable cause) {
		super(message, cause);
	}

}
