/*
 * Cross-checks a balancete's credit and debit totals against the accounting entry items
 * (ItemLancamentoContabil) recorded for the same account, month and year. It runs two sum queries,
 * one for credit-nature items and one for debit-nature items, and reports a single message if
 * either sum differs from the balancete.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.Balancete;
import br.gov.pe.tce.sagres.entity.v2022.ItemLancamentoContabil;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 *
 * Controle de ItemLancamentoContabil
 * 
 */
public class ItemLancamentoContabilController extends ControllerTCE<ItemLancamentoContabil> {

    public ItemLancamentoContabilController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    /**
     * balancete, its plan account, month and year must all be non-null, because each is
     * dereferenced while the query parameters are built.
     */
    public List<String> validacaoItemLancamentoContabil(Balancete balancete) {
        List<String> listaCriticas = new ArrayList<String>();
        Query query;

        // Sums only items of nature 'C' for this account and period. For example, items of 30 and
        // 20 give 50.
        query = getEntityManager().createQuery("select sum(valorLancado) from ItemLancamentoContabil " +
                "WHERE planoContas.id = :planoContas  " +
                "and mesReferencia = :mesCompetencia  " +
                "and anoReferencia = :anoCompetencia  " +
                "and natureza = 'C'");
        query.setParameter("planoContas", balancete.getPlanoContas().getId());
        // Month and year are narrowed to short so the parameters have the same type as the
        // compared fields.
        query.setParameter("mesCompetencia", balancete.getMesReferencia().shortValue());
        query.setParameter("anoCompetencia", balancete.getAnoCompetencia().shortValue());
        BigDecimal somatorioCredora = (BigDecimal) query.getSingleResult();
        // SUM over no rows yields null, so a period with no items is treated as zero.
        if (somatorioCredora == null) {
            somatorioCredora = BigDecimal.ZERO;
        }

        // Same query for debit-nature items.
        query = getEntityManager().createQuery("select sum(valorLancado) from ItemLancamentoContabil " +
                "WHERE planoContas.id = :planoContas  " +
                "and mesReferencia = :mesCompetencia  " +
                "and anoReferencia = :anoCompetencia  " +
                "and natureza = 'D'");
        query.setParameter("planoContas", balancete.getPlanoContas().getId());
        query.setParameter("mesCompetencia", balancete.getMesReferencia().shortValue());
        query.setParameter("anoCompetencia", balancete.getAnoCompetencia().shortValue());
        BigDecimal somatorioDevedora = (BigDecimal) query.getSingleResult();
        if (somatorioDevedora == null) {
            somatorioDevedora = BigDecimal.ZERO;
        }

        // Either mismatch adds one shared message. For example, credits 50 against a totalCredito
        // of 50, with no debit items against a totalDebito of 0, passes.
        if (somatorioCredora.compareTo(balancete.getTotalCredito()) != 0 || somatorioDevedora.compareTo(balancete.getTotalDebito()) != 0) {
            listaCriticas.add("O balancete "+ balancete.toString()+", apresentou débitos/créditos divergentes dos valores lançados nos movimentos contábeis deste mês. Verificar se os balancetes estão atualizados");
        }
        return listaCriticas;
    }
}
