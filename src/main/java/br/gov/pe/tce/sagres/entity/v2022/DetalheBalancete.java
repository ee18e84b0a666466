/*
 * Maps one balance detail per credor/devedor under a Balancete, read from fixed-width line
 * columns. Three transient keys locate the relations: the account code and competence month point
 * at Balancete fields, and the credor code points at CredorDevedor.codigo. inicializaTransientes
 * refills those keys from loaded relations. getNamedQuery counts stored rows with the same
 * empresa, balancete id and credor/devedor id.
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
@Table(name = "DETALHEBALANCETE", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "DetalheBalancete.orderById", query = "select e from DetalheBalancete e order by id "),
		@NamedQuery(name = "DetalheBalancete.naoDeveExistir", query = "select count(*) from DetalheBalancete obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.balancete.id = :codigoBalancete and "
				+ "obj.credorDevedor.id = :codigoCredorDevedor") })
public class DetalheBalancete extends EntityTCE implements MyQuery {

	// Needs balancete and credorDevedor already resolved. A null relation throws
	// NullPointerException, and an unsaved relation passes a null id.
	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {
		DetalheBalancete detalheBalancete = (DetalheBalancete) obj;
		Query query = em.createNamedQuery("DetalheBalancete.naoDeveExistir");
		query.setParameter("numeroEmpresa", detalheBalancete.getEmpresa().getNumero());
		query.setParameter("codigoBalancete", detalheBalancete.getBalancete().getId());
		query.setParameter("codigoCredorDevedor", detalheBalancete.getCredorDevedor().getId());
		return query;
	}

	@Id
	@Column(name = "ID_DETALHEBALANCETE", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.EAGER)
	@NotNull(message = "A empresa é obrigatória.")
	@ForeignKey(name = "FK_DETALHEBALANCETE_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Columns 3–10 are matched against Balancete.codigoReduzidoConta. That field is itself
	// transient and is filled by Balancete.inicializaTransientes.
	@Transient
	@AtributoChave(inicio = 3, fim = 10, classeAlvo = Balancete.class, mapeamento = "codigoReduzidoConta", nomeCampo = "Código Reduzido da Conta")
	private Integer codigoReduzidoConta;

	// Columns 11–12 are matched against Balancete.mesCompetencia. Together with the account code,
	// these two keys target the balancete, and the competence year is not among them.
	@Transient
	@AtributoChave(inicio = 11, fim = 12, classeAlvo = Balancete.class, mapeamento = "mesCompetencia", nomeCampo = "Mês Competência")
	private Short mesCompetencia;

	// No column range of its own; the two keys above are the fields that target Balancete.
	@ManyToOne(targetEntity = Balancete.class, fetch = FetchType.EAGER)
	@NotNull(message = "O balancete é obrigatório.")
	@ForeignKey(name = "FK_DETALHEBALANCETE_BALANCETE")
	@JoinColumn(name = "ID_BALANCETE", referencedColumnName = "ID_BALANCETE", nullable = false)
	@MapeamentoIndireto
	private Balancete balancete;

	// Columns 13–20 are matched against CredorDevedor.codigo, the same eight characters that field
	// reads from its columns 3–10.
	@Transient
	@AtributoChave(inicio = 13, fim = 20, classeAlvo = CredorDevedor.class, mapeamento = "codigo", nomeCampo = "Código do Credor/Devedor")
	private String codigoCredorDevedor;

	@ManyToOne(targetEntity = CredorDevedor.class, fetch = FetchType.EAGER)
	@NotNull(message = "O credor/devedor é obrigatório.")
	@ForeignKey(name = "FK_DETALHEBALANCETE_CREDORDEVEDOR")
	@JoinColumn(name = "ID_CODIGODEVEDORCREDOR", referencedColumnName = "ID_CODIGODEVEDORCREDOR", nullable = false)
	@MapeamentoIndireto
	private CredorDevedor credorDevedor;

	// The four amounts take 16 columns each: 21–36, 37–52, 53–68 and 69–84. This is four columns
	// later than in Balancete's layout.
	@Column(name = "VL_SALDOINICIAL", nullable = false)
	@NotNull(message = "O saldo inicial é obrigatório.")
	@AtributoSimples(inicio = 21, fim = 36, nomeCampo = "Saldo inicial")
	private BigDecimal saldoInicial;

	@Column(name = "VL_TOTALDEBITOS", nullable = false)
	@NotNull(message = "O total de débitos é obrigatório.")
	@AtributoSimples(inicio = 37, fim = 52, nomeCampo = "Total de débitos")
	private BigDecimal totalDebitos;

	@Column(name = "VL_TOTALCREDITOS", nullable = false)
	@NotNull(message = "O total de créditos é obrigatório.")
	@AtributoSimples(inicio = 53, fim = 68, nomeCampo = "Total de créditos")
	private BigDecimal totalCreditos;

	// The only field in this class marked @Somar.
	@Column(name = "VL_SALDOFINAL", nullable = false)
	@NotNull(message = "O saldo final é obrigatório.")
	@AtributoSimples(inicio = 69, fim = 84, nomeCampo = "Saldo final")
	@Somar
	private BigDecimal saldoFinal;

	// Reference year and month carry no column annotation and are not read from the line.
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

	public Balancete getBalancete() {
		return balancete;
	}

	public CredorDevedor getCredorDevedor() {
		return credorDevedor;
	}

	public BigDecimal getSaldoInicial() {
		return saldoInicial;
	}

	public BigDecimal getTotalDebitos() {
		return totalDebitos;
	}

	public BigDecimal getTotalCreditos() {
		return totalCreditos;
	}

	public BigDecimal getSaldoFinal() {
		return saldoFinal;
	}

	// The account code and month are copied only when the balancete has a planoContas; otherwise
	// both keep their old values. The credor code depends only on credorDevedor being present.
	public void inicializaTransientes() {
		if (balancete != null && balancete.getPlanoContas() != null) {
			codigoReduzidoConta = balancete.getPlanoContas().getCodigoReduzido();
			mesCompetencia = balancete.getMesCompetencia();
		}
		if (credorDevedor != null) {
			codigoCredorDevedor = credorDevedor.getCodigo();
		}
	}

	// Reads the transient keys, so a record loaded from the database prints nulls until
	// inicializaTransientes runs.
	@Override
	public String toString() {
		return "Código reduzido: " + codigoReduzidoConta + ", Credor/Devedor: " + codigoCredorDevedor;
	}

	// Substrings (2,10), (10,12) and (12,20) are columns 3–10, 11–12 and 13–20. A row shorter than
	// 20 characters, or a null row, falls back to the whole line.
	public String montaIdentificadorRegistro(String row) {
		try {
			return " Código reduzido " + row.substring(2, 10) + ", Competência " + row.substring(10, 12) + ", Credor/Devedor " + row.substring(12, 20);
		} catch (Exception ex) {
			return "Linha do Arquivo [" + row + "]";
		}
	}
}
