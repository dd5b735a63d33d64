// Stand-in for the artifact repository's enum, written from its callers in this project.
package com.hp.systinet.repository.sdm.desc;

public enum Cardinality {
	SINGLE_OPTIONAL, SINGLE_REQUIRED, MULTIPLE_OPTIONAL, MULTIPLE_REQUIRED
}
