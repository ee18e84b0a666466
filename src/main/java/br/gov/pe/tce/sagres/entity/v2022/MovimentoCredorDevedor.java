/*
 * Maps one creditor/debtor account movement to TCE.MOVIMENTOCREDORDEVEDOR and declares which
 * positions of a fixed-width text row, from 1 to 348, feed each field. The account code and the
 * creditor/debtor code are read into two transient fields, while the stored side is the pair of
 * eager associations. inicializaTransientes copies those codes back out of the associations.
 * getNamedQuery builds a count query over nine values taken from the entity and its three
 * associations. montaIdentificadorRegistro labels a raw row by its account code and period spans.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import br.gov.pe.tce.sagres.importacao.AtributoChave;
import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;
import br.gov.pe.tce.sagres.importacao.MapeamentoIndireto;
import br.gov.pe.tce.sagres.importacao.Somar;

import java.math.BigDecimal;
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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "MOVIMENTOCREDORDEVEDOR", schema = "TCE")
@NamedQueries({
		// The count matches on company number, the creditor/debtor's own month and year, this
		// movement's month and year, the account's reduced code, the creditor/debtor code, the
		// document identifier and the movement date; natureza, historico and valorLancado play no
		// part, so rows that differ only in those match.
		@NamedQuery(name = "MovimentoCredorDevedor.orderById", query = "select e from MovimentoCredorDevedor e order by id "),
		@NamedQuery(name = "MovimentoCredorDevedor.naoDeveExistir", query = "select count(*) from MovimentoCredorDevedor obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.credorDevedor.mesReferencia = :mesCompetencia and "
				+ "obj.credorDevedor.anoReferencia = :anoCompetencia and "
				+ "obj.mesReferencia = :mesReferencia and "
				+ "obj.anoReferencia = :anoReferencia and "
				+ "obj.planoContas.codigoReduzido = :codigoReduzido and "
				+ "obj.credorDevedor.codigo = :codigo and "
				+ "obj.identificadorMovimento = :identificadorMovimento and "
				+ "obj.dataMovimento = :dataMovimento") })
public class MovimentoCredorDevedor extends EntityTCE implements MyQuery {

	@Override
	public  Query getNamedQuery(Object obj, EntityManager em) {
		// obj must be a MovimentoCredorDevedor whose empresa, credorDevedor and planoContas are
		// all non-null, since each is dereferenced below.
		MovimentoCredorDevedor movimentoCredorDevedor = (MovimentoCredorDevedor) obj;
		Query query = em.createNamedQuery("MovimentoCredorDevedor.naoDeveExistir");
		query.setParameter("numeroEmpresa", movimentoCredorDevedor.getEmpresa().getNumero());
		// mesCompetencia and anoCompetencia come from the creditor/debtor record, not from this
		// movement, whose own month and year fill mesReferencia and anoReferencia two lines down.
		query.setParameter("mesCompetencia", movimentoCredorDevedor.getCredorDevedor().getMesReferencia());
		query.setParameter("anoCompetencia", movimentoCredorDevedor.getCredorDevedor().getAnoReferencia());
		query.setParameter("mesReferencia", movimentoCredorDevedor.getMesReferencia());
		query.setParameter("anoReferencia", movimentoCredorDevedor.getAnoReferencia());
		query.setParameter("codigoReduzido", movimentoCredorDevedor.getPlanoContas().getCodigoReduzido());
		query.setParameter("codigo", movimentoCredorDevedor.getCredorDevedor().getCodigo());
		query.setParameter("identificadorMovimento", movimentoCredorDevedor.getIdentificadorMovimento());
		query.setParameter("dataMovimento", movimentoCredorDevedor.getDataMovimento());
		return query;
	}

	// Primitive long, so an entity not yet inserted reports 0 rather than null.
	@Id
	@Column(name = "ID_MOVIMENTOCREDORDEVEDOR", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	// Eager association; positions 1–2 are declared as an Integer for Empresa's numero property.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@NotNull(message = "A empresa é obrigatório.")
	@ForeignKey(name = "FK_MOVIMENTOCREDORDEVEDOR_EMPRESA")
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Positions 3–4 hold the month, with 1 to 13 accepted; positions 5–8 below hold the four-digit
	// year, with 2000 to 2022 accepted.
	@Column(name = "DT_MESREFERENCIA", nullable = false)
	@Range(min = 1, max = 13, message = "O mês de referencia é inválido.")
	@NotNull(message = "O mês de competência é obrigatório.")
	@AtributoSimples(inicio = 3, fim = 4, nomeCampo = "Mês referencia")
	private Short mesReferencia;

	@Range(min = 2000, max = 2022, message = "O ano de referencia é inválido.")
	@Column(name = "DT_ANOREFERENCIA", nullable = false)
	@NotNull(message = "O ano de competência é obrigatório.")
	@AtributoSimples(inicio = 5, fim = 8, nomeCampo = "Ano referencia")
	private Short anoReferencia;

	// @Transient, so never stored: it holds the eight-character code at positions 9–16 that the
	// annotation ties to PlanoContas.codigoReduzido, while planoContas below is the stored link.
	@AtributoChave(inicio = 9, fim = 16, classeAlvo = PlanoContas.class, mapeamento = "codigoReduzido", nomeCampo = "Código Reduzido da Conta")
	@Transient
	private Integer codigoReduzidoConta;

	@ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "ID_PLANOCONTA", referencedColumnName = "ID_PLANOCONTAS", nullable = false)
	@NotNull(message = "O plano de contas é obrigatório.")
	@ForeignKey(name = "FK_MOVIMENTOCREDORDEVEDOR_PLANOCONTA")
	@MapeamentoIndireto
	private PlanoContas planoContas;

	// Stored link to the creditor/debtor; its month, year and code feed three query parameters,
	// and the code read from positions 17–24 sits in codigoCredorDevedor.
	@ManyToOne(targetEntity = CredorDevedor.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "ID_CODIGOCREDORDEVEDOR", referencedColumnName = "ID_CODIGODEVEDORCREDOR", nullable = false)
	@NotNull(message = "O credor-devedor é obrigatório.")
	@ForeignKey(name = "FK_MOVIMENTOCREDORDEVEDOR_CREDORDEVEDOR")
	@MapeamentoIndireto
	private CredorDevedor credorDevedor;

	@AtributoChave(inicio = 17, fim = 24, classeAlvo = CredorDevedor.class, mapeamento = "codigo", nomeCampo = "Código do Credor/Devedor")
	@Transient
	private String codigoCredorDevedor;

	// Positions 25–68 give 44 characters; this value is one of the match terms of the count query.
	@Column(name = "DE_NUMERONOTAFISCAL", nullable = false)
	@NotNull(message = "O numero do documento é obrigatório")
	@Length(max = 80, message = "O tamanho máximo do numero do documento é: 44 caracteres.")
	@AtributoSimples(inicio = 25, fim = 68, nomeCampo = "NumeroNotaFiscal")
	private String identificadorMovimento;

	// Positions 69–76, eight characters; the stored timestamp is also a match term of the count
	// query.
	@Column(name = "DT_MOVIMENTO", nullable = false)
	@NotNull(message = "A data de movimento é obrigatória.")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@AtributoSimples(inicio = 69, fim = 76, nomeCampo = "Data Movimento")
	private Date dataMovimento;

	// A single character at position 77.
	@Column(name = "TP_NATUREZA", nullable = false)
	@NotNull(message = "A natureza é obrigatória.")
	@Length(max = 1, message = "O tamanho máximo do campo natureza é: um caracter.")
	@AtributoSimples(inicio = 77, fim = 77, nomeCampo = "Natureza")
	private String natureza;

	// Positions 78–332 span 255 characters, the @Length maximum.
	@Column(name = "TP_HISTORICO", nullable = false)
	@NotNull(message = "O campo historico é obrigatório.")
	@Length(max = 255, message = "O tamanho máximo do campo natureza é: um caracter.")
	@AtributoSimples(inicio = 78, fim = 332, nomeCampo = "Historico")
	private String historico;

	// Positions 333–348 are the last 16 characters of the row; the column itself allows null, so
	// only validation demands a value.
	@Column(name = "VL_VALORLANCADO")
	@NotNull(message = "O valor lançado é obrigatório.")
	@AtributoSimples(inicio = 333, fim = 348, nomeCampo = "Valor lançado")
	@Somar
	private BigDecimal valorLancado;

	@Override
	public String toString() {
		String retorno = "";

		// Each part is added only when its value exists, each after a "; " prefix; with only month
		// 3 and year 2022 set, the result is "; MesReferencia: 3; AnoReferencia: 2022", and with
		// nothing set it is empty.
		if (getEmpresa() != null && getEmpresa().getNumero() != null) {
			retorno += "Código da empresa: " + getEmpresa().getNumero();
		}
		if (getMesReferencia() != null) {
			retorno += "; MesReferencia: " + getMesReferencia();
		}
		if (getAnoReferencia() != null) {
			retorno += "; AnoReferencia: " + getAnoReferencia();
		}
		// Only planoContas is checked here, so a plan without a reduced code prints "null".
		if (getPlanoContas() != null) {
			retorno += "; Codigo Reduzido: " + getPlanoContas().getCodigoReduzido();
		}
		if ((getCredorDevedor() != null) && (getCredorDevedor().getCodigo() != null)) {
			retorno += "; Código do Credor/Devedor: " + getCredorDevedor().getCodigo();
		}
		if (getIdentificadorMovimento() != null) {
			retorno += "; Número do documento: " +getIdentificadorMovimento();
		}
		if (getDataMovimento() != null)
		{
			retorno += "; Data do movimento: " + getDataMovimento().toString();
		}
		return retorno;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	public void setMesReferencia(Short mesReferencia) {
		this.mesReferencia = mesReferencia;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public void setAnoReferencia(Short anoReferencia) {
		this.anoReferencia = anoReferencia;
	}

	public CredorDevedor getCredorDevedor() {
		return credorDevedor;
	}

	public void setCredorDevedor(CredorDevedor credorDevedor) {
		this.credorDevedor = credorDevedor;
	}

	public String getIdentificadorMovimento() {
		return identificadorMovimento;
	}

	public void setIdentificadorMovimento(String identificadorMovimento) {
		this.identificadorMovimento = identificadorMovimento;
	}

	public Date getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public BigDecimal getValorLancado() {
		return valorLancado;
	}

	public void setValorLancado(BigDecimal valorLancado) {
		this.valorLancado = valorLancado;
	}

	public Integer getCodigoReduzidoConta() {
		return codigoReduzidoConta;
	}

	public void setCodigoReduzidoConta(Integer codigoReduzidoConta) {
		this.codigoReduzidoConta = codigoReduzidoConta;
	}

	public String getCodigoCredorDevedor() {
		return codigoCredorDevedor;
	}

	public void setCodigoCredorDevedor(String codigoCredorDevedor) {
		this.codigoCredorDevedor = codigoCredorDevedor;
	}

	public PlanoContas getPlanoContas() {
		return planoContas;
	}

	public void setPlanoContas(PlanoContas planoContas) {
		this.planoContas = planoContas;
	}

	public String montaIdentificadorRegistro(String row) {
		try {
			// Indexes 8–16, 2–4 and 4–8 are the 1-based positions 9–16, 3–4 and 5–8 of account
			// code, month and year; for a row starting "0103202212345678" this gives " Código
			// Reduzido 12345678, Mês Competência 03, Ano 2022".
			return (" Código Reduzido " + row.substring(8, 16)
					+ ", Mês Competência " + row.substring(2, 4)
					+ ", Ano " + row.substring(4, 8));
		} catch (Exception ex) {
			// A row shorter than 16 characters, or a null row, falls back to echoing the whole
			// row.
			return "Linha do Arquivo [" + row + "]";
		}
	}

	public void inicializaTransientes() {
		// Refills each transient code from its stored association, leaving it untouched when that
		// association is null, so a loaded entity again carries both codes.
		if (planoContas != null) {
			codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
		if (credorDevedor != null) {
			codigoCredorDevedor = credorDevedor.getCodigo();
		}
		// The same swap as in LancamentoContabil: a fresh Empresa holding only id, numero and
		// descricao replaces the loaded one.
		if (empresa != null) {
			Empresa empresaTemp = new Empresa();
			empresaTemp.setId(empresa.getId());
			empresaTemp.setNumero(empresa.getNumero());
			empresaTemp.setDescricao(empresa.getDescricao());

			empresa = empresaTemp;
		}

	}
}
