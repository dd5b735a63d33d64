/*
 * Builds a Spring context holding DiffApiImpl and an InMemoryRelationResolver, defines a document
 * type and a service type, and creates two revisions of one service that differ in description,
 * keywords, category and documentation link. It then compares the revisions and prints the
 * rendered result. The guide document must be registered with the resolver before the comparison,
 * because the documentation relation carries only the guide's id.
 */
package com.hp.systinet.platform.diff.example;

import com.hp.systinet.platform.diff.DiffApi;
import com.hp.systinet.platform.diff.impl.DiffApiImpl;
import com.hp.systinet.repository.InMemoryRelationResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.properties.MultiPropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part: puts the diff service and a relation resolver into a Spring context, then
 * compares two revisions of a service and prints what changed.
 */
public class DiffExample {

	public static void main(String[] args) {
		// Try-with-resources closes the context on exit. The two registered classes are the beans
		// later fetched by type.
		try (AnnotationConfigApplicationContext context =
				new AnnotationConfigApplicationContext(DiffApiImpl.class, InMemoryRelationResolver.class)) {
			// Has no properties of its own. It exists only as the target of the documentation
			// relation.
			ArtifactDescriptor documentType = new ArtifactDescriptor("documentArtifact");
			// Declares one property of each kind the diff reports: single primitive, multi-valued
			// primitive, category bag and relationship. The printed result can therefore show
			// every kind of change.
			ArtifactDescriptor serviceType = new ArtifactDescriptor("businessServiceArtifact",
					new PropertyDescriptor("description", "Description", PropertyKind.PRIMITIVE_WRAPPER, Cardinality.SINGLE_OPTIONAL, StringProperty.class),
					new PropertyDescriptor("keyword", "Keywords", PropertyKind.PRIMITIVE_WRAPPER, Cardinality.MULTIPLE_OPTIONAL, StringProperty.class),
					new PropertyDescriptor("categoryBag", "Categories", PropertyKind.CATEGORY, Cardinality.SINGLE_OPTIONAL, CategoryBag.class),
					new PropertyDescriptor("documentation", "Documentation", PropertyKind.RELATIONSHIP, Cardinality.MULTIPLE_OPTIONAL, Relation.class));

			// Both revisions share this id, so they are two revisions of one artifact rather than
			// two artifacts.
			Uuid serviceId = new Uuid("service-1");
			ArtifactBase guide = new ArtifactBase(documentType, new Uuid("document-1"), "User Guide", 3, new Date());
			// InMemoryRelationResolver fills a relation's missing target from the artifacts it
			// holds by id. Without this step the documentation relation would point at nothing.
			context.getBean(InMemoryRelationResolver.class).addArtifact(guide);

			// Revision 1 is stamped at the epoch (Date(0)) and revision 2 at the current time, so
			// the older one is also the earlier one.
			ArtifactBase older = new ArtifactBase(serviceType, serviceId, "Orders", 1, new Date(0));
			older.setProperty("description", new StringProperty("Takes orders"));
			// Against the newer keywords, "orders" stays, "legacy" is removed and "tracking" is
			// added.
			older.setProperty("keyword", new MultiPropertyValue<>(new StringProperty("orders"), new StringProperty("legacy")));
			// Both revisions use the same taxonomy URI with different names and values. The change
			// is therefore reported under one taxonomy, as a removal plus an addition.
			older.setProperty("categoryBag", new CategoryBag(
					Arrays.asList(new Category("uddi:uddi.org:ubr:categorization:naics:2007", "Retail Trade", "44")),
					Collections.<CategoryGroup>emptyList()));

			ArtifactBase newer = new ArtifactBase(serviceType, serviceId, "Orders", 2, new Date());
			newer.setProperty("description", new StringProperty("Takes and tracks orders"));
			newer.setProperty("keyword", new MultiPropertyValue<>(new StringProperty("orders"), new StringProperty("tracking")));
			newer.setProperty("categoryBag", new CategoryBag(
					Arrays.asList(new Category("uddi:uddi.org:ubr:categorization:naics:2007", "Wholesale Trade", "42")),
					Collections.<CategoryGroup>emptyList()));
			// Only the newer revision sets documentation. The older one keeps the empty list that
			// ArtifactBase creates for multi-valued properties, so the link shows up as added. The
			// relation is outgoing (false), from the service to the guide.
			newer.setProperty("documentation", new MultiPropertyValue<>(new Relation(serviceId, guide.get_uuid(), false)));

			DiffApi diffApi = context.getBean(DiffApi.class);
			// diffResultToString is a static method of the implementation class, not part of the
			// DiffApi interface.
			System.out.println(DiffApiImpl.diffResultToString(diffApi.compare(older, newer)));
		}
	}
}
