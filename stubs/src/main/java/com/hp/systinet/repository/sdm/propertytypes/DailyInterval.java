// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class DailyInterval extends SinglePropertyValue {

	public DailyInterval(String from, String to) {
		super(Arrays.asList(from, to));
	}
}
