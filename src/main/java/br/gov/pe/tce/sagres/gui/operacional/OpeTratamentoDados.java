/*
 * Deletes the rows of seven entities imported for the managing unit's current month and year, in
 * one JPA transaction on a worker thread. The user must tick the single option and answer Sim to a
 * confirmation. excluirDadosImportados then disables the buttons and starts an Exclusao worker,
 * which runs the EXCLUSOES bulk deletes in array order and publishes one count line per entity to
 * the history list. propertyChange keeps the bar indeterminate while progress is 0 and fills it at
 * 100. done shows the total or the error and re-enables the buttons.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Tratamento dos dados da competência: exclusão dos dados importados.
 */
public class OpeTratamentoDados extends JPanel implements PropertyChangeListener {

    /**
     * Shared where-clause suffix. The alias o and the :mes and :ano names must match the
     * parameters bound in doInBackground.
     */
    private static final String DA_COMPETENCIA = " o where o.mesReferencia = :mes and o.anoReferencia = :ano";
    /**
     * Exclusões na ordem das chaves estrangeiras: filhas antes das mães. O movimento
     * credor/devedor lê mês e ano do arquivo, então também saem os ligados às contas e credores do mês.
     */
    private static final String[][] EXCLUSOES = {
        {"MovimentoCredorDevedor", "delete from MovimentoCredorDevedor o where (o.mesReferencia = :mes and o.anoReferencia = :ano)"
            + " or o.planoContas.id in (select p.id from PlanoContas p where p.mesReferencia = :mes and p.anoReferencia = :ano)"
            + " or o.credorDevedor.id in (select c.id from CredorDevedor c where c.mesReferencia = :mes and c.anoReferencia = :ano)"},
        {"DetalheBalancete", "delete from DetalheBalancete" + DA_COMPETENCIA},
        {"ItemLancamentoContabil", "delete from ItemLancamentoContabil" + DA_COMPETENCIA},
        {"Balancete", "delete from Balancete" + DA_COMPETENCIA},
        {"LancamentoContabil", "delete from LancamentoContabil" + DA_COMPETENCIA},
        {"CredorDevedor", "delete from CredorDevedor" + DA_COMPETENCIA},
        {"PlanoContas", "delete from PlanoContas" + DA_COMPETENCIA}};

    private Logger log = Logger.getLogger(OpeTratamentoDados.class);
    private JDialog jDialogPai;
    /**
     * Model of the history list, cleared at each run and filled only from process and done on the
     * event thread.
     */
    DefaultListModel<String> listaHistorico = new DefaultListModel<String>();
    /**
     * Worker of the latest run, read by propertyChange.
     */
    private Exclusao exclusao;
    private JPanel jPNOpcoes;
    private JRadioButton jRBExcluirDados;
    private JButton jBtExecutar;
    private JButton jBtFechar;
    private JList<String> jLTHistorico;
    private JScrollPane jScrollPane1;
    private JProgressBar jProgressBar1;

    public OpeTratamentoDados(JDialog pai, Principal principal) {
        jDialogPai = pai;
        initComponents();
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        jPNOpcoes = new JPanel();
        jRBExcluirDados = new JRadioButton("Excluir dados Importados");
        jBtExecutar = new JButton();
        jBtFechar = new JButton();
        jLTHistorico = new JList<String>(listaHistorico);
        jScrollPane1 = new JScrollPane(jLTHistorico);
        jProgressBar1 = new JProgressBar();

        FormListener formListener = new FormListener();

        jPNOpcoes.setBorder(BorderFactory.createTitledBorder("Opções"));
        // competencia() is evaluated here, when the panel is built; the tooltip and the initial
        // bar text keep that value.
        jRBExcluirDados.setToolTipText("Exclui os dados importados na competência " + competencia() + ".");
        jPNOpcoes.add(jRBExcluirDados);

        jBtExecutar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtExecutar.setMnemonic(KeyEvent.VK_F5);
        jBtExecutar.setText("Executar");
        jBtExecutar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        jProgressBar1.setStringPainted(true);
        jProgressBar1.setString("Competência " + competencia());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jPNOpcoes, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addComponent(jPNOpcoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtExecutar)
                        .addComponent(jBtFechar)));
    }

    /**
     * Month and year are joined without padding: month 3 of 2022 gives "3/2022".
     */
    private static String competencia() {
        return Principal.unidadeGestora.getMesReferencia() + "/" + Principal.unidadeGestora.getAnoReferencia();
    }

    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtExecutar) {
                jBtExecutarActionPerformed();
            } else if (evt.getSource() == jBtFechar) {
                jDialogPai.dispose();
            }
        }
    }

    /**
     * Confirma a opção escolhida e a executa.
     */
    private void jBtExecutarActionPerformed() {
        // Nothing runs unless the option is ticked; the user only gets an informational message.
        if (!jRBExcluirDados.isSelected()) {
            JOptionPane.showMessageDialog(this, "Selecione a opção 'Excluir dados Importados'.", "Tratamento de Dados", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String[] opcoes = {"Sim", "Não"};
        // "Não" is the initial choice, so pressing Enter at once cancels the deletion.
        int resp = JOptionPane.showOptionDialog(this,
                "Todos os dados importados da competência " + competencia() + " serão excluídos.\nDeseja continuar?",
                "Excluir dados importados...",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                opcoes,
                "Não");
        // Index 0 is "Sim". Closing the dialog returns CLOSED_OPTION (-1) and deletes nothing.
        if (resp == 0) {
            excluirDadosImportados();
        }
    }

    /**
     * Inicia a exclusão dos dados importados fora da thread da interface.
     */
    Exclusao excluirDadosImportados() {
        listaHistorico.clear();
        // The buttons stay disabled until done, so the dialog cannot close and no second deletion
        // can start mid-transaction.
        jBtExecutar.setEnabled(false);
        jBtFechar.setEnabled(false);
        // A new worker for every run, because a SwingWorker executes only once.
        exclusao = new Exclusao();
        exclusao.addPropertyChangeListener(this);
        exclusao.execute();
        return exclusao;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The first events, such as the change to STARTED, arrive while progress is 0 and make the
        // bar indeterminate. The only other value the worker sets is 100, in its finally block.
        if (exclusao.getProgress() == 0) {
            jProgressBar1.setString("Aguarde! Excluindo os dados...");
            jProgressBar1.setIndeterminate(true);
        } else {
            jProgressBar1.setIndeterminate(false);
            jProgressBar1.setValue(exclusao.getProgress());
        }
    }

    /**
     * Exclui, numa transação, as linhas das entidades importadas na competência.
     *
     * @return o total de linhas excluídas
     */
    class Exclusao extends SwingWorker<Integer, String> {

        @Override
        protected Integer doInBackground() throws Exception {
            // Uses an EntityManager of its own, separate from other screens, closed in the finally
            // block.
            EntityManager em = Principal.entityManagerFactory.createEntityManager();
            int total = 0;
            try {
                // All seven deletes share this transaction, so they take effect together or not at
                // all.
                em.getTransaction().begin();
                for (String[] comando : EXCLUSOES) {
                    // Bulk deletes bypass the persistence context and cascades, so only the
                    // EXCLUSOES order keeps references valid. executeUpdate returns the number of
                    // rows removed.
                    int excluidas = em.createQuery(comando[1])
                            .setParameter("mes", Principal.unidadeGestora.getMesReferencia())
                            .setParameter("ano", Principal.unidadeGestora.getAnoReferencia())
                            .executeUpdate();
                    total += excluidas;
                    // For example "Balancete: 12 registro(s) excluído(s).", shown in the history
                    // as soon as process runs.
                    publish(comando[0] + ": " + excluidas + " registro(s) excluído(s).");
                }
                em.getTransaction().commit();
            } finally {
                // The transaction is still active here only if a delete or the commit threw;
                // rollback then undoes every delete already run. After a successful commit it is
                // no longer active.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
                // Set in finally, so the bar leaves indeterminate mode whether the run succeeded
                // or failed.
                setProgress(100);
            }
            return total;
        }

        @Override
        protected void process(List<String> linhas) {
            for (String linha : linhas) {
                listaHistorico.addElement(linha);
            }
        }

        @Override
        protected void done() {
            try {
                // get() returns the summed counts. For example, 12 rows in one entity and 30 in
                // another, with none elsewhere, give 42.
                String mensagem = "Exclusão concluída: " + get() + " registro(s) excluído(s) da competência " + competencia() + ".";
                listaHistorico.addElement(mensagem);
                jProgressBar1.setString(mensagem);
            } catch (Exception e) {
                log.error("Erro ao excluir os dados importados.", e);
                // The message can say nothing was deleted because the finally block rolled back
                // the whole transaction.
                listaHistorico.addElement("Não foi possível excluir os dados; nada foi excluído. " + e.getCause());
                jProgressBar1.setString("Exclusão interrompida por erro.");
            }
            jBtExecutar.setEnabled(true);
            jBtFechar.setEnabled(true);
        }
    }
}
