/*
 * Contract for entities that build a query matching one given instance.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public interface MyQuery {

    public Query getNamedQuery(Object obj, EntityManager em);

}
