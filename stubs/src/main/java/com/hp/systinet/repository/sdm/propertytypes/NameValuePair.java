// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class NameValuePair extends SinglePropertyValue {

	public NameValuePair(String name, String value) {
		super(Arrays.asList(name, value));
	}
}
