// Stand-in for the artifact repository's enum, written from its callers in this project.
package com.hp.systinet.repository.sdm.desc;

public enum PropertyKind {
	PRIMITIVE_WRAPPER, GENERAL, CATEGORY, RELATIONSHIP
}
