// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class Address extends SinglePropertyValue {

	public Address(String street, String city, String country) {
		super(Arrays.asList(street, city, country));
	}
}
