// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.desc;

/**
 * Describes the type of a property's values.
 */
public class PropertyTypeDescriptor {

	private final Class propertyTypeClass;

	public PropertyTypeDescriptor(Class propertyTypeClass) {
		this.propertyTypeClass = propertyTypeClass;
	}

	public Class getPropertyTypeClass() {
		return propertyTypeClass;
	}
}
