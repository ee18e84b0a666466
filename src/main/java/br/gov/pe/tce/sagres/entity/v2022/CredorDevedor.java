/*
 * Maps one credor/devedor record of an empresa per reference month and year, read from fixed-width
 * line columns given on the field annotations. getNamedQuery counts stored rows with the same
 * empresa number, code and reference period. toString and montaIdentificadorRegistro label a
 * record or a raw line in messages. DetalheBalancete finds its credor/devedor through the codigo
 * field.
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
@Table(name = "CREDORDEVEDOR", schema = "TCE")
@NamedQueries({
		@NamedQuery(name = "CredorDevedor.orderById", query = "select e from CredorDevedor e order by id "),
		@NamedQuery(name = "CredorDevedor.naoDeveExistir", query = "select count(*) from CredorDevedor obj where "
				+ "obj.empresa.numero = :numeroEmpresa and "
				+ "obj.codigo = :codigo and "
				+ "obj.mesReferencia = :mesReferencia and "
				+ "obj.anoReferencia = :anoReferencia") })
public class CredorDevedor extends EntityTCE implements MyQuery {

	// Parameters come from the argument, not from this instance. A null empresa, or an argument of
	// another class, throws before the query is built.
	@Override
	public Query getNamedQuery(Object obj, EntityManager em) {
		CredorDevedor credorDevedor = (CredorDevedor) obj;
		Query query = em.createNamedQuery("CredorDevedor.naoDeveExistir");
		query.setParameter("numeroEmpresa", credorDevedor.getEmpresa().getNumero());
		query.setParameter("codigo", credorDevedor.getCodigo());
		query.setParameter("mesReferencia", credorDevedor.getMesReferencia());
		query.setParameter("anoReferencia", credorDevedor.getAnoReferencia());
		return query;
	}

	@Id
	@Column(name = "ID_CODIGODEVEDORCREDOR", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Columns 1–2 become an Integer that is matched against Empresa.numero.
	@ManyToOne(targetEntity = Empresa.class, fetch = FetchType.EAGER)
	@NotNull(message = "A empresa é obrigatória.")
	@ForeignKey(name = "FK_CREDORDEVEDOR_EMPRESA")
	@JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
	@MapeamentoDireto(inicio = 1, fim = 2, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = Empresa.class, nomeCampo = "Código da empresa")
	private Empresa empresa;

	// Columns 3–10, held as text of at most 8 characters. DetalheBalancete uses this field as its
	// key to the credor/devedor.
	@Column(name = "NU_CODIGODEVEDORCREDOR", nullable = false, length = 8)
	@NotNull(message = "O código do credor/devedor é obrigatório.")
	@Length(max = 8, message = "O tamanho máximo do código do credor/devedor é: oito caracteres.")
	@AtributoSimples(inicio = 3, fim = 10, nomeCampo = "Código do Credor/Devedor")
	private String codigo;

	// Column 11 alone, converted to Integer and matched against TipoCredor.numero.
	@ManyToOne(targetEntity = TipoCredor.class, fetch = FetchType.EAGER)
	@NotNull(message = "O tipo do credor/devedor é obrigatório.")
	@ForeignKey(name = "FK_CREDORDEVEDOR_TIPOCREDOR")
	@JoinColumn(name = "ID_TIPOCREDOR", referencedColumnName = "ID_TIPOCREDOR", nullable = false)
	@MapeamentoDireto(inicio = 11, fim = 11, mapeamento = "numero", typeParametroMapeamento = Integer.class, classeAlvo = TipoCredor.class, nomeCampo = "Tipo do Credor/Devedor")
	private TipoCredor tipo;

	// Exactly 14 characters, from columns 12–25; a shorter value fails the @Length rule.
	@Column(name = "NU_CPFCNPJ", nullable = false, length = 14)
	@NotNull(message = "O CPF/CNPJ do credor/devedor é obrigatório.")
	@Length(min = 14, max = 14, message = "O CPF/CNPJ do credor/devedor deve ter 14 caracteres.")
	@AtributoSimples(inicio = 12, fim = 25, nomeCampo = "CPF/CNPJ")
	private String cpfCnpj;

	// Columns 26–175 give exactly the 150 characters the column allows.
	@Column(name = "DE_NOMECREDORDEVEDOR", nullable = false, length = 150)
	@NotNull(message = "O nome do credor/devedor é obrigatório.")
	@Length(max = 150, message = "O tamanho máximo do nome do credor/devedor é: 150 caracteres.")
	@AtributoSimples(inicio = 26, fim = 175, nomeCampo = "Nome")
	private String nome;

	// No column annotation, so the reference year and month are not read from the line.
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

	public String getCodigo() {
		return codigo;
	}

	public TipoCredor getTipo() {
		return tipo;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public Short getAnoReferencia() {
		return anoReferencia;
	}

	public Short getMesReferencia() {
		return mesReferencia;
	}

	// Null fields print as "null" through string concatenation, so an unfilled record still yields
	// a label.
	@Override
	public String toString() {
		return "Código: " + getCodigo() + ", CPF/CNPJ: " + getCpfCnpj();
	}

	// substring(2,10) is columns 3–10, the codigo. A row shorter than 10 characters, or a null
	// row, falls back to the whole line.
	public String montaIdentificadorRegistro(String row) {
		try {
			return " Credor/Devedor " + row.substring(2, 10);
		} catch (Exception ex) {
			return "Linha do Arquivo [" + row + "]";
		}
	}
}
