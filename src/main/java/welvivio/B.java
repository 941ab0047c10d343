/*
 * Persists an entity in table b, keyed by a string id. B is the inverse end of A's two
 * many-to-many links and the referenced end of C's and D's foreign keys. Its relate and unrelate
 * methods also update the object on the owning side, because the mappedBy sets here are never
 * written on their own. Finders, query fields and persistence shortcuts either take an explicit
 * EntityManager or fall back to Context.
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
@Table(schema="welvivio",name="b") 
public class B  implements xuml.tools.model.compiler.runtime.Entity<B>{
	/**
	 * Stays null until setSignaller_ runs; helper() and select() both read it.
	 */
	private static Signaller signaller;
	@Transient private EntityHelper _helper;

	public B(){
			}
	
	public B(String id){
		this.id=id;
		}
	
	public static B create(String id){
		return new B(id);
	}

	public static B create(CreationEvent<B> creationEvent){
		return Context.create(B.class,creationEvent);
	}

	static void setSignaller_(Signaller sig){
		signaller=sig;
	}
			
	/**
	 * Builds at most one helper per instance, under the instance lock.
	 */
	public synchronized EntityHelper helper(){
		if (_helper==null){
			_helper=new EntityHelper(signaller,this);		
		}
		return _helper;
	}

	@Id
@Column(name="b_one", nullable = false , length = 4096) 
	private String id = new String("");
	/**
	 * For example, id "7" gives "welvivio.B:7".
	 */
	public String uniqueId() {
		return B.class.getName() + ":" + getId(); 
	} 

	/**
	 * Inverse side: the join rows live in A's join table c_1, so adding to this set alone stores
	 * nothing. Cascade ALL still applies from here, so removing a B also removes each A in the
	 * set.
	 */
	@ManyToMany(mappedBy="b_R1",targetEntity=A.class,cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	private Set<A> a_R1 = Sets.newHashSet();
	
	public Set<A> getA_R1(){
		return a_R1;
	}
	
	public void setA_R1(Set<A> a_R1 ){
		this.a_R1=a_R1;
	}

	/**
	 * The write into A's owning set is the change that reaches c_1; the local add keeps this side
	 * consistent in memory.
	 */
	public B relateAcrossR1(A a_R1){
		getA_R1().add(a_R1);
		a_R1.getB_R1().add(this);
		return this;
	}
	
	public B unrelateAcrossR1(A a_R1){
		getA_R1().remove(a_R1);
		a_R1.getB_R1().remove(this);
		return this;
	}

	/**
	 * Mirrors C's b_R1 reference, which holds the foreign key c_b_one.
	 */
	@OneToMany(mappedBy = "b_R1",cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE},fetch=FetchType.LAZY,targetEntity=C.class)
	private Set<C> c_R1 = Sets.newHashSet();
	
	public Set<C> getC_R1(){
		return c_R1;
	}
	
	public void setC_R1(Set<C> c_R1 ){
		this.c_R1=c_R1;
	}

	public B relateAcrossR1(C c_R1){
		getC_R1().add(c_R1);
		c_R1.setB_R1(this);
		return this;
	}
	
	/**
	 * Nulls C's reference to this B. That column is non-nullable, so the C needs a new B or
	 * removal before flush.
	 */
	public B unrelateAcrossR1(C c_R1){
		getC_R1().remove(c_R1);
		c_R1.setB_R1(null);
		return this;
	}

	/**
	 * Inverse of A's b_R2, stored in join table d and independent of a_R1.
	 */
	@ManyToMany(mappedBy="b_R2",targetEntity=A.class,cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	private Set<A> a_R2 = Sets.newHashSet();
	
	public Set<A> getA_R2(){
		return a_R2;
	}
	
	public void setA_R2(Set<A> a_R2 ){
		this.a_R2=a_R2;
	}

	public B relateAcrossR2(A a_R2){
		getA_R2().add(a_R2);
		a_R2.getB_R2().add(this);
		return this;
	}
	
	public B unrelateAcrossR2(A a_R2){
		getA_R2().remove(a_R2);
		a_R2.getB_R2().remove(this);
		return this;
	}

	@OneToMany(mappedBy = "b_R2",cascade={CascadeType.MERGE,CascadeType.REFRESH,CascadeType.REMOVE},fetch=FetchType.LAZY,targetEntity=D.class)
	private Set<D> d_R2 = Sets.newHashSet();
	
	public Set<D> getD_R2(){
		return d_R2;
	}
	
	public void setD_R2(Set<D> d_R2 ){
		this.d_R2=d_R2;
	}

	public B relateAcrossR2(D d_R2){
		getD_R2().add(d_R2);
		d_R2.setB_R2(this);
		return this;
	}
	
	public B unrelateAcrossR2(D d_R2){
		getD_R2().remove(d_R2);
		d_R2.setB_R2(null);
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



	public B signal(Event<B> event){
	  return this;	}

	public B signal(Event<B> event,Duration delay){
	  return this;	}
	
	  /**
	   * With time set to now plus 2000 ms, this signals with a 2000 ms delay.
	   */
	  public B signal(Event<B> event,long time){
		  return signal(event,Duration.create(time-System.currentTimeMillis(),TimeUnit.MILLISECONDS));
	  }
	
	  public B cancelSignal(String eventSignatureKey){
	  return this;
	}

	  public B cancelSignal(Event<B> event){
		  return cancelSignal(event.signatureKey());
	}

	  public B event(Event<B> event){
	  return this;
	}

	  public B merge(EntityManager em){
		return em.merge(this);
	}

	  public B persist(EntityManager em){
		em.persist(this);
		return this;
	}

	  public B persist(){
		Context.em().persist(this);
		return this;
	}

	  public B remove(EntityManager em){
		em.remove(this);
		return this;
	}
	
	public B remove(){
		Context.remove(this);
		return this;
	}

	public B delete(){
		return remove();
	}
	
	public B refresh(EntityManager em){
		em.refresh(this);
		return this;
	}

	/**
	 * Returns the refreshed managed copy produced by merge, which may differ from this.
	 */
	public B load(EntityManager em) {
		return merge(em).refresh(em);
	}
	
	public B load(){
		return Context.load(this);
	}

	/**
	 * Prefers the Context EntityManager; otherwise a temporary one is closed before returning. A
	 * missing row gives an absent Optional.
	 */
	public static Optional<B> find(String id) {
		if (Context.em()!=null){
			return Optional.fromNullable(Context.em().find(B.class, id));
		} else {
			EntityManager em = Context.createEntityManager();
			try {
				B result = em.find(B.class, id);
	        	return Optional.fromNullable(result);			
			} finally {
				em.close();
			}					
		}			
	}

    /**
     * Paths such as a_R2.id reach into related A rows when a where expression is built.
     */
    public static class Attribute  {
      public static final StringExpressionField<B> id = new StringExpressionField<>(new Field("id"));
      public static final StringExpressionField<B> a_R1_id = new StringExpressionField(new Field("a_R1.id"));
      public static final StringExpressionField<B> c_R1_id = new StringExpressionField(new Field("c_R1.id"));
      public static final StringExpressionField<B> a_R2_id = new StringExpressionField(new Field("a_R2.id"));
      public static final StringExpressionField<B> d_R2_id = new StringExpressionField(new Field("d_R2.id"));
    }
    
    /**
     * Carries B.class and the signaller's info. It throws NullPointerException on getInfo if
     * setSignaller_ has not run.
     */
    public static SelectBuilder<B> select(BooleanExpression<B> where) {
      return new SelectBuilder<>(where).entityClass(B.class)
              .info(signaller.getInfo());
    }
    
    public static SelectBuilder<B> select() {
      return select(null);
    }

}
