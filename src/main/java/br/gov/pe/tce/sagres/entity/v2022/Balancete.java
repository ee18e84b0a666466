/*
 * Maps one balance line per plan account and competence period, read from a fixed-width text line
 * whose column ranges sit on the field annotations. The account is located through the transient
 * codigoReduzidoConta key, which inicializaTransientes refills from a loaded planoContas.
 * getNamedQuery builds a count over the same fields that identify a row, and
 * montaIdentificadorRegistro labels a raw line for messages.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import br.gov.pe.tce.sagres.importacao.AtributoChave;
import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;
import br.gov.pe.tce.sagres.importacao.MapeamentoIndireto;
import br.gov.pe.tce.sagres.importacao.Somar;

import java.math.BigDecimal;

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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "BALANCETE", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "Balancete.orderById", query = "select e from Balancete e order by id "),
		@NamedQuery(name = "Balancete.naoDeveExistir", query = "select count(*) from Balancete obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.planoContas.codigoReduzido = :codigoReduzido and "
				+ "obj.mesCompetencia = :mesCompetencia and "
				+ "obj.anoCompetencia = :anoCompetencia and "
				+ "obj.mesReferencia = :mesReferencia and "
				+ "obj.anoReferencia = :anoReferencia") })
public class Balancete extends EntityTCE implements MyQuery {

	// Counts stored rows with the same empresa number, account code, competence month and year,
	// and reference month and year. The parameters come from the argument, not from this instance.
	// The argument must be a Balancete with empresa and planoContas set; otherwise the cast or a
	// getter call throws.
	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {
		Balancete balancete = (Balancete) obj;
		Query query = em.createNamedQuery("Balancete.naoDeveExistir");
		query.setParameter("numeroEmpresa", balancete.getEmpresa().getNumero());
		query.setParameter("codigoReduzido", balancete.getPlanoContas().getCodigoReduzido());
		query.setParameter("mesCompetencia", balancete.getMesCompetencia());
		query.setParameter("anoCompetencia", balancete.getAnoCompetencia());
		query.setParameter("mesReferencia", balancete.getMesReferencia());
		query.setParameter("anoReferencia", balancete.getAnoReferencia());
		return query;
	}

	@Id
	@Column(name = "ID_BALANCETE", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Columns 1 to 2 of the line become an Integer that is matched against Empresa.numero.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.EAGER)
	@NotNull(message = "A empresa é obrigatória.")
	@ForeignKey(name = "FK_BALANCETE_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Columns 3 to 10 hold the account code used to find the PlanoContas by codigoReduzido.
	// Because the field is transient, it is empty after a reload until inicializaTransientes runs.
	// DetalheBalancete also looks up Balancete rows through this field.
	@Transient
	@AtributoChave(inicio = 3, fim = 10, classeAlvo = PlanoContas.class, mapeamento = "codigoReduzido", nomeCampo = "Código Reduzido da Conta")
	private Integer codigoReduzidoConta;

	// Carries no column range of its own; codigoReduzidoConta is the field whose key targets
	// PlanoContas.
	@ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.EAGER)
	@NotNull(message = "O plano de contas é obrigatório.")
	@ForeignKey(name = "FK_BALANCETE_PLANOCONTAS")
	@JoinColumn(name = "ID_PLANOCONTAS", referencedColumnName = "ID_PLANOCONTAS", nullable = false)
	@MapeamentoIndireto
	private PlanoContas planoContas;

	@Range(min = 1, max = 13, message = "Este mês de competência é inválido.")
	@Column(name = "DT_MESCOMPETENCIA")
	@AtributoSimples(inicio = 11, fim = 12, nomeCampo = "Mês Competência")
	private Short mesCompetencia;

	@Column(name = "DT_ANOCOMPETENCIA")
	@AtributoSimples(inicio = 13, fim = 16, nomeCampo = "Ano Competência")
	private Short anoCompetencia;

	// The four amounts each take 16 columns: 17–32, 33–48, 49–64 and 65–80, so the last one ends
	// at column 80.
	@Column(name = "VL_SALDOINICIAL", nullable = false)
	@NotNull(message = "O saldo inicial é obrigatório.")
	@AtributoSimples(inicio = 17, fim = 32, nomeCampo = "Saldo inicial")
	private BigDecimal saldoInicial;

	@Column(name = "VL_TOTALDEBITOS", nullable = false)
	@NotNull(message = "O total de débitos é obrigatório.")
	@AtributoSimples(inicio = 33, fim = 48, nomeCampo = "Total de débitos")
	private BigDecimal totalDebito;

	@Column(name = "VL_TOTALCREDITOS", nullable = false)
	@NotNull(message = "O total de créditos é obrigatório.")
	@AtributoSimples(inicio = 49, fim = 64, nomeCampo = "Total de créditos")
	private BigDecimal totalCredito;

	// saldoFinal is the only field in this class marked @Somar.
	@Column(name = "VL_SALDOFINAL", nullable = false)
	@NotNull(message = "O saldo final é obrigatório.")
	@AtributoSimples(inicio = 65, fim = 80, nomeCampo = "Saldo final")
	@Somar
	private BigDecimal saldoFinal;

	// Reference year and month have no column annotation, so they are not taken from the line
	// itself.
	@Range(min = 2000, max = 2022, message = "Este ano de referência é inválido.")
	@Column(name = "DT_ANOREFERENCIA", nullable = false)
	@NotNull(message = "O ano de referência é obrigatório.")
	private Short anoReferencia;

	@Range(min = 1, max = 13, message = "Este mês de referência é inválido.")
	@Column(name = "DT_MESREFERENCIA", nullable = false)
	@NotNull(message = "O mês de referência é obrigatório.")
	private Short mesReferencia;

	public Long getId() {
		return id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public PlanoContas getPlanoContas() {
		return planoContas;
	}

	public Short getMesCompetencia() {
		return mesCompetencia;
	}

	public Short getAnoCompetencia() {
		return anoCompetencia;
	}

	public BigDecimal getSaldoInicial() {
		return saldoInicial;
	}

	public BigDecimal getTotalDebito() {
		return totalDebito;
	}

	public BigDecimal getTotalCredito() {
		return totalCredito;
	}

	public BigDecimal getSaldoFinal() {
		return saldoFinal;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	// Copies the account code from a loaded planoContas back into the transient key. With no
	// planoContas, the key keeps its previous value.
	public void inicializaTransientes() {
		if (planoContas != null) {
			codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
	}

	// Without a planoContas, the text starts directly with ", Competência:", and unset competence
	// fields print as null.
	@Override
	public String toString() {
		String retorno = "";
		if (getPlanoContas() != null) {
			retorno += "Código reduzido: " + getPlanoContas().getCodigoReduzido();
		}
		return retorno + ", Competência: " + getMesCompetencia() + "/" + getAnoCompetencia();
	}

	// Uses 0-based substrings that match the 1-based column annotations: (2,10) is columns 3–10,
	// (10,12) is the month and (12,16) is the year, so the row needs at least 16 characters. A
	// shorter or null row makes the call throw, and the catch returns the whole line instead.
	public String montaIdentificadorRegistro(String row) {
		try {
			return " Código reduzido " + row.substring(2, 10) + ", Competência " + row.substring(10, 12) + "/" + row.substring(12, 16);
		} catch (Exception ex) {
			return "Linha do Arquivo [" + row + "]";
		}
	}
}
