/*
 * Swing panel that runs a monthly data import in two stages: reading into an open JPA transaction,
 * then committing it when the user presses Incorporar. Each constructor begins the transaction and
 * starts InicializaMapeamentoDireto, a thread that loads existing records of thirteen entity
 * classes into per-class maps keyed by id or number. The import button waits for that thread
 * before handing the shared controller, widgets and message lists to a background Tarefa. Progress
 * events from Tarefa, and after the commit from ExecutaPosIncorporacao, all reach propertyChange,
 * which picks its source by whether tarefa is null. Closing by button or by window rolls back any
 * transaction still active.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.controller.ClasseImportacaoController;
import br.gov.pe.tce.sagres.entity.v2022.Balancete;
import br.gov.pe.tce.sagres.entity.v2022.ClasseImportacao;
import br.gov.pe.tce.sagres.entity.v2022.CodigoUF;
import br.gov.pe.tce.sagres.entity.v2022.CredorDevedor;
import br.gov.pe.tce.sagres.entity.v2022.DetalheBalancete;
import br.gov.pe.tce.sagres.entity.v2022.Empresa;
import br.gov.pe.tce.sagres.entity.v2022.GrupoConta;
import br.gov.pe.tce.sagres.entity.v2022.ItemLancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2022.LancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2022.MovimentoCredorDevedor;
import br.gov.pe.tce.sagres.entity.v2022.PlanoContas;
import br.gov.pe.tce.sagres.entity.v2022.TipoCredor;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.utilssagres.RelatorioExportacao;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.MesclarTabelas;
import br.gov.pi.tce.sagres.utils.TceJPanel;
import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Acts as the property listener for both background workers so that their progress updates the
 * shared progress bar; the panel's reading period (month and year) comes from
 * Principal.unidadeGestora at construction.
 */
public class OpeImportacao extends TceJPanel implements PropertyChangeListener {

    /**
     * Controller padrão das tabelas, contendo as operações de banco de dados.
     */
    ClasseImportacaoController controller = new ClasseImportacaoController();
    /**
     * Log da aplicação.
     */
    private Logger log = Logger.getLogger(OpeImportacao.class);
    /**
     * Started by each constructor; jBtImportarDadosActionPerformed polls its concluido flag before
     * creating a Tarefa.
     */
    private InicializaMapeamentoDireto inicializaMapeamentoDireto;
    /**
     * Passed by reference to Tarefa and printed by imprimirInconsistencias; the panel itself never
     * clears it.
     */
    private List<String> listaInconsistencia = new ArrayList<String>();
    /**
     * Passed by reference to Tarefa and printed by imprimirHistorico, in the same way as
     * listaInconsistencia.
     */
    private List<String> listaHistorico = new ArrayList<String>();
    /**
     * Static handle to the open panel: it is set by each constructor and cleared to null when the
     * panel is closed by button or by window.
     */
    public static OpeImportacao opeImportacao = null;
    /**
     * Non-null while the reading worker is the source of progress events;
     * jBTIncorporarActionPerformed sets it to null so that propertyChange switches to
     * executaPosIncorporacao.
     */
    private Tarefa tarefa;
    private ExecutaPosIncorporacao executaPosIncorporacao;
    private JButton jBTIncorporar;
    private JButton jBtFechar;
    private JButton jBtImportarDados;
    private JButton jBtImprimir;
    private JCheckBox jCBIgnorarDuplicidade;
    private JCheckBox jCBImportarComPausa;
    private JList jLTHistorico;
    private JList jLTInconsistencia;
    private JPanel jPNHistorico;
    private JPanel jPNInconsistencia;
    private JPanel jPNSumario;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private List<ClasseImportacao> listClasseImportacao;
    private JScrollPane masterScrollPane;
    private JTable masterTable;
    /**
     * Holds the ClasseImportacao query built in initComponents; jBtImportarDadosActionPerformed
     * declares its own local query, so this field is not reused there.
     */
    private Query query;
    private BindingGroup bindingGroup;

    /**
     * Order matters here: initComponents must come before redefineColunas, because the table
     * columns exist only once the binding is in place, and the parent must be set before
     * addListenerWindowClosing, which attaches its listener to that parent.
     */
    public OpeImportacao(JDialog pai) {
        super(Principal.unidadeGestora.getMesReferencia().shortValue(), Principal.unidadeGestora.getAnoReferencia().shortValue());

        initComponents();

        // At design time there is no controller query and no transaction, so the panel can be
        // shown in a GUI builder without a database.
        if (!Beans.isDesignTime()) {
            controller.getEntityManager().getTransaction().begin();
        }

        opeImportacao = this;

        super.setjDialogPai(pai, controller);

        // The mapping thread receives the same EntityManager, so its queries run inside the
        // transaction that was just begun.
        inicializaMapeamentoDireto = new InicializaMapeamentoDireto(controller.getEntityManager());
        inicializaMapeamentoDireto.start();


        redefineColunas();

        controlaSelecaoMasterTable();

        addListenerWindowClosing();
    }

    /**
     * Same start-up sequence as the JDialog constructor, except that the parent is registered as a
     * JFrame.
     */
    public OpeImportacao(JFrame pai) {
        super(Principal.unidadeGestora.getMesReferencia().shortValue(), Principal.unidadeGestora.getAnoReferencia().shortValue());

        initComponents();

        if (!Beans.isDesignTime()) {
            controller.getEntityManager().getTransaction().begin();
        }

        opeImportacao = this;

        super.setJFramePai(pai, controller);

        inicializaMapeamentoDireto = new InicializaMapeamentoDireto(controller.getEntityManager());
        inicializaMapeamentoDireto.start();

        redefineColunas();

        controlaSelecaoMasterTable();

        addListenerWindowClosing();
    }

    @Override
    public void setAlteracaoPendente(boolean verificaAlteracaoPendente) {
        super.setAlteracaoPendente(verificaAlteracaoPendente);
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Only rows with indicadorImportacao = 'S' are listed, in ordemImportacao order, and that
        // order decides the table rows that Tarefa receives.
        query = Beans.isDesignTime() ? null : controller.getEntityManager().createQuery("SELECT g FROM ClasseImportacao g where g.indicadorImportacao = 'S' order by ordemImportacao");
        // Wrapping the result in an observable list lets the READ_WRITE binding repaint rows when
        // the worker changes situacao, registrosLidos or valor on the entities.
        listClasseImportacao = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(query.getResultList());
        jBtImprimir = new javax.swing.JButton();
        jBtImportarDados = new javax.swing.JButton();
        jBtFechar = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPNSumario = new javax.swing.JPanel();
        masterScrollPane = new javax.swing.JScrollPane();
        masterTable = new javax.swing.JTable();
        jPNHistorico = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jLTHistorico = new javax.swing.JList();
        jPNInconsistencia = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jLTInconsistencia = new javax.swing.JList();
        jCBImportarComPausa = new javax.swing.JCheckBox();
        jBTIncorporar = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        jCBIgnorarDuplicidade = new javax.swing.JCheckBox();

        FormListener formListener = new FormListener();

        jBtImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir.png"))); // NOI18N
        jBtImprimir.setMnemonic(KeyEvent.VK_F12);
        jBtImprimir.setText("Imprimir");
        jBtImprimir.addActionListener(formListener);

        jBtImportarDados.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar.png"))); // NOI18N
        jBtImportarDados.setMnemonic(KeyEvent.VK_F5);
        jBtImportarDados.setText("Importar Dados");
        jBtImportarDados.addActionListener(formListener);

        jBtFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        masterTable.setAutoCreateRowSorter(true);
        masterTable.getTableHeader().setReorderingAllowed(false);
        // The five column bindings below are added in the order Ordem, Nome do Arquivo, Situação,
        // Registros, Valor, and redefineColunas sizes them by those indexes 0 to 4; every column
        // is set non-editable, so the table only displays data.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, listClasseImportacao, masterTable);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${ordemImportacao}"));
        columnBinding.setColumnName("Ordem");
        columnBinding.setColumnClass(Long.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${nomeArquivo}"));
        columnBinding.setColumnName("Nome do Arquivo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${situacao}"));
        columnBinding.setColumnName("Situação");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${registrosLidos}"));
        columnBinding.setColumnName("Registros");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);

        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${valor}"));
        columnBinding.setColumnName("Valor");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        masterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        masterScrollPane.setViewportView(masterTable);

        javax.swing.GroupLayout jPNSumarioLayout = new javax.swing.GroupLayout(jPNSumario);
        jPNSumario.setLayout(jPNSumarioLayout);
        jPNSumarioLayout.setHorizontalGroup(
                jPNSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 814, Short.MAX_VALUE).addGroup(jPNSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPNSumarioLayout.createSequentialGroup().addContainerGap().addComponent(masterScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 766, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(38, Short.MAX_VALUE))));
        jPNSumarioLayout.setVerticalGroup(
                jPNSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 352, Short.MAX_VALUE).addGroup(jPNSumarioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPNSumarioLayout.createSequentialGroup().addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(masterScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 335, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap())));

        jTabbedPane1.addTab("Sumário", new javax.swing.ImageIcon(getClass().getResource("/img/graficos.png")), jPNSumario); // NOI18N

        jScrollPane1.setViewportView(jLTHistorico);

        javax.swing.GroupLayout jPNHistoricoLayout = new javax.swing.GroupLayout(jPNHistorico);
        jPNHistorico.setLayout(jPNHistoricoLayout);
        jPNHistoricoLayout.setHorizontalGroup(
                jPNHistoricoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPNHistoricoLayout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 804, Short.MAX_VALUE)));
        jPNHistoricoLayout.setVerticalGroup(
                jPNHistoricoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPNHistoricoLayout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE).addContainerGap()));

        jTabbedPane1.addTab("Histórico", new javax.swing.ImageIcon(getClass().getResource("/img/lancamentos.png")), jPNHistorico); // NOI18N

        jScrollPane2.setViewportView(jLTInconsistencia);

        javax.swing.GroupLayout jPNInconsistenciaLayout = new javax.swing.GroupLayout(jPNInconsistencia);
        jPNInconsistencia.setLayout(jPNInconsistenciaLayout);
        jPNInconsistenciaLayout.setHorizontalGroup(
                jPNInconsistenciaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPNInconsistenciaLayout.createSequentialGroup().addContainerGap().addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE).addContainerGap()));
        jPNInconsistenciaLayout.setVerticalGroup(
                jPNInconsistenciaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPNInconsistenciaLayout.createSequentialGroup().addContainerGap().addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE).addContainerGap()));

        jTabbedPane1.addTab("Inconsistências", new javax.swing.ImageIcon(getClass().getResource("/img/remover.png")), jPNInconsistencia); // NOI18N

        // Starts checked; its state is read by Tarefa, which receives the checkbox itself.
        jCBImportarComPausa.setSelected(true);
        jCBImportarComPausa.setText("Importar com pausa");

        jBTIncorporar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/incorporar.png"))); // NOI18N
        jBTIncorporar.setText("Incorporar");
        // Stays disabled until enabled by something outside this file's handlers; Tarefa receives
        // this button.
        jBTIncorporar.setEnabled(false);
        jBTIncorporar.addActionListener(formListener);

        jProgressBar1.setString("Aguarde! Processando...");

        jCBIgnorarDuplicidade.setText("Ignorar Registros Duplicados");
        // The checkbox is handed to Tarefa, which decides how duplicates are treated; nothing in
        // this file reads its state.
        jCBIgnorarDuplicidade.setToolTipText("Escolher esta opção, fará com que o sistema antes de inserir, verifique se a informação já existe, e caso sim, ignore a informação.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCBImportarComPausa)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jBtImportarDados)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jBTIncorporar, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jBtImprimir)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jTabbedPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 819, Short.MAX_VALUE)
                                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCBIgnorarDuplicidade)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jBtImportarDados, jBtImprimir});
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(jCBIgnorarDuplicidade)
                                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jBtImprimir)
                                .addComponent(jBtImportarDados)
                                .addComponent(jBTIncorporar)
                                .addComponent(jCBImportarComPausa))
                        .addContainerGap())
        );

        // Binds the group that contains the table binding.
        bindingGroup.bind();
    }

    /**
     * Single listener shared by the four buttons; it routes each event by comparing its source
     * with each button, and ignores any other source.
     */
    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == jBtImprimir) {
                OpeImportacao.this.jBtImprimirActionPerformed(evt);
            } else if (evt.getSource() == jBtImportarDados) {
                OpeImportacao.this.jBtImportarDadosActionPerformed(evt);
            } else if (evt.getSource() == jBtFechar) {
                OpeImportacao.this.jBtFecharActionPerformed(evt);
            } else if (evt.getSource() == jBTIncorporar) {
                OpeImportacao.this.jBTIncorporarActionPerformed(evt);
            }
        }
    }

    /**
     * Responsável por iniciar o método de importação
     * @param evt 
     */
    private void jBtImportarDadosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtImportarDadosActionPerformed
        try {
            int numTentativas = 0;
            // Waits at most 200 tries of 200 ms, so about 40 seconds, for the mapping thread, and
            // then goes on even if it has not finished.
            while (inicializaMapeamentoDireto.getConcluido() == false && numTentativas < 200) {
                Thread.sleep(200);
                numTentativas++;
            }

            //Descarta a leitura anterior que não foi incorporada.
            controller.reiniciarTransacao();
            // Clears the pending-change flag because the discarded reading no longer needs
            // confirmation when the panel closes.
            super.setAlteracaoPendente(false);

            short mes = Principal.unidadeGestora.getMesReferencia();
            // The named query returns a count for the reference month; any positive count stops
            // the import here.
            Query query = controller.getEntityManager().createNamedQuery("LancamentoContabil.mesExiste");
            query.setParameter("mes", mes);
            Long existeMesCadastrado = (Long) query.getSingleResult();
            if (existeMesCadastrado > 0) {
                String[] opcoes = {"OK"};
                // The dialog offers only "OK", so it can return only 0 (OK) or CLOSED_OPTION; both
                // lead to the return below, and existing data for the month therefore always
                // blocks the reading.
                int resp = JOptionPane.showOptionDialog(this,
                        "Existem dados cadastrados para o mês informado. Solicito a exclusão dos dados antigos para prosseguir.\n"
                        + "Menu > Dados > Tratamento de Dados \n"
                        + "Selecione a opção 'Excluir dados Importados' e clicar no botão 'Executar'",
                        "Efetuar exclusão dos dados",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        opcoes,
                        "Não");

                if (resp == 0 || resp == JOptionPane.CLOSED_OPTION) {
                    return;
                }
            }

            //Define botoes de opcao
            String[] opcoes = {"Sim", "Não"};
            // Returns 0 for "Sim", 1 for "Não" and CLOSED_OPTION (-1) when the dialog is closed;
            // only 0 goes on.
            int resp = JOptionPane.showOptionDialog(this,
                    "O processo de importação irá ler todos os dados contidos nos arquivos,\ne somente após clicar em 'Incorporar' os dados serão gravados.\nDeseja efetuar a leitura dos dados agora?",
                    "Efetuar leitura dos dados...",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    "Não");
            if (resp != 0) {//0 é igual a SIM.
                return;
            }

            // Tarefa gets the shared controller, the mapping thread and the live widgets and
            // lists, so it works on the same transaction and updates this panel directly.
            tarefa = new Tarefa(  log, controller, opeImportacao, inicializaMapeamentoDireto,
                    jCBIgnorarDuplicidade, jCBImportarComPausa, jBTIncorporar, jLTHistorico,
                    jLTInconsistencia, listaInconsistencia, listaHistorico,
                    listClasseImportacao, jProgressBar1 );
            // Must be registered before execute so that the first progress events reach
            // propertyChange while tarefa is still non-null.
            tarefa.addPropertyChangeListener(this);
            tarefa.execute();

        } catch (Exception ex) {
            // Any failure here, including an interrupted wait, is only logged and no dialog is
            // shown.
            log.error(OpeImportacao.class.getName(), ex);
        }
}//GEN-LAST:event_jBtImportarDadosActionPerformed

    /**
     * Evento que fecha a janela, desfazendo a transação ativa.
     * @param evt 
     */
private void jBtFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtFecharActionPerformed
    // The rollback and close happen only when the inherited cancelarOperacao returns true.
    if (super.cancelarOperacao()) {
        // The check avoids calling rollback when the transaction was already committed by
        // Incorporar or was never begun at design time.
        if (controller.getEntityManager().getTransaction().isActive()) {
            controller.getEntityManager().getTransaction().rollback();
            controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
        }

        opeImportacao = null;
        // A frame parent takes precedence; the dialog is disposed only when no frame was set.
        if (super.getJFramePai() != null) {
            super.getJFramePai().dispose();
        } else if (super.getjDialogPai() != null) {
            super.getjDialogPai().dispose();
        }
    }
}//GEN-LAST:event_jBtFecharActionPerformed

    /**
     * Evento que decide entre as duas possibilidades de imprimir 
     * (Lista de Inconsistencias e Historico)
     * @param evt 
     */
private void jBtImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtImprimirActionPerformed
    //Define botoes de opcao
    String[] opcoes = {"Lista de Inconsistências", "Histórico"};
    int resp = JOptionPane.showOptionDialog(this,
            "O que você deseja imprimir?",
            "Selecione o relatório...",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            opcoes,
            "Lista de Inconsistências");

    // 0 is the first option (inconsistencies) and 1 the second (history); closing the dialog gives
    // -1 and prints nothing.
    if (resp == 0) {
        imprimirInconsistencias();
    } else if (resp == 1) {
        imprimirHistorico();
    }
}//GEN-LAST:event_jBtImprimirActionPerformed

    /**
     * Prepara a lista de históricos da tarefa de importacao para ser
     * enviada ao método imprimirGenerico.
     */
private void imprimirHistorico() {
    imprimirGenerico(listaHistorico);
}

    /**
     * Prepara a lista de inconsistencias da tarefa de importacao para ser
     * enviada ao método imprimirGenerico.
     */
private void imprimirInconsistencias() {
    imprimirGenerico(listaInconsistencia);
}

    /**
     * Responsável por imprimir a lista solicitada em um relatório.
     * Método Genérico para imprimir várias listas.
     * @param lista Lista que será impressa.
     */
private void imprimirGenerico(List<String> lista) {
    // An empty or null list returns quietly without opening any report or message.
    if (lista == null || lista.size() == 0) {
        return;
    }

    try {
        // Each message string becomes one RelatorioExportacao row of the report data source.
        Collection<RelatorioExportacao> relatorioExportacao = new ArrayList();

        for (String s : lista) {
            relatorioExportacao.add(new RelatorioExportacao(s));
        }

        ColecaoDataSource colecaoDataSource = new ColecaoDataSource(relatorioExportacao);

        Map<Object, Object> parametros = new HashMap();

        parametros.put("UGESTORA", Principal.unidadeGestora.getDescricao());
        // Concatenating the shorts month and year gives, for example, month 3 and year 2022 ->
        // "3/2022", with no zero padding.
        parametros.put("COMPETENCIA", "" + Principal.unidadeGestora.getMesReferencia() + "/" + Principal.unidadeGestora.getAnoReferencia());

        ExibeRelThread exibeRel = new ExibeRelThread("relProcessamentoExp");
        exibeRel.exibeRelatorioSemConexao(colecaoDataSource, "reports/relProcessamentoExp", parametros, true);
        // The report is shown through ExibeRelThread, which is given the progress bar shared with
        // the import workers.
        exibeRel.start(jProgressBar1);

    } catch (Exception e) {
        e.printStackTrace();

        log.error("\n\n Erro ao gerar o relatório da importação.", e);
        JOptionPane.showMessageDialog(this, "Não foi possível gerar o relatório.\n" + e.getMessage(), "Erro...", JOptionPane.ERROR_MESSAGE);
    }
}

    /**
     * Salva os dados no banco de dados após a importação.
     * @param evt 
     */
private void jBTIncorporarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBTIncorporarActionPerformed
    try {
        // Commits everything read by Tarefa into the transaction begun at construction; after this
        // no transaction is begun again in this file, so the import button is later disabled by
        // ExecutaPosIncorporacao.
        controller.getEntityManager().getTransaction().commit();
        controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
        super.setAlteracaoPendente(false);

        JOptionPane.showMessageDialog(this, "Importação concluída com sucesso.", "Sucesso...", JOptionPane.INFORMATION_MESSAGE);

        // Nulling tarefa before starting the new worker makes propertyChange read progress from
        // executaPosIncorporacao from now on; the field is assigned before execute, so it is set
        // when the first event arrives.
        tarefa = null;
        executaPosIncorporacao = new ExecutaPosIncorporacao();
        executaPosIncorporacao.addPropertyChangeListener(this);
        executaPosIncorporacao.execute();

    } catch (PersistenceException e) {
        e.printStackTrace();

        log.error("\n\n Erro ao efetuar commit da importação.", e);
        JOptionPane.showMessageDialog(this, "Não foi possível concluir a importação dos dados.\nVerifique o log do sistema e entre em contato com o Departamento de Informática do TCE.", "Erro...", JOptionPane.ERROR_MESSAGE);

        jBtFechar.setEnabled(true);
    }
}//GEN-LAST:event_jBTIncorporarActionPerformed

    /**
     * Método que automatiza o tamanho das colunas.
     */
private void redefineColunas() {
    // Indexes follow the binding order in initComponents: Ordem 70, Nome do Arquivo 190, Situação
    // 80, Registros 80, Valor 100.
    masterTable.getColumnModel().getColumn(0).setPreferredWidth(70);
    masterTable.getColumnModel().getColumn(1).setPreferredWidth(190);
    masterTable.getColumnModel().getColumn(2).setPreferredWidth(80);
    masterTable.getColumnModel().getColumn(3).setPreferredWidth(80);
    masterTable.getColumnModel().getColumn(4).setPreferredWidth(100);

    MesclarTabelas mesclar = new MesclarTabelas();
    // Every column gets the same MesclarTabelas instance as its renderer.
    for (int i = 0; i < masterTable.getModel().getColumnCount(); i++) {
        masterTable.getColumnModel().getColumn(i).setCellRenderer(mesclar);
    }

}

    /**
     * Adiciona o evento de fechamento da janela, que desfaz a transação
     * ativa.
     */
@Override
public void addListenerWindowClosing() {
    // The listener goes on whichever parent was set, the frame first; if neither is set, no
    // closing handler is added.
    if (super.getJFramePai() != null) {
        super.getJFramePai().addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                // Closing the window clears the static handle and discards any reading not yet
                // incorporated, in the same way as the Fechar button but without asking
                // cancelarOperacao.
                opeImportacao = null;
                if (controller.getEntityManager().getTransaction().isActive()) {
                    controller.getEntityManager().getTransaction().rollback();
                    controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
                }
            }
        });
    } else if (super.getjDialogPai() != null) {
        super.getjDialogPai().addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                opeImportacao = null;
                if (controller.getEntityManager().getTransaction().isActive()) {
                    controller.getEntityManager().getTransaction().rollback();
                    controller.getEntityManager().setFlushMode(FlushModeType.AUTO);
                }
            }
        });
    }
}

    /**
     * @return Janela que contém esta classe.
     */
public JFrame getJFrame() {
    return super.getJFramePai();
}

    /**
     * Método que efetua verificação quando há uma mudança de estados
     * no método de importação.
     * @param evt 
     */
public void propertyChange(PropertyChangeEvent evt) {
    // Runs for every property event of the active worker, including state changes, not only
    // progress changes.
    int progress = 0;

    // The source is chosen by tarefa: non-null means the reading worker, null means the
    // post-incorporation worker.
    if (tarefa != null) {
        progress = tarefa.getProgress();
    } else {
        progress = executaPosIncorporacao.getProgress();
    }

    // Progress 0 shows an indeterminate bar with a waiting text; any other value shows a
    // determinate bar. For example, Tarefa at 100 gives the text asking to click Incorporar and a
    // bar value of 100.
    if (progress == 0) {
        if (tarefa != null) {
            jProgressBar1.setString("Aguarde! Processando...");
        } else {
            jProgressBar1.setString("Aguarde! Executando processo pós incorporação...");
        }
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setIndeterminate(true);
    } else {
        jProgressBar1.setIndeterminate(false);

        if (tarefa != null) {
            jProgressBar1.setString("Concluído! Caso não tenha erros/inconsistências clique em Incorporar.");
        } else {
            // Text shown for the post-incorporation worker once its progress moves past 0.
            jProgressBar1.setString("Importação concluída!");
        }
        jProgressBar1.setValue(progress);
    }
}

    /**
     * Sem efeito: a seleção na master table não é controlada.
     */
public void controlaSelecaoMasterTable(){
}

    /**
     * Responsável por efetuar processamento paralelo após a 
     * incorporação dos dados.
     */
class ExecutaPosIncorporacao extends SwingWorker<Void, Void> {

    @Override
    protected Void doInBackground() throws Exception {
        setProgress(0);

        jBtFechar.setEnabled(false);
        // This text is replaced at once by the next line, so the one that stays is "Processo
        // terminado." until propertyChange writes its own text.
        jProgressBar1.setString("Aguarde! Processando informações pós importação...");

        jProgressBar1.setString("Processo terminado.");
        jBtFechar.setEnabled(true);
        setProgress(100);
        // Both Incorporar and Importar Dados end up disabled, so a panel whose data has been
        // committed cannot start another reading.
        jBTIncorporar.setEnabled(false);
        jBtImportarDados.setEnabled(false);

        return null;
    }
}

    /**
     * Responsável por unir os registros dos cadastros de empresa, codigoUF
     * e outros que já existem no banco para que valide as associaçoes com estes
     * repositórios em memória.
     */
class InicializaMapeamentoDireto extends Thread {

    private Map<Class, Map<Object, Object>> matriz = null;
    private EntityManager em = null;
    /**
     * Volatile because it is written by this thread and polled from the event thread by
     * jBtImportarDadosActionPerformed.
     */
    private volatile boolean concluido = false;
    private Logger log = Logger.getLogger(InicializaMapeamentoDireto.class);
    /**
     * Thirteen classes; preencheMatriz runs a query for twelve of them and gives
     * ItemLancamentoContabil an empty map.
     */
    Class[] entidadeMapDireto = new Class[]{Empresa.class, CodigoUF.class,
        TipoCredor.class, PlanoContas.class, Balancete.class, LancamentoContabil.class,
        ItemLancamentoContabil.class, CredorDevedor.class, DetalheBalancete.class,
        UnidadeGestora.class, UnidadeGestoraAdm.class, GrupoConta.class, MovimentoCredorDevedor.class
    };

    public InicializaMapeamentoDireto(EntityManager em) {
        this.em = em;
    }

    /**
     * Método genérico que recebe um nome de consulta e retorna a lista
     * com seus resultados.
     * @param namedQuery Consulta a ser executada.
     * @return Lista com resultados.
     */
    private List pegaLista(String namedQuery) {
        // The named query must exist for the entity, or createNamedQuery throws and this thread
        // ends before concluido is set.
        return em.createNamedQuery(namedQuery).getResultList();
    }

    //Acessará a lista do banco de mapeamento direto e preencherá a matriz de mapeamento direto
    @Override
    public void run() {
        // The map is created before the loop, so getMatriz returns null only until run starts.
        this.matriz = new HashMap<Class, Map<Object, Object>>();
        // Keeps the import button disabled while the maps are loading, and it is enabled again
        // only after every class succeeds.
        jBtImportarDados.setEnabled(false);

        // A null EntityManager ends the thread with an exception; concluido stays false, so the
        // import handler waits its full 40 seconds.
        if (em == null) {
            throw new IllegalArgumentException("O atributo EntityManager da classe InicializaMapeamentoDireto não pode ser nulo.");
        }

        for (int i = 0; i < entidadeMapDireto.length; i++) {
            //Para verificar qual está sendo processada num momento...
            jProgressBar1.setString(entidadeMapDireto[i].getName());

            preencheMatriz(entidadeMapDireto[i]);
        }
        // Set only after every class has its map, so a caller that sees true can read matriz
        // completely.
        concluido = true;
        jBtImportarDados.setEnabled(true);
    }

    /**
     * Método responsável por decidir qual método de captura deve ser usado,
     * se o método com a chave id ou o método com a chave Número.
     * @param nomeClasse Nome da entidade.
     * @return "True" se trata-se de uma tabela que usa como base o número
     * ao invés de um ID. "False" se não.
     */
    private boolean isTabelaInterna(String nomeClasse) {
        boolean interna = false;

        if (nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.v2022.Empresa")
                || nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.v2022.TipoCredor")
                || nomeClasse.equalsIgnoreCase("br.gov.pe.tce.sagres.entity.v2022.GrupoConta")) {

            interna = true;
        }

        return interna;
    }

    /**
     * Preenche a matriz com os registros da entidade, indexados pelo id
     * ou pelo número.
     * @param classe 
     */
    private void preencheMatriz(Class classe) {
        List lista = null;
        Method metodoGet;
        boolean tabelaInterna = isTabelaInterna(classe.getName());
        Map<Object, Object> resultado = new HashMap<Object, Object>();

        //ItemLancamentoContabil não é mapeado e fica com um mapa vazio.
        if (classe.getSimpleName().equals("ItemLancamentoContabil")) {
            this.matriz.put(classe, resultado);
            return;
        }

        if (tabelaInterna == false) {
            lista = pegaLista(classe.getSimpleName() + ".orderById");
        } else {
            lista = pegaLista(classe.getSimpleName() + ".orderByNumero");
        }


        // The map is created a second time here, so the one made before the early return is only
        // used for ItemLancamentoContabil.
        resultado = new HashMap<Object, Object>();
        // The getter is looked up again for each record; a reflection failure skips only that
        // record, and the loop goes on with the rest.
        for (Object o : lista) {
            try {
                if (tabelaInterna == false) {
                    metodoGet = classe.getMethod("getId");
                } else {
                    metodoGet = classe.getMethod("getNumero");
                }

                // A HashMap keeps one entity per key, so a later record with the same id or number
                // replaces the earlier one in query order; a null key is also allowed.
                resultado.put(metodoGet.invoke(o), o);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            } catch (NoSuchMethodException ex) {
                // NoSuchMethodException means the entity has no getId or getNumero matching its
                // group in isTabelaInterna; it is the only case that is logged through log4j.
                log.error("Erro ao obter o número da classe retornada pela consulta. Verifique a documentação no cabeçalho da classe para implementar este padrao de mapeamento direto.", ex);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }

        this.matriz.put(classe, resultado);
    }

    /**
     * Returns the live map built by run, not a copy; it is complete only once getConcluido returns
     * true.
     */
    public Map<Class, Map<Object, Object>> getMatriz() {
        return this.matriz;
    }

    public boolean getConcluido() {
        return this.concluido;
    }
}
}
