/*
 * Controller for the general registration record (CadastroGeral) being edited. Callers set the
 * entity, call initialize to stamp it with the current management unit's data, call
 * validateEntity, and then call salvar. Validation combines a CNPJ check with the inherited entity
 * validation. Saving persists new records and keeps a transaction open afterwards.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.CadastroGeral;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.utilssagres.UtilsSagres;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.RollbackException;

import org.hibernate.HibernateException;
import org.jdesktop.beansbinding.BindingGroup;

/**
 *
 * Controle de CadastroGeral
 *
 */
public class CadastroGeralController extends ControllerTCE<CadastroGeral> {

    /**
     * The record under edit; every method except the getter and setter reads it.
     */
    private CadastroGeral cadastroGeral;
    /**
     * Created with the controller and exposed through its getter; nothing in this class adds
     * bindings to it.
     */
    private BindingGroup bindingGroup = new BindingGroup();

    public CadastroGeralController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    public BindingGroup getBindingGroup() {
        return bindingGroup;
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    @Override
    public Collection atualizarLista(Query query) {
        return super.atualizarLista(query);
    }

    @Override
    public CadastroGeral atualizarObjeto(Query query) {
        return (CadastroGeral) super.atualizarObjeto(query);
    }

    /**
     * Returns null when there is no entity or when both checks pass; otherwise it returns the
     * messages found.
     */
    public String validateEntity() {

        if (cadastroGeral == null) {
            return null;
        }

        String output = "";

        // An empty or null CNPJ is accepted; only a non-empty value that fails
        // UtilsSagres.isCNPJValido is reported.
        if (cadastroGeral.getCnpj() != null && !cadastroGeral.getCnpj().equals("")
                && !UtilsSagres.isCNPJValido(cadastroGeral.getCnpj())) {
            output += "O CNPJ informado é inválido.\n";
        }

        // When both checks produce text, the CNPJ message comes first. For example, an invalid
        // CNPJ plus inherited message X gives "O CNPJ informado é inválido.\nX".
        String hValidator = super.validateEntity(this.cadastroGeral);
        if (output.equals("") && hValidator == null) {
            return null;
        } else if (!output.equals("") && hValidator == null) {
            return output;
        } else if (output.equals("") && hValidator != null) {
            return hValidator;
        } else {
            return output + hValidator;
        }
    }

    /**
     * Only a record with no id is persisted; an existing managed record is saved by the commit
     * alone. A transaction must already be active, and a new one is started straight after the
     * commit, so later edits always run inside a transaction.
     */
    public void salvar() throws RollbackException, HibernateException, Exception {

        if (cadastroGeral != null && cadastroGeral.getIdCadastroGeral() == null) {
            getEntityManager().persist(cadastroGeral);
        }
        getEntityManager().getTransaction().commit();
        getEntityManager().getTransaction().begin();
    }

    public CadastroGeral getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(CadastroGeral ap) {
        cadastroGeral = ap;
    }

    /**
     * cadastroGeral must be set first. The management unit and its reference year and month are
     * copied from Principal.unidadeGestora.
     */
    public void initialize() {
        cadastroGeral.setUnidadeGestora(Principal.unidadeGestora);
        cadastroGeral.setAnoReferencia(Principal.unidadeGestora.getAnoReferencia());
        cadastroGeral.setMesReferencia(Principal.unidadeGestora.getMesReferencia());
    }
}
