/*
 * Runs the bookstore model end to end from main. It registers OrderBehaviour, builds the Context
 * from the "bookstore" persistence unit, creates order 1 from a CheckOut, signals it twice and
 * polls the stored state until the order is packed and shipped. It then commits a publisher,
 * category, product and stocked product in one hand-run transaction, selects products by publisher
 * code, and closes the Context before the factory it was built on.
 */
package example;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import bookstore.Context;
import bookstore.Order;
import bookstore.Product;
import bookstore.ProductCategory;
import bookstore.Publisher;
import bookstore.StockedProduct;

/**
 * Uses the bookstore model as a shop would: an order through checkout, charge and delivery, then a
 * publisher's product stored and selected.
 */
public class ShopExample {

    /**
     * Fills the order from its CheckOut event.
     */
    public static class OrderBehaviour implements Order.Behaviour {

        /**
         * The order whose fields the entry actions fill in.
         */
        private final Order order;

        public OrderBehaviour(Order order) {
            this.order = order;
        }

        /**
         * The cart number becomes the order's id, so the CheckOut with cart 1 below is what lets
         * main find the order with Order.find(1).
         */
        @Override
        public void onEntryEstablishingCustomerAndVerifyingPayment(Order.Events.CheckOut event) {
            order.setId(event.getCart());
            order.setRecipient(event.getCustomerName());
            order.setDeliveryAddress(event.getShippingAddress());
            order.setContactPhone(event.getCustomerPhone());
        }

        /**
         * The remaining entry actions are empty, so these transitions only change the stored
         * state.
         */
        @Override
        public void onEntryMakingCharge(Order.Events.SubmitCharge event) {
        }

        @Override
        public void onEntryPaymentNotApproved(Order.Events.PaymentDeclined event) {
        }

        @Override
        public void onEntryBeingPackedAndShipped(Order.Events.OrderDelivered event) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("bookstore");
        // Registered before the first create, whose CheckOut runs the entry action above.
        Order.setBehaviourFactory(OrderBehaviour.class);
        Context.setEntityManagerFactory(emf);

        Order order = Order.create(new Order.Events.CheckOut(1, "4111", "1 High St", "122025", "J Smith",
                "jo@example.com", "Jo Smith", "555 1234", "2 Low St"));
        // main does not take the state as changed when signal returns; the loop below rereads it.
        order.signal(new Order.Events.SubmitCharge(1, "4111", "1 High St", "122025", "J Smith"));
        order.signal(new Order.Events.OrderDelivered());
        String state = Order.find(1).get().getState();
        // Polls every 50 ms with no time limit, so it waits for as long as the order takes to
        // reach BEING_PACKED_AND_SHIPPED.
        while (!state.equals(Order.State.BEING_PACKED_AND_SHIPPED.toString())) {
            Thread.sleep(50);
            state = Order.find(1).get().getState();
        }
        System.out.println("order 1: " + state);

        EntityManager em = Context.createEntityManager();
        em.getTransaction().begin();
        Publisher publisher = new Publisher(new Publisher.PublisherId("AB", "01234")).setName_("Fable Press")
                .setAddress_("3 Mill Lane").setWebsite_("fable.example");
        ProductCategory category = new ProductCategory(1).setCategoryName_("Novels");
        // relateAcrossR1 links the product to its publisher and relateAcrossR15 to its category.
        Product product = new Product("978-0-00-000000-1").setDescription_("The Long Road").setWebsite_("road.example")
                .setUnitPrice_(12.5).setCopyright_(2001).relateAcrossR1(publisher).relateAcrossR15(category);
        StockedProduct stocked = new StockedProduct(1).setQuantityOnHand_(10).setReorderInstructions_("ask the publisher");
        // Gives the product its R12 specialization; CatalogueTest shows a product without one is
        // rejected on commit.
        stocked.relateAcrossR12(product);
        em.persist(publisher);
        em.persist(category);
        em.persist(product);
        em.persist(stocked);
        em.getTransaction().commit();
        em.close();

        // The select filters on the publisher code reached through R1, so it finds the product
        // stored above.
        for (Product found : Product.select(Product.Attribute.publisher_R1_publisherCode.eq("AB")).many())
            System.out.println("product of publisher AB: " + found.getDescription());

        // The Signaller built on emf is closed first, while the factory is still open.
        Context.close();
        emf.close();
    }
}
