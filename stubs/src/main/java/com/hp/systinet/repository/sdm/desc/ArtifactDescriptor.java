// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.desc;

import java.util.Arrays;
import java.util.List;

/**
 * Describes an artifact type: its SDM name and its properties.
 */
public class ArtifactDescriptor {

	private final String sdmName;

	private final List<PropertyDescriptor> properties;

	public ArtifactDescriptor(String sdmName, PropertyDescriptor... properties) {
		this.sdmName = sdmName;
		this.properties = Arrays.asList(properties);
	}

	public String getSdmName() {
		return sdmName;
	}

	public List<PropertyDescriptor> enumerateProperties() {
		return properties;
	}
}
