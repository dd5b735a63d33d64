// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class InstanceDetail extends SinglePropertyValue {

	public InstanceDetail(String description, String parameters) {
		super(Arrays.asList(description, parameters));
	}
}
