/*
 * Persists a numeroUGAdm code of up to 10 characters tied to one CodigoUGestora; the class
 * declares no accessors.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;

@Entity
@Table(name = "CODIGOUGESTORAADM", schema = "TCE")
public class CodigoUGestoraAdm extends EntityTCE {

	@Id
	@Column(name = "ID_CODUGESTORAADM", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "NU_CODUGESTORAADM", nullable = false, length = 10)
	private String numeroUGAdm;

	/**
	 * Many rows may point to the same CodigoUGestora. The join column is not null, and the target
	 * is loaded eagerly together with this row.
	 */
	@ManyToOne(targetEntity = CodigoUGestora.class, fetch = FetchType.EAGER)
	@ForeignKey(name = "FK_CODIGOUGESTORAADM_CODIGOUGESTORA")
	@JoinColumn(name = "ID_CODUGESTORA", referencedColumnName = "ID_CODUGESTORA", nullable = false)
	private CodigoUGestora codigoUnidadeGestora;
}
