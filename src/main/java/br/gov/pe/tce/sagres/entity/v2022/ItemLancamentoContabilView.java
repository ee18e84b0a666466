/*
 * Maps the same TCE.ITEMLANCAMENTOCONTABIL table as ItemLancamentoContabil with the same import
 * positions, but marks most columns insertable=false and updatable=false, so this class mostly
 * reads. It differs in the company association: that field is an eagerly fetched EmpresaView. The
 * entry number and account code are key fields filled either by import or by inicializaTransientes
 * from the loaded associations. montaIdentificadorRegistro and toString build the same labels as
 * in the main entity, and getNamedQuery looks up that entity's count query by name.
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
import javax.persistence.Query;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Entity
@Table(name = "ITEMLANCAMENTOCONTABIL", schema = "TCE")
public class ItemLancamentoContabilView extends EntityTCE implements MyQuery {

    /**
     * Same identity column as the main entity; insertable=false and updatable=false keep Hibernate
     * from writing it through this class.
     */
    @Id
    @Column(name = "ID_ITEMLANCAMENTOCONTABIL", nullable = false, insertable = false, updatable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    /**
     * Key positions match the main entity: 8 characters from columns 3–10. Unlike there, this
     * field carries no Transient annotation.
     */
    @AtributoChave(inicio=3, fim=10, classeAlvo=LancamentoContabil.class,  mapeamento="numeroLancamento",nomeCampo="NÃºmero do LanÃ§amento ou Movimento")
    private String numeroLancamento;
    
    /**
     * 8 characters from columns 11–18, matched against PlanoContas.codigoReduzido; also without a
     * Transient annotation here.
     */
    @AtributoChave(inicio=11, fim=18, classeAlvo=PlanoContas.class,  mapeamento="codigoReduzido",nomeCampo="CÃ³digo Reduzido da Conta")
    private Integer codigoReduzidoConta;

    /**
     * Unlike most columns of this class, codigoItem has no insertable or updatable flags, so
     * Hibernate can still write it.
     */
    @Column(name = "TP_CODIGOITEM")
    @NotNull(message = "O código do item é obrigatório.")
    @AtributoSimples(inicio = 19, fim = 38,nomeCampo="Código do item")
    private String codigoItem;

    /**
     * Both this join column and the planoContas one below are read-only here, while staying lazily
     * fetched as in the main entity.
     */
    @ManyToOne(targetEntity = LancamentoContabil.class, fetch = FetchType.LAZY)
    @NotNull(message = "O lançamento contábil é obrigatório.")
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_LANCAMENTOCONTABIL")
    @JoinColumn(name = "ID_LANCAMENTOCONTABIL", referencedColumnName = "ID_LANCAMENTOCONTABIL",  nullable = false, insertable = false, updatable = false)
    @MapeamentoIndireto
    private LancamentoContabil lancamentoContabil;
    
    @ManyToOne(targetEntity = PlanoContas.class, fetch = FetchType.LAZY)
    @NotNull(message = "O plano de conta é obrigatório.")
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_PLANOCONTAS")
    @JoinColumn(name = "ID_PLANOCONTAS", referencedColumnName = "ID_PLANOCONTAS",  nullable = false, insertable = false, updatable = false)
    @MapeamentoIndireto
    private PlanoContas planoContas;

    @Column(name = "TP_NATUREZA",  insertable = false, updatable = false)
    @NotNull(message = "A natureza do item Ã© obrigatÃ³rio.")
    @Length(max = 1, message = "O tamanho mÃ¡ximo da natureza Ã©: um caracter")
    @AtributoSimples(inicio = 39, fim = 39,nomeCampo="Natureza dos Itens")
    private String natureza;

    /**
     * Same ranges as the main entity: years from 2000 to 2022 and months from 1 to 13 pass, but
     * this class never writes either column.
     */
    @Column(name = "DT_ANOREFERENCIA",  insertable = false, updatable = false)
    @NotNull(message = "O ano de referÃªncia Ã© obrigatÃ³rio.")
    @Range(min = 2000, max = 2022, message = "Ano de referÃªncia invÃ¡lido.")
    private Short anoReferencia;

    @Column(name = "DT_MESREFERENCIA",  insertable = false, updatable = false)
    @NotNull(message = "O mÃªs de referÃªncia Ã© obrigatÃ³rio.")
    @Range(min = 1, max = 13, message = "MÃªs de referÃªncia invÃ¡lido.")
    private Short mesReferencia;

    /**
     * Columns 40–189 give exactly 150 characters, the same as the Length limit.
     */
    @Column(name = "TP_HISTORICO",  insertable = false, updatable = false)
    @NotNull(message = "O histÃ³rico Ã© obrigatÃ³rio.")
    @Length(max = 150, message = "O tamanho mÃ¡ximo do histÃ³rico Ã©: 150 caracteres")
    @AtributoSimples(inicio = 40, fim = 189,nomeCampo="HistÃ³rico dos Itens")
    private String historico;

    @Column(name = "VL_VALORLANCADO",  insertable = false, updatable = false)
    @NotNull(message = "O valor lanÃ§ado Ã© obrigatÃ³rio.")
    @AtributoSimples(inicio = 190, fim = 205,nomeCampo="Valor lanÃ§ado")
    @Somar
    private BigDecimal valorLancado;

    /**
     * EAGER fetching loads the company with each item. The field has no NotNull constraint, yet
     * its join column keeps nullable=false. Lacking insertable and updatable flags, it is the one
     * join column this class can write.
     */
    @ManyToOne(targetEntity = EmpresaView.class, fetch = FetchType.EAGER)    
    @ForeignKey(name = "FK_ITEMLANCAMENTOCONTABIL_EMPRESA")
    @JoinColumn(name = "ID_CODIGOEMPRESA", referencedColumnName = "ID_CODIGOEMPRESA", nullable = false)
    @MapeamentoDireto(
            inicio = 1,
            fim = 2, 
            mapeamento = "numero", 
            typeParametroMapeamento=Integer.class, 
            classeAlvo=Empresa.class,
         	nomeCampo= "CÃ³digo da empresa")
    private EmpresaView empresa;



    public ItemLancamentoContabilView() {
    }

    @Override
    public Query getNamedQuery(Object obj, EntityManager em) {
        ItemLancamentoContabilView itemLancamentoContabil = (ItemLancamentoContabilView) obj;
        Query query = em.createNamedQuery("ItemLancamentoContabil.naoDeveExistir");
      
        return query;
    }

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

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }


    public Short getMesReferencia() {
        return mesReferencia;
    }

    public void setMesReferencia(Short mesReferencia) {
        this.mesReferencia = mesReferencia;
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
	
	/**
	 * Substrings 2..10 and 10..18 correspond to key columns 3–10 and 11–18. A row shorter than 18
	 * characters, or a null row, falls into the catch, which returns the whole row in brackets.
	 */
	public String montaIdentificadorRegistro(String row) {
		try{
			return " LanÃ§amento contÃ¡bil "+row.substring(2, 10)+", CÃ³digo reduzido "+row.substring(10, 18);
		}catch(Exception ex){
			return "Linha do Arquivo ["+row+"]"; 
		}
		
	}
	
	
	
	public EmpresaView getEmpresa() {
		return empresa;
	}

	public void setEmpresa(EmpresaView empresa) {
		this.empresa = empresa;
	}

	public LancamentoContabil getLancamentoContabil() {
		return lancamentoContabil;
	}

	public void setLancamentoContabil(LancamentoContabil lancamentoContabil) {
		this.lancamentoContabil = lancamentoContabil;
	}

	public PlanoContas getPlanoContas() {
		return planoContas;
	}

	public void setPlanoContas(PlanoContas planoContas) {
		this.planoContas = planoContas;
	}

	/**
	 * A null association leaves its key field as it was. The lazy associations are read through
	 * their proxies here, so those proxies must still be loadable.
	 */
	public void inicializaTransientes(){
		if(planoContas!=null){
			this.codigoReduzidoConta = planoContas.getCodigoReduzido();
		}
		if(lancamentoContabil!=null){
			this.numeroLancamento = lancamentoContabil.getNumeroLancamento();
		}
	}

	@Override
	public String toString() {
		// Prints null for either key field that neither import nor inicializaTransientes has
		// filled.
		return "LanÃ§amento ContÃ¡bil: "+this.getNumeroLancamento()+",CÃ³digo reduzido: "+this.getCodigoReduzidoConta();
	}


    
    public String getCodigoItem() {
		return codigoItem;
	}

	public void setCodigoItem(String codigoItem) {
		this.codigoItem = codigoItem;
	}


}
