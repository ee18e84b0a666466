/*
 * Swing panel that validates the logged-in unit's data for its reference month and year. When
 * validation returns no messages, it runs the export into an Exportar folder under the working
 * directory. The table starts with the ClasseExportacao rows flagged 'S' and is refilled from the
 * export's own table list after a successful run, while the list below it collects the log lines
 * or the validation messages. Gerar starts a Geracao worker; propertyChange turns the worker's
 * events into progress bar updates, and done fills the table, the log and the status on the event
 * thread. A static field points to the open panel and is reset by Fechar and by window closing.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.entity.v2022.ClasseExportacao;
import br.gov.pe.tce.sagres.exportacao.Exportacao;
import br.gov.pe.tce.sagres.exportacao.Validador;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ControllerTCE;
import br.gov.pi.tce.sagres.utils.MesclarTabelas;
import br.gov.pi.tce.sagres.utils.TceJPanel;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Valida os dados da competência e gera o arquivo com as informações para o TCE.
 */
public class OpeExportacao extends TceJPanel implements PropertyChangeListener {

    /**
     * The controller gets a fresh entity manager from the shared factory. The worker thread hands
     * that same manager to Validador and Exportacao.
     */
    ControllerTCE<ClasseExportacao> controller = new ControllerTCE<ClasseExportacao>(Principal.entityManagerFactory.createEntityManager());
    private Logger log = Logger.getLogger(OpeExportacao.class);
    /**
     * Set in the constructor, and reset to null both in fechar and in the listener added by
     * addListenerWindowClosing.
     */
    public static OpeExportacao opeExportacao = null;
    /**
     * The worker of the latest run. propertyChange reads its progress.
     */
    private Geracao geracao;
    List<ClasseExportacao> listClasseExportacao;
    /**
     * Backing model of the log list. gerar clears it at the start of each run.
     */
    DefaultListModel<String> listaLog = new DefaultListModel<String>();
    JButton jBtGerar;
    private JButton jBtFechar;
    private JTable masterTable;
    private JProgressBar jProgressBar1;
    private BindingGroup bindingGroup;

    public OpeExportacao(JDialog pai, Principal principal) {
        // Needs Principal.unidadeGestora and its month and year to be set, otherwise a
        // NullPointerException is thrown here.
        super(Principal.unidadeGestora.getMesReferencia().shortValue(), Principal.unidadeGestora.getAnoReferencia().shortValue());
        initComponents();
        opeExportacao = this;
        super.setjDialogPai(pai, controller);
        // Must follow initComponents, because the five columns exist only after
        // bindingGroup.bind() has installed the table model.
        redefineColunas();
        // Calls the override below, which adds the base listener plus one that clears
        // opeExportacao.
        addListenerWindowClosing();
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // Only rows whose indicadorExportacao is 'S' are loaded. Wrapping them in an observable
        // list lets the clear and addAll in done redraw the table through the binding.
        listClasseExportacao = ObservableCollections.observableList(controller.getEntityManager()
                .createQuery("From ClasseExportacao where indicadorExportacao = 'S'").getResultList());
        masterTable = new JTable();
        JScrollPane masterScrollPane = new JScrollPane(masterTable);
        JScrollPane jScrollPane1 = new JScrollPane(new JList<String>(listaLog));
        jProgressBar1 = new JProgressBar();
        jBtGerar = new JButton();
        jBtFechar = new JButton();

        FormListener formListener = new FormListener();

        jBtGerar.setIcon(new ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtGerar.setMnemonic(KeyEvent.VK_F5);
        jBtGerar.setText("Gerar");
        jBtGerar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        masterTable.getTableHeader().setReorderingAllowed(false);
        // READ binding: the table mirrors the list, and adicionaColuna makes every cell read-only.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, listClasseExportacao, masterTable);
        // The order of these columns must match the widths in redefineColunas: Nome 190, Situação
        // 80, Registros 80, Valor 120, Informações 250.
        adicionaColuna(jTableBinding, "${nomeClasse}", "Nome", String.class);
        adicionaColuna(jTableBinding, "${situacao}", "Situação", String.class);
        adicionaColuna(jTableBinding, "${registrosLidos}", "Registros", Integer.class);
        adicionaColuna(jTableBinding, "${valor}", "Valor", String.class);
        adicionaColuna(jTableBinding, "${informacoes}", "Informações", String.class);
        bindingGroup.addBinding(jTableBinding);
        masterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jProgressBar1.setString("Clique em Gerar para exportar a competência " + Principal.unidadeGestora.getMesReferencia() + "/" + Principal.unidadeGestora.getAnoReferencia() + ".");
        jProgressBar1.setStringPainted(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(masterScrollPane, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jBtGerar)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap());
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(masterScrollPane, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jBtGerar)
                        .addComponent(jBtFechar))
                .addContainerGap());

        bindingGroup.bind();
    }

    /**
     * Adds one read-only column, bound through an EL expression to a property of each row. It also
     * sets the header text and the column class used for rendering.
     */
    private void adicionaColuna(JTableBinding jTableBinding, String propriedade, String nome, Class classe) {
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create(propriedade));
        columnBinding.setColumnName(nome);
        columnBinding.setColumnClass(classe);
        columnBinding.setEditable(false);
    }

    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == jBtGerar) {
                gerar();
            } else if (evt.getSource() == jBtFechar) {
                fechar();
            }
        }
    }

    /**
     * Inicia a validação e a exportação fora da thread da interface.
     */
    Geracao gerar() {
        // Clears the previous run's log. Both buttons stay disabled until the worker's done
        // re-enables them.
        listaLog.clear();
        jBtGerar.setEnabled(false);
        jBtFechar.setEnabled(false);
        geracao = new Geracao();
        // The panel is registered before execute, so it also receives the worker's change to the
        // STARTED state.
        geracao.addPropertyChangeListener(this);
        geracao.execute();
        return geracao;
    }

    /**
     * Fecha a janela, desfazendo a transação ativa.
     */
    private void fechar() {
        // The isActive check prevents the IllegalStateException that rollback throws when no
        // transaction is active.
        if (controller.getEntityManager().getTransaction().isActive()) {
            controller.getEntityManager().getTransaction().rollback();
        }
        // The static handle is cleared before the dialog is disposed.
        opeExportacao = null;
        getjDialogPai().dispose();
    }

    private void redefineColunas() {
        // Five widths for the five bound columns. If the array were longer than the column count,
        // getColumn would throw ArrayIndexOutOfBoundsException.
        int[] larguras = {190, 80, 80, 120, 250};
        // One renderer instance is shared by every column.
        MesclarTabelas mesclar = new MesclarTabelas();
        for (int i = 0; i < larguras.length; i++) {
            masterTable.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]);
            masterTable.getColumnModel().getColumn(i).setCellRenderer(mesclar);
        }
    }

    @Override
    public void addListenerWindowClosing() {
        super.addListenerWindowClosing();
        // Clears the static handle when the dialog is closed from the window itself, a path that
        // does not go through fechar here.
        getjDialogPai().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                opeExportacao = null;
            }
        });
    }

    /**
     * @return Janela que contém esta classe.
     */
    public JFrame getJFrame() {
        return super.getJFramePai();
    }

    /**
     * Called for every property the worker fires, including state changes, not only progress.
     * While progress is 0 the bar shows the waiting text in indeterminate mode. After
     * setProgress(100), the bar switches to determinate mode and shows the value 100.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (geracao.getProgress() == 0) {
            jProgressBar1.setString("Aguarde! Validando os dados...");
            jProgressBar1.setIndeterminate(true);
        } else {
            jProgressBar1.setIndeterminate(false);
            jProgressBar1.setValue(geracao.getProgress());
        }
    }

    /**
     * Roda o Validador; sem críticas, gera o arquivo da exportação na pasta Exportar.
     */
    class Geracao extends SwingWorker<List<String>, Void> {

        private Exportacao exportacao;
        /**
         * Resolved once, when the worker is created, against the working directory at that moment.
         */
        private File pasta = new File("Exportar").getAbsoluteFile();

        @Override
        protected List<String> doInBackground() throws Exception {
            // This fires no event, because progress already starts at 0. The waiting text comes
            // from the state change to STARTED instead.
            setProgress(0);
            // Validation runs first. A non-empty list skips the export entirely and is returned
            // unchanged.
            List<String> criticas = new Validador(controller.getEntityManager(), Principal.unidadeGestora).validar();
            if (criticas.isEmpty()) {
                // Creates the folder and any missing parents. A folder that already exists is
                // simply reused.
                pasta.mkdirs();
                exportacao = new Exportacao(controller.getEntityManager(), pasta, Principal.unidadeGestora);
                exportacao.processar(jProgressBar1);
            }
            // Progress reaches 100 whether or not the export ran.
            setProgress(100);
            return criticas;
        }

        @Override
        protected void done() {
            try {
                // get() rethrows a failure of the worker wrapped in an ExecutionException, which
                // the catch below handles.
                List<String> criticas = get();
                if (criticas.isEmpty()) {
                    // exportacao is set in this run only when the list of messages is empty, so it
                    // is non-null on this branch. The table is then refilled in place from the
                    // export's tables.
                    listClasseExportacao.clear();
                    listClasseExportacao.addAll(exportacao.getListaTabelas());
                    for (String linha : exportacao.getListaLog()) {
                        listaLog.addElement(linha);
                    }
                    jProgressBar1.setString("Exportação concluída. Arquivo gerado na pasta " + pasta.getPath());
                } else {
                    // With 3 messages, this line reads "Foram encontradas 3 crítica(s)..." and is
                    // followed by one line per message.
                    listaLog.addElement("Foram encontradas " + criticas.size() + " crítica(s). Corrija os dados e gere novamente:");
                    for (String critica : criticas) {
                        listaLog.addElement(critica);
                    }
                    jProgressBar1.setString("Exportação não realizada: existem críticas nos dados.");
                }
            } catch (Exception e) {
                log.error("Erro ao gerar as informações para o TCE.", e);
                // Appends the string form of the cause, which is the worker's original exception,
                // including its class name.
                listaLog.addElement("Não foi possível gerar as informações: " + e.getCause());
                jProgressBar1.setString("Exportação interrompida por erro.");
            }
            // Reached in every outcome, so both buttons are usable again.
            jBtFechar.setEnabled(true);
            jBtGerar.setEnabled(true);
        }
    }
}
