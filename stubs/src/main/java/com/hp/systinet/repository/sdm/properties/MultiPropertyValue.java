// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.properties;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The value of a multi-valued property: the list of its values.
 */
public class MultiPropertyValue<T extends PropertyValue> extends ArrayList<T> implements PropertyValue {

	private static final long serialVersionUID = 1L;

	@SafeVarargs
	public MultiPropertyValue(T... values) {
		super(Arrays.asList(values));
	}
}
