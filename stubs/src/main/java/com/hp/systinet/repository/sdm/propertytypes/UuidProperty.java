// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class UuidProperty extends SinglePropertyValue {

	public UuidProperty(Uuid value) {
		super(value);
	}
}
