// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Date;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

public class DateProperty extends SinglePropertyValue {

	public DateProperty(Date value) {
		super(value);
	}
}
