/*
 * Maps an entity with a string id to table a_1 in schema fenvedor and links it across R1 to many B
 * and many C instances. Each relate or unrelate call changes both ends in memory, and the stored
 * link comes from the other class's end: B owns the join table and C holds the foreign key. The
 * persistence methods either take an EntityManager or go through the Context class. The static
 * signaller is set by setSignaller_, and select and helper read it, so setSignaller_ must run
 * before either is used.
 */
package fenvedor;

import xuml.tools.model.compiler.runtime.Event;

@javax.persistence.Entity
@javax.persistence.Table(schema="fenvedor", name="a_1")
public  class A implements xuml.tools.model.compiler.runtime.Entity<A> {

    /**
     * Shared by every A and null until setSignaller_ runs.
     */
    private static xuml.tools.model.compiler.runtime.Signaller signaller;

    /**
     * Transient, so JPA neither stores nor loads it; helper creates it on first use, including for
     * instances loaded from the database.
     */
    @javax.persistence.Transient
    private xuml.tools.model.compiler.runtime.EntityHelper _helper;

    public A() {
    }
    
    public A(java.lang.String id) {
        this.id = id;
    }

    public static A create(java.lang.String id) {
        return new A(id);
    }
    
    public static A create(xuml.tools.model.compiler.runtime.CreationEvent<A> creationEvent) {
    	return Context.create(A.class, creationEvent);
    }

    static void setSignaller_(xuml.tools.model.compiler.runtime.Signaller sig) {
        signaller = sig;
    }

    /**
     * Synchronized so concurrent first calls share one EntityHelper. The helper keeps the
     * signaller that is current when it is built, so a later setSignaller_ does not reach helpers
     * that already exist.
     */
    public synchronized xuml.tools.model.compiler.runtime.EntityHelper helper() {
        if (_helper == null) {
            _helper = new xuml.tools.model.compiler.runtime.EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * No generator is declared, so the caller must assign the key through the constructor or setId
     * before persisting.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name = "a_one", nullable = false, length = 4096)
    private java.lang.String id = new String("");
    /**
     * Class name, a colon, then the id: id "k7" gives "fenvedor.A:k7".
     */
    public java.lang.String uniqueId() {
        return A.class.getName()+":"+getId();
    }
    
    /**
     * Inverse end of B's a_R1, which owns join table c_1, so only the B side decides which join
     * rows are written. CascadeType.ALL carries persist, merge, remove and refresh from an A to
     * each linked B.
     */
    @javax.persistence.ManyToMany(mappedBy = "a_R1", targetEntity = B.class, cascade = {javax.persistence.CascadeType.ALL}, fetch = javax.persistence.FetchType.LAZY)
    private java.util.Set<B> b_R1 = com.google.common.collect.Sets.newHashSet();

    public java.util.Set<B> getB_R1() {
        return b_R1;
    }

    public void setB_R1(java.util.Set<B> b_R1) {
        this.b_R1 = b_R1;
    }

    public A relateAcrossR1(B b_R1) {
        getB_R1().add(b_R1);
        b_R1.getA_R1().add(this);
        return this;
    }

    /**
     * Removes the link from both sets; dropping it from B's set is what deletes the join row.
     */
    public A unrelateAcrossR1(B b_R1) {
        getB_R1().remove(b_R1);
        b_R1.getA_R1().remove(this);
        return this;
    }
    
    /**
     * Inverse end of C's a_R1 reference. PERSIST is not in the cascade list, so a new C must be
     * persisted on its own, while merge, refresh and remove reach it from A.
     */
    @javax.persistence.OneToMany(mappedBy = "a_R1", cascade = {javax.persistence.CascadeType.MERGE, javax.persistence.CascadeType.REFRESH, javax.persistence.CascadeType.REMOVE}, fetch = javax.persistence.FetchType.LAZY, targetEntity = C.class)
    private java.util.Set<C> c_R1 = com.google.common.collect.Sets.newHashSet();

    public java.util.Set<C> getC_R1() {
        return c_R1;
    }

    public void setC_R1(java.util.Set<C> c_R1) {
        this.c_R1 = c_R1;
    }

    /**
     * setA_R1 writes C's owning reference, which is what stores the link; the set on this side
     * only keeps the in-memory graph consistent.
     */
    public A relateAcrossR1(C c_R1) {
        getC_R1().add(c_R1);
        c_R1.setA_R1(this);
        return this;
    }

    /**
     * Leaves C with no A rather than pointing it at another one.
     */
    public A unrelateAcrossR1(C c_R1) {
        getC_R1().remove(c_R1);
        c_R1.setA_R1(null);
        return this;
    }
    

    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
    }

    @javax.persistence.PrePersist
    void validateBeforePersist() {
    }

    @Override
    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String id) {
        this.id = id;
    }

    @Override
    public A signal(Event<A> event) {
        return this;
    }

    @Override
    public A signal(Event<A> event, scala.concurrent.duration.Duration delay) {
        return this;
    }

    @Override
    public A signal(Event<A> event, long time) {
        // Turns an absolute epoch time into a delay from now. At clock 1000000000 a time of
        // 1000005000 gives 5000 ms; a time in the past gives a negative delay.
        return signal(event, scala.concurrent.duration.Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    public A cancelSignal(String eventSignatureKey) {
        return this;
    }

    public A cancelSignal(Event<A> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public A event(Event<A> event) {
        return this;
    }

    /**
     * em.merge returns the managed copy, which may be a different object from this one, so callers
     * must continue with the returned instance.
     */
    public A merge(javax.persistence.EntityManager em) {
        return em.merge(this);
    }

    public A persist(javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }
    
    public A persist() {
        Context.em().persist(this);
        return this;
    }
    
    public A remove(javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }
    
    public A remove() {
        Context.remove(this);
        return this;
    }
    
    public A delete() {
        return remove();
    }
    
    public A refresh(javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    /**
     * merge copies this state onto the managed copy, then refresh overwrites it from the database,
     * so unsaved changes made on this object do not survive in the result.
     */
    public A load(javax.persistence.EntityManager em) {
        return merge(em).refresh(em);
    }
    
    public A load() {
        return Context.load(this);
    }
    
    /**
     * Uses Context's current EntityManager when there is one. Otherwise it opens a short-lived
     * manager and closes it in finally, so the entity comes back detached and its lazy R1 sets may
     * not be loadable. Returns absent when no row has the id.
     */
    public static com.google.common.base.Optional<A> find(java.lang.String id) {
    	if (Context.em() != null)
	    	return com.google.common.base.Optional.fromNullable(Context.em().find(A.class,id));
    	else {
    		javax.persistence.EntityManager em = Context.createEntityManager();
    		try {
		    	A result = em.find(A.class,id);
		    	return com.google.common.base.Optional.fromNullable(result);
    		} finally {
    			em.close();
    		}
    	}
    }

	
    /**
     * Query fields named by entity paths; b_R1_id and c_R1_id reach through R1 to the ids of
     * linked rows.
     */
    public static class Attribute {
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<A> id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<A>(new xuml.tools.model.compiler.runtime.query.Field("id"));

        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<A> b_R1_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<A>(new xuml.tools.model.compiler.runtime.query.Field("b_R1.id"));
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<A> c_R1_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<A>(new xuml.tools.model.compiler.runtime.query.Field("c_R1.id"));
    }
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<A> select(xuml.tools.model.compiler.runtime.query.BooleanExpression<A> where) {
	    // Reads signaller.getInfo(), so this fails if setSignaller_ has not run.
	    return new xuml.tools.model.compiler.runtime.query.SelectBuilder<A>(where).entityClass(A.class).info(signaller.getInfo());
	}
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<A> select() {
	    // Passes null to SelectBuilder as the condition.
	    return select(null);
	}
	
}
