// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class NameUrlPair extends SinglePropertyValue {

	public NameUrlPair(String name, String url) {
		super(Arrays.asList(name, url));
	}
}
