// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.math.BigInteger;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class BigIntegerProperty extends SinglePropertyValue {

	public BigIntegerProperty(BigInteger value) {
		super(value);
	}
}
