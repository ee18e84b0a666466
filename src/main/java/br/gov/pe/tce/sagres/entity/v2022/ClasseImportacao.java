/*
 * Persists the list of intermediate files the import reads, each with a not-null order number and
 * indicator, and carries transient progress fields for the summary. Its three transient setters
 * publish each change through the inherited PropertyChangeSupport, so listeners can follow
 * progress.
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
 * Arquivo intermediário lido pela importação; <code>nomeArquivo</code> é o
 * nome simples da entidade. Situação, registros e valor são do sumário.
 */
@Entity
@Table(name = "CLASSEIMPORTACAO", schema = "TCE")
public class ClasseImportacao extends EntityTCE {

	@Id
	@Column(name = "ID_CLASSEIMPORTACAO", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DE_NOMEARQUIVO", nullable = false, length = 60)
	private String nomeArquivo;

	/**
	 * Not null, and exposed read-only through getOrdemImportacao, as nomeArquivo and id are.
	 */
	@Column(name = "NU_ORDEMIMPORTACAO", nullable = false)
	private Long ordemImportacao;

	@Column(name = "TP_INDICADORIMPORTACAO", nullable = false, length = 1)
	private String indicadorImportacao;

	/**
	 * Transient, so this field and the next two are not persisted and are null after each load.
	 */
	@Transient
	private String situacao;

	@Transient
	private Integer registrosLidos;

	@Transient
	private String valor;

	public Long getId() {
		return id;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public Long getOrdemImportacao() {
		return ordemImportacao;
	}

	public String getSituacao() {
		return situacao;
	}

	/**
	 * Fires only when the value changes, because PropertyChangeSupport drops the event if old and
	 * new are equal and non-null.
	 */
	public void setSituacao(String situacao) {
		String antigo = this.situacao;
		this.situacao = situacao;
		changeSupport.firePropertyChange("situacao", antigo, situacao);
	}

	public Integer getRegistrosLidos() {
		return registrosLidos;
	}

	public void setRegistrosLidos(Integer registrosLidos) {
		Integer antigo = this.registrosLidos;
		this.registrosLidos = registrosLidos;
		changeSupport.firePropertyChange("registrosLidos", antigo, registrosLidos);
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		String antigo = this.valor;
		this.valor = valor;
		changeSupport.firePropertyChange("valor", antigo, valor);
	}
}
