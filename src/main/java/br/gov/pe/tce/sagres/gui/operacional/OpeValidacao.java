/*
 * Runs the Validador over the managing unit's data for its current month and year on a worker
 * thread, then lists the messages it returns. validar clears the list, disables the buttons and
 * starts a Validacao worker with an EntityManager of its own. propertyChange keeps the bar
 * indeterminate while progress is 0 and fills it when the worker sets 100 at the end. done shows
 * each message, or a single line when there are none, and re-enables the buttons.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.exportacao.Validador;
import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.EntityManager;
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
 * Valida os dados cadastrados na competência da unidade gestora e lista as críticas.
 */
public class OpeValidacao extends JPanel implements PropertyChangeListener {

    private Logger log = Logger.getLogger(OpeValidacao.class);
    private JDialog jDialogPai;
    /**
     * Model of the message list, cleared at each run and filled only from done on the event
     * thread.
     */
    DefaultListModel<String> listaCriticas = new DefaultListModel<String>();
    /**
     * Worker of the latest run, read by propertyChange.
     */
    private Validacao validacao;
    private JButton jBtValidar;
    private JButton jBtFechar;
    private JList<String> jLTCriticas;
    private JScrollPane jScrollPane1;
    private JProgressBar jProgressBar1;

    public OpeValidacao(JDialog pai) {
        jDialogPai = pai;
        initComponents();
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        jBtValidar = new JButton();
        jBtFechar = new JButton();
        jLTCriticas = new JList<String>(listaCriticas);
        jScrollPane1 = new JScrollPane(jLTCriticas);
        jProgressBar1 = new JProgressBar();

        FormListener formListener = new FormListener();

        jBtValidar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtValidar.setMnemonic(KeyEvent.VK_F5);
        jBtValidar.setText("Validar");
        jBtValidar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        // Month and year are read once here, when the panel is built.
        jProgressBar1.setString("Clique em Validar para conferir os dados da competência " + Principal.unidadeGestora.getMesReferencia() + "/" + Principal.unidadeGestora.getAnoReferencia() + ".");
        jProgressBar1.setStringPainted(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // This layout adds explicit container and related gaps instead of enabling automatic gaps.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jBtValidar)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap());
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtValidar)
                        .addComponent(jBtFechar))
                .addContainerGap());
    }

    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtValidar) {
                validar();
            } else if (evt.getSource() == jBtFechar) {
                jDialogPai.dispose();
            }
        }
    }

    /**
     * Inicia a validação fora da thread da interface.
     */
    Validacao validar() {
        listaCriticas.clear();
        // The buttons stay disabled until done, so the dialog cannot close and no second
        // validation can start meanwhile.
        jBtValidar.setEnabled(false);
        jBtFechar.setEnabled(false);
        // A new worker for every run, because a SwingWorker executes only once.
        validacao = new Validacao();
        validacao.addPropertyChangeListener(this);
        validacao.execute();
        return validacao;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The first state events arrive with progress 0 and make the bar indeterminate. The worker
        // sets no value but 100, in its finally block.
        if (validacao.getProgress() == 0) {
            jProgressBar1.setString("Aguarde! Validando os dados...");
            jProgressBar1.setIndeterminate(true);
        } else {
            jProgressBar1.setIndeterminate(false);
            jProgressBar1.setValue(validacao.getProgress());
        }
    }

    /**
     * Roda o Validador num EntityManager próprio e mostra as críticas ao terminar.
     */
    class Validacao extends SwingWorker<List<String>, Void> {

        @Override
        protected List<String> doInBackground() throws Exception {
            // The EntityManager is closed in the finally block even if the Validador throws.
            EntityManager em = Principal.entityManagerFactory.createEntityManager();
            try {
                // The messages are returned as they are and reach done through get().
                return new Validador(em, Principal.unidadeGestora).validar();
            } finally {
                em.close();
                // Set in finally, so the bar leaves indeterminate mode after a failure too.
                setProgress(100);
            }
        }

        @Override
        protected void done() {
            try {
                // get() rethrows a failure of doInBackground as an ExecutionException, which the
                // catch below handles.
                List<String> criticas = get();
                for (String critica : criticas) {
                    listaCriticas.addElement(critica);
                }
                // An empty result still adds one placeholder line, so the user can tell the run
                // finished; the bar still reports 0 messages.
                if (criticas.isEmpty()) {
                    listaCriticas.addElement("Nenhuma crítica foi encontrada.");
                }
                jProgressBar1.setString("Validação concluída: " + criticas.size() + " crítica(s).");
            } catch (Exception e) {
                log.error("Erro ao validar os dados.", e);
                listaCriticas.addElement("Não foi possível validar os dados: " + e.getCause());
                jProgressBar1.setString("Validação interrompida por erro.");
            }
            jBtValidar.setEnabled(true);
            jBtFechar.setEnabled(true);
        }
    }
}
