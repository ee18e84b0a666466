package br.gov.pe.tce.sagres.utilssagres;

/**
 * Uma linha das listas impressas (histórico, inconsistências).
 */
public class RelatorioExportacao {

    private String descricao;

    public RelatorioExportacao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
