package br.gov.pi.tce.sagres.utils.objdatasource;

import java.util.Collection;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Fonte de dados de relatório sobre uma coleção de objetos: cada campo do
 * relatório é lido do getter de mesmo nome.
 */
public class ColecaoDataSource extends JRBeanCollectionDataSource {

    public ColecaoDataSource(Collection<?> colecao) {
        super(colecao);
    }
}
