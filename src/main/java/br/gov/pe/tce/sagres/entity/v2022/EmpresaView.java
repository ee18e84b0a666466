/*
 * Maps the TCE.EMPRESA table as a read-only entity. @Immutable and the insertable/updatable false
 * on each column keep Hibernate from writing rows, so instances are only loaded, each keyed by a
 * Short id with its number and description.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * Empresa somente leitura, usada na exportação do item de lançamento contábil.
 */
@Entity
@Immutable
@Table(name = "EMPRESA", schema = "TCE")
public class EmpresaView extends EntityTCE {

	/**
	 * The key comes from the database identity column and is never written through this mapping.
	 */
	@Id
	@Column(name = "ID_CODIGOEMPRESA", nullable = false, insertable = false, updatable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Short id;

	@Column(name = "NU_NUMEROEMPRESA", insertable = false, updatable = false)
	private Integer numero;

	@Column(name = "DE_DESCRICAOEMPRESA", insertable = false, updatable = false)
	private String descricao;
}
