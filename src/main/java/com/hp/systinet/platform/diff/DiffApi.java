package com.hp.systinet.platform.diff;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.List;
import java.util.Map;

/**
 * The API service to compare two artifacts 
 * and provide differences between them.
 */
public interface DiffApi {
	
	/**
	 * Compares two artifacts with the same artifact type
	 * 
	 * @param under the older artifact (typically an artifact, which exists in the repository)
	 * @param over the newer artifact (typically an artifact whose about to be pushed into the repository)
	 * @return the container with all changes
	 * @throws DiffException thrown if the artifact type is not supported or on diff computation errors
	 * @throws DiffTypeMismatchException thrown if the passed artifacts do not have the same type
	 */
	public DiffResult compare(ArtifactBase under, ArtifactBase over) throws DiffException;
	
	
	/**
	 * Describes differences between two artifacts.
	 */
	public static class DiffResult {
		
		/**
		 * Contains for all single property 
		 * the type of its change.   
		 */
		public Map<PropertyDescriptor, ArtifactChangeType> singlePropertyChanges;
		
		/**
		 * Contains for all multiple property 
		 * the added, removed and unchanged values.
		 */
		public Map<PropertyDescriptor, MultiplePropertyChange> multiplePropertyChanges;
		
		/**
		 * Provides information about related artifacts change (linkage was introduced, changed or removed).
		 */
		public List<RelatedArtifactChange> relatedArtifactChanges;
		
		/**
		 * Map with the information about changes in the Unstructured category bags.
		 * Outer map is relation from property to the change information.
		 * Nested map is relation between unstructured category bag 
		 * (the map key) and the change information (the map value).
		 */
		public Map<PropertyDescriptor, Map<String, CategoryBagChange>> categoryBagChanges;		
		
	}
	
	/**
	 * Describes the change of multiple property values between two compared artifacts.
	 */
	public static class MultiplePropertyChange {
		/**
		 * Values present in the OVER artifact but not in the UNDER artifact, matching ADDED.
		 */
		public List<SinglePropertyValue> addedValues;
		/**
		 * Values present in the UNDER artifact but not in the OVER artifact, matching REMOVED.
		 */
		public List<SinglePropertyValue> removedValues;
		/**
		 * Values present in both compared artifacts.
		 */
		public List<SinglePropertyValue> unchangedValues;
	}
		
	/**
	 * Describes how any two compared artifacts relate to the same related artifact.
	 */
	public static class RelatedArtifactChange {
		/**
		 * Property that reflects the relation between the compared artifact and the related artifact.
		 */
		public PropertyDescriptor property;
		/**
		 * Related artifact on which <code>UNDER</code> and <code>OVER</code> artifacts are being compared. 
		 * The value might be null if the comparison of <code>property</code>s for <code>UNDER</code> and <code>OVER</code> artifacts returned <code>UNKNOWN</code>.  
		 */
		public ArtifactBase targetArtifact;
		/**
		 * Describes type of the change.
		 */
		public ArtifactChangeType changeType;
	}
	
	/**
	 * Type of change between two compared artifacts (or for example in multiple value property).
	 */
	public static enum ArtifactChangeType {
		
		/**
		 * The value has been added (it doesn't exist in <code>UNDER</code> artifact but exist in <code>OVER</code> artifact).
		 */
		ADDED,
		
		/**
		 * The value is changed (it exists in both compared artifacts but is not equal). 
		 */
		CHANGED,
		
		/**
		 * The value has been removed (it doesn't exist in <code>OVER</code> artifact but exist in <code>UNDER</code> artifact).
		 */
		REMOVED,
		
		/**
		 * The comparison result cannot be computed.
		 */
		UNKNOWN;
	}
	
	/**
	 * Describes the change of Unstructured category bags values between two compared artifacts.
	 */
	public static class CategoryBagChange {
		/**
		 * List of categories that are contained in OVER artifact but are not contained in UNDER artifact.
		 */
		public List<Category> addedCategories;
		
		/**
		 * List of categories that are contained in UNDER artifact but are not contained in OVER artifact.
		 */
		public List<Category> removedCategories;
		
		/**
		 * List of categories that are contained in both UNDER and OVER artifacts.
		 */
		public List<Category> unchangedCategories;
	}
	
	
}
