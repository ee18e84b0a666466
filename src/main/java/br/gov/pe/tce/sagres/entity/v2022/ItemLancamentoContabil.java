/*
 * Maps one item of an accounting entry to the TCE.ITEMLANCAMENTOCONTABIL table, and through the
 * import annotations gives each value's place in a fixed-width text record: company code in
 * columns 1–2, entry number 3–10, reduced account code 11–18, item code 19–38, nature 39, history
 * 40–189 and posted amount 190–205. The entry number and account code are transient key values
 * whose annotations name LancamentoContabil.numeroLancamento and PlanoContas.codigoReduzido as
 * targets. inicializaTransientes copies those keys back from the loaded associations.
 * getNamedQuery counts stored rows with the same company, entry and account, and
 * montaIdentificadorRegistro labels a raw record line.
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
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "ITEMLANCAMENTOCONTABIL", schema = "TCE")
@NamedQueries({@NamedQuery(name = "ItemLancamentoContabil.orderById",
        query = "select e from ItemLancamentoContabil e order by id "),
    @NamedQuery(name = "ItemLancamentoContabil.naoDeveExistir",
        query = "select count(*) from ItemLancamentoContabil obj where "
        + "obj.empresa.id = :codigoEmpresa and "
        + "obj.lancamentoContabil.id = :codigoLancamentoContabil and "
        + "obj.planoContas.id = :codigoPlanoContas")
})
public class ItemLancamentoContabil extends EntityTCE implements MyQuery {

    // The database generates this identity value, so id stays null until the row is inserted.
    @Id
    @Column(name = "ID_ITEMLANCAMENTOCONTABIL", nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Read directly from the first two record columns, converted to Integer and matched against
    // the numero property of Empresa, as the MapeamentoDireto attributes state.
    @ManyToOne(targetEntity = Empresa.class, fetch = FetchType.LAZY)
    @NotNull(message = "A empresa é obrigatória.")
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_EMPRESA")
    @JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
    @MapeamentoDireto(
            inicio = 1,
            fim = 2, 
            mapeamento = "numero", 
            typeParametroMapeamento=Integer.class, 
            classeAlvo=Empresa.class,
         	nomeCampo= "Código da empresa")

    private Empresa empresa;

    // Has no record position of its own; the numeroLancamento key field below names
    // LancamentoContabil as its target class.
    @ManyToOne(targetEntity = LancamentoContabil.class, fetch = FetchType.LAZY)
    @NotNull(message = "O lançamento contábil é obrigatório.")
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_LANCAMENTOCONTABIL")
    @JoinColumn(name = "ID_LANCAMENTOCONTABIL", referencedColumnName = "ID_LANCAMENTOCONTABIL", nullable = false)
    @MapeamentoIndireto
    private LancamentoContabil lancamentoContabil;
    
    @ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.LAZY)
    @NotNull(message = "O plano de conta é obrigatório.")
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_PLANOCONTAS")
    @JoinColumn(name = "ID_PLANOCONTAS", referencedColumnName = "ID_PLANOCONTAS", nullable = false)
    @MapeamentoIndireto
    private PlanoContas planoContas;
    
    // Transient, so it is never stored in this table; it holds the 8 characters of columns 3–10 on
    // import, or the entry's number once inicializaTransientes has run.
    @Transient
    @AtributoChave(inicio=3, fim=10, classeAlvo=LancamentoContabil.class,  mapeamento="numeroLancamento",nomeCampo="Número do Lançamento ou Movimento")
    private String numeroLancamento;
    
    // Transient Integer from columns 11–18 (8 characters); on an item loaded from the database it
    // stays null until inicializaTransientes fills it.
    @Transient
    @AtributoChave(inicio=11, fim=18, classeAlvo=PlanoContas.class,  mapeamento="codigoReduzido",nomeCampo="Código Reduzido da Conta")
    private Integer codigoReduzidoConta;

    @Column(name = "TP_CODIGOITEM")
    @NotNull(message = "O código do item é obrigatório.")
    @AtributoSimples(inicio = 19, fim = 38,nomeCampo="Código do item")
    private String codigoItem;

    @Column(name = "TP_NATUREZA")
    @NotNull(message = "A natureza do item é obrigatório.")
    @Length(max = 1, message = "O tamanho máximo da natureza é: um caracter")
    @AtributoSimples(inicio = 39, fim = 39,nomeCampo="Natureza dos Itens")
    private String natureza;

    // Neither anoReferencia nor mesReferencia has a record position, so other code must set both
    // before validation; years from 2000 to 2022 inclusive pass.
    @Column(name = "DT_ANOREFERENCIA")
    @NotNull(message = "O ano de referência é obrigatório.")
    @Range(min = 2000, max = 2022, message = "Ano de referência inválido.")
    private Short anoReferencia;

    // Months from 1 to 13 inclusive pass.
    @Column(name = "DT_MESREFERENCIA")
    @NotNull(message = "O mês de referência é obrigatório.")
    @Range(min = 1, max = 13, message = "Mês de referência inválido.")
    private Short mesReferencia;

    // Columns 40–189 span exactly 150 characters, the same as the Length limit.
    @Column(name = "TP_HISTORICO")
    @NotNull(message = "O histórico é obrigatório.")
    @Length(max = 150, message = "O tamanho máximo do histórico é: 150 caracteres")
    @AtributoSimples(inicio = 40, fim = 189,nomeCampo="Histórico dos Itens")
    private String historico;

    @Column(name = "VL_VALORLANCADO")
    @NotNull(message = "O valor lançado é obrigatório.")
    @AtributoSimples(inicio = 190, fim = 205,nomeCampo="Valor lançado")
    @Somar
    private BigDecimal valorLancado;

    public ItemLancamentoContabil() {
    }

    @Override
    public Query getNamedQuery(Object obj, EntityManager em) {
        ItemLancamentoContabil itemLancamentoContabil = (ItemLancamentoContabil) obj;
        Query query = em.createNamedQuery("ItemLancamentoContabil.naoDeveExistir");
        query.setParameter("codigoEmpresa", itemLancamentoContabil.getEmpresa().getId());
        query.setParameter("codigoLancamentoContabil", itemLancamentoContabil.getLancamentoContabil().getId());
        query.setParameter("codigoPlanoContas", itemLancamentoContabil.getPlanoContas().getId());
        return query;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getCodigoItem() {
        return codigoItem;
    }

    public void setCodigoItem(String codigoItem) {
        this.codigoItem = codigoItem;
    }

    public Short getAnoReferencia() {
        return anoReferencia;
    }

    public void setAnoReferencia(Short anoReferencia) {
        this.anoReferencia = anoReferencia;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public LancamentoContabil getLancamentoContabil() {
        return lancamentoContabil;
    }

    public void setLancamentoContabil(LancamentoContabil lancamentoContabil) {
        this.lancamentoContabil = lancamentoContabil;
    }

    public Short getMesReferencia() {
        return mesReferencia;
    }

    public void setMesReferencia(Short mesReferencia) {
        this.mesReferencia = mesReferencia;
    }

    public PlanoContas getPlanoContas() {
        return planoContas;
    }

    public void setPlanoContas(PlanoContas planoContas) {
        this.planoContas = planoContas;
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

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	public String getNumeroLancamento() {
		return numeroLancamento;
	}

	public void setNumeroLancamento(String numeroLancamento) {
		this.numeroLancamento = numeroLancamento;
	}
	
	// A null association leaves its matching field unchanged. Both associations are lazy, so
	// reading them here goes through their proxies, and those proxies must still be loadable.
	public void inicializaTransientes(){
		if(planoContas!=null){
			this.codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
		if(lancamentoContabil!=null){
			this.numeroLancamento = lancamentoContabil.getNumeroLancamento();
		}
	}
	
	// The 0-based substrings 2..10 and 10..18 are record columns 3–10 and 11–18 in the
	// annotations' 1-based inclusive numbering. On a 20-character row the label shows characters 3
	// to 18. A row under 18 characters, or a null row, makes substring throw, and the catch then
	// returns the whole row in brackets.
	public String montaIdentificadorRegistro(String row) {
		try{
			return " Lançamento contábil "+row.substring(2, 10)+", Código reduzido "+row.substring(10, 18);
		}catch(Exception ex){
			return "Linha do Arquivo ["+row+"]"; 
		}
		
	}		
	
	@Override
	public String toString() {
		return "Lançamento Contábil: "+this.getNumeroLancamento()+",Código reduzido: "+this.getCodigoReduzidoConta();
	}
}
