// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.properties;

/**
 * An artifact's identifier, equal to another with the same text.
 */
public class Uuid {

	private final String value;

	public Uuid(String value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		return (o instanceof Uuid) && value.equals(((Uuid) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
