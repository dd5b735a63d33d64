// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A category from a taxonomy; equal to another with the same taxonomy URI, name and value.
 */
public class Category extends SinglePropertyValue {

	private final String taxonomyURI;

	private final String name;

	private final String val;

	public Category(String taxonomyURI, String name, String val) {
		super(Arrays.asList(taxonomyURI, name, val));
		this.taxonomyURI = taxonomyURI;
		this.name = name;
		this.val = val;
	}

	public String getTaxonomyURI() {
		return taxonomyURI;
	}

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}
