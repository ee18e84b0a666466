/*
 * JPA entity for table VERSAOBANCO. It holds a generated long key, a version number kept as text
 * of up to 10 characters and a description of up to 100 characters. The number can be read and
 * written, but the description can only be written.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "VERSAOBANCO", schema = "TCE")
public class VersaoBanco extends EntityTCE {

	@Id
	@Column(name = "ID_VERSAOBANCO", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "NU_NUMEROVERSAO", length = 10)
	private String numero;

	@Column(name = "DE_DESCRICAOVERSAO", length = 100)
	private String descricao;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
