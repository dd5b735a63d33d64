// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class StringProperty extends SinglePropertyValue {

	public StringProperty(String value) {
		super(value);
	}
}
