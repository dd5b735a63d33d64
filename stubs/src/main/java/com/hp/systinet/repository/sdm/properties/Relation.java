// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.properties;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * A relationship between two artifacts, seen from one of them: an incoming relation has that
 * artifact as its target, an outgoing one as its source. The artifacts are filled in by a
 * RelationResolver unless the relation is built with them.
 */
public class Relation implements PropertyValue {

	private final Uuid sourceId;

	private final Uuid targetId;

	private final boolean incoming;

	private ArtifactBase sourceArtifact;

	private ArtifactBase targetArtifact;

	public Relation(Uuid sourceId, Uuid targetId, boolean incoming) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.incoming = incoming;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public Uuid getSourceId() {
		return sourceId;
	}

	public Uuid getTargetId() {
		return targetId;
	}

	public ArtifactBase getSourceArtifact() {
		return sourceArtifact;
	}

	public void setSourceArtifact(ArtifactBase sourceArtifact) {
		this.sourceArtifact = sourceArtifact;
	}

	public ArtifactBase getTargetArtifact() {
		return targetArtifact;
	}

	public void setTargetArtifact(ArtifactBase targetArtifact) {
		this.targetArtifact = targetArtifact;
	}
}
