// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.PropertyValue;

import java.util.Arrays;
import java.util.List;

/**
 * Identifiers, each a category of an identifier taxonomy.
 */
public class IdentifierBag implements PropertyValue {

	private final List<Category> categories;

	public IdentifierBag(Category... categories) {
		this.categories = Arrays.asList(categories);
	}

	public List<Category> getCategories() {
		return categories;
	}
}
