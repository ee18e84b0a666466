/*
 * JPA entity for table TIPOCREDOR in schema TCE. It holds a database-generated short key, a
 * required integer number and an optional description of up to 60 characters. Only the number has
 * a getter.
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
@Table(name = "TIPOCREDOR", schema = "TCE")
@NamedQueries({
		// Sorts every row by the number field in ascending order. Rows with equal numbers come
		// back in no defined order.
		@NamedQuery(name = "TipoCredor.orderByNumero", query = "select e from TipoCredor e order by numero ") })
public class TipoCredor extends EntityTCE {

	@Id
	@Column(name = "ID_TIPOCREDOR", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Short id;

	@Column(name = "NU_NUMEROTIPOCREDOR", nullable = false)
	private Integer numero;

	@Column(name = "DE_DESCRICAOTIPOCREDOR", length = 60)
	private String descricao;

	public Integer getNumero() {
		return numero;
	}
}
