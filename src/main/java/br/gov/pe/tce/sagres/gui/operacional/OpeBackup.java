/*
 * Swing panel that copies the Derby database into a folder chosen by the user. Procurar opens a
 * chooser that accepts only folders and writes the chosen path into the text field. Executar
 * refuses a blank path; otherwise it disables both buttons and starts a Backup worker. The worker
 * opens its own connection, calls Derby's backup procedure and closes the connection. When the
 * worker ends, done shows the result or the cause of the failure in the progress bar and
 * re-enables the buttons, while Fechar simply disposes the dialog.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.CallableStatement;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Backup online do banco Derby numa pasta escolhida pelo usuário.
 */
public class OpeBackup extends JPanel {

    private Logger log = Logger.getLogger(OpeBackup.class);
    /**
     * The dialog that holds this panel; Fechar disposes it.
     */
    private JDialog jDialogPai;
    private JLabel jLbPasta;
    JTextField jTFPasta;
    private JButton jBtProcurar;
    private JButton jBtExecutar;
    private JButton jBtFechar;
    private JProgressBar jProgressBar1;

    public OpeBackup(JDialog pai) {
        jDialogPai = pai;
        initComponents();
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        jLbPasta = new JLabel("Pasta de destino:");
        jTFPasta = new JTextField(40);
        jBtProcurar = new JButton("Procurar...");
        jBtExecutar = new JButton();
        jBtFechar = new JButton();
        jProgressBar1 = new JProgressBar();

        FormListener formListener = new FormListener();

        jBtProcurar.addActionListener(formListener);

        jBtExecutar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtExecutar.setMnemonic(KeyEvent.VK_F5);
        jBtExecutar.setText("Executar");
        jBtExecutar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        // The progress bar doubles as the status line: its painted string carries the
        // instructions, the waiting notice and the final result.
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setString("Escolha a pasta onde a cópia do banco de dados será gravada.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jLbPasta)
                        .addComponent(jTFPasta)
                        .addComponent(jBtProcurar))
                .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLbPasta)
                        .addComponent(jTFPasta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jBtProcurar))
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar)));
    }

    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtProcurar) {
                jBtProcurarActionPerformed();
            } else if (evt.getSource() == jBtExecutar) {
                executar();
            } else if (evt.getSource() == jBtFechar) {
                jDialogPai.dispose();
            }
        }
    }

    private void jBtProcurarActionPerformed() {
        // The chooser opens at the path currently typed. Cancelling leaves the field unchanged.
        JFileChooser escolha = new JFileChooser(jTFPasta.getText());
        escolha.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        escolha.setDialogTitle("Pasta de destino do backup");
        if (escolha.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTFPasta.setText(escolha.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Inicia o backup fora da thread da interface.
     *
     * @return a tarefa iniciada, ou null se não há pasta escolhida
     */
    Backup executar() {
        // Blank or whitespace-only text is refused before anything is disabled. The buttons stay
        // usable, and null is returned with no worker started.
        if (jTFPasta.getText().trim().isEmpty()) {
            jProgressBar1.setString("Escolha antes a pasta de destino.");
            return null;
        }
        // Both buttons stay disabled until done re-enables them, which blocks a second backup or a
        // close through Fechar while the copy runs.
        jBtExecutar.setEnabled(false);
        jBtFechar.setEnabled(false);
        jProgressBar1.setString("Aguarde! Copiando o banco de dados...");
        // Indeterminate mode is used because the procedure call reports no intermediate progress.
        jProgressBar1.setIndeterminate(true);
        // Uses the same trimmed text that was just checked. A relative path is made absolute
        // later, against the working directory.
        Backup backup = new Backup(new File(jTFPasta.getText().trim()));
        // execute runs doInBackground on a worker thread and then calls done on the event dispatch
        // thread.
        backup.execute();
        return backup;
    }

    /**
     * Executa SYSCS_UTIL.SYSCS_BACKUP_DATABASE, que grava na pasta uma cópia do banco.
     */
    class Backup extends SwingWorker<File, Void> {

        private File pasta;

        Backup(File pasta) {
            this.pasta = pasta;
        }

        @Override
        protected File doInBackground() throws Exception {
            // Opens a separate JDBC connection with the credentials in Login.configDB and with
            // Principal's URL and driver.
            ManipulaBD mBD = new ManipulaBD(Login.configDB.getUsuario(), Login.configDB.getSenha(), Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
            try {
                // Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE takes the destination directory as its
                // only argument and writes the database copy under it.
                CallableStatement backup = mBD.getConnection().prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
                backup.setString(1, pasta.getAbsolutePath());
                backup.execute();
            } finally {
                mBD.desconecta();
            }
            // Returning the folder lets done show where the copy was written.
            return pasta;
        }

        @Override
        protected void done() {
            // Indeterminate mode is switched off before either the success or the failure message
            // is shown.
            jProgressBar1.setIndeterminate(false);
            try {
                // get() returns the folder when the backup succeeded. Otherwise it throws an
                // ExecutionException that wraps what doInBackground threw.
                jProgressBar1.setString("Backup concluído em " + get().getAbsolutePath() + ".");
                jProgressBar1.setValue(100);
            } catch (Exception e) {
                log.error("Erro no backup do banco de dados.", e);
                // getCause is the original error from the worker thread, and its message is what
                // the user sees.
                jProgressBar1.setString("Não foi possível fazer o backup: " + e.getCause().getMessage());
            }
            // Reached in both outcomes, so the buttons always come back.
            jBtExecutar.setEnabled(true);
            jBtFechar.setEnabled(true);
        }
    }
}
