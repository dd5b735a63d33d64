// Stand-in for the artifact repository's interface, written from its callers in this project.
package com.hp.systinet.repository.sdm.properties;

/**
 * The value of an artifact's property.
 */
public interface PropertyValue {
}
