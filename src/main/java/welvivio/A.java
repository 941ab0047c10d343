/*
 * Persists an entity in table a_1 of schema welvivio, keyed by a string id. A links to B through
 * two many-to-many join tables (c_1 for R1, d for R2), and to C and D through sets that those
 * classes own by foreign key. The relate and unrelate methods change both ends of a link in
 * memory, so the object graph matches what the owning side will write. Persistence calls either
 * take an explicit EntityManager or go through the shared Context. setSignaller_ must run before
 * helper() or select(), since both read the static signaller.
 */
package welvivio;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import scala.concurrent.duration.Duration;

import xuml.tools.model.compiler.runtime.CreationEvent;
import xuml.tools.model.compiler.runtime.EntityHelper;
import xuml.tools.model.compiler.runtime.Event;
import xuml.tools.model.compiler.runtime.Signaller;
import xuml.tools.model.compiler.runtime.query.BooleanExpression;
import xuml.tools.model.compiler.runtime.query.Field;
import xuml.tools.model.compiler.runtime.query.SelectBuilder;
import xuml.tools.model.compiler.runtime.query.StringExpressionField;

@Entity
@Table(schema="welvivio",name="a_1") 
public class A  implements xuml.tools.model.compiler.runtime.Entity<A>{
	/**
	 * Shared by every A instance and null until setSignaller_ assigns it.
	 */
	private static Signaller signaller;
	@Transient private EntityHelper _helper;

	public A(){
			}
	
	public A(String id){
		this.id=id;
		}
	
	public static A create(String id){
		return new A(id);
	}

	public static A create(CreationEvent<A> creationEvent){
		return Context.create(A.class,creationEvent);
	}

	static void setSignaller_(Signaller sig){
		signaller=sig;
	}
			
	/**
	 * Synchronized so that concurrent first calls build only one helper. The helper keeps the
	 * signaller that was current at that first call.
	 */
	public synchronized EntityHelper helper(){
		if (_helper==null){
			_helper=new EntityHelper(signaller,this);		
		}
		return _helper;
	}

	@Id
@Column(name="a_one", nullable = false , length = 4096) 
	private String id = new String("");
	/**
	 * Combines class name and id, e.g. id "42" gives "welvivio.A:42".
	 */
	public String uniqueId() {
		return A.class.getName() + ":" + getId(); 
	} 

	/**
	 * A owns this link: join table c_1 pairs a_one with b_one, and B maps it by mappedBy, so only
	 * changes to this set are written. Cascade ALL means persisting or removing an A does the same
	 * to each B in the set.
	 */
	@ManyToMany(targetEntity=B.class,cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	@JoinTable(name = "c_1", schema="welvivio",
        joinColumns = {@JoinColumn(name = "c_a_one", referencedColumnName = "a_one")},
        inverseJoinColumns = {@JoinColumn(name = "c_b_one", referencedColumnName = "b_one")})
	private Set<B> b_R1 = Sets.newHashSet();
	
	public Set<B> getB_R1(){
		return b_R1;
	}
	
	public void setB_R1(Set<B> b_R1 ){
		this.b_R1=b_R1;
	}

	/**
	 * Adds to both sets so the graph agrees from either end. Relating a B that is already present
	 * leaves both hash sets unchanged.
	 */
	public A relateAcrossR1(B b_R1){
		getB_R1().add(b_R1);
		b_R1.getA_R1().add(this);
		return this;
	}
	
	public A unrelateAcrossR1(B b_R1){
		getB_R1().remove(b_R1);
		b_R1.getA_R1().remove(this);
		return this;
	}

	/**
	 * C holds the foreign key c_a_one, so this set is only the inverse view. PERSIST is not
	 * cascaded, so a new C must be persisted on its own. Removing an A still removes its Cs.
	 */
	@OneToMany(mappedBy = "a_R1",cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE},fetch=FetchType.LAZY,targetEntity=C.class)
	private Set<C> c_R1 = Sets.newHashSet();
	
	public Set<C> getC_R1(){
		return c_R1;
	}
	
	public void setC_R1(Set<C> c_R1 ){
		this.c_R1=c_R1;
	}

	public A relateAcrossR1(C c_R1){
		getC_R1().add(c_R1);
		c_R1.setA_R1(this);
		return this;
	}
	
	/**
	 * Sets C's reference to null. C maps that join column as non-nullable, so the C must be
	 * related again or removed before it is flushed.
	 */
	public A unrelateAcrossR1(C c_R1){
		getC_R1().remove(c_R1);
		c_R1.setA_R1(null);
		return this;
	}

	/**
	 * Same shape as R1 but stored in join table d. The two sets are independent, so one B can sit
	 * in b_R1, b_R2, both or neither.
	 */
	@ManyToMany(targetEntity=B.class,cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	@JoinTable(name = "d", schema="welvivio",
        joinColumns = {@JoinColumn(name = "d_a_one", referencedColumnName = "a_one")},
        inverseJoinColumns = {@JoinColumn(name = "d_b_one", referencedColumnName = "b_one")})
	private Set<B> b_R2 = Sets.newHashSet();
	
	public Set<B> getB_R2(){
		return b_R2;
	}
	
	public void setB_R2(Set<B> b_R2 ){
		this.b_R2=b_R2;
	}

	public A relateAcrossR2(B b_R2){
		getB_R2().add(b_R2);
		b_R2.getA_R2().add(this);
		return this;
	}
	
	public A unrelateAcrossR2(B b_R2){
		getB_R2().remove(b_R2);
		b_R2.getA_R2().remove(this);
		return this;
	}

	@OneToMany(mappedBy = "a_R2",cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE},fetch=FetchType.LAZY,targetEntity=D.class)
	private Set<D> d_R2 = Sets.newHashSet();
	
	public Set<D> getD_R2(){
		return d_R2;
	}
	
	public void setD_R2(Set<D> d_R2 ){
		this.d_R2=d_R2;
	}

	public A relateAcrossR2(D d_R2){
		getD_R2().add(d_R2);
		d_R2.setA_R2(this);
		return this;
	}
	
	public A unrelateAcrossR2(D d_R2){
		getD_R2().remove(d_R2);
		d_R2.setA_R2(null);
		return this;
	}

    @PreUpdate
    void validateBeforeUpdate(){
	}

    @PrePersist 
    void validateBeforePersist(){
    }


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}



	public A signal(Event<A> event){
	  return this;	}

	public A signal(Event<A> event,Duration delay){
	  return this;	}
	
	  /**
	   * Converts an absolute epoch-millisecond time into a delay from now. With the clock at 1000
	   * and time 6000, the delay is 5000 ms; a time already past gives a negative delay.
	   */
	  public A signal(Event<A> event,long time){
		  return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
	  }
	
	  public A cancelSignal(String eventSignatureKey){
	  return this;
	}

	  public A cancelSignal(Event<A> event){
		  return cancelSignal(event.signatureKey());
	}

	  public A event(Event<A> event){
	  return this;
	}

	  public A merge(EntityManager em){
		return em.merge(this);
	}

	  public A persist(EntityManager em){
		em.persist(this);
		return this;
	}

	  public A persist(){
		Context.em().persist(this);
		return this;
	}

	  public A remove(EntityManager em){
		em.remove(this);
		return this;
	}
	
	public A remove(){
		Context.remove(this);
		return this;
	}

	public A delete(){
		return remove();
	}
	
	public A refresh(EntityManager em){
		em.refresh(this);
		return this;
	}

	/**
	 * Merges first so that refresh acts on a managed instance. The result is the merged copy, not
	 * necessarily this, so callers should keep the returned value.
	 */
	public A load(EntityManager em) {
		return merge(em).refresh(em);
	}
	
	public A load(){
		return Context.load(this);
	}

	/**
	 * Uses Context's current EntityManager when there is one. Otherwise it opens a temporary one
	 * and closes it in finally, so the returned A is detached. An unknown id gives an absent
	 * Optional.
	 */
	public static Optional<A> find(String id) {
		if (Context.em()!=null){
			return Optional.fromNullable(Context.em().find(A.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try {
				A result = em.find(A.class, id);
	        	return Optional.fromNullable(result);			
			} finally {
				em.close();
			}					
		}			
	}

    /**
     * Query fields named by property paths. A dotted path such as b_R1.id refers to the id of a
     * related B inside a where expression.
     */
    public static class Attribute  {
      public static final StringExpressionField<A> id = new StringExpressionField<>(new Field("id"));
      public static final StringExpressionField<A> b_R1_id = new StringExpressionField(new Field("b_R1.id"));
      public static final StringExpressionField<A> c_R1_id = new StringExpressionField(new Field("c_R1.id"));
      public static final StringExpressionField<A> b_R2_id = new StringExpressionField(new Field("b_R2.id"));
      public static final StringExpressionField<A> d_R2_id = new StringExpressionField(new Field("d_R2.id"));
    }
    
    public static SelectBuilder<A> select(BooleanExpression<A> where) {
      return new SelectBuilder<>(where).entityClass(A.class)
              .info(signaller.getInfo());
    }
    
    public static SelectBuilder<A> select() {
      return select(null);
    }

}
