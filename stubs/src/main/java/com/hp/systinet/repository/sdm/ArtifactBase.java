// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiPropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One revision of an artifact: its type's descriptor, identity and property values by SDM name.
 * A multi-valued property's value is a list, empty until set.
 */
public class ArtifactBase {

	private final ArtifactDescriptor artifactDescriptor;

	private final Uuid uuid;

	private final String name;

	private final Integer revision;

	private final Date revisionTimestamp;

	private final Map<String, PropertyValue> properties = new HashMap<>();

	/**
	 * @param revision null when not known
	 */
	public ArtifactBase(ArtifactDescriptor artifactDescriptor, Uuid uuid, String name, Integer revision, Date revisionTimestamp) {
		this.artifactDescriptor = artifactDescriptor;
		this.uuid = uuid;
		this.name = name;
		this.revision = revision;
		this.revisionTimestamp = revisionTimestamp;
		for (PropertyDescriptor property : artifactDescriptor.enumerateProperties()) {
			Cardinality cardinality = property.getPropertyCardinality();
			if ((cardinality == Cardinality.MULTIPLE_OPTIONAL) || (cardinality == Cardinality.MULTIPLE_REQUIRED)) {
				properties.put(property.getSdmName(), new MultiPropertyValue<>());
			}
		}
	}

	public void setProperty(String sdmName, PropertyValue value) {
		properties.put(sdmName, value);
	}

	public PropertyValue getProperty(String sdmName) {
		return properties.get(sdmName);
	}

	public Relation getRelationProperty(String sdmName) {
		return (Relation) getProperty(sdmName);
	}

	public List<? extends PropertyValue> getMultiProperty(String sdmName) {
		return (List<? extends PropertyValue>) getProperty(sdmName);
	}

	public List<Relation> getMultiRelationProperty(String sdmName) {
		return (List<Relation>) getProperty(sdmName);
	}

	public String get_artifactSdmName() {
		return artifactDescriptor.getSdmName();
	}

	public ArtifactDescriptor getArtifactDescriptor() {
		return artifactDescriptor;
	}

	public Uuid get_uuid() {
		return uuid;
	}

	public Integer get_revision() {
		return revision;
	}

	public Date get_revisionTimestamp() {
		return revisionTimestamp;
	}

	public String getName() {
		return name;
	}
}
