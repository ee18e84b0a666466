/*
 * Persists the name of each class known to the export step with a one-character indicator. It also
 * carries transient result fields filled during a run: situation, records read, value and
 * information.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Entidade enviada ao TCE na exportação (<code>indicadorExportacao</code> = 'S').
 * Situação, registros, valor e informações são do resultado da exportação.
 */
@Entity
@Table(name = "CLASSEEXPORTACAO", schema = "TCE")
public class ClasseExportacao extends EntityTCE {

	@Id
	@Column(name = "ID_CLASSEEXPORTACAO", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DE_NOMECLASSE", nullable = false, length = 60)
	private String nomeClasse;

	/**
	 * Stored in a one-character, not-null column, so it must be set before the entity is
	 * persisted.
	 */
	@Column(name = "TP_INDICADOREXPORTACAO", nullable = false, length = 1)
	private String indicadorExportacao;

	/**
	 * This field and the next three are transient: they are never written to the table and start
	 * as null on every load.
	 */
	@Transient
	private String situacao;

	@Transient
	private Integer registrosLidos;

	@Transient
	private String valor;

	@Transient
	private String informacoes;

	public String getNomeClasse() {
		return nomeClasse;
	}

	public void setNomeClasse(String nomeClasse) {
		this.nomeClasse = nomeClasse;
	}

	public void setIndicadorExportacao(String indicadorExportacao) {
		this.indicadorExportacao = indicadorExportacao;
	}

	public String getSituacao() {
		return situacao;
	}

	/**
	 * Unlike ClasseImportacao, these setters fire no property change events, so listeners
	 * registered through EntityTCE hear nothing from them.
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Integer getRegistrosLidos() {
		return registrosLidos;
	}

	public void setRegistrosLidos(Integer registrosLidos) {
		this.registrosLidos = registrosLidos;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getInformacoes() {
		return informacoes;
	}

	public void setInformacoes(String informacoes) {
		this.informacoes = informacoes;
	}
}
