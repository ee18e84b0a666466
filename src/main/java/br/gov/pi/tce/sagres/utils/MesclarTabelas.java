/*
 * Renders table cells with striped rows. It keeps everything the default renderer sets and changes
 * only the background.
 */
package br.gov.pi.tce.sagres.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderizador que alterna a cor de fundo das linhas da tabela.
 */
public class MesclarTabelas extends DefaultTableCellRenderer {

    private static final Color COR_LINHA_PAR = new Color(235, 240, 250);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component componente = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            // Rows 0, 2, 4 and so on get the light colour, and odd rows the table's own
            // background. Selected cells keep the selection colour set by the parent renderer.
            componente.setBackground(row % 2 == 0 ? COR_LINHA_PAR : table.getBackground());
        }
        return componente;
    }
}
