package br.gov.pe.tce.sagres.importacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Associação com um registro já cadastrado no banco (tabelas internas):
 * o valor lido nas posições <code>inicio</code> a <code>fim</code> é
 * convertido em <code>typeParametroMapeamento</code> e comparado ao atributo
 * <code>mapeamento</code> da <code>classeAlvo</code>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MapeamentoDireto {

    int inicio();

    int fim();

    String mapeamento();

    Class typeParametroMapeamento();

    Class classeAlvo();

    String nomeCampo();
}
