/*
 * A Swing panel, placed in a parent frame, that asks for a reference month and year and opens a
 * report for that period. The fields start with the reference period of Principal.unidadeGestora.
 * Visualizar calls preparar, which checks the input and copies the base parameters, adding the
 * year, the month and a FILTRO condition. It then builds an ExibeRelThread with its JDBC
 * connection already open, and visualizar starts that thread. The progress bar is the status line
 * for all of these steps. The static relGeral points to the open panel until the frame closes or
 * fechar runs.
 */
package br.gov.pe.tce.sagres.gui.reports;

import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.log4j.Logger;

/**
 * Escolha da competência (mês e ano) de um relatório sobre os dados da UG.
 * Os relatórios com consulta própria recebem no parâmetro FILTRO a condição
 * de ano e mês montada com atributoAno e atributoMes.
 */
public class RelGeral extends JPanel {

    /**
     * Set in the constructor only after initComponents has finished. Reset to null by the parent's
     * windowClosing listener and by fechar.
     */
    public static RelGeral relGeral = null;
    private Logger log = Logger.getLogger(RelGeral.class);
    private JFrame jFramePai;
    private String relatorio;
    /**
     * Base report parameters; preparar copies them on each click and never writes into this map.
     */
    private Map parametros;
    /**
     * Passed to ExibeRelThread.setQuery; null or blank keeps the query stored in the .jrxml.
     */
    private String query;
    /**
     * Column names written verbatim into the FILTRO condition; the same applies to atributoMes.
     */
    private String atributoAno;
    private String atributoMes;
    private JLabel jLbMes;
    private JLabel jLbAno;
    JTextField jTFMes;
    JTextField jTFAno;
    private JButton jBtVisualizar;
    private JButton jBtFechar;
    private JProgressBar jProgressBar1;

    public RelGeral(JFrame pai, String relatorio, Map parametros, String query, String atributoAno, String atributoMes) {
        this.jFramePai = pai;
        this.relatorio = relatorio;
        this.parametros = parametros;
        this.query = query;
        this.atributoAno = atributoAno;
        this.atributoMes = atributoMes;
        initComponents();
        relGeral = this;
        // Clears the static reference when the user closes the frame with its window button rather
        // than with Fechar.
        pai.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                relGeral = null;
            }
        });
    }

    public JFrame getJFrame() {
        return jFramePai;
    }

    private void initComponents() {
        jLbMes = new JLabel("Mês:");
        jLbAno = new JLabel("Ano:");
        // String concatenation turns the numeric reference month and year into the initial field
        // text.
        jTFMes = new JTextField("" + Principal.unidadeGestora.getMesReferencia(), 3);
        jTFAno = new JTextField("" + Principal.unidadeGestora.getAnoReferencia(), 5);
        jBtVisualizar = new JButton();
        jBtFechar = new JButton();
        jProgressBar1 = new JProgressBar();

        FormListener formListener = new FormListener();

        jBtVisualizar.setIcon(new ImageIcon(getClass().getResource("/img/imprimir.png"))); // NOI18N
        jBtVisualizar.setMnemonic(KeyEvent.VK_F12);
        jBtVisualizar.setText("Visualizar");
        jBtVisualizar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        jProgressBar1.setStringPainted(true);
        // The bar doubles as a message line: preparar writes validation messages here, and
        // ExibeRelThread spins it while working and clears it when finished.
        jProgressBar1.setString("Informe a competência e clique em Visualizar.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Month and year fields sit in one row; the bar stretches from 400 pixels to the full
        // width; the buttons are aligned to the trailing edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLbMes)
                        .addComponent(jTFMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLbAno)
                        .addComponent(jTFAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jBtVisualizar)
                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // The bar has a fixed height of 32 pixels, with an unrelated-size gap before the buttons.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLbMes)
                        .addComponent(jTFMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLbAno)
                        .addComponent(jTFAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtVisualizar)
                        .addComponent(jBtFechar)));
    }

    private class FormListener implements java.awt.event.ActionListener {

        /**
         * A single listener serves both buttons, so the action is chosen by which component fired
         * the event.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtVisualizar) {
                visualizar();
            } else if (evt.getSource() == jBtFechar) {
                fechar();
            }
        }
    }

    private void visualizar() {
        try {
            // A null result means the input was rejected and preparar has already shown the
            // message.
            ExibeRelThread exibeRel = preparar();
            if (exibeRel != null) {
                exibeRel.start(jProgressBar1);
            }
        } catch (Exception e) {
            log.error("Erro ao abrir a conexão do relatório " + relatorio, e);
            jProgressBar1.setString("Não foi possível conectar ao banco de dados: " + e.getMessage());
        }
    }

    /**
     * Relatório pronto para preencher com a competência informada.
     *
     * @return null se o mês ou o ano não são válidos
     */
    ExibeRelThread preparar() throws Exception {
        Short mes;
        Short ano;
        try {
            // Whitespace is trimmed first, so " 7 " becomes 7. Text such as "abc" or "40000",
            // which is beyond the Short range, throws NumberFormatException.
            mes = Short.valueOf(jTFMes.getText().trim());
            ano = Short.valueOf(jTFAno.getText().trim());
        } catch (NumberFormatException e) {
            // Both values are zeroed even when only the year was bad, so the range check below
            // always rejects a parse failure.
            mes = 0;
            ano = 0;
        }
        // Examples: month 13 with year 2020 passes; month 0, month 14 or a negative year is
        // rejected.
        if (mes < 1 || mes > 13 || ano < 1) {
            jProgressBar1.setString("Informe o mês (1 a 13) e o ano da competência.");
            return null;
        }
        Map p = new HashMap(parametros);
        p.put("ANO_REFERENCIA", ano);
        p.put("MES_REFERENCIA", mes);
        // With year 2020 and month 3, this becomes "<atributoAno> = 2020 AND <atributoMes> = 3".
        p.put("FILTRO", atributoAno + " = " + ano + " AND " + atributoMes + " = " + mes);
        ExibeRelThread exibeRel = new ExibeRelThread(relatorio);
        // ExibeRelThread appends ".jrxml" to this path. The connection is opened here on the UI
        // thread, and the report thread closes it when it finishes.
        exibeRel.exibeRelatorioTabelas("reports/" + relatorio, p, Principal.URL_BANCO_UG, Principal.DRIVER_BANCO,
                Login.configDB.getUsuario(), Login.configDB.getSenha());
        // Must run before start, because preencher reads the query only once the thread is
        // running.
        exibeRel.setQuery(query);
        return exibeRel;
    }

    void fechar() {
        // dispose fires windowClosed, not windowClosing, so the listener above never runs here and
        // the reference must be cleared explicitly.
        relGeral = null;
        jFramePai.dispose();
    }
}
