/*
 * Validates one PlanoContas record against the unidadeGestora held statically by Principal and
 * returns each failure as a readable message. The controller works on an EntityManager that it
 * opens when it is built.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.PlanoContas;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *
 * Controle de PlanoContas
 * 
 */
public class PlanoContasController extends ControllerTCE<PlanoContas> {

    /**
     * Opens a new EntityManager from Principal's shared factory, so that factory must exist before
     * any controller is constructed.
     */
    public PlanoContasController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    /**
     * Four independent checks each add at most one message, so a record yields zero to four
     * messages, and an empty list means it passed. A null year or month throws
     * NullPointerException through shortValue. A null natureza or tipo just fails its own check.
     */
    public List<String> validacaoPlanoContas(PlanoContas planoContas, EntityManager em) {
        List<String> listaCriticas = new ArrayList<String>();
        if (planoContas.getAnoReferencia().shortValue() != Principal.unidadeGestora.getAnoReferencia().shortValue()) {
            listaCriticas.add(new StringBuffer("O ano de referência do Plano de Contas (").append(planoContas.toString()).append(") é diferente do ano de referência da unidade gestora.").toString());
        }

        // With the gestora's month at 6, months 0 and 7 are rejected and months 1 to 6 pass.
        if ((planoContas.getMesReferencia().shortValue() < 1) || (planoContas.getMesReferencia().shortValue() > Principal.unidadeGestora.getMesReferencia().shortValue())) {
            listaCriticas.add(new StringBuffer("O mês de referência do Plano de Contas (").append(planoContas.toString()).append(") é inválido.").toString());
        }

        if (!"C".equals(planoContas.getNatureza()) && !"D".equals(planoContas.getNatureza())) {
            listaCriticas.add(new StringBuffer("Natureza do Plano de Contas (").append(planoContas.toString()).append(") é inválida.").toString());
        }

        if (!"A".equals(planoContas.getTipo()) && !"S".equals(planoContas.getTipo())) {
            listaCriticas.add(new StringBuffer("Tipo do Plano de Contas (").append(planoContas.toString()).append(") é inválido. Informe A (analítica) ou S (sintética).").toString());
        }
        return listaCriticas;
    }
}
