/*
 * Compares two artifacts that share an SDM type, property by property, and collects the
 * differences into a DiffResult. compare walks the older artifact's property descriptors and sends
 * each one to processSingle or processMultiple by cardinality. Those methods split the work by
 * value type: category and identifier bags are flattened to category sets and grouped by taxonomy
 * URI in processBags; plain values are compared by equals; relationships are resolved and matched
 * by other-side id in processRelationship. Every collection comparison goes through genericDiff, a
 * set difference that can take a wrapper to change what counts as equal. diffResultToString
 * renders a finished result as text.
 */
package com.hp.systinet.platform.diff.impl;

import com.hp.systinet.platform.diff.DiffApi;
import com.hp.systinet.platform.diff.DiffException;
import com.hp.systinet.platform.diff.DiffTypeMismatchException;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Address;
import com.hp.systinet.repository.sdm.propertytypes.BigIntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.BooleanProperty;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.DailyInterval;
import com.hp.systinet.repository.sdm.propertytypes.DateProperty;
import com.hp.systinet.repository.sdm.propertytypes.DoubleProperty;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.InstanceDetail;
import com.hp.systinet.repository.sdm.propertytypes.IntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.NameValuePair;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.sdm.propertytypes.UuidProperty;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Diff Impl.
 *
 */
public class DiffApiImpl implements DiffApi, ApplicationContextAware {
	protected static final Log log = LogFactory.getLog(DiffApiImpl.class);

	/**
	 * Used only by processRelationship, which resolves every relation with all properties before
	 * diffing, so that the other-side artifacts, their revisions and their timestamps can be read.
	 */
	@Autowired
	public RelationResolver relationResolver;

	protected ApplicationContext applicationContext;

	/**
	 * Spring calls this because the class implements ApplicationContextAware; the value is only
	 * stored.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Entry point. Throws DiffException when either argument is null and DiffTypeMismatchException
	 * when the SDM names differ. The result maps are keyed by property descriptor; a property with
	 * no recorded entry either had no difference or has a type or kind the helpers skip.
	 */
	public DiffResult compare(ArtifactBase older, ArtifactBase newer) {
		log.debug("compare called with "+older+" "+newer);
		if ((older == null) || (newer == null))
			throw new DiffException(new L10nDiff("ERROR_compare_nullarg"));

		// All four collections are created empty up front, so the process* helpers can put into
		// them without null checks and callers get empty maps, not null, when nothing differs.
		DiffResult diffResult = new DiffResult();
		diffResult.categoryBagChanges = new HashMap<>();
		diffResult.multiplePropertyChanges = new HashMap<>();
		diffResult.relatedArtifactChanges = new ArrayList<>();
		diffResult.singlePropertyChanges = new HashMap<>();

		String typeOlder = older.get_artifactSdmName();
		String typeNewer = newer.get_artifactSdmName();
		// Both artifacts must have the same SDM name, so the descriptors read from the older
		// artifact below are used for the newer one as well.
		if (!typeOlder.equals(typeNewer))
			throw new DiffTypeMismatchException(typeOlder, typeNewer);

		log.debug("comparing for sdm name: " + older.get_artifactSdmName());
		List<PropertyDescriptor> descriptors = older.getArtifactDescriptor().enumerateProperties();
		for (int i=0; i<descriptors.size(); i++) {
			PropertyDescriptor propertyDescriptor = descriptors.get(i);
			String pname = propertyDescriptor.getSdmName();
			PropertyKind pkind = propertyDescriptor.getPropertyKind();
			Cardinality pcardinality = propertyDescriptor.getPropertyCardinality();
			PropertyTypeDescriptor ptypeDescriptor = propertyDescriptor.getPropertyTypeDescriptor();
			// These two values are fetched only for the debug line; the helpers called below read
			// the properties again themselves.
			PropertyValue valueOlder = older.getProperty(pname);
			PropertyValue valueNewer = newer.getProperty(pname);
			if (log.isDebugEnabled()) {
				log.debug("property " + pname + " kind:"+
						pkind + " card:"+
						pcardinality + " type:"+
						ptypeDescriptor + " ("+
						ptypeDescriptor.getPropertyTypeClass()+") valueOlder:"+
						valueOlder + " valueNewer:"+
						valueNewer);
			}

			// Only the four listed cardinalities are dispatched; a descriptor with any other
			// cardinality adds nothing to the result.
			switch (pcardinality) {
				case SINGLE_OPTIONAL:
				case SINGLE_REQUIRED:
					processSingle(diffResult, propertyDescriptor, older, newer);
					break;
				case MULTIPLE_OPTIONAL:
				case MULTIPLE_REQUIRED:
					processMultiple(diffResult, propertyDescriptor, older, newer);
					break;
			}
		}
		return diffResult;
	}

	/**
	 * Handles one single-valued property. Bag types are checked first by their property type
	 * class, whatever the kind. Other values are handled by kind: primitive, general and category
	 * values go through getDifferentSingleProperty, and relationships go through the shared
	 * relationship path. Any other kind adds nothing.
	 */
	protected void processSingle(DiffResult diffResult, PropertyDescriptor propertyDescriptor, ArtifactBase older, ArtifactBase newer) {
		String name = propertyDescriptor.getSdmName();
		Class propertyTypeClass = propertyDescriptor.getPropertyTypeDescriptor().getPropertyTypeClass();
		// A category bag's direct categories and the categories of all its groups go into one set,
		// so moving a category into or out of a group does not count as a change.
		if (CategoryBag.class.equals(propertyTypeClass)) {
			Set<Category> categoriesOlder = new HashSet<>();
			Set<Category> categoriesNewer = new HashSet<>();
			CategoryBag bagOlder = (CategoryBag) older.getProperty(name);
			CategoryBag bagNewer = (CategoryBag) newer.getProperty(name);
			flattenCategoryBagInto(categoriesOlder, bagOlder);
			flattenCategoryBagInto(categoriesNewer, bagNewer);

			processBags(diffResult, propertyDescriptor, categoriesOlder, categoriesNewer);
		} else if (IdentifierBag.class.equals(propertyTypeClass)) {
			Set<Category> categoriesOlder = new HashSet<>();
			Set<Category> categoriesNewer = new HashSet<>();
			IdentifierBag bagOlder = (IdentifierBag) older.getProperty(name);
			IdentifierBag bagNewer = (IdentifierBag) newer.getProperty(name);

			// A missing identifier bag is treated as empty. A bag that exists only on one side
			// then shows all of its categories as added or removed.
			if (bagOlder != null) {
				categoriesOlder.addAll(bagOlder.getCategories());
			}
			if (bagNewer != null) {
				categoriesNewer.addAll(bagNewer.getCategories());
			}
			processBags(diffResult, propertyDescriptor, categoriesOlder, categoriesNewer);
		} else {
			switch (propertyDescriptor.getPropertyKind()) {
				case PRIMITIVE_WRAPPER:
				case GENERAL:
				case CATEGORY: {
					// Any non-null result is recorded, and that includes UNKNOWN. A supported
					// property that is equal on both sides therefore still gets a
					// singlePropertyChanges entry marked UNKNOWN; only types outside
					// propertyEquals are left out.
					ArtifactChangeType change = getDifferentSingleProperty(older.getProperty(name), newer.getProperty(name), propertyDescriptor);
					if (change != null) {
						diffResult.singlePropertyChanges.put(propertyDescriptor, change);
					}
				}
				break;
				case RELATIONSHIP: {
					Relation relationOlder = older.getRelationProperty(name);
					Relation relationNewer = newer.getRelationProperty(name);
					// A single relation is wrapped into a list of zero or one element, so single
					// and multiple relationships share processRelationship.
					List<Relation> olderList = relationOlder == null ? new ArrayList<>() : Arrays.asList(relationOlder);
					List<Relation> newerList = relationNewer == null ? new ArrayList<>() : Arrays.asList(relationNewer);
					processRelationship(olderList, newerList, propertyDescriptor, older, newer, diffResult);
				}
				break;

			}
		}
	}

	/**
	 * Adds the bag's direct categories and then those of each category group to the given set. A
	 * null bag adds nothing. Because the target is a set, a category that appears both directly
	 * and inside a group is counted once, by Category.equals.
	 */
	protected void flattenCategoryBagInto(Set<Category> flattened, CategoryBag bag) {
		if (bag == null) return;
		flattened.addAll(bag.getCategories());
		for (CategoryGroup categoryGroup: bag.getCategoryGroups()) {
			flattened.addAll(categoryGroup.getCategories());
		}
	}

	/**
	 * Multi-valued counterpart of processSingle. All values of a bag property are merged into one
	 * category set per side before comparing. Plain values are compared as collections, and
	 * relationships go to processRelationship as whole lists.
	 */
	protected void processMultiple(DiffResult diffResult, PropertyDescriptor propertyDescriptor, ArtifactBase older, ArtifactBase newer) {
		String name = propertyDescriptor.getSdmName();
		Class propertyTypeClass = propertyDescriptor.getPropertyTypeDescriptor().getPropertyTypeClass();
		if (CategoryBag.class.equals(propertyTypeClass)) {
			Set<Category> categoriesOlder = new HashSet<>();
			Set<Category> categoriesNewer = new HashSet<>();
			List<CategoryBag> bagsOlder = (List<CategoryBag>) older.getMultiProperty(name);
			List<CategoryBag> bagsNewer = (List<CategoryBag>) newer.getMultiProperty(name);
			// Each bag list is iterated without a null check here, and each element goes through
			// flattenCategoryBagInto, which skips null bags.
			for (CategoryBag bag: bagsOlder) {
				flattenCategoryBagInto(categoriesOlder, bag);
			}
			for (CategoryBag bag: bagsNewer) {
				flattenCategoryBagInto(categoriesNewer, bag);
			}

			processBags(diffResult, propertyDescriptor, categoriesOlder, categoriesNewer);
		} else if (IdentifierBag.class.equals(propertyTypeClass)) {
			Set<Category> categoriesOlder = new HashSet<>();
			Set<Category> categoriesNewer = new HashSet<>();
			List<IdentifierBag> bagsOlder = (List<IdentifierBag>) older.getProperty(name);
			List<IdentifierBag> bagsNewer = (List<IdentifierBag>) newer.getProperty(name);
			for (IdentifierBag bag: bagsOlder) {
				categoriesOlder.addAll(bag.getCategories());
			}
			for (IdentifierBag bag: bagsNewer) {
				categoriesNewer.addAll(bag.getCategories());
			}

			processBags(diffResult, propertyDescriptor, categoriesOlder, categoriesNewer);
		} else {
			switch (propertyDescriptor.getPropertyKind()) {
				case PRIMITIVE_WRAPPER:
				case GENERAL:
				case CATEGORY: {
					List<SinglePropertyValue> added = new ArrayList<>();
					List<SinglePropertyValue> removed = new ArrayList<>();
					List<SinglePropertyValue> unchanged = new ArrayList<>();
					// No filter and no wrapper, so values match by their own equals and hashCode.
					// Duplicate values in one list collapse into one because genericDiff works on
					// sets.
					genericDiff(added, removed, unchanged, null, null, (List<SinglePropertyValue>) older.getMultiProperty(name),
							(List<SinglePropertyValue>) newer.getMultiProperty(name), null, null);
					// An entry is stored only when something was added or removed. Unchanged
					// values are kept as context in that case but never cause an entry by
					// themselves.
					if ((added.size() != 0) || (removed.size() != 0)) {
						MultiplePropertyChange changes = new MultiplePropertyChange();
						changes.addedValues = added;
						changes.removedValues = removed;
						changes.unchangedValues = unchanged;
						diffResult.multiplePropertyChanges.put(propertyDescriptor, changes);
					}
				}
				break;
				case RELATIONSHIP: {
					List<Relation> relationsOlder = older.getMultiRelationProperty(name);
					List<Relation> relationsNewer = newer.getMultiRelationProperty(name);
					processRelationship(relationsOlder, relationsNewer, propertyDescriptor, older, newer, diffResult);
				}
				break;

			}
		}
	}

	/**
	 * Returns the artifact at the far end from the origin: the source for an incoming relation,
	 * otherwise the target. It can be null when the relation is not resolved.
	 */
	private ArtifactBase getRelationOtherSideArtifact(Relation relation) {
		return relation.isIncoming() ? relation.getSourceArtifact() : relation.getTargetArtifact();
	}

	private Uuid getRelationOtherSideId(Relation relation) {
		return relation.isIncoming() ? relation.getSourceId() : relation.getTargetId();
	}

	/**
	 * Returns the revision of the resolved other-side artifact, or null when that artifact is
	 * absent. It never reads a revision from the id alone.
	 */
	private Integer getRelationOtherSideRevision(Relation relation) {
		if (relation.isIncoming()) {
			if (relation.getSourceArtifact() != null) {
				return relation.getSourceArtifact().get_revision();
			}
		} else {
			if (relation.getTargetArtifact() != null) {
				return relation.getTargetArtifact().get_revision();
			}
		}
		return null;
	}

	/**
	 * Reports how the relations of one property changed. Relations are first resolved, then
	 * matched with RelationEquals. Items found only in newer are ADDED and items found only in
	 * older are REMOVED. Matched pairs are then checked for edits to the related artifact, and the
	 * matched relations still left in the unchanged list become UNKNOWN entries. Both lists must
	 * be non-null.
	 */
	protected void processRelationship(List<Relation> relationsOlder, List<Relation> relationsNewer, PropertyDescriptor propertyDescriptor,
									   ArtifactBase originOlder, ArtifactBase originNewer,
									   DiffResult diffResult) {
		for (Relation relation: relationsOlder) {
			relationResolver.resolveRelation(relation, ArtifactPartSelector.ALL_PROPERTIES);
		}
		for (Relation relation: relationsNewer) {
			relationResolver.resolveRelation(relation, ArtifactPartSelector.ALL_PROPERTIES);
		}

		List<Relation> added = new ArrayList<>();
		List<Relation> removed = new ArrayList<>();
		List<Relation> unchanged = new ArrayList<>();

		List<Relation> sameOlder = new ArrayList<>();
		List<Relation> sameNewer = new ArrayList<>();

		// The wrapper makes relations match by other-side id, and by revision only when both
		// revisions are known. Example: older points to X rev 3 and newer points to X rev 4,
		// giving one removed and one added. If the newer revision is unknown, they match and go
		// through the pair checks below.
		genericDiff(added, removed, unchanged, sameOlder, sameNewer, relationsOlder, relationsNewer, null, new Wrapper<Relation>() {
			public Object wrap(Relation o) {
				return new RelationEquals(o);
			}

			public Relation unwrap(Object o) {
				return ((RelationEquals)o).rel;
			}
		});

		log.debug("sizes: "+added.size()+" "+removed.size()+" "+unchanged.size()+" "+sameOlder.size()+" "+sameNewer.size());

		// The target of each entry is the other-side artifact, which may be null when resolution
		// failed.
		for (Relation relation: added) {
			RelatedArtifactChange artifactChange = new RelatedArtifactChange();
			artifactChange.property = propertyDescriptor;
			artifactChange.targetArtifact = getRelationOtherSideArtifact(relation);
			artifactChange.changeType = ArtifactChangeType.ADDED;
			diffResult.relatedArtifactChanges.add(artifactChange);
		}
		for (Relation relation: removed) {
			RelatedArtifactChange artifactChange = new RelatedArtifactChange();
			artifactChange.property = propertyDescriptor;
			artifactChange.targetArtifact = getRelationOtherSideArtifact(relation);
			artifactChange.changeType = ArtifactChangeType.REMOVED;
			diffResult.relatedArtifactChanges.add(artifactChange);
		}

		// Walks every matched older relation against every matched newer relation with the same
		// other-side id. Each branch ends in break, so each older relation is paired with at most
		// one newer relation, the first found. unchanged holds the newer-side instances, as
		// genericDiff builds it from the newer set, so removing relationNewer is what takes a pair
		// out of the final UNKNOWN list.
		for (Relation relationOlder: sameOlder) {
			for (Relation relationNewer: sameNewer) {
				Uuid otherSideIdNew = getRelationOtherSideId(relationNewer);
				Uuid otherSideIdOld = getRelationOtherSideId(relationOlder);
				if ((otherSideIdNew != null) && (otherSideIdOld != null) && otherSideIdNew.equals(otherSideIdOld)) {
					if (log.isDebugEnabled()) {
						log.debug("relcmp: origin older "+originOlder.get_uuid()+" "+originOlder.get_revision()+" "+ originOlder.get_revisionTimestamp().getTime());
						log.debug("        origin newer "+originNewer.get_uuid()+" "+originNewer.get_revision()+" "+ originNewer.get_revisionTimestamp().getTime());
						ArtifactBase targetOlder = getRelationOtherSideArtifact(relationOlder);
						ArtifactBase targetNewer = getRelationOtherSideArtifact(relationNewer);
						log.debug("        target older "+(targetOlder == null ? getRelationOtherSideId(relationOlder)+" unresolved" : targetOlder.get_uuid()+" "+targetOlder.get_revision()+" " + getRelationOtherSideRevision(relationOlder)+ " "+targetOlder.get_revisionTimestamp().getTime()));
						log.debug("        target newer "+(targetNewer == null ? getRelationOtherSideId(relationNewer)+" unresolved" : targetNewer.get_uuid()+" "+targetNewer.get_revision()+" " + getRelationOtherSideRevision(relationNewer)+ " "+targetNewer.get_revisionTimestamp().getTime()));
					}
					// as we use the object as key, the revision is the inherent sign the related artifact has been modified
					Integer revOlder = getRelationOtherSideRevision(relationOlder);
					Integer revNewer = getRelationOtherSideRevision(relationNewer);
					// Both revisions are known, so RelationEquals already required them to be
					// equal. The pair stays in unchanged and is reported as UNKNOWN.
					if ((revOlder != null) && (revNewer != null)) {
						// case 1: revisions present
						log.debug(" ... case 1");
						break;
					} else if ((revOlder == null) && (revNewer == null)) {
						// case 2: no revisions. Have to look if the artifact was modified in the meantime. Compare the artifact's time stamp with the old older and old newer
						log.debug(" ... case 2");
						ArtifactBase otherSideArtifact = getRelationOtherSideArtifact(relationOlder);
						if (otherSideArtifact != null) {
							Date date = otherSideArtifact.get_revisionTimestamp();
							Date originOlderDate = originOlder.get_revisionTimestamp();
							Date originNewerDate = originNewer.get_revisionTimestamp();
							// Picks the earlier of the two origin timestamps. Example: origins at
							// t=10 and t=20 with the related artifact stamped t=15 means 15 is
							// after 10, so the branch below reports CHANGED even though 15 lies
							// between the two origins.
							Date olderOfOriginDate = originOlderDate.after(originNewerDate) ? originNewerDate : originOlderDate;
							if (date.after(olderOfOriginDate)) {
								// related artifact has been modified since older "of the two" revisions
								log.debug(" ... case 2b");
								RelatedArtifactChange artifactChange = new RelatedArtifactChange();
								artifactChange.property = propertyDescriptor;
								artifactChange.targetArtifact = getRelationOtherSideArtifact(relationNewer);
								artifactChange.changeType = ArtifactChangeType.CHANGED;
								diffResult.relatedArtifactChanges.add(artifactChange);
								// The pair is now reported as CHANGED, so it is taken out of
								// unchanged to avoid a second UNKNOWN entry for the same relation.
								unchanged.remove(relationNewer);
							}
						} else {
							// degenerated case: the other side artifact is not available
							log.debug(" ... case 2c");
							// With no other-side artifact there is nothing to compare, so the pair
							// is left out of the report entirely, neither CHANGED nor UNKNOWN.
							unchanged.remove(relationNewer);
							unchanged.remove(relationOlder);
						}
						break;
					} else { // missing one
						// if at least one revision is missing, compare artifact time stamps without regards to the other one
						log.debug(" ... case 3");
						// Reached when exactly one revision is known, usually because only one
						// other-side artifact is resolved. As in case 2c, a pair without both
						// artifacts has no timestamps to compare and is dropped from the report.
						ArtifactBase artifactOlder = getRelationOtherSideArtifact(relationOlder);
						ArtifactBase artifactNewer = getRelationOtherSideArtifact(relationNewer);
						if ((artifactOlder == null) || (artifactNewer == null)) {
							unchanged.remove(relationNewer);
							break;
						}
						Date dateOlder = artifactOlder.get_revisionTimestamp();
						Date dateNewer = artifactNewer.get_revisionTimestamp();
						// Differing timestamps count as a change whichever way they differ. The
						// artifact with the later timestamp is reported. Example: older side
						// stamped t=30 and newer side stamped t=25 reports the older-side
						// artifact, because 30 is after 25.
						if (!dateNewer.equals(dateOlder)) {
							// related artifact has been modified since older "of the two" revisions
							log.debug(" ... case 3b");
							RelatedArtifactChange artifactChange = new RelatedArtifactChange();
							artifactChange.property = propertyDescriptor;
							artifactChange.targetArtifact = dateOlder.after(dateNewer) ? artifactOlder : artifactNewer;
							artifactChange.changeType = ArtifactChangeType.CHANGED;
							diffResult.relatedArtifactChanges.add(artifactChange);
							unchanged.remove(relationNewer);
						}
						break;
					}
				}
			}
		}

		// Everything still here matched by RelationEquals and was not classified above. UNKNOWN
		// means present on both sides with no change found.
		for (Relation relation: unchanged) {
			RelatedArtifactChange artifactChange = new RelatedArtifactChange();
			artifactChange.property = propertyDescriptor;
			artifactChange.targetArtifact = getRelationOtherSideArtifact(relation);
			artifactChange.changeType = ArtifactChangeType.UNKNOWN;
			diffResult.relatedArtifactChanges.add(artifactChange);
		}
	}

	/**
	 * Predicate used by genericDiff; items for which it returns false are left out of every output
	 * list. A null filter keeps all items.
	 */
	public interface ItemFilter<T> {
		public boolean filter(T item);
	}

	/**
	 * Maps items to the objects that are put into genericDiff's hash sets and back again. The
	 * wrapped objects' equals and hashCode therefore decide what counts as the same item. unwrap
	 * must return the item that wrap received.
	 */
	public interface Wrapper<T> {
		Object wrap(T value);
		T unwrap(Object value);
	}

	/**
	 * Equality key for relations: it compares only what lies on the far side, not the relation's
	 * own identity or direction.
	 */
	protected class RelationEquals {
		public Relation rel;
		public RelationEquals(Relation rel) {
			this.rel = rel;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if ((o == null) || !(o instanceof RelationEquals)) return false;

			RelationEquals that = (RelationEquals) o;
			Uuid targetId1 = getRelationOtherSideId(rel);
			Uuid targetId2 = getRelationOtherSideId(that.rel);
			Integer targetRev1 = getRelationOtherSideRevision(rel);
			Integer targetRev2 = getRelationOtherSideRevision(that.rel);

			// Ids must match, and two null ids count as equal. Revisions break the match only when
			// both are known, so an unresolved side matches any revision of the same id.
			if (targetId1 != null ? !targetId1.equals(targetId2) : targetId2 != null) return false;
			if ((targetRev1 != null) && (targetRev2 != null)) return targetRev1.equals(targetRev2);
			return true;
		}

		/**
		 * Hashes by other-side id alone. This agrees with equals, since equal objects always have
		 * equal ids, and revisions are left out because they are sometimes ignored by equals.
		 */
		public int hashCode() {
			Uuid id = getRelationOtherSideId(rel);
			return (id != null) ? id.hashCode() : 0;
		}
	}

	/**
	 * Diffs two category sets and groups the results by taxonomy URI into CategoryBagChange
	 * values. Unchanged categories are grouped too. Example: older {A in u1} and newer {A in u1, B
	 * in u2} give u1 with A unchanged and u2 with B added.
	 */
	protected void processBags(DiffResult diffResult,
							   PropertyDescriptor propertyDescriptor,
							   Set<Category> categoriesOlder,
							   Set<Category> categoriesNewer) {
		Map<String, CategoryBagChange> change = new HashMap<>();
		List<Category> added = new ArrayList<>();
		List<Category> removed = new ArrayList<>();
		List<Category> unchanged = new ArrayList<>();
		genericDiff(added, removed, unchanged, null, null, categoriesOlder, categoriesNewer, null, null);

		for (Category category : removed) {
			String key = category.getTaxonomyURI();
			CategoryBagChange value = change.containsKey(key) ?  change.get(key) : createCategoryBagChange();
			value.removedCategories.add(category);
			change.put(key, value);
		}

		for (Category category: added) {
			String key = category.getTaxonomyURI();
			CategoryBagChange value = change.containsKey(key) ?  change.get(key) : createCategoryBagChange();
			value.addedCategories.add(category);
			change.put(key, value);
		}
		for (Category category: unchanged) {
			String key = category.getTaxonomyURI();
			CategoryBagChange value = change.containsKey(key) ?  change.get(key) : createCategoryBagChange();
			value.unchangedCategories.add(category);
			change.put(key, value);
		}

		// Because unchanged categories also create map entries, a property is recorded whenever
		// either side has any category, even with no additions or removals. Only when both sides
		// are empty is nothing stored.
		if (change.size() != 0) {
			diffResult.categoryBagChanges.put(propertyDescriptor, change);
		}
	}

	/**
	 * Creates a change holder whose three lists are all non-null, so the grouping loops in
	 * processBags can add to them directly.
	 */
	protected CategoryBagChange createCategoryBagChange() {
		CategoryBagChange value = new CategoryBagChange();
		value.addedCategories = new ArrayList<>();
		value.removedCategories = new ArrayList<>();
		value.unchangedCategories = new ArrayList<>();
		return value;
	}

	/**
	 * Whitelist of property type classes that getDifferentSingleProperty compares. Every value is
	 * null, which means plain equals. Because get also returns null for absent keys, containsKey
	 * is the real membership test. A non-null wrapper here would swap in its own equality for that
	 * type.
	 */
	protected static final Map<Class,Wrapper<PropertyValue>> propertyEquals;
	static {
		propertyEquals = new HashMap<Class,Wrapper<PropertyValue>>();
		propertyEquals.put(BigIntegerProperty.class, null);
		propertyEquals.put(BooleanProperty.class, null);
		propertyEquals.put(DateProperty.class, null);
		propertyEquals.put(DoubleProperty.class, null);
		propertyEquals.put(IntegerProperty.class, null);
		propertyEquals.put(StringProperty.class, null);
		propertyEquals.put(UuidProperty.class, null);
		propertyEquals.put(InstanceDetail.class, null);
		propertyEquals.put(Address.class, null);
		propertyEquals.put(Category.class, null);
		propertyEquals.put(DailyInterval.class, null);
		propertyEquals.put(NameUrlPair.class, null);
		propertyEquals.put(NameValuePair.class, null);
	}


	protected ArtifactChangeType getDifferentSingleProperty(PropertyValue older, PropertyValue newer, PropertyDescriptor pd) {
		Class propertyTypeClass = pd.getPropertyTypeDescriptor().getPropertyTypeClass();
		if (!propertyEquals.containsKey(propertyTypeClass)) {
			log.debug("ignoring "+pd.getPropertyName() +  " type "+propertyTypeClass+ " kind "+pd.getPropertyKind());
			return null;
		}
		// The same reference, including both being null, counts as no change and returns UNKNOWN,
		// not null.
		if (older == newer)
			return ArtifactChangeType.UNKNOWN;
		if ((older == null) && (newer != null))
			return ArtifactChangeType.ADDED;
		if ((older != null) && (newer == null))
			return ArtifactChangeType.REMOVED;

		Wrapper<PropertyValue> wrapper = propertyEquals.get(propertyTypeClass);

		Object oolder = older, onewer = newer;
		if (wrapper!=null) {
			oolder = wrapper.wrap(older);
			onewer = wrapper.wrap(newer);
		}

		// When only one side has a value, the result was already decided above. Here both are
		// non-null, so equals on the values, or on their wrappers, chooses between UNKNOWN and
		// CHANGED.
		return oolder.equals(onewer) ? ArtifactChangeType.UNKNOWN : ArtifactChangeType.CHANGED;
	}

	/**
	 * Computes diff between collections.
	 */
	public static <T> void genericDiff(List<T> added, List<T> removed, List<T> unchanged,
            List<T> sameFromOlder, List<T> sameFromNewer,
            Collection<? extends T> older, Collection<? extends T> newer, ItemFilter<T> filter, Wrapper<T> wrapper) {

		// Computes a set difference of older and newer after filtering and wrapping. Output order
		// follows HashSet iteration and is not defined. Example: older [a,b] and newer [b,c] give
		// added [c], removed [a], unchanged [b] taken from newer, sameFromOlder [b] taken from
		// older and sameFromNewer [b] taken from newer. The output lists are appended to, not
		// cleared.
		HashSet<Object> olderSet = new HashSet<>();
        HashSet<Object> newerSet = new HashSet<>();

        if (wrapper == null) {
            wrapper = new Wrapper<T>() {
                public Object wrap(T o) {
                    return o;
                }

                public T unwrap(Object o) {
                    return (T) o;
                }
            };
        }

        if (filter == null) {
            filter = new ItemFilter<T>() {
                public boolean filter(T item) {
                    return true;
                }
            };
        }

        for (T item : newer) {
            if (filter.filter(item)) {
                newerSet.add(wrapper.wrap(item));
            }
        }

        for (T item : older) {
            if (filter.filter(item)) {
                olderSet.add(wrapper.wrap(item));
            }
        }

        // The clone keeps newer's instances, so items in unchanged come from the newer collection
        // when both sides hold equal but distinct objects.
        HashSet<Object> unchangedSet = (HashSet<Object>) newerSet.clone();
        unchangedSet.retainAll(olderSet);

        // Copy taken before olderSet shrinks. Without it, newerSet.removeAll below would subtract
        // the already reduced olderSet and report common items as added.
        HashSet<Object> olderSetBeforeRemoval = (HashSet<Object>) olderSet.clone();

        HashSet<Object> sameSetOlder = null;
        HashSet<Object> sameSetNewer = null;

        // The optional matched-item sets are cloned before olderSet and newerSet shrink. Later
        // subtracting the removed or added items leaves exactly the items that have an equal on
        // the other side.
        if (sameFromOlder != null) {
            sameSetOlder = (HashSet<Object>) olderSet.clone();
        }
        if (sameFromNewer != null) {
            sameSetNewer = (HashSet<Object>) newerSet.clone();
        }


		// After these two lines olderSet holds only removed items and newerSet only added ones.
		olderSet.removeAll(newerSet);
		newerSet.removeAll(olderSetBeforeRemoval);
        if (sameFromOlder != null) {
            sameSetOlder.removeAll(olderSet);
            for (Object o : sameSetOlder) {
                sameFromOlder.add(wrapper.unwrap(o));
            }
        }
        if (sameFromNewer != null) {
            sameSetNewer.removeAll(newerSet);
            for (Object o : sameSetNewer) {
                sameFromNewer.add(wrapper.unwrap(o));
            }
        }

        for (Object o : newerSet) {
            added.add(wrapper.unwrap(o));
        }
        for (Object o : olderSet) {
            removed.add(wrapper.unwrap(o));
        }
        for (Object o : unchangedSet) {
            unchanged.add(wrapper.unwrap(o));
        }
	}

	/**
	 * Renders a diff result as text for logging. Null maps print as null. Unchanged values and
	 * unchanged categories are not shown; only added and removed ones are. Related-artifact
	 * entries read the target artifact's name, uuid and revision.
	 */
	public static String diffResultToString(DiffResult dr) {
		// output to StringBuilder

		StringBuilder sb = new StringBuilder();
		sb.append("[DiffResult singlePropertyChanges = ");

		propertyDescriptorCollectionToStringBuilder(dr.singlePropertyChanges, sb);

		sb.append("\n multiplePropertyChanges = ");
		Map<PropertyDescriptor, MultiplePropertyChange> multiplePropertyChanges = dr.multiplePropertyChanges;
		if (multiplePropertyChanges == null) {
			sb.append("null");
		} else {
			sb.append('{');
			Iterator<Map.Entry<PropertyDescriptor, MultiplePropertyChange>> it = multiplePropertyChanges.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<PropertyDescriptor, MultiplePropertyChange> entry = it.next();
				sb.append("\n  name = ");
				PropertyDescriptor propertyDescriptor = entry.getKey();
				sb.append(propertyDescriptor.getPropertyName());
				
				MultiplePropertyChange value = entry.getValue();
				if (value == null) {
					sb.append("null");
				} else {
					sb.append("\n   added: ");
					singlePropertyValueCollectionToStringBuilder(value.addedValues, sb);

					sb.append("\n   removed: ");
					singlePropertyValueCollectionToStringBuilder(value.removedValues, sb);
				}

				// A separator is added only when another entry follows, so there is no trailing
				// comma.
				if (it.hasNext())
					sb.append(", ");

			}

			sb.append('}');
		}

		sb.append("\n categoryBagChanges = ");

		Map<PropertyDescriptor, Map<String, CategoryBagChange>> categoryBagChangesSuperMap = dr.categoryBagChanges;
		if ( categoryBagChangesSuperMap == null ) {
			sb.append("null");
		} else {
			sb.append('{');
			
			for (Iterator<Map.Entry<PropertyDescriptor, Map<String, CategoryBagChange>>> it = categoryBagChangesSuperMap.entrySet().iterator(); it.hasNext(); ) {
				
				Map.Entry<PropertyDescriptor, Map<String, CategoryBagChange>> entry = it.next();
				PropertyDescriptor propertyDescriptor = entry.getKey();
				Map<String, CategoryBagChange> value = entry.getValue();

				sb.append("\n  name = ");
				sb.append(propertyDescriptor.getPropertyName());
				sb.append("\n   group = ");
				
				if (value == null) {
					sb.append("null");
				} else {
					sb.append('{');
					
					for (Iterator<Map.Entry<String, CategoryBagChange>> it1 = value.entrySet().iterator(); it1.hasNext(); ) {
						
						Map.Entry<String, CategoryBagChange> entryInner = it1.next();
						CategoryBagChange valueInner = entryInner.getValue();
						sb.append("\n    key: ");
						sb.append(entryInner.getKey());

						sb.append("\n     added: ");
						categoryCollectionToStringBuilder(valueInner.addedCategories, sb);

						sb.append("\n     removed: ");
						categoryCollectionToStringBuilder(valueInner.removedCategories, sb);
						
						if (it1.hasNext())
							sb.append(", ");
					}
					
					sb.append('}');
				}

				if (it.hasNext())
					sb.append(", ");
			}
			sb.append('}');
		}

		sb.append("\n relatedArtifactChanges = ");
		List<RelatedArtifactChange> relatedArtifactChanges = dr.relatedArtifactChanges;
		if (relatedArtifactChanges == null) {
			sb.append("null");
		} else {
			sb.append('{');
			Iterator<RelatedArtifactChange> it = relatedArtifactChanges.iterator();
			while (it.hasNext()) {
				RelatedArtifactChange relatedArtifactChange = it.next();
				sb.append("\n  property name = ");
				sb.append(relatedArtifactChange.property.getPropertyName());
				sb.append(" change = ");
				sb.append(relatedArtifactChange.changeType);
				sb.append(" name = ");
				sb.append(relatedArtifactChange.targetArtifact.getName());
				sb.append(" target uuid = ");
				sb.append(relatedArtifactChange.targetArtifact.get_uuid());
				sb.append(" target revision = ");
				sb.append(relatedArtifactChange.targetArtifact.get_revision());

				if (it.hasNext())
					sb.append(", ");
			}
			sb.append('}');
		}

		sb.append(']');

		return sb.toString();
	}

	/**
	 * Writes single-property changes as sdmName-changeType pairs inside braces. The fst flag adds
	 * the separator before every entry except the first.
	 */
	protected static void propertyDescriptorCollectionToStringBuilder(Map<PropertyDescriptor, ArtifactChangeType> collection, StringBuilder sb) {
		if (collection==null) {
			sb.append("null");
		} else {
			sb.append('{');

			boolean fst = true;
			for (Map.Entry<PropertyDescriptor, ArtifactChangeType> singlePropertyChange : collection.entrySet()) {
				if (fst) { fst = false; } else { sb.append(", "); }
				sb.append(singlePropertyChange.getKey().getSdmName());
				sb.append("-");
				sb.append(singlePropertyChange.getValue());
			}
			sb.append('}');
		}
	}

	/**
	 * Writes the getValue of each value, separated by commas, inside braces, or null for a missing
	 * collection.
	 */
	protected static void singlePropertyValueCollectionToStringBuilder(Collection<SinglePropertyValue> collection, StringBuilder sb) {
		if (collection==null) {
			sb.append("null");
		} else {
			sb.append('{');
			Iterator<SinglePropertyValue> it = collection.iterator();
			while (it.hasNext()) {
				SinglePropertyValue singlePropertyChange = it.next();
				sb.append(singlePropertyChange.getValue());
				if (it.hasNext())
					sb.append(", ");
			}
			sb.append('}');
		}
	}

	/**
	 * Writes each category's taxonomy URI, name and value on its own indented line inside braces,
	 * or null for a missing collection.
	 */
	protected static void categoryCollectionToStringBuilder(Collection<Category> collection, StringBuilder sb) {
		if (collection==null) {
			sb.append("null");
		} else {
			sb.append("{");
			Iterator<Category> it = collection.iterator();
			while (it.hasNext()) {
				Category category = it.next();
				sb.append("\n      uri = ");
				sb.append(category.getTaxonomyURI());
				sb.append(" name = ");
				sb.append(category.getName());
				sb.append(" val = ");
				sb.append(category.getVal());
				if (it.hasNext())
					sb.append(", ");
			}
			sb.append('}');
		}
	}

}
