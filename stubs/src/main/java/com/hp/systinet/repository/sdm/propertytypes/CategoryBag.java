// Stand-in for the artifact repository's class, written from its callers in this project.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.PropertyValue;

import java.util.List;

/**
 * Categories at the bag's top level and in category groups.
 */
public class CategoryBag implements PropertyValue {

	private final List<Category> categories;

	private final List<CategoryGroup> categoryGroups;

	public CategoryBag(List<Category> categories, List<CategoryGroup> categoryGroups) {
		this.categories = categories;
		this.categoryGroups = categoryGroups;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public List<CategoryGroup> getCategoryGroups() {
		return categoryGroups;
	}
}
