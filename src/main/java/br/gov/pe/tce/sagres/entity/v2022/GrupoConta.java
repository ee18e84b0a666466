/*
 * Persists an account group whose generated Integer key is also its numero, with an optional
 * description of up to 60 characters.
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
@Table(name = "GRUPOCONTA", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "GrupoConta.orderByNumero", query = "select e from GrupoConta e order by numero ") })
public class GrupoConta extends EntityTCE {

	// The key doubles as numero, so PlanoContas column 183 matches the row's generated id
	// directly.
	@Id
	@Column(name = "ID_CODIGOGRUPOCONTA", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer numero;

	@Column(name = "DE_DESCRICAOGRUPOCONTA", length = 60)
	private String descricao;

	public Integer getNumero() {
		return numero;
	}
}
