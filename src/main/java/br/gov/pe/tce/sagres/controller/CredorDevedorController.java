/*
 * Checks creditor/debtor records through an EntityManager that each controller instance opens from
 * the shared factory in Principal. The validation method picks a rule by the record's type number
 * and collects readable error messages instead of throwing.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.CredorDevedor;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;
import br.gov.pi.tce.sagres.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *
 * Controle de Credor/Devedor
 * 
 */
public class CredorDevedorController extends ControllerTCE<CredorDevedor> {

    public CredorDevedorController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    /**
     * Returns the messages found, and an empty list when the record passes. Type numbers other
     * than 1, 2, 5 and 6 get no check and always yield an empty list.
     */
    public List<String> validacaoCredorDevedor(CredorDevedor credorDevedor) {
        List<String> listaCriticas = new ArrayList<String>();
        if (credorDevedor.getTipo().getNumero().intValue() == 1) {
            // The document field holds 14 characters, and positions 3 to 13 hold the 11-digit CPF,
            // e.g. "00012345678901" gives "12345678901". A shorter value makes substring throw
            // StringIndexOutOfBoundsException.
            if (!Utils.isCPFValido(credorDevedor.getCpfCnpj().substring(3, 14))) {
                listaCriticas.add(new StringBuffer("CPF do Credor/Devedor (").append(credorDevedor.toString()).append(") é inválido.").toString());
            }
        } else if (credorDevedor.getTipo().getNumero().intValue() == 2) {
            if (!Utils.isCNPJValido(credorDevedor.getCpfCnpj())) {
                listaCriticas.add(new StringBuffer("CNPJ do Credor/Devedor (").append(credorDevedor.toString()).append(") é inválido.").toString());
            }
        } else if (credorDevedor.getTipo().getNumero().intValue() == 5) {
            // Type 5 accepts only an all-zero CPF part, while type 6 below compares the whole
            // 14-character value.
            if (!credorDevedor.getCpfCnpj().substring(3, 14).equals("00000000000")) {
                listaCriticas.add(new StringBuffer("CPF do Credor/Devedor (").append(credorDevedor.toString()).append(") é inválido para o Tipo de Credor " + credorDevedor.getTipo().getNumero().toString()).toString());
            }
        } else if (credorDevedor.getTipo().getNumero().intValue() == 6) {
            if (!credorDevedor.getCpfCnpj().equals("00000000000000")) {
                listaCriticas.add(new StringBuffer("CNPJ do Credor/Devedor (").append(credorDevedor.toString()).append(") é inválido para o Tipo de Credor " + credorDevedor.getTipo().getNumero().toString()).toString());
            }
        }
        return listaCriticas;
    }
}
