/*
 * Maps an entity with a string id to table b in schema fenvedor and links it across R1 to many A
 * and many C instances. B owns the many-to-many with A through join table c_1, while the link to C
 * is stored by C's reference. Before every persist and update, a JPA callback checks that at least
 * one C is linked and throws if none is. The persistence methods either take an EntityManager or
 * go through the Context class, and select and helper depend on setSignaller_ having set the
 * shared static signaller.
 */
package fenvedor;

import xuml.tools.model.compiler.runtime.Event;

@javax.persistence.Entity
@javax.persistence.Table(schema="fenvedor", name="b")
public  class B implements xuml.tools.model.compiler.runtime.Entity<B> {

    /**
     * Shared by every B and null until setSignaller_ runs.
     */
    private static xuml.tools.model.compiler.runtime.Signaller signaller;

    @javax.persistence.Transient
    private xuml.tools.model.compiler.runtime.EntityHelper _helper;

    public B() {
    }
    
    public B(java.lang.String id) {
        this.id = id;
    }

    public static B create(java.lang.String id) {
        return new B(id);
    }
    
    public static B create(xuml.tools.model.compiler.runtime.CreationEvent<B> creationEvent) {
    	return Context.create(B.class, creationEvent);
    }

    static void setSignaller_(xuml.tools.model.compiler.runtime.Signaller sig) {
        signaller = sig;
    }

    /**
     * Synchronized so racing first calls build one EntityHelper. The helper captures the signaller
     * current at that moment.
     */
    public synchronized xuml.tools.model.compiler.runtime.EntityHelper helper() {
        if (_helper == null) {
            _helper = new xuml.tools.model.compiler.runtime.EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * No generator is declared, so the id must be assigned before persisting; the column is
     * declared not null.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name = "b_one", nullable = false, length = 4096)
    private java.lang.String id = new String("");
    /**
     * Class name, a colon, then the id: id "k7" gives "fenvedor.B:k7".
     */
    public java.lang.String uniqueId() {
        return B.class.getName()+":"+getId();
    }
    
    /**
     * Owning end of the A–B link. Each pair becomes a row in fenvedor.c_1, where c_b_one
     * references this b_one and c_a_one references A's a_one. CascadeType.ALL passes every
     * operation on to the linked A rows.
     */
    @javax.persistence.ManyToMany(targetEntity = A.class, cascade = {javax.persistence.CascadeType.ALL}, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinTable(name = "c_1", schema = "fenvedor", inverseJoinColumns = @javax.persistence.JoinColumn(name = "c_a_one", referencedColumnName = "a_one"), joinColumns = @javax.persistence.JoinColumn(name = "c_b_one", referencedColumnName = "b_one"))
    private java.util.Set<A> a_R1 = com.google.common.collect.Sets.newHashSet();

    public java.util.Set<A> getA_R1() {
        return a_R1;
    }

    public void setA_R1(java.util.Set<A> a_R1) {
        this.a_R1 = a_R1;
    }

    /**
     * Both sets are updated. This set decides which join rows get written, and the A side keeps
     * the in-memory graph consistent.
     */
    public B relateAcrossR1(A a_R1) {
        getA_R1().add(a_R1);
        a_R1.getB_R1().add(this);
        return this;
    }

    /**
     * Removing from this set deletes the join row on flush.
     */
    public B unrelateAcrossR1(A a_R1) {
        getA_R1().remove(a_R1);
        a_R1.getB_R1().remove(this);
        return this;
    }
    
    /**
     * Throws RelationshipNotEstablishedException when no C is linked across R1. On update the lazy
     * c_R1 set may be loaded from the database for this check.
     */
    private void _validateC_R1() {
		if (c_R1.isEmpty())
			throw new xuml.tools.model.compiler.runtime.RelationshipNotEstablishedException("? not established and is mandatory");
    }

    /**
     * Inverse end of C's b_R1 reference. PERSIST is not cascaded, so a new C needs its own
     * persist.
     */
    @javax.persistence.OneToMany(mappedBy = "b_R1", cascade = {javax.persistence.CascadeType.MERGE, javax.persistence.CascadeType.REFRESH, javax.persistence.CascadeType.REMOVE}, fetch = javax.persistence.FetchType.LAZY, targetEntity = C.class)
    private java.util.Set<C> c_R1 = com.google.common.collect.Sets.newHashSet();

    public java.util.Set<C> getC_R1() {
        return c_R1;
    }

    public void setC_R1(java.util.Set<C> c_R1) {
        this.c_R1 = c_R1;
    }

    /**
     * C's setB_R1 stores the link. Linking at least one C is what lets this B pass validation.
     */
    public B relateAcrossR1(C c_R1) {
        getC_R1().add(c_R1);
        c_R1.setB_R1(this);
        return this;
    }

    /**
     * Unrelating the last C makes the next persist or update of this B throw in _validateC_R1.
     */
    public B unrelateAcrossR1(C c_R1) {
        getC_R1().remove(c_R1);
        c_R1.setB_R1(null);
        return this;
    }
    

    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        // Runs on every update, so a managed B whose C set has become empty cannot be flushed.
        _validateC_R1();
    }

    @javax.persistence.PrePersist
    void validateBeforePersist() {
        // Relate a C before persisting: B.create("b1").persist(em) throws, while
        // B.create("b1").relateAcrossR1(c).persist(em) passes the check.
        _validateC_R1();
    }

    @Override
    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String id) {
        this.id = id;
    }

    @Override
    public B signal(Event<B> event) {
        return this;
    }

    @Override
    public B signal(Event<B> event, scala.concurrent.duration.Duration delay) {
        return this;
    }

    @Override
    public B signal(Event<B> event, long time) {
        // Turns an epoch time into a delay from now: 1000005000 at clock 1000000000 gives 5000 ms.
        return signal(event, scala.concurrent.duration.Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    public B cancelSignal(String eventSignatureKey) {
        return this;
    }

    public B cancelSignal(Event<B> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public B event(Event<B> event) {
        return this;
    }

    public B merge(javax.persistence.EntityManager em) {
        // Returns the managed copy, which may not be this instance.
        return em.merge(this);
    }

    public B persist(javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }
    
    public B persist() {
        Context.em().persist(this);
        return this;
    }
    
    public B remove(javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }
    
    public B remove() {
        Context.remove(this);
        return this;
    }
    
    public B delete() {
        return remove();
    }
    
    public B refresh(javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    public B load(javax.persistence.EntityManager em) {
        // Merges and then refreshes, so the result holds database state and any unsaved edits on
        // this object are overwritten.
        return merge(em).refresh(em);
    }
    
    public B load() {
        return Context.load(this);
    }
    
    /**
     * Without a current EntityManager, it opens one and closes it in finally, so the result is
     * detached. Returns absent when no row has the id.
     */
    public static com.google.common.base.Optional<B> find(java.lang.String id) {
    	if (Context.em() != null)
	    	return com.google.common.base.Optional.fromNullable(Context.em().find(B.class,id));
    	else {
    		javax.persistence.EntityManager em = Context.createEntityManager();
    		try {
		    	B result = em.find(B.class,id);
		    	return com.google.common.base.Optional.fromNullable(result);
    		} finally {
    			em.close();
    		}
    	}
    }

	
    /**
     * Query fields for entity paths; a_R1_id and c_R1_id follow R1 to the ids of linked rows.
     */
    public static class Attribute {
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<B> id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<B>(new xuml.tools.model.compiler.runtime.query.Field("id"));

        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<B> a_R1_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<B>(new xuml.tools.model.compiler.runtime.query.Field("a_R1.id"));
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<B> c_R1_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<B>(new xuml.tools.model.compiler.runtime.query.Field("c_R1.id"));
    }
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<B> select(xuml.tools.model.compiler.runtime.query.BooleanExpression<B> where) {
	    // Needs the static signaller to be set, since the builder takes its info.
	    return new xuml.tools.model.compiler.runtime.query.SelectBuilder<B>(where).entityClass(B.class).info(signaller.getInfo());
	}
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<B> select() {
	    // Passes a null condition to SelectBuilder.
	    return select(null);
	}
	
}
