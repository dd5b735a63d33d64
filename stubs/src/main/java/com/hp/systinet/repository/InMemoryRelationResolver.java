// Stand-in for the artifact repository's relation resolution: resolves relations against artifacts held in memory.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills a relation's other-side artifact (the source of an incoming relation, else the target)
 * from the artifacts it holds, unless the relation carries one already. An id it does not hold
 * leaves the artifact null.
 */
public class InMemoryRelationResolver implements RelationResolver {

	private final Map<Uuid, ArtifactBase> artifacts = new HashMap<>();

	public void addArtifact(ArtifactBase artifact) {
		artifacts.put(artifact.get_uuid(), artifact);
	}

	public void resolveRelation(Relation relation, ArtifactPartSelector selector) {
		if (relation.isIncoming()) {
			if (relation.getSourceArtifact() == null) {
				relation.setSourceArtifact(artifacts.get(relation.getSourceId()));
			}
		} else if (relation.getTargetArtifact() == null) {
			relation.setTargetArtifact(artifacts.get(relation.getTargetId()));
		}
	}
}
