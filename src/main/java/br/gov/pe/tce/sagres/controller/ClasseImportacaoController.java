/*
 * Controller for one import class record (ClasseImportacao). It holds the record set by the caller
 * and validates, removes or saves it through its own EntityManager, which the constructor opens
 * from the shared factory in Principal.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.ClasseImportacao;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.RollbackException;

import org.hibernate.HibernateException;

/**
 *
 * Controle de ClasseImportacao
 * 
 */
public class ClasseImportacaoController extends ControllerTCE<ClasseImportacao> {

    private ClasseImportacao classeImportacao;

    public ClasseImportacaoController() {
        super(Principal.entityManagerFactory.createEntityManager());
    }

    @Override
    public EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    @Override
    public Collection atualizarLista(Query query) {
        return super.atualizarLista(query);
    }

    /**
     * Passes the held record to the inherited validation and returns its result unchanged.
     */
    public String validateEntity() {
        return super.validateEntity(this.classeImportacao);
    }

    /**
     * The removal only becomes permanent at the next commit, for example through salvar.
     */
    public void remover() {
        super.getEntityManager().remove(classeImportacao);
    }

    /**
     * Records with no id are persisted, and the commit then writes every pending change, including
     * removals. Begin is called again at once, so the next edit or save finds an active
     * transaction.
     */
    public void salvar() throws RollbackException, HibernateException, Exception {
        if (classeImportacao != null && classeImportacao.getId() == null) {
            getEntityManager().persist(classeImportacao);
        }
        getEntityManager().getTransaction().commit();
        getEntityManager().getTransaction().begin();
    }

    public ClasseImportacao getClasseImportacao() {
        return classeImportacao;
    }

    public void setClasseImportacao(ClasseImportacao ci) {
        classeImportacao = ci;
    }

    /**
     * Empty, so the record keeps whatever state the caller gave it.
     */
    public void initialize() {
    }
}
