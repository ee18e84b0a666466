/*
 * Checks a ledger balance record (Balancete) for internal consistency and returns a list of
 * Portuguese error messages, empty when nothing is wrong. It first recomputes the final balance
 * from the opening balance and the credit and debit totals, according to the account's nature. It
 * then compares the record's totals with the summed detail rows stored for it. Each check adds at
 * most one message and never stops the other check.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.Balancete;
import br.gov.pe.tce.sagres.entity.v2022.DetalheBalancete;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *
 * Controle de Balancete
 * 
 */
public class BalanceteController extends ControllerTCE<Balancete> {

    /**
     * Each controller instance opens its own EntityManager from the shared factory held by
     * Principal.
     */
    public BalanceteController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }    
    
    /**
     * A null balancete gives an empty list. The balance check runs only when all four amounts are
     * present, and it then also needs getPlanoContas() to be non-null.
     */
    public List<String> validarBalancete(Balancete balancete) {
        List<String> listaCriticas = new ArrayList<String>();
        if (balancete != null) {
            BigDecimal saldoInicial = balancete.getSaldoInicial();
            BigDecimal totalCredito = balancete.getTotalCredito();
            BigDecimal totalDebito = balancete.getTotalDebito();
            BigDecimal saldoFinal = balancete.getSaldoFinal();
            BigDecimal saldoFinalEsperado = BigDecimal.ZERO;
            
            // Saldo final deve ser igual a saldo inicial + crédito - débito ou saldo inicial + débito - crédito, de acordo com a natureza
            if ((saldoInicial != null) && (totalCredito != null) && (totalDebito != null) && (saldoFinal != null)) {
                // Nature "C" gives opening + credits − debits, and "D" gives opening + debits −
                // credits, both ignoring case. For example, nature C with opening 100, credits 50
                // and debits 30 expects 120. Any other nature leaves the expected value at zero,
                // so any non-zero final balance is flagged.
                if ("C".equalsIgnoreCase(balancete.getPlanoContas().getNatureza())) {
                    saldoFinalEsperado = saldoInicial.add(totalCredito);
                    saldoFinalEsperado = saldoFinalEsperado.subtract(totalDebito);
                } else if ("D".equalsIgnoreCase(balancete.getPlanoContas().getNatureza())) {
                    saldoFinalEsperado = saldoInicial.add(totalDebito);
                    saldoFinalEsperado = saldoFinalEsperado.subtract(totalCredito);
                }
                // compareTo ignores scale, so 120.00 and 120.0 count as equal here, where equals
                // would not.
                if (saldoFinal.compareTo(saldoFinalEsperado) != 0) {
                    listaCriticas.add(new StringBuffer("O Saldo final do balancete ").append(balancete.toString()).append(", está incorreto.").append("\nVerificar saldo inicial, débitos e créditos da conta.").toString());
                }
            }

            // Loads every detail row linked to this balancete's id through the controller's own
            // EntityManager.
            List<DetalheBalancete> detalhesBalancete = getEntityManager().createQuery(
                        "from DetalheBalancete where balancete.id = :balancete")
                    .setParameter("balancete", balancete.getId())
                    .getResultList();
            // With no detail rows the comparison is skipped, so a balancete without details never
            // gets this message.
            if (detalhesBalancete.size()>0) {
                BigDecimal somaDebito = BigDecimal.ZERO;
                BigDecimal somaCredito = BigDecimal.ZERO;
                for (DetalheBalancete detalheBalancete : detalhesBalancete) {
                    somaDebito = somaDebito.add(detalheBalancete.getTotalDebitos());
                    somaCredito = somaCredito.add(detalheBalancete.getTotalCreditos());                    
                }
                // One message covers a mismatch in either sum. For example, detail debits of 10 +
                // 20 = 30 against a totalDebito of 30 passes.
                if (somaDebito.compareTo(balancete.getTotalDebito())!=0 || somaCredito.compareTo(balancete.getTotalCredito())!=0) {
                    listaCriticas.add(new StringBuffer("O balancete ").append(balancete.toString()).append(", diverge dos valores informados em detalhe balancete.").append("\nVerificar se detalhe balancete está conciliada e se balancete está atualizado.").toString());
                }
            }
            
        }
        return listaCriticas;
    }
}
