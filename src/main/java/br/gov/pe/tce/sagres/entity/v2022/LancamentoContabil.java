/*
 * Maps one accounting entry to the TCE.LANCAMENTOCONTABIL table and declares, through the import
 * annotations, which character positions of a text row feed each field. getNamedQuery builds a
 * count query from the company number and entry number of an instance. montaIdentificadorRegistro
 * labels a raw row by the same entry-number span. inicializaTransientes swaps the company
 * reference for a fresh copy. Year and month carry no import annotation, so something other than
 * these annotations must fill them before their @NotNull checks pass.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "LANCAMENTOCONTABIL", schema = "TCE", uniqueConstraints = {@UniqueConstraint(columnNames = {"NU_NUMEROLANCAMENTO"})})
@NamedQueries({
		// naoDeveExistir counts rows that share both the company number and the entry number bound
		// by getNamedQuery; mesExiste takes a single parameter, :mes, compared with mesReferencia.
		@NamedQuery(name = "LancamentoContabil.orderById", query = "select e from LancamentoContabil e order by id "),
		@NamedQuery(name = "LancamentoContabil.naoDeveExistir", query = "select count(*) from LancamentoContabil obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.numeroLancamento = :numeroLancamento"), @NamedQuery(name = "LancamentoContabil.mesExiste", query = "select count(*) from LancamentoContabil e where e.mesReferencia = :mes") })
public class LancamentoContabil extends EntityTCE implements MyQuery {

	@Override
	public  Query getNamedQuery(Object obj, EntityManager em) {
		// The cast throws ClassCastException unless obj is a LancamentoContabil, and its empresa
		// must be non-null because its number is read below; the query is only built and bound
		// here, and running it is left to the caller.
		LancamentoContabil lancamentoContabil = (LancamentoContabil) obj;
		Query query = em.createNamedQuery("LancamentoContabil.naoDeveExistir");
		query.setParameter("numeroEmpresa", lancamentoContabil.getEmpresa().getNumero());
		query.setParameter("numeroLancamento", lancamentoContabil.getNumeroLancamento());
		return query;
	}

	// Boxed Long, so an entity not yet inserted has a null id until the identity column assigns
	// one.
	@Id
	@Column(name = "ID_LANCAMENTOCONTABIL", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Lazy association; positions 1–2 are declared as an Integer for Empresa's numero property.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.LAZY)
	@NotNull(message = "A empresa é obrigatório.")
	@ForeignKey(name = "FK_LANCAMENTOCONTABIL_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Positions 3 to 10 give eight characters, the same limit @Length enforces; the table's unique
	// constraint covers this column alone.
	@Column(name = "NU_NUMEROLANCAMENTO", nullable = false)
	@NotNull(message = "O número de lançamento é obrigatório.")
	@Length(max = 8, message = "O tamanho máximo do número de lançamento é: oito caracteres.")
	@AtributoSimples(inicio = 3, fim = 10, nomeCampo = "Lançamento")
	private String numeroLancamento;

	// Positions 11–18 here and 19–26 for dataGeracao are eight characters each, stored as full
	// timestamps.
	@Column(name = "DT_DATACOMPETENCIA", nullable = false)
	@NotNull(message = "A data de competência do lançamento é obrigatório.")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@AtributoSimples(inicio = 11, fim = 18, nomeCampo = "Data Competência")
	private Date dataCompetencia;

	@Column(name = "DT_DATAGERACAO", nullable = false)
	@NotNull(message = "A data de geração do lançamento é obrigatório.")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@AtributoSimples(inicio = 19, fim = 26, nomeCampo = "Data Geração")
	private Date dataGeracao;

	@Column(name = "TP_TIPOLANCAMENTO", nullable = false)
	@NotNull(message = "O tipo de lançamento é obrigatório.")
	@Length(max = 1, message = "O tamanho máximo do tipo de lançamento é: um caracter.")
	@AtributoSimples(inicio = 27, fim = 27, nomeCampo = "Tipo Lançamento")
	private String tipo;

	// Accepted years run from 2000 to 2022 inclusive; months below accept 1 to 13.
	@Range(min = 2000, max = 2022, message = "Este ano de referência é inválido.")
	@Column(name = "DT_ANOREFERENCIA", nullable = false)
	@NotNull(message = "O ano de referência do lançamento é obrigatório.")
	private Short anoReferencia;

	@Range(min = 1, max = 13, message = "Este mês de referência é inválido.")
	@Column(name = "DT_MESREFERENCIA", nullable = false)
	@NotNull(message = "O mês de referência do lançamento é obrigatório.")
	private  Short mesReferencia;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public void setAnoReferencia(Short anoReferencia) {
		this.anoReferencia = anoReferencia;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}

	public Date getDataGeracao() {
		return dataGeracao;
	}

	public void setDataGeracao(Date dataGeracao) {
		this.dataGeracao = dataGeracao;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public String getNumeroLancamento() {
		return numeroLancamento;
	}

	public void setNumeroLancamento(String numeroLancamento) {
		this.numeroLancamento = numeroLancamento;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Override
	public String toString() {
		// The id is always printed, as "null" before insert, and the entry number is appended only
		// when present.
		String retorno = "id: " + getId();
		if (getNumeroLancamento() != null) {
			retorno += "Número do Lançamento: " + getNumeroLancamento();
		}
		return retorno;
	}

	public String montaIdentificadorRegistro(String row) {
		try {
			// Indexes 2 to 9 are the 1-based positions 3–10 declared for numeroLancamento; for the
			// row "01ABCDEFGH" this yields " Lançamento contábil ABCDEFGH".
			return (" Lançamento contábil " + row.substring(2, 10));
		} catch (Exception ex) {
			// A row shorter than 10 characters, or a null row, lands here and is echoed whole, as
			// "null" in the second case.
			return "Linha do Arquivo [" + row + "]";
		}
	}

	public void inicializaTransientes() {
		// Replaces the field with a new Empresa carrying only id, numero and descricao, so this
		// entity stops holding the instance loaded for the lazy association; the getters run
		// first, so this must happen while that association can still be loaded.
		if (empresa != null) {
			Empresa empresaTemp = new Empresa();
			empresaTemp.setId(empresa.getId());
			empresaTemp.setNumero(empresa.getNumero());
			empresaTemp.setDescricao(empresa.getDescricao());

			empresa = empresaTemp;
		}
	}


}
