package br.gov.pe.tce.sagres.importacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Chave lida do arquivo intermediário que identifica um registro da
 * <code>classeAlvo</code> lido anteriormente na mesma importação: o atributo
 * <code>mapeamento</code> desse registro deve ser igual ao valor lido.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AtributoChave {

    int inicio();

    int fim();

    Class classeAlvo() default void.class;

    String mapeamento();

    String nomeCampo();
}
