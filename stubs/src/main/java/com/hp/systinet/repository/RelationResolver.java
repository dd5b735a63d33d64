// Stand-in for the artifact repository's interface, written from its callers in this project.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * Loads the artifacts a relation points at into the relation.
 */
public interface RelationResolver {
	void resolveRelation(Relation relation, ArtifactPartSelector selector);
}
