// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.Arrays;
import java.util.List;

/**
 * Categories kept together inside a category bag.
 */
public class CategoryGroup {

	private final List<Category> categories;

	public CategoryGroup(Category... categories) {
		this.categories = Arrays.asList(categories);
	}

	public List<Category> getCategories() {
		return categories;
	}
}
