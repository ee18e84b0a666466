/*
 * Gives every entity its own PropertyChangeSupport and listener registration. Subclass setters use
 * it to fire change events.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Superclasse das entidades: avisa as telas (beans binding) das alterações.
 */
@MappedSuperclass
public abstract class EntityTCE implements Serializable {

	/**
	 * Transient, so JPA does not map it. It is created per instance, with the entity as the event
	 * source.
	 */
	@Transient
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
