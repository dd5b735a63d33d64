// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class IntegerProperty extends SinglePropertyValue {

	public IntegerProperty(Integer value) {
		super(value);
	}
}
