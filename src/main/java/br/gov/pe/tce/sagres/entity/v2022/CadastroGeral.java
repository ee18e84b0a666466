/*
 * Persists the general registration of a unidadeGestora for one reference month and year, holding
 * its CNPJ. Only the CNPJ setter notifies listeners, through the change support inherited from
 * EntityTCE.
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
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;

/**
 * Informes gerais da unidade gestora na competência.
 */
@Entity
@Table(name = "CADASTROGERAL", schema = "TCE")
public class CadastroGeral extends EntityTCE {

	@Id
	@Column(name = "ID_CADASTROGERAL", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long idCadastroGeral;

	/**
	 * Required, and loaded eagerly together with the row.
	 */
	@ManyToOne(targetEntity = UnidadeGestora.class, fetch = FetchType.EAGER)
	@NotNull(message = "A unidade gestora é obrigatória.")
	@ForeignKey(name = "FK_CADASTROGERAL_UGESTORA")
	@JoinColumn(name = "ID_UGESTORA", referencedColumnName = "ID_UGESTORA", nullable = false)
	private UnidadeGestora unidadeGestora;

	/**
	 * The year and month columns are not null in the table, but this class gives them setters
	 * only, with no getters.
	 */
	@Column(name = "DT_ANOREFERENCIA", nullable = false)
	private Short anoReferencia;

	@Column(name = "DT_MESREFERENCIA", nullable = false)
	private Short mesReferencia;

	@Column(name = "NU_CNPJ", length = 14)
	@Length(max = 14, message = "O tamanho máximo do CNPJ é: 14 caracteres.")
	private String cnpj;

	public Long getIdCadastroGeral() {
		return idCadastroGeral;
	}

	public UnidadeGestora getUnidadeGestora() {
		return unidadeGestora;
	}

	public void setUnidadeGestora(UnidadeGestora unidadeGestora) {
		this.unidadeGestora = unidadeGestora;
	}

	public void setAnoReferencia(Short anoReferencia) {
		this.anoReferencia = anoReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public String getCnpj() {
		return cnpj;
	}

	/**
	 * Keeps the old value before assigning so that the event carries both values.
	 * PropertyChangeSupport skips the event when old and new are equal and non-null.
	 */
	public void setCnpj(String cnpj) {
		String antigo = this.cnpj;
		this.cnpj = cnpj;
		changeSupport.firePropertyChange("cnpj", antigo, cnpj);
	}
}
