/*
 * Compresses the ordinary tables of the TCE schema in the Derby database, from a panel inside a
 * dialog. Executar clears the list, disables both buttons and starts a Manutencao worker. The
 * worker reads the table names from the Derby system catalog and runs SYSCS_COMPRESS_TABLE on each
 * in turn, stopping at the first failure; process appends one line per table on the event thread.
 * Progress changes reach propertyChange, which copies the worker's percentage into the bar. done
 * reports the count or the error and re-enables the buttons.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Manutenção do banco Derby: comprime as tabelas do esquema TCE.
 */
public class OpeManutencaoDerbyDB extends JPanel implements PropertyChangeListener {

    private Logger log = Logger.getLogger(OpeManutencaoDerbyDB.class);
    private JDialog jDialogPai;
    /**
     * Model behind jLTTabelas. It is cleared at the start of each run and appended to only from
     * process and done, which Swing runs on the event dispatch thread.
     */
    DefaultListModel<String> listaTabelas = new DefaultListModel<String>();
    /**
     * Worker of the latest run. propertyChange reads its progress, so it is assigned in executar
     * before the listener is registered.
     */
    private Manutencao manutencao;
    private JButton jBtExecutar;
    private JButton jBtFechar;
    private JList<String> jLTTabelas;
    private JScrollPane jScrollPane1;
    private JProgressBar jProgressBar1;

    public OpeManutencaoDerbyDB(JDialog pai) {
        jDialogPai = pai;
        initComponents();
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        jBtExecutar = new JButton();
        jBtFechar = new JButton();
        // Built on the shared model, so lines added to listaTabelas appear in the list at once.
        jLTTabelas = new JList<String>(listaTabelas);
        jScrollPane1 = new JScrollPane(jLTTabelas);
        jProgressBar1 = new JProgressBar();

        FormListener formListener = new FormListener();

        jBtExecutar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtExecutar.setMnemonic(KeyEvent.VK_F5);
        jBtExecutar.setText("Executar");
        jBtExecutar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        jProgressBar1.setStringPainted(true);
        jProgressBar1.setString("Clique em Executar para comprimir as tabelas do banco de dados.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar)));
    }

    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtExecutar) {
                executar();
            } else if (evt.getSource() == jBtFechar) {
                // Reachable only while the button is enabled, and executar disables it for the
                // whole run, so the dialog cannot close under a running compression.
                jDialogPai.dispose();
            }
        }
    }

    /**
     * Inicia a manutenção fora da thread da interface.
     */
    Manutencao executar() {
        listaTabelas.clear();
        jProgressBar1.setString("Aguarde! Comprimindo as tabelas...");
        // Both buttons stay disabled until done, so a second worker cannot start over the same
        // connection settings; done re-enables them on success and on failure alike.
        jBtExecutar.setEnabled(false);
        jBtFechar.setEnabled(false);
        // A new worker for every run, because a SwingWorker executes only once.
        manutencao = new Manutencao();
        manutencao.addPropertyChangeListener(this);
        manutencao.execute();
        return manutencao;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Called for every bound property of the worker, state changes included, so it re-reads
        // the current progress instead of inspecting evt.
        jProgressBar1.setValue(manutencao.getProgress());
    }

    /**
     * Comprime, uma a uma, as tabelas do esquema TCE (SYSCS_UTIL.SYSCS_COMPRESS_TABLE).
     *
     * @return os nomes das tabelas comprimidas
     */
    class Manutencao extends SwingWorker<List<String>, String> {

        @Override
        protected List<String> doInBackground() throws Exception {
            List<String> tabelas = new ArrayList<String>();
            // Opens a connection of its own with the logged-in user's credentials; desconecta in
            // the finally block releases it even when a table fails.
            ManipulaBD mBD = new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(), Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
            try {
                // TABLETYPE 'T' keeps only user tables and leaves views and system tables out.
                // ORDER BY makes the compression order, and so the list order, alphabetical.
                ResultSet rs = mBD.consulta("SELECT t.TABLENAME FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID"
                        + " WHERE s.SCHEMANAME = 'TCE' AND t.TABLETYPE = 'T' ORDER BY t.TABLENAME");
                while (rs.next()) {
                    tabelas.add(rs.getString(1));
                }
                rs.close();
                // Prepared once and reused with only the table name rebound. The third argument,
                // 1, selects Derby's sequential compression mode.
                CallableStatement comprimir = mBD.getConnection().prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('TCE', ?, 1)");
                for (int i = 0; i < tabelas.size(); i++) {
                    comprimir.setString(1, tabelas.get(i));
                    comprimir.execute();
                    publish("Tabela TCE." + tabelas.get(i) + " comprimida.");
                    // Percentage after each table. With 8 tables the third gives 3*100/8 = 37 by
                    // integer division, and only the last reaches 100. With no tables the loop
                    // never runs, so there is no division by zero and the progress stays 0.
                    setProgress((i + 1) * 100 / tabelas.size());
                }
            } finally {
                mBD.desconecta();
            }
            return tabelas;
        }

        @Override
        protected void process(List<String> linhas) {
            for (String linha : linhas) {
                jProgressBar1.setString(linha);
                listaTabelas.addElement(linha);
            }
        }

        @Override
        protected void done() {
            try {
                // get() returns the list from doInBackground, or throws an ExecutionException
                // wrapping what doInBackground threw.
                jProgressBar1.setString("Manutenção concluída: " + get().size() + " tabela(s) comprimida(s).");
            } catch (Exception e) {
                log.error("Erro na manutenção do banco de dados.", e);
                // The cause here is the database error raised inside doInBackground, shown to the
                // user in the list.
                listaTabelas.addElement("Não foi possível concluir a manutenção: " + e.getCause().getMessage());
                jProgressBar1.setString("Manutenção interrompida por erro.");
            }
            jBtExecutar.setEnabled(true);
            jBtFechar.setEnabled(true);
        }
    }
}
