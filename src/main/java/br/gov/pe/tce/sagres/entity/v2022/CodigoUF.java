/*
 * Persists CodigoUF rows, each with a generated Short id and an optional sigla of up to two
 * characters.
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
@Table(name = "CODIGOUF", schema = "TCE")
@NamedQueries({
		// Lists all rows sorted by id.
		@NamedQuery(name = "CodigoUF.orderById", query = "select e from CodigoUF e order by id ") })
public class CodigoUF extends EntityTCE {

	@Id
	@Column(name = "ID_CODIGOUF", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Short id;

	// No getter exposes sigla in this class.
	@Column(name = "SG_SIGLAUF", length = 2)
	private String sigla;

	public Short getId() {
		return id;
	}
}
