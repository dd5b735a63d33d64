/*
 * Unit tests for DiffApiImpl, each run against a fresh Spring context whose
 * InMemoryRelationResolver supplies the artifacts that relations point at. The fields build one
 * service type whose descriptors cover each property kind with single and multiple cardinality.
 * The helpers build artifacts, relations, bags and string lists. Each test fills an older and a
 * newer revision, calls compare, and checks one part of the result: single, multiple, category-bag
 * or related-artifact changes. Further tests cover the rejected inputs, the rendered text,
 * genericDiff directly and the numbered error message of L10nDiff.
 */
package com.hp.systinet.platform.diff.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.platform.diff.DiffApi;
import com.hp.systinet.platform.diff.DiffApi.ArtifactChangeType;
import com.hp.systinet.platform.diff.DiffApi.CategoryBagChange;
import com.hp.systinet.platform.diff.DiffApi.MultiplePropertyChange;
import com.hp.systinet.platform.diff.DiffApi.RelatedArtifactChange;
import com.hp.systinet.platform.diff.DiffException;
import com.hp.systinet.platform.diff.DiffTypeMismatchException;
import com.hp.systinet.repository.InMemoryRelationResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.properties.MultiPropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class DiffApiImplTest {

	/**
	 * Expected both as the message of the DiffException for a missing artifact and as the
	 * Locale.ROOT text of the key ERROR_compare_nullarg.
	 */
	private static final String NULLARG_TEXT = "Both artifacts to compare must be given.";

	private final PropertyDescriptor addedTitle = single("addedTitle", PropertyKind.PRIMITIVE_WRAPPER, StringProperty.class);
	private final PropertyDescriptor removedTitle = single("removedTitle", PropertyKind.PRIMITIVE_WRAPPER, StringProperty.class);
	/**
	 * Unlike the other titles it has the GENERAL kind, yet the first test still expects CHANGED
	 * for it.
	 */
	private final PropertyDescriptor changedTitle = single("changedTitle", PropertyKind.GENERAL, StringProperty.class);
	private final PropertyDescriptor sameTitle = single("sameTitle", PropertyKind.PRIMITIVE_WRAPPER, StringProperty.class);
	/**
	 * Its value class is the abstract SinglePropertyValue. The first test expects no entry for it
	 * even though the newer revision sets a value.
	 */
	private final PropertyDescriptor untyped = single("untyped", PropertyKind.GENERAL, SinglePropertyValue.class);
	private final PropertyDescriptor keyword = multiple("keyword", PropertyKind.PRIMITIVE_WRAPPER, StringProperty.class);
	private final PropertyDescriptor tag = multiple("tag", PropertyKind.PRIMITIVE_WRAPPER, StringProperty.class);
	private final PropertyDescriptor categoryBag = single("categoryBag", PropertyKind.CATEGORY, CategoryBag.class);
	private final PropertyDescriptor categoryBags = multiple("categoryBags", PropertyKind.CATEGORY, CategoryBag.class);
	/**
	 * The identifier bags are declared with the CATEGORY kind, and the bag test expects them in
	 * categoryBagChanges keyed by taxonomy URI.
	 */
	private final PropertyDescriptor newIdentifiers = single("newIdentifiers", PropertyKind.CATEGORY, IdentifierBag.class);
	private final PropertyDescriptor oldIdentifiers = single("oldIdentifiers", PropertyKind.CATEGORY, IdentifierBag.class);
	private final PropertyDescriptor identifierBags = multiple("identifierBags", PropertyKind.CATEGORY, IdentifierBag.class);
	private final PropertyDescriptor uses = multiple("uses", PropertyKind.RELATIONSHIP, Relation.class);
	private final PropertyDescriptor owner = single("owner", PropertyKind.RELATIONSHIP, Relation.class);
	/**
	 * ArtifactBase puts an empty list under each multi-valued property named here. Multi-valued
	 * properties that a test leaves unset therefore compare as empty rather than missing.
	 */
	private final ArtifactDescriptor serviceType = new ArtifactDescriptor("service", addedTitle, removedTitle, changedTitle,
			sameTitle, untyped, keyword, tag, categoryBag, categoryBags, newIdentifiers, oldIdentifiers, identifierBags, uses, owner);
	/**
	 * Has no properties. Used only for relation targets and for the type-mismatch case.
	 */
	private final ArtifactDescriptor documentType = new ArtifactDescriptor("document");

	private AnnotationConfigApplicationContext context;
	private DiffApi diffApi;
	private InMemoryRelationResolver resolver;

	/**
	 * A new context for each test gives a new resolver, so artifacts registered by held() in one
	 * test are not seen by the next.
	 */
	@Before
	public void startContext() {
		context = new AnnotationConfigApplicationContext(DiffApiImpl.class, InMemoryRelationResolver.class);
		diffApi = context.getBean(DiffApi.class);
		resolver = context.getBean(InMemoryRelationResolver.class);
	}

	@After
	public void closeContext() {
		context.close();
	}

	@Test
	public void singlePropertiesAreAddedRemovedChangedOrUnknown() {
		// Both revisions come from service(), so they share id "service" and revision 1 and differ
		// only in timestamp (hour 10 against hour 12).
		ArtifactBase older = service(10), newer = service(12);
		older.setProperty("removedTitle", new StringProperty("gone"));
		older.setProperty("changedTitle", new StringProperty("before"));
		newer.setProperty("changedTitle", new StringProperty("after"));
		older.setProperty("sameTitle", new StringProperty("kept"));
		newer.setProperty("sameTitle", new StringProperty("kept"));
		newer.setProperty("addedTitle", new StringProperty("new"));
		newer.setProperty("untyped", new StringProperty("ignored"));

		Map<PropertyDescriptor, ArtifactChangeType> changes = diffApi.compare(older, newer).singlePropertyChanges;

		assertEquals(ArtifactChangeType.ADDED, changes.get(addedTitle));
		assertEquals(ArtifactChangeType.REMOVED, changes.get(removedTitle));
		assertEquals(ArtifactChangeType.CHANGED, changes.get(changedTitle));
		// Equal values on both sides give an UNKNOWN entry, not a missing key.
		assertEquals(ArtifactChangeType.UNKNOWN, changes.get(sameTitle));
		assertFalse(changes.containsKey(untyped));
	}

	@Test
	public void multiplePropertiesListAddedRemovedAndUnchangedValues() {
		ArtifactBase older = service(10), newer = service(12);
		older.setProperty("keyword", strings("orders", "legacy", "sales"));
		// Tracing older {orders, legacy, sales} against newer {sales, tracking, orders} gives
		// added tracking, removed legacy and unchanged orders and sales. Unchanged is compared as
		// a set because the sides list values in different orders.
		newer.setProperty("keyword", strings("sales", "tracking", "orders"));
		older.setProperty("tag", strings("a", "b"));
		// The same values in another order; the test expects no entry for tag at all.
		newer.setProperty("tag", strings("b", "a"));

		Map<PropertyDescriptor, MultiplePropertyChange> changes = diffApi.compare(older, newer).multiplePropertyChanges;

		MultiplePropertyChange change = changes.get(keyword);
		assertEquals(strings("tracking"), change.addedValues);
		assertEquals(strings("legacy"), change.removedValues);
		assertEquals(new HashSet<>(strings("orders", "sales")), new HashSet<>(change.unchangedValues));
		assertFalse(changes.containsKey(tag));
	}

	@Test
	public void bagsAreComparedByCategoryAndKeyedByTaxonomy() {
		Category a1 = new Category("uri:a", "A1", "1"), a2 = new Category("uri:a", "A2", "2");
		Category b1 = new Category("uri:b", "B1", "1"), b2 = new Category("uri:b", "B2", "2");
		Category id1 = new Category("uri:id", "I1", "1"), id2 = new Category("uri:id", "I2", "2"), id3 = new Category("uri:id", "I3", "3");
		ArtifactBase older = service(10), newer = service(12);
		// uri:a has a1 at the top level and a2 in a group on the older side, with the places
		// swapped on the newer side. The expected result for uri:a is no addition or removal, so
		// categories are pooled per taxonomy wherever they sit. uri:b loses b1 and gains b2.
		older.setProperty("categoryBag", new CategoryBag(Arrays.asList(a1), Arrays.asList(new CategoryGroup(a2, b1))));
		newer.setProperty("categoryBag", new CategoryBag(Arrays.asList(a2, b2), Arrays.asList(new CategoryGroup(a1))));
		older.setProperty("categoryBags", new MultiPropertyValue<>(bag(a1)));
		// The older side has bag(a1) and the newer side has bag(a1) and bag(b1), so only uri:b
		// shows an addition, of b1.
		newer.setProperty("categoryBags", new MultiPropertyValue<>(bag(a1), bag(b1)));
		newer.setProperty("newIdentifiers", new IdentifierBag(id1, id2));
		older.setProperty("oldIdentifiers", new IdentifierBag(id1, id2));
		// The older side spreads id1 and id2 over two bags, and the newer side holds id2 and id3
		// in one bag. The expected added id3, removed id1 and unchanged id2 show that bags of one
		// multi-valued property are merged per taxonomy.
		older.setProperty("identifierBags", new MultiPropertyValue<>(new IdentifierBag(id1), new IdentifierBag(id2)));
		newer.setProperty("identifierBags", new MultiPropertyValue<>(new IdentifierBag(id2, id3)));

		Map<PropertyDescriptor, Map<String, CategoryBagChange>> changes = diffApi.compare(older, newer).categoryBagChanges;

		Map<String, CategoryBagChange> bagChange = changes.get(categoryBag);
		assertBagChange(bagChange.get("uri:a"), Arrays.asList(), Arrays.asList(), Arrays.asList(a1, a2));
		assertBagChange(bagChange.get("uri:b"), Arrays.asList(b2), Arrays.asList(b1), Arrays.asList());
		assertBagChange(changes.get(categoryBags).get("uri:b"), Arrays.asList(b1), Arrays.asList(), Arrays.asList());
		assertBagChange(changes.get(newIdentifiers).get("uri:id"), Arrays.asList(id1, id2), Arrays.asList(), Arrays.asList());
		assertBagChange(changes.get(oldIdentifiers).get("uri:id"), Arrays.asList(), Arrays.asList(id1, id2), Arrays.asList());
		assertBagChange(changes.get(identifierBags).get("uri:id"), Arrays.asList(id3), Arrays.asList(id1), Arrays.asList(id2));
	}

	@Test
	public void relatedArtifactsAreReportedByRevisionAndTimestamp() {
		// The older revision gets the later timestamp (hour 12) and the newer the earlier (hour
		// 10).
		ArtifactBase older = service(12), newer = service(10);
		ArtifactBase incoming = held("incoming", null, 9), dropped = held("dropped", null, 9);
		ArtifactBase same = held("same", 1, 9), manager = held("manager", 1, 9);
		ArtifactBase edited = held("edited", null, 11);
		// Both bumped artifacts share id "bumped" at revisions 1 and 2. They are expected as
		// REMOVED bumped1 plus ADDED bumped2, not as one change.
		ArtifactBase bumped1 = document("bumped", "bumped1", 1, 9), bumped2 = document("bumped", "bumped2", 2, 9);
		// newerLater has revision 1 at hour 9 on the older side and no revision at hour 11 on the
		// newer side. olderLater is the reverse. Each is expected as CHANGED, named by the side
		// that has no revision (newerLater2 and olderLater1).
		ArtifactBase newerLater1 = document("newerLater", "newerLater1", 1, 9), newerLater2 = document("newerLater", "newerLater2", null, 11);
		ArtifactBase olderLater1 = document("olderLater", "olderLater1", null, 11), olderLater2 = document("olderLater", "olderLater2", 1, 9);
		// On the newer side this relation carries only the id "deleted", which the resolver does
		// not hold. The expected list has no entry for it.
		ArtifactBase deleted = document("deleted", "deleted", 1, 9);
		// An incoming relation whose source the resolver fills. It is expected as ADDED, named
		// after that source artifact.
		Relation incomingRelation = new Relation(incoming.get_uuid(), newer.get_uuid(), true);
		// The "unknown" id resolves on neither side and is expected to produce no entry. same
		// (revision 1) is expected as UNKNOWN, while edited (no revision, hour 11) is expected as
		// CHANGED.
		older.setProperty("uses", new MultiPropertyValue<>(relationTo(dropped.get_uuid()), relationTo(same.get_uuid()), relationTo(edited.get_uuid()),
				carrying(bumped1), carrying(newerLater1), carrying(olderLater1), relationTo(new Uuid("unknown")), carrying(deleted)));
		newer.setProperty("uses", new MultiPropertyValue<>(incomingRelation, relationTo(same.get_uuid()), relationTo(edited.get_uuid()),
				carrying(bumped2), carrying(newerLater2), carrying(olderLater2), relationTo(new Uuid("unknown")), relationTo(deleted.get_uuid())));
		// A single-valued relation set only on the older side is expected in the same list, as
		// REMOVED.
		older.setProperty("owner", relationTo(manager.get_uuid()));

		List<String> changes = new ArrayList<>();
		for (RelatedArtifactChange change : diffApi.compare(older, newer).relatedArtifactChanges) {
			changes.add(change.property.getSdmName() + " " + change.changeType + " " + change.targetArtifact.getName());
		}
		// Sorted because the test does not rely on the order of relatedArtifactChanges.
		Collections.sort(changes);

		assertEquals(Arrays.asList("owner REMOVED manager", "uses ADDED bumped2", "uses ADDED incoming",
				"uses CHANGED edited", "uses CHANGED newerLater2", "uses CHANGED olderLater1",
				"uses REMOVED bumped1", "uses REMOVED dropped", "uses UNKNOWN same"), changes);
	}

	@Test
	public void refusesMissingArtifactsAndDifferentTypes() {
		try {
			// A null newer artifact must raise DiffException with the fixed message before
			// anything else is compared.
			diffApi.compare(service(10), null);
			fail();
		} catch (DiffException e) {
			assertEquals(NULLARG_TEXT, e.getMessage());
		}
		try {
			// The two types are named in the exception fields, older first, taken from the
			// artifacts' SDM names.
			diffApi.compare(service(10), document("doc", "doc", 1, 10));
			fail();
		} catch (DiffTypeMismatchException e) {
			assertEquals("service", e.typeOlder);
			assertEquals("document", e.typeNewer);
			assertEquals("Cannot compare an artifact of type service with an artifact of type document.", e.getMessage());
		}
	}

	@Test
	public void resultStringNamesAddedAndRemovedItems() {
		ArtifactBase older = service(10), newer = service(12);
		// guide and oldGuide have different ids, so replacing one with the other gives one ADDED
		// and one REMOVED entry.
		ArtifactBase guide = held("User Guide", 3, 11), oldGuide = held("Old Guide", 1, 9);
		older.setProperty("keyword", strings("orders", "legacy"));
		newer.setProperty("keyword", strings("orders", "tracking"));
		older.setProperty("categoryBag", bag(new Category("uri:a", "Retail", "44")));
		newer.setProperty("categoryBag", bag(new Category("uri:a", "Wholesale", "42")));
		older.setProperty("uses", new MultiPropertyValue<>(relationTo(oldGuide.get_uuid())));
		newer.setProperty("uses", new MultiPropertyValue<>(relationTo(guide.get_uuid())));

		String text = DiffApiImpl.diffResultToString(diffApi.compare(older, newer));

		for (String expected : new String[] {"added: {tracking}", "removed: {legacy}", "name = Wholesale val = 42",
				"name = Retail val = 44", "ADDED name = User Guide target", "REMOVED name = Old Guide target"}) {
			assertTrue(text, text.contains(expected));
		}
		// "orders" is on both sides, so this assertion expects unchanged values to be left out of
		// the text.
		assertFalse(text, text.contains("orders"));
	}

	@Test
	public void genericDiffKeepsEachSidesInstancesAndFilters() {
		StringProperty olderA = new StringProperty("a"), newerA = new StringProperty("a");
		List<StringProperty> added = new ArrayList<>(), removed = new ArrayList<>(), unchanged = new ArrayList<>();
		List<StringProperty> sameFromOlder = new ArrayList<>(), sameFromNewer = new ArrayList<>();

		// The filter keeps items not starting with "x", so x1, x2 and x3 are skipped entirely. x3,
		// though present on both sides, is not counted as unchanged. "a" matches by value:
		// unchanged and sameFromNewer get the newer instance, and sameFromOlder gets the older
		// one.
		DiffApiImpl.genericDiff(added, removed, unchanged, sameFromOlder, sameFromNewer,
				Arrays.asList(olderA, new StringProperty("b"), new StringProperty("x1"), new StringProperty("x3")),
				Arrays.asList(newerA, new StringProperty("c"), new StringProperty("x2"), new StringProperty("x3")),
				item -> !((String) item.getValue()).startsWith("x"), null);

		assertEquals(Arrays.asList(new StringProperty("c")), added);
		assertEquals(Arrays.asList(new StringProperty("b")), removed);
		assertEquals(1, unchanged.size());
		assertSame(newerA, unchanged.get(0));
		assertEquals(1, sameFromOlder.size());
		assertSame(olderA, sameFromOlder.get(0));
		assertEquals(1, sameFromNewer.size());
		assertSame(newerA, sameFromNewer.get(0));
	}

	@Test
	public void errorNumberPrefixesMessage() {
		L10nDiff message = new L10nDiff("ERROR_compare_nullarg");
		assertEquals(NULLARG_TEXT, message.getString(Locale.ROOT));
		// Once an error number is set, the text gains the prefix "[12] ".
		message.setErrNo(12);
		assertEquals("[12] " + NULLARG_TEXT, message.getString(Locale.ROOT));
	}

	private static PropertyDescriptor single(String name, PropertyKind kind, Class type) {
		// The SDM name doubles as the display name.
		return new PropertyDescriptor(name, name, kind, Cardinality.SINGLE_OPTIONAL, type);
	}

	private static PropertyDescriptor multiple(String name, PropertyKind kind, Class type) {
		return new PropertyDescriptor(name, name, kind, Cardinality.MULTIPLE_OPTIONAL, type);
	}

	private static Date at(int hour) {
		// Milliseconds since the epoch, for example at(12) = 43,200,000. The long literal keeps
		// the product from overflowing int for large hours.
		return new Date(hour * 3600000L);
	}

	private ArtifactBase service(int hour) {
		// Every service revision shares id "service", which relationTo uses as the source id.
		return new ArtifactBase(serviceType, new Uuid("service"), "service", 1, at(hour));
	}

	private ArtifactBase document(String id, String name, Integer revision, int hour) {
		// The Integer revision allows null for an artifact whose revision is not known.
		return new ArtifactBase(documentType, new Uuid(id), name, revision, at(hour));
	}

	/**
	 * A document the resolver holds, so relations to it are built with its id alone.
	 */
	private ArtifactBase held(String name, Integer revision, int hour) {
		// The id is the name plus "-id", for example "manager-id", while the name is what the
		// change reports show.
		ArtifactBase artifact = document(name + "-id", name, revision, hour);
		resolver.addArtifact(artifact);
		return artifact;
	}

	private static Relation relationTo(Uuid target) {
		// An outgoing relation with only ids. Its target artifact stays null until the resolver
		// fills it.
		return new Relation(new Uuid("service"), target, false);
	}

	private static Relation carrying(ArtifactBase target) {
		Relation relation = relationTo(target.get_uuid());
		// The resolver fills only a null target, so this artifact is kept even when its id is not
		// held. This is how two artifacts can share one id.
		relation.setTargetArtifact(target);
		return relation;
	}

	private static CategoryBag bag(Category... categories) {
		// Puts the categories at the top level only, with no groups.
		return new CategoryBag(Arrays.asList(categories), Collections.<CategoryGroup>emptyList());
	}

	private static MultiPropertyValue<StringProperty> strings(String... values) {
		MultiPropertyValue<StringProperty> properties = new MultiPropertyValue<>();
		// Builds new instances on each call. The assertEquals checks against these lists rely on
		// StringProperty values comparing equal by value.
		for (String value : values) {
			properties.add(new StringProperty(value));
		}
		return properties;
	}

	private static void assertBagChange(CategoryBagChange change, List<Category> added, List<Category> removed, List<Category> unchanged) {
		// Compared as sets, so order and duplicates within each change list do not matter.
		assertEquals(new HashSet<>(added), new HashSet<>(change.addedCategories));
		assertEquals(new HashSet<>(removed), new HashSet<>(change.removedCategories));
		assertEquals(new HashSet<>(unchanged), new HashSet<>(change.unchangedCategories));
	}
}
