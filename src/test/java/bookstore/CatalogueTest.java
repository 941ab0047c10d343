/*
 * Checks the bookstore catalogue: publishers, nested categories and products with their two kinds
 * of specialization are stored and read back through each relationship. Two tests check the rules
 * a commit enforces on specializations and attribute values. The ClassRule builds one Context for
 * the whole class, and the tests use distinct publisher codes, category ids and product ids.
 */
package bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.persistence.EntityManager;

import org.junit.ClassRule;
import org.junit.Test;

import support.Jpa;
import support.ModelContext;
import xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException;
import xuml.tools.model.compiler.runtime.TooManySpecializationsException;
import xuml.tools.model.compiler.runtime.ValidationException;

public class CatalogueTest {

	@ClassRule
	public static final ModelContext model = new ModelContext("bookstore", Context::setEntityManagerFactory,
			Context::close);

	/**
	 * Every publisher shares the second key part "01234", so only the code tells them apart.
	 */
	static Publisher publisher(String code) {
		return new Publisher(new Publisher.PublisherId(code, "01234")).setName_("Pub").setAddress_("1 Road")
				.setWebsite_("pub.example");
	}

	/**
	 * Links R1 and R15 but no R12 specialization; callers add that themselves.
	 */
	static Product product(String id, Publisher publisher, ProductCategory category) {
		return new Product(id).setDescription_("A book").setWebsite_("book.example").setUnitPrice_(12.5)
				.setCopyright_(2001).relateAcrossR1(publisher).relateAcrossR15(category);
	}

	/**
	 * Only reorder instructions are set; quantity on hand is left at its default.
	 */
	static StockedProduct stocked(int id) {
		return new StockedProduct(id).setReorderInstructions_("reorder");
	}

	private static void commit(Consumer<EntityManager> work) {
		Jpa.commit(Context::createEntityManager, work);
	}

	@Test
	public void publisherWithProductsInNestedCategoriesIsReadBack() {
		commit(em -> {
			Publisher publisher = publisher("AB");
			ProductCategory books = new ProductCategory(10).setCategoryName_("Books");
			ProductCategory novels = new ProductCategory(11).setCategoryName_("Novels");
			// Reading back shows this call puts novels on books' IsPartOf side and books on
			// novels' inverse side.
			novels.setIsPartOfInverse_R14(books);
			em.persist(publisher);
			em.persist(books);
			em.persist(novels);
			Product stockedBook = product("p1", publisher, novels);
			// The StockedProduct is reached afterwards through getStockedProduct_R12, so
			// relateAcrossR12 also sets the product's side of R12.
			stocked(1).relateAcrossR12(stockedBook);
			em.persist(stockedBook);
			em.persist(stockedBook.getStockedProduct_R12());
			Product specialBook = product("p2", publisher, novels);
			// The SpecialOrderProduct gives p2 the other R12 specialization, so the category holds
			// one product of each kind.
			SpecialOrderProduct special = new SpecialOrderProduct(2).setSpecialOrderInstructions_("ask")
					.setDaysToDeliver_(5);
			special.relateAcrossR12(specialBook);
			em.persist(specialBook);
			em.persist(special);
		});

		EntityManager em = Context.createEntityManager();
		Publisher publisher = em.find(Publisher.class, new Publisher.PublisherId("AB", "01234"));
		assertEquals(2, publisher.getProduct_R1().size());
		ProductCategory books = em.find(ProductCategory.class, 10);
		ProductCategory novels = em.find(ProductCategory.class, 11);
		// The reflexive R14 reads back one-sided: books has only IsPartOf set and novels only the
		// inverse.
		assertEquals(novels, books.getIsPartOf_R14());
		assertNull(books.getIsPartOfInverse_R14());
		assertEquals(books, novels.getIsPartOfInverse_R14());
		assertNull(novels.getIsPartOf_R14());
		assertEquals(2, novels.getProduct_R15().size());
		assertEquals("reorder", em.find(Product.class, "p1").getStockedProduct_R12().getReorderInstructions());
		assertEquals("ask", em.find(Product.class, "p2").getSpecialOrderProduct_R12().getSpecialOrderInstructions());
		em.close();
		// Both products match publisher AB and category 11; ids are sorted so the comparison does
		// not depend on query order.
		assertEquals(Arrays.asList("p1", "p2"), Arrays.asList(
				Product.select(Product.Attribute.publisher_R1_publisherCode.eq("AB")
						.and(Product.Attribute.productCategory_R15_id.eq(11))).many().stream()
						.map(Product::getId).sorted().toArray()));
	}

	@Test
	public void productNeedsExactlyOneSpecialization() {
		Publisher publisher = publisher("CD");
		ProductCategory category = new ProductCategory(20).setCategoryName_("Maps");
		// Publisher and category are committed first, so the later commits fail only on the
		// product.
		commit(em -> {
			em.persist(publisher);
			em.persist(category);
		});
		// A product with no R12 specialization fails with RelationshipNotEstablishedException.
		assertThrows(RelationshipNotEstablishedException.class,
				() -> commit(em -> em.merge(product("p3", publisher, category))));
		Product both = product("p4", publisher, category);
		stocked(4).relateAcrossR12(both);
		new SpecialOrderProduct(4).relateAcrossR12(both);
		// Linking both a StockedProduct and a SpecialOrderProduct to one product fails with
		// TooManySpecializationsException.
		assertThrows(TooManySpecializationsException.class, () -> commit(em -> em.persist(both)));
	}

	@Test
	public void attributeRulesAreEnforced() {
		ProductCategory category = new ProductCategory(30).setCategoryName_("Atlases");
		// Codes "ABC" and "A " are rejected, while two-letter codes such as "AB" are accepted
		// elsewhere.
		assertThrows(ValidationException.class, () -> commit(em -> em.persist(publisher("ABC"))));
		assertThrows(ValidationException.class, () -> commit(em -> em.persist(publisher("A "))));
		Product tooOld = product("p5", publisher("EF"), category).setCopyright_(-5001);
		stocked(5).relateAcrossR12(tooOld);
		assertThrows(ValidationException.class, () -> commit(em -> em.persist(tooOld)));
	}
}
