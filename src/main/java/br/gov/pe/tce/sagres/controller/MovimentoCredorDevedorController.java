/*
 * Validates creditor/debtor movement records (MovimentoCredorDevedor) and reconciles their monthly
 * totals with the detail rows of the balances. The first method checks one movement's year, month,
 * date, nature and amount against the current management unit in Principal. The second method,
 * given a set of creditor/debtor ids, sums credit and debit movements for a month and compares
 * them with the credit and debit totals in DetalheBalancete. Both return lists of Portuguese
 * messages and add to them without stopping at the first problem.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.MovimentoCredorDevedor;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 *
 * Controle de MovimentoCredorDevedor
 * 
 */
public class MovimentoCredorDevedorController extends ControllerTCE<MovimentoCredorDevedor> {

    public MovimentoCredorDevedorController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    /**
     * The movement and its reference year must be non-null, because the year is unboxed before any
     * null check.
     */
    public List<String> validacaoMovimentoCredorDevedor(MovimentoCredorDevedor movimentoCredorDevedor) {
        List<String> listaCriticas = new ArrayList<String>();
        if (movimentoCredorDevedor.getAnoReferencia().shortValue() != Principal.unidadeGestora.getAnoReferencia().shortValue()) {
            listaCriticas.add(new StringBuffer("O ano de exercício do Movimento Credor : (").append(movimentoCredorDevedor.toString()).append(") é diferente do ano de referência da unidade gestora.").toString());
        }

        //verificando se a mes de referencia é valida
        if (movimentoCredorDevedor.getMesReferencia() != null) {
            // A valid month runs from 1 up to the management unit's current reference month. For
            // example, with the unit at month 6, a movement in month 7 or month 0 is flagged.
            if ((movimentoCredorDevedor.getMesReferencia().shortValue() < 1) || (movimentoCredorDevedor.getMesReferencia().shortValue() > Principal.unidadeGestora.getMesReferencia().shortValue())) {
                listaCriticas.add(new StringBuffer("O mês de exercício do Movimento Credor  (").append(movimentoCredorDevedor.toString()).append(") é inválido.").toString());
            }
        }

        if (movimentoCredorDevedor.getDataMovimento() != null) {
            // A new SimpleDateFormat is created per call. Only the four-digit year of the movement
            // date is extracted and compared with the reference year.
            SimpleDateFormat ano = new SimpleDateFormat("yyyy");
            int anoMovimento = Integer.parseInt(ano.format(movimentoCredorDevedor.getDataMovimento()));

            if (anoMovimento != movimentoCredorDevedor.getAnoReferencia().shortValue()) {
                listaCriticas.add(new StringBuffer("O mês de referencia do Movimento Credor Devedor (").append(movimentoCredorDevedor.toString()).append(") é inválido.").toString());
            }
        } else {
            // The same generic text is used for a missing date, nature or amount, so one movement
            // can receive it up to three times.
            listaCriticas.add(new StringBuffer("Erro na geração do MovimentoCredorDevedor." + movimentoCredorDevedor.toString()).toString());
        }

        if (movimentoCredorDevedor.getNatureza() != null) {
            // The comparison is case-sensitive: only uppercase "C" and "D" pass.
            if (!(movimentoCredorDevedor.getNatureza().equals("C")) && !(movimentoCredorDevedor.getNatureza().equals("D"))) {
                listaCriticas.add(new StringBuffer("Natureza do Movimento Credor Devedor (").append(movimentoCredorDevedor.toString()).append(") é inválida.").toString());
            }
        } else {
            listaCriticas.add(new StringBuffer("Erro na geração do MovimentoCredorDevedor." + movimentoCredorDevedor.toString()).toString());
        }

        if (movimentoCredorDevedor.getValorLancado() != null) {
            // Zero is accepted; only amounts below zero are flagged.
            if ((movimentoCredorDevedor.getValorLancado().compareTo(BigDecimal.ZERO) < 0)) {
                listaCriticas.add(new StringBuffer("O valor lançado não pode ser negativo. " + movimentoCredorDevedor.toString()).toString());
            }
        } else {
            listaCriticas.add(new StringBuffer("Erro na geração do MovimentoCredorDevedor." + movimentoCredorDevedor.toString()).toString());
        }

        return listaCriticas;
    }

    /*
     * verifica se o valor dos movimentos contabil contra um determinado credor confere com o detalheBalancete
     */
    public List<String> validarCredorDevedorDetalheBalancete(Set<Long> idsCredorDevedor, short mes, short ano) {
        // A null id set adds one generic error message; an empty set gives an empty list. Each id
        // costs four sum queries, plus one code lookup per mismatch.
        List<String> listaCriticas = new ArrayList<String>();

        Query query;

        if (idsCredorDevedor != null) {
            for (Long idCredorDevedor : idsCredorDevedor) {

                // Filters by creditor/debtor and month only; the ano parameter appears only in the
                // message text.
                query = getEntityManager().createQuery("select sum (valorLancado) from MovimentoCredorDevedor " +
                        "where credorDevedor.id = :idCredorDevedor " +
                        "and natureza = 'C' " +
                        "and mesReferencia = :mesReferencia");
                query.setParameter("idCredorDevedor", idCredorDevedor);
                query.setParameter("mesReferencia", mes);

                BigDecimal somatorioCredora = (BigDecimal) query.getSingleResult();
                // A missing sum means no rows matched, so it is treated as zero on both sides of
                // the comparison.
                if (somatorioCredora == null) {
                    somatorioCredora = BigDecimal.ZERO;
                }

                // The credit side of the detail rows for the same creditor/debtor and month.
                query = getEntityManager().createQuery("select sum (totalCreditos) from DetalheBalancete " +
                        "where credorDevedor.id = :idCredorDevedor " +
                        "and mesReferencia = :mesReferencia");
                query.setParameter("idCredorDevedor", idCredorDevedor);
                query.setParameter("mesReferencia", mes);

                BigDecimal somatorioTotalCreditos = (BigDecimal) query.getSingleResult();
                if (somatorioTotalCreditos == null) {
                    somatorioTotalCreditos = BigDecimal.ZERO;
                }

                if (somatorioCredora.compareTo(somatorioTotalCreditos) != 0) {
                    // The creditor/debtor code is looked up only when needed for the message.
                    // getSingleResult throws if no CredorDevedor has this id.
                    query = getEntityManager().createQuery("SELECT codigo FROM CredorDevedor WHERE id = :idCredorDevedor");
                    query.setParameter("idCredorDevedor", idCredorDevedor);
                    String numCredorDevedor = (String) query.getSingleResult();
                    listaCriticas.add(new StringBuffer("O total de débitos do Devedor " + numCredorDevedor + ", do mês de competência, " + mes + "/" + ano + " diverge dos valores informados para o credor em Detalhe Balancete. \n" +
                            "Verificar se Detalhe Balancete e Movimento Credor Devedor estão atualizados.").toString());
                }

                // Same pair of sums for the debit side.
                query = getEntityManager().createQuery("select sum (valorLancado) from MovimentoCredorDevedor " +
                        "where credorDevedor.id = :idCredorDevedor " +
                        "and natureza = 'D' " +
                        "and mesReferencia = :mesReferencia");
                query.setParameter("idCredorDevedor", idCredorDevedor);
                query.setParameter("mesReferencia", mes);
                BigDecimal somatorioDevedora = (BigDecimal) query.getSingleResult();
                if (somatorioDevedora == null) {
                    somatorioDevedora = BigDecimal.ZERO;
                }

                query = getEntityManager().createQuery("select sum (totalDebitos) from DetalheBalancete " +
                        "where credorDevedor.id = :idCredorDevedor " +
                        "and mesReferencia = :mesReferencia");
                query.setParameter("idCredorDevedor", idCredorDevedor);
                query.setParameter("mesReferencia", mes);

                BigDecimal somatorioTotalDebitos = (BigDecimal) query.getSingleResult();
                if (somatorioTotalDebitos == null) {
                    somatorioTotalDebitos = BigDecimal.ZERO;
                }

                // Credit and debit mismatches are reported separately. For example, movements of
                // 40 against detail rows of 40 give no message for that side.
                if (somatorioDevedora.compareTo(somatorioTotalDebitos) != 0) {
                    query = getEntityManager().createQuery("SELECT codigo FROM CredorDevedor WHERE id = :idCredorDevedor");
                    query.setParameter("idCredorDevedor", idCredorDevedor);
                    String numCredorDevedor = (String) query.getSingleResult();
                    listaCriticas.add(new StringBuffer("O total de débitos do Credor " + numCredorDevedor + ", do mês de competência, " + mes + "/" + ano + " diverge dos valores informados para o credor em Detalhe Balancete. \n" +
                            "Verificar se Detalhe Balancete e Movimento Credor Devedor estão atualizados.").toString());
                }
            }
        } else {
            listaCriticas.add(new StringBuffer("Erro na geração do MovimentoCredorDevedor.").toString());
        }
        // The returned list keeps the order of the set's iteration and, within each id, puts the
        // credit check before the debit check.
        return listaCriticas;
    }
}
