/*
 * Persists an empresa with a generated Short id and a separate not-null numero. Other entities'
 * import mappings match the line's empresa columns against numero, not against id.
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
@Table(name = "EMPRESA", schema = "TCE")
@NamedQueries({
		// Sorts by numero rather than by id.
		@NamedQuery(name = "Empresa.orderByNumero", query = "select e from Empresa e order by numero ") })
public class Empresa extends EntityTCE {

	@Id
	@Column(name = "ID_CODIGOEMPRESA", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Short id;

	// This is the value queried as obj.empresa.numero by the naoDeveExistir queries of Balancete,
	// CredorDevedor, DetalheBalancete and PlanoContas.
	@Column(name = "NU_NUMEROEMPRESA", nullable = false)
	private Integer numero;

	@Column(name = "DE_DESCRICAOEMPRESA", length = 100)
	private String descricao;

	public Short getId() {
		return id;
	}

	public void setId(Short id) {
		this.id = id;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
