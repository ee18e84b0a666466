/*
 * JPA entity for table UGESTORA. It pairs a code of up to 10 characters and a description with a
 * required reference month and year, each stored as Short. The "competencia" named query finds
 * rows by code, month and year, and the other named query lists every row by key. The key is
 * generated by the database and has two getters that return the same field.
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

/**
 * Unidade gestora logada, com a competência (mês e ano de referência) informada no login.
 */
@Entity
@Table(name = "UGESTORA", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "UnidadeGestora.orderById", query = "select e from UnidadeGestora e order by idUnidadeGestora "),
		@NamedQuery(name = "UnidadeGestora.competencia", query = "select e from UnidadeGestora e where e.codigoUG = :codigoUG "
				+ "and e.mesReferencia = :mes and e.anoReferencia = :ano") })
public class UnidadeGestora extends EntityTCE {

	@Id
	@Column(name = "ID_UGESTORA", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer idUnidadeGestora;

	@Column(name = "NU_CODIGOUG", nullable = false, length = 10)
	private String codigoUG;

	@Column(name = "DE_UGESTORA", length = 150)
	private String descricao;

	// The column requires a value, but this class does not check that the month falls within any
	// range.
	@Column(name = "DT_MESREFERENCIA", nullable = false)
	private Short mesReferencia;

	@Column(name = "DT_ANOREFERENCIA", nullable = false)
	private Short anoReferencia;

	public Integer getIdUnidadeGestora() {
		return idUnidadeGestora;
	}

	/** Chave usada no mapeamento direto da importação. */
	public Integer getId() {
		// Reads the same field as getIdUnidadeGestora, so the two getters always agree.
		return idUnidadeGestora;
	}

	public String getCodigoUG() {
		return codigoUG;
	}

	public void setCodigoUG(String codigoUG) {
		this.codigoUG = codigoUG;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public void setAnoReferencia(Short anoReferencia) {
		this.anoReferencia = anoReferencia;
	}
}
