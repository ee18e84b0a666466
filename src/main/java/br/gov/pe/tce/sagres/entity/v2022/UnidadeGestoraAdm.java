/*
 * JPA entity for table UGESTORAADM. It holds a generated long key and a required code of up to 10
 * characters, and both are read-only through getters. The named query lists every row in key
 * order.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "UGESTORAADM", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "UnidadeGestoraAdm.orderById", query = "select e from UnidadeGestoraAdm e order by id ") })
public class UnidadeGestoraAdm extends EntityTCE {

	@Id
	@Column(name = "ID_UGESTORAADM", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "NU_CODUGESTORAADM", nullable = false, length = 10)
	private String numeroUGAdm;

	public Long getId() {
		return id;
	}

	public String getNumeroUGAdm() {
		return numeroUGAdm;
	}
}
