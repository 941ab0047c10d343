/*
 * Maps an entity with a string id and a required description to table d in schema welvivio. Across
 * R2 it refers to one B and one A through foreign-key columns that are declared not null, so each
 * D is meant to be linked to both before it is saved. Before each persist and update, a JPA
 * callback checks the description and throws ValidationException when a rule fails. Relating sets
 * this D's reference, which is the stored side, and also adds the D to the other entity's
 * collection; the persistence methods either take an EntityManager or go through Context.
 */
package welvivio;

import java.util.regex.Pattern;

import xuml.tools.model.compiler.runtime.Event;

@javax.persistence.Entity
@javax.persistence.Table(schema="welvivio", name="d")
public  class D implements xuml.tools.model.compiler.runtime.Entity<D> {

    /**
     * Set by Context.setEntityManagerFactory through setSignaller_, and read by helper and select.
     */
    private static xuml.tools.model.compiler.runtime.Signaller signaller;

    @javax.persistence.Transient
    private xuml.tools.model.compiler.runtime.EntityHelper _helper;

    public D() {
    }
    
    public D(java.lang.String id) {
        this.id = id;
    }

    public static D create(java.lang.String id) {
        return new D(id);
    }
    
    public static D create(xuml.tools.model.compiler.runtime.CreationEvent<D> creationEvent) {
    	return Context.create(D.class, creationEvent);
    }

    static void setSignaller_(xuml.tools.model.compiler.runtime.Signaller sig) {
        signaller = sig;
    }

    /**
     * Synchronized so concurrent first calls share one EntityHelper, which keeps the signaller
     * current at that time.
     */
    public synchronized xuml.tools.model.compiler.runtime.EntityHelper helper() {
        if (_helper == null) {
            _helper = new xuml.tools.model.compiler.runtime.EntityHelper(signaller, this);
        }
        return _helper;
    }

    /**
     * No generator is declared, so the id is assigned through the constructor or setId before the
     * entity is saved.
     */
    @javax.persistence.Id
    @javax.persistence.Column(name = "d_one", nullable = false, length = 4096)
    private java.lang.String id = new String("");
    /**
     * Class name, a colon, then the id; id "x1" gives "welvivio.D:x1".
     */
    public java.lang.String uniqueId() {
        return D.class.getName()+":"+getId();
    }
    
    /**
     * Declared not null, and checked by validateDescription before each persist and update.
     */
    @javax.persistence.Column(name = "description", nullable = false, length = 4096)
    private java.lang.String description = new String("");

    /**
     * Owning end of R2 to B. Column d_b_one holds B's b_one, and the lazy fetch means B is loaded
     * only on access.
     */
    @javax.persistence.ManyToOne(targetEntity = B.class, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @javax.persistence.JoinColumn(name = "d_b_one", referencedColumnName = "b_one", nullable = false, insertable = true, updatable = true)
    })
    private B b_R2;

    /**
     * Owning end of R2 to A through column d_a_one, which references a_one; the column is declared
     * not null like d_b_one.
     */
    @javax.persistence.ManyToOne(targetEntity = A.class, fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @javax.persistence.JoinColumn(name = "d_a_one", referencedColumnName = "a_one", nullable = false, insertable = true, updatable = true)
    })
    private A a_R2;

    /**
     * Runs the rules in order and throws on the first one that fails. A null description fails the
     * length check, while "x" passes it.
     */
    private void validateDescription() {
        if (description == null || description.length() < 1)
			throw new xuml.tools.model.compiler.runtime.ValidationException("min length constraint not met");
		if (description != null && !description.startsWith(""))
			throw new xuml.tools.model.compiler.runtime.ValidationException("prefix constraint not met");
		if (description != null && !description.endsWith(""))
			throw new xuml.tools.model.compiler.runtime.ValidationException("suffix constraint not met");
		// Pattern.matches must match the whole string and "." does not match line terminators, so
		// a description such as "a\nb" fails here.
		if (description != null && !Pattern.matches(".*", description))
			throw new xuml.tools.model.compiler.runtime.ValidationException("validation pattern constraint not met");
    }

    public B getB_R2() {
        return b_R2;
    }

    public void setB_R2(B b_R2) {
        this.b_R2 = b_R2;
    }

    /**
     * The reference set on this side is what gets stored; adding this D to B's collection keeps
     * the in-memory graph consistent.
     */
    public D relateAcrossR2(B b_R2) {
        setB_R2(b_R2);
        b_R2.getD_R2().add(this);
        return this;
    }

    /**
     * Afterwards b_R2 is null, so with its column declared not null, this D should be related to
     * another B before it is saved again.
     */
    public D unrelateAcrossR2(B b_R2) {
        setB_R2(null);
        b_R2.getD_R2().remove(this);
        return this;
    }
    
    public A getA_R2() {
        return a_R2;
    }

    public void setA_R2(A a_R2) {
        this.a_R2 = a_R2;
    }

    /**
     * Same as relating to B: this side's reference is stored, and A's collection is updated in
     * memory.
     */
    public D relateAcrossR2(A a_R2) {
        setA_R2(a_R2);
        a_R2.getD_R2().add(this);
        return this;
    }

    /**
     * Leaves a_R2 null, and column d_a_one is declared not null.
     */
    public D unrelateAcrossR2(A a_R2) {
        setA_R2(null);
        a_R2.getD_R2().remove(this);
        return this;
    }

    
    @javax.persistence.PreUpdate
    void validateBeforeUpdate() {
        // Runs on every update, so changing the description to null makes the flush throw.
        validateDescription();
    }

    @javax.persistence.PrePersist
    void validateBeforePersist() {
        // Validates before insert, so call setDescription before persisting.
        validateDescription();
    }

    @Override
    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String id) {
        this.id = id;
    }
    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }
    /**
     * Returns this, so setter calls can be chained: D.create("d1").setDescription_("x").
     */
    public D setDescription_(java.lang.String description) {
        setDescription(description);
        return this;
    }

    @Override
    public D signal(Event<D> event) {
        return this;
    }

    @Override
    public D signal(Event<D> event, scala.concurrent.duration.Duration delay) {
        return this;
    }

    @Override
    public D signal(Event<D> event, long time) {
        // Converts an absolute epoch time to a delay: 1000005000 at clock 1000000000 gives 5000
        // ms; past times give negative delays.
        return signal(event, scala.concurrent.duration.Duration.create(time - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    public D cancelSignal(String eventSignatureKey) {
        return this;
    }

    public D cancelSignal(Event<D> event) {
        return cancelSignal(event.signatureKey());
    }

    @Override
    public D event(Event<D> event) {
        return this;
    }

    public D merge(javax.persistence.EntityManager em) {
        // Returns the managed copy, which may be a different object, so callers should keep the
        // result.
        return em.merge(this);
    }

    public D persist(javax.persistence.EntityManager em) {
        em.persist(this);
        return this;
    }
    
    public D persist() {
        Context.em().persist(this);
        return this;
    }
    
    public D remove(javax.persistence.EntityManager em) {
        em.remove(this);
        return this;
    }
    
    public D remove() {
        Context.remove(this);
        return this;
    }
    
    public D delete() {
        return remove();
    }
    
    public D refresh(javax.persistence.EntityManager em) {
        em.refresh(this);
        return this;
    }

    public D load(javax.persistence.EntityManager em) {
        // The merge copies this state into the managed copy and the refresh then overwrites it
        // from the database, so the result reflects the stored row.
        return merge(em).refresh(em);
    }
    
    public D load() {
        return Context.load(this);
    }
    
    /**
     * Uses the current EntityManager when there is one. Otherwise it opens a manager and closes it
     * in finally, so the returned D is detached and its lazy b_R2 and a_R2 may not load. Returns
     * absent when no row has the id.
     */
    public static com.google.common.base.Optional<D> find(java.lang.String id) {
    	if (Context.em() != null)
	    	return com.google.common.base.Optional.fromNullable(Context.em().find(D.class,id));
    	else {
    		javax.persistence.EntityManager em = Context.createEntityManager();
    		try {
		    	D result = em.find(D.class,id);
		    	return com.google.common.base.Optional.fromNullable(result);
    		} finally {
    			em.close();
    		}
    	}
    }

	
    /**
     * Query fields for entity paths; b_R2_id and a_R2_id follow R2 to the referenced ids.
     */
    public static class Attribute {
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<D> description = new xuml.tools.model.compiler.runtime.query.StringExpressionField<D>(new xuml.tools.model.compiler.runtime.query.Field("description"));
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<D> id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<D>(new xuml.tools.model.compiler.runtime.query.Field("id"));

        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<D> b_R2_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<D>(new xuml.tools.model.compiler.runtime.query.Field("b_R2.id"));
        public static final xuml.tools.model.compiler.runtime.query.StringExpressionField<D> a_R2_id = new xuml.tools.model.compiler.runtime.query.StringExpressionField<D>(new xuml.tools.model.compiler.runtime.query.Field("a_R2.id"));
    }
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<D> select(xuml.tools.model.compiler.runtime.query.BooleanExpression<D> where) {
	    // Reads signaller.getInfo(), so setSignaller_ must have run.
	    return new xuml.tools.model.compiler.runtime.query.SelectBuilder<D>(where).entityClass(D.class).info(signaller.getInfo());
	}
	
	public static xuml.tools.model.compiler.runtime.query.SelectBuilder<D> select() {
	    // Passes null to SelectBuilder as the condition.
	    return select(null);
	}
	
}
