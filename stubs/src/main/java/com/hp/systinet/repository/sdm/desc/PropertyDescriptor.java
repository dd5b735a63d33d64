// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.desc;

/**
 * Describes one property of an artifact type.
 */
public class PropertyDescriptor {

	private final String sdmName;

	private final String propertyName;

	private final PropertyKind propertyKind;

	private final Cardinality propertyCardinality;

	private final PropertyTypeDescriptor propertyTypeDescriptor;

	public PropertyDescriptor(String sdmName, String propertyName, PropertyKind propertyKind,
							  Cardinality propertyCardinality, Class propertyTypeClass) {
		this.sdmName = sdmName;
		this.propertyName = propertyName;
		this.propertyKind = propertyKind;
		this.propertyCardinality = propertyCardinality;
		this.propertyTypeDescriptor = new PropertyTypeDescriptor(propertyTypeClass);
	}

	public String getSdmName() {
		return sdmName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public PropertyKind getPropertyKind() {
		return propertyKind;
	}

	public Cardinality getPropertyCardinality() {
		return propertyCardinality;
	}

	public PropertyTypeDescriptor getPropertyTypeDescriptor() {
		return propertyTypeDescriptor;
	}
}
