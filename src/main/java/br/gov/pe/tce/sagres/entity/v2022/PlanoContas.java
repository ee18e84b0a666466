/*
 * Maps one plan account of an empresa per reference month and year, read from fixed-width line
 * columns given on the field annotations. getNamedQuery counts stored rows with the same empresa
 * number, reduced code and period. PlanoContasController checks natureza, tipo and period, and
 * Balancete finds accounts through codigoReduzido.
 */
package br.gov.pe.tce.sagres.entity.v2022;

import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;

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
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "PLANOCONTAS", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "PlanoContas.orderById", query = "select e from PlanoContas e order by id "),
		@NamedQuery(name = "PlanoContas.naoDeveExistir", query = "select count(*) from PlanoContas obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.codigoReduzido = :codigoReduzido and "
				+ "obj.mesReferencia = :mesReferencia and "
				+ "obj.anoReferencia = :anoReferencia") })
public class PlanoContas extends EntityTCE implements MyQuery {

	// Builds the count from the argument's fields. The argument must be a PlanoContas with an
	// empresa, or the cast or the getNumero call throws.
	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {
		PlanoContas planoContas = (PlanoContas) obj;
		Query query = em.createNamedQuery("PlanoContas.naoDeveExistir");
		query.setParameter("numeroEmpresa", planoContas.getEmpresa().getNumero());
		query.setParameter("codigoReduzido", planoContas.getCodigoReduzido());
		query.setParameter("mesReferencia", planoContas.getMesReferencia());
		query.setParameter("anoReferencia", planoContas.getAnoReferencia());
		return query;
	}

	@Id
	@Column(name = "ID_PLANOCONTAS", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Columns 1–2 become an Integer that is matched against Empresa.numero.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.EAGER)
	@NotNull(message = "A empresa é obrigatória.")
	@ForeignKey(name = "FK_PLANOCONTAS_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Columns 3–10, read as an Integer; Balancete's codigoReduzidoConta key is matched against
	// this value.
	@Column(name = "NU_CODIGOREDUZIDOCONTA", nullable = false)
	@NotNull(message = "O código reduzido da conta é obrigatório.")
	@AtributoSimples(inicio = 3, fim = 10, nomeCampo = "Código Reduzido da Conta")
	private Integer codigoReduzido;

	// Columns 11–30 give exactly the 20 characters the column allows, and columns 31–180 likewise
	// give the 150 characters of descricao.
	@Column(name = "NU_CODIGOCONTA", nullable = false, length = 20)
	@NotNull(message = "O código da conta é obrigatório.")
	@Length(max = 20, message = "O tamanho máximo do código da conta é: 20 caracteres.")
	@AtributoSimples(inicio = 11, fim = 30, nomeCampo = "Código da Conta")
	private String codigoConta;

	@Column(name = "DE_DESCRICAOCONTA", nullable = false, length = 150)
	@NotNull(message = "A descrição da conta é obrigatória.")
	@Length(max = 150, message = "O tamanho máximo da descrição da conta é: 150 caracteres.")
	@AtributoSimples(inicio = 31, fim = 180, nomeCampo = "Descrição da Conta")
	private String descricao;

	// Column 181, one character. PlanoContasController accepts only C or D here, a check the
	// annotations do not make.
	@Column(name = "TP_NATUREZA", nullable = false, length = 1)
	@NotNull(message = "A natureza da conta é obrigatória.")
	@Length(max = 1, message = "O tamanho máximo da natureza é: um caracter.")
	@AtributoSimples(inicio = 181, fim = 181, nomeCampo = "Natureza")
	private String natureza;

	// Column 182. The controller accepts only A (analítica) or S (sintética).
	@Column(name = "TP_TIPOCONTA", nullable = false, length = 1)
	@NotNull(message = "O tipo da conta é obrigatório.")
	@Length(max = 1, message = "O tamanho máximo do tipo da conta é: um caracter.")
	@AtributoSimples(inicio = 182, fim = 182, nomeCampo = "Tipo da Conta")
	private String tipo;

	// Column 183 alone, read as an Integer and matched against GrupoConta.numero, which is that
	// table's generated key.
	@ManyToOne(targetEntity = GrupoConta.class, fetch = FetchType.EAGER)
	@NotNull(message = "O grupo da conta é obrigatório.")
	@ForeignKey(name = "FK_PLANOCONTAS_GRUPOCONTA")
	@JoinColumn(name = "ID_CODIGOGRUPOCONTA", referencedColumnName = "ID_CODIGOGRUPOCONTA", nullable = false)
	@MapeamentoDireto(inicio = 183, fim = 183, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = GrupoConta.class, nomeCampo = "Grupo da Conta")
	private GrupoConta grupoConta;

	// Not read from the line. The controller also requires the year to equal the unidade gestora's
	// year and the month to be at most its month.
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

	public Integer getCodigoReduzido() {
		return codigoReduzido;
	}

	public String getNatureza() {
		return natureza;
	}

	public String getTipo() {
		return tipo;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	// This text is embedded in every PlanoContasController message; for example, code 12 and
	// account 1.1.1 give "Código reduzido: 12, Conta: 1.1.1".
	@Override
	public String toString() {
		return "Código reduzido: " + getCodigoReduzido() + ", Conta: " + codigoConta;
	}

	// substring(2,10) is columns 3–10, the reduced code. A row shorter than 10 characters, or a
	// null row, falls back to the whole line.
	public String montaIdentificadorRegistro(String row) {
		try {
			return " Código reduzido " + row.substring(2, 10);
		} catch (Exception ex) {
			return "Linha do Arquivo [" + row + "]";
		}
	}
}
