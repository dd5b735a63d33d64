// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.structures;

/**
 * Selects which parts of an artifact are loaded.
 */
public enum ArtifactPartSelector {
	ALL_PROPERTIES
}
