/*
 * Manages management-unit code records (CodigoUGestora) through an EntityManager supplied by the
 * caller, unlike the other controllers. One held record is loaded by code, saved or removed. Every
 * write goes through a transaction that is committed and then reopened, so an active transaction
 * is expected on every call that commits or rolls back.
 */
package br.gov.pe.tce.sagres.controller;

import br.gov.pe.tce.sagres.entity.v2022.CodigoUGestora;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.RollbackException;

import org.hibernate.HibernateException;

/**
 *
 * Controle de CodigoUGestora
 * 
 */
public class CodigoUGestoraController {

    private CodigoUGestora codigoUGestora;
    private EntityManager entityManager;

    /**
     * The caller owns the EntityManager and its transaction state; this class only commits, rolls
     * back and begins on it.
     */
    public CodigoUGestoraController(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
        return this.entityManager;
    }

    public Collection atualizarLista(Query query) {
        // Rolling back discards any unsaved changes in the current transaction before the query
        // runs. Each result is then refreshed so it reflects database values, not cached ones.
        getEntityManager().getTransaction().rollback();
        getEntityManager().getTransaction().begin();

        Collection data = query.getResultList();
        for (Object entity : data) {
            getEntityManager().refresh(entity);
        }
        return data;
    }

    public void remover() {
        getEntityManager().remove(codigoUGestora);
    }

    /**
     * Same save pattern as the other controllers: persist when the id is null, then commit and
     * reopen the transaction.
     */
    public void salvar() throws RollbackException, HibernateException, Exception {
        if (codigoUGestora != null && codigoUGestora.getIdCodUGestora() == null) {
            getEntityManager().persist(codigoUGestora);
        }
        getEntityManager().getTransaction().commit();
        getEntityManager().getTransaction().begin();
    }

    public CodigoUGestora getCodigoUGestora() {
        return codigoUGestora;
    }

    public void setCodigoUGestora(CodigoUGestora ge) {
        this.codigoUGestora = ge;
    }

    public void carregaCodigoUGestora(String codigoUG) {
        try {
            // Cleared first, so if the lookup fails the field stays null rather than keeping the
            // previous record.
            this.codigoUGestora = null;
            // Only records with liberada = false match. setMaxResults(1) takes the first row when
            // several match. Every exception is printed and swallowed, so callers must test
            // getCodigoUGestora() for null.
            this.codigoUGestora = (CodigoUGestora) this.getEntityManager().createQuery("From CodigoUGestora where codigoUG = :codigoUG and liberada = false" ).setParameter("codigoUG", codigoUG).setMaxResults(1).getSingleResult();
        } catch (NoResultException n) {
            n.printStackTrace();
        } catch (NonUniqueResultException n) {
            n.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
