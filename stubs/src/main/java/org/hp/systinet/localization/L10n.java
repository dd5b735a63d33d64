// Stand-in for the localization library's class, written from its callers in this project.
package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A localizable message: a bundle key and the arguments formatted into the bundle's text.
 */
public abstract class L10n implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final Object[] arguments;

	public L10n(String key) {
		this(key, new Object[0]);
	}

	public L10n(String key, Object[] arguments) {
		this.key = key;
		this.arguments = arguments;
	}

	public String getString(Locale l) {
		return new MessageFormat(getBundle(l).getString(key), l).format(arguments);
	}

	protected abstract ResourceBundle getBundle(Locale l);
}
