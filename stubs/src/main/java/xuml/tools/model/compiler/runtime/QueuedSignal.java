// Small working replacement of the runtime library that the models are written against (see README.md).
package xuml.tools.model.compiler.runtime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A signal stored until it is delivered.
 */
@Entity
@Table(name = "queued_signal")
public class QueuedSignal {

	@Id
	@GeneratedValue
	private Long id;

	@Column(name = "entity_class_name", nullable = false)
	String entityClassName;

	@Lob
	@Column(name = "entity_id", nullable = false)
	byte[] entityId;

	@Column(name = "event_class_name", nullable = false)
	String eventClassName;

	@Lob
	@Column(name = "event_content", nullable = false)
	byte[] eventContent;

	@Column(name = "from_entity_unique_id")
	String fromEntityUniqueId;

	@Column(name = "time_ms", nullable = false)
	long time;

	@Column(name = "repeat_interval_ms")
	Long repeatIntervalMs;

	public Long getId() {
		return id;
	}

	public String getEntityClassName() {
		return entityClassName;
	}

	public String getEventClassName() {
		return eventClassName;
	}

	public long getTime() {
		return time;
	}
}
