package br.gov.pi.tce.sagres.utils;

import java.util.Collection;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Base dos controllers: guarda o EntityManager da tela e valida as entidades
 * pelas anotações de Bean Validation.
 */
public class ControllerTCE<T> {

    private static Validator validator;
    private EntityManager entityManager;

    public ControllerTCE(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Descarta a transação ativa e relê a consulta do banco.
     */
    public Collection atualizarLista(Query query) {
        reiniciarTransacao();
        Collection data = query.getResultList();
        for (Object entity : data) {
            getEntityManager().refresh(entity);
        }
        return data;
    }

    /**
     * Descarta a transação ativa e relê o único resultado da consulta.
     */
    public Object atualizarObjeto(Query query) {
        reiniciarTransacao();
        Object entity = query.getSingleResult();
        getEntityManager().refresh(entity);
        return entity;
    }

    /**
     * @return as mensagens de validação do objeto, uma por linha, ou null se é válido.
     */
    public String validateEntity(Object entity) {
        if (entity == null) {
            return null;
        }
        if (validator == null) {
            validator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        Set<ConstraintViolation<Object>> violacoes = validator.validate(entity);
        if (violacoes.isEmpty()) {
            return null;
        }
        StringBuilder mensagens = new StringBuilder();
        for (ConstraintViolation<Object> violacao : violacoes) {
            mensagens.append(violacao.getMessage()).append("\n");
        }
        return mensagens.toString();
    }

    /**
     * Descarta a transação ativa e começa outra.
     */
    public void reiniciarTransacao() {
        if (getEntityManager().getTransaction().isActive()) {
            getEntityManager().getTransaction().rollback();
        }
        getEntityManager().getTransaction().begin();
    }
}
