// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.properties;

import java.util.Objects;

/**
 * A property value holding one value. Two are equal when they are of one class and hold equal
 * values.
 */
public abstract class SinglePropertyValue implements PropertyValue {

	private final Object value;

	protected SinglePropertyValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean equals(Object o) {
		return (o != null) && (o.getClass() == getClass()) && Objects.equals(value, ((SinglePropertyValue) o).value);
	}

	public int hashCode() {
		return Objects.hashCode(value);
	}
}
