// Stand-in for the localization library's class, written from its callers in this project.
package org.hp.systinet.localization;

import java.util.Locale;

/**
 * A runtime exception whose message is a localizable message.
 */
public class LocalizedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final L10n message;

	public LocalizedRuntimeException(L10n message) {
		this.message = message;
	}

	public LocalizedRuntimeException(L10n message, Throwable cause) {
		super(cause);
		this.message = message;
	}

	/**
	 * The message's text in the default locale.
	 */
	public String getMessage() {
		return message.getString(Locale.getDefault());
	}
}
