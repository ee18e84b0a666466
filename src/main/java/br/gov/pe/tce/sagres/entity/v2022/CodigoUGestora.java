/*
 * Persists a unidade gestora code with an optional description of up to 150 characters and a
 * not-null liberada flag. Only the id, code and description have getters.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Código de unidade gestora com o qual se entra no sistema.
 */
@Entity
@Table(name = "CODIGOUGESTORA", schema = "TCE")
public class CodigoUGestora extends EntityTCE {

	@Id
	@Column(name = "ID_CODUGESTORA", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long idCodUGestora;

	/**
	 * Up to 10 characters and required at the database level; no validation annotation checks it
	 * before a flush.
	 */
	@Column(name = "NU_CODIGOUG", nullable = false, length = 10)
	private String codigoUG;

	@Column(name = "DE_NOMEUG", length = 150)
	private String descricao;

	@Column(name = "FL_LIBERADA", nullable = false)
	private Boolean liberada;

	public Long getIdCodUGestora() {
		return idCodUGestora;
	}

	public String getCodigoUG() {
		return codigoUG;
	}

	public String getDescricao() {
		return descricao;
	}
}
