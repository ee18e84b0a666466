/*
 * Builds and runs the main window shown after login. The constructor stores the given
 * EntityManagerFactory and UnidadeGestora in public static fields. It then builds the toolbar,
 * status bar and menus, and commits a database version check. Menu items open a modal JDialog
 * through showJDialog or a report JFrame through showJFrame. The import, export and report items
 * first reuse a still-open static instance. Switching user or exiting closes the shared factory
 * before the window goes away, and private helpers sync UnidadeGestoraAdm and GRUPOCONTA rows
 * through JPA or JDBC via ManipulaBD.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.entity.v2022.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.v2022.CodigoUGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestoraAdm;
import br.gov.pe.tce.sagres.entity.v2022.VersaoBanco;
import br.gov.pe.tce.sagres.gui.cadastros.CadCadastroGeral;
import br.gov.pe.tce.sagres.gui.listener.ListenerGUIPrincipal;
import br.gov.pe.tce.sagres.gui.operacional.OpeBackup;
import br.gov.pe.tce.sagres.gui.operacional.OpeExportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeImportacao;
import br.gov.pe.tce.sagres.gui.operacional.OpeManutencaoDerbyDB;
import br.gov.pe.tce.sagres.gui.operacional.OpeTratamentoDados;
import br.gov.pe.tce.sagres.gui.operacional.OpeValidacao;
import br.gov.pe.tce.sagres.gui.reports.RelGeral;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Classe responsável por abrir a janela principal da aplicação
 */
public class Principal extends javax.swing.JFrame {

    /**
     * É o separador de pastas/diretórios utilizado pelo sistema operacional
     * Linux ou Windows.
     */
    public static final String SEPARADOR_DIRETORIO = System.getProperty("file.separator");
    /**
     * Objeto que gerencia o acesso a conexão com o banco de dados
     */
    public static EntityManagerFactory entityManagerFactory;
    /**
     * Armazena a unidade gestora que foi logada no sistema
     */
    public static UnidadeGestora unidadeGestora;
    /**
     * URL do banco de dados unidade gestora selecionada
     */
    public static String URL_BANCO_UG;
    /**
     * Driver de acesso ao banco de dados ( Ex: "org.apache.derby.jdbc.EmbeddedDriver" )
     */
    public static String DRIVER_BANCO;
    /**
     * Armazena a versão do Sistema
     */
    public static String VERSAO_SAGRES = "1.1";

    /** Criar uma nova tela <code>principal</code> e definir suas configurações */
    public Principal(EntityManagerFactory entityManagerFactory, UnidadeGestora ug, String usuario) {
        // The factory is stored before verificaAtualizacaoBanco runs, because that method opens
        // its EntityManager from this static field. It is also the factory that the exit and
        // user-switch actions close.
        Principal.entityManagerFactory = entityManagerFactory;

        // initComponents must run first because it creates the text fields filled below. It also
        // writes 1.0 into jTFVersao, which is replaced by VERSAO_SAGRES a few steps later.
        initComponents();

        //Setar Código UG, nome da UG e usuário logado.
        jTFCodigoUG.setText(ug.getCodigoUG());
        jTFNomeUG.setText(ug.getDescricao());
        // Month and year are joined as the unit returns them, so month 3 and year 2022 show as
        // 3/2022.
        jTFCompetencia.setText(ug.getMesReferencia() + "/" + ug.getAnoReferencia());
        jTFUsuario.setText(usuario);
        jTFVersao.setText(VERSAO_SAGRES);
        // pack() at the end of initComponents sized the window from the preferred sizes. This call
        // then maximizes it both horizontally and vertically.
        setExtendedState(MAXIMIZED_BOTH);
        // The listener receives this window so it can act on it when window events arrive. The
        // close button itself only disposes the frame, because initComponents set
        // DISPOSE_ON_CLOSE.
        addWindowListener(new ListenerGUIPrincipal(this));
        // The unit is published only after the fields are filled. The report actions and
        // existeCodigoUgAdm read it from this static field, so it must be set before any menu
        // action that needs it.
        unidadeGestora = ug;
        // Runs last in the constructor, so the version row is checked or created before the window
        // is used. A failure inside is caught and rolled back there, so the constructor still
        // completes.
        verificaAtualizacaoBanco();
    }

    /** Método que inicializa os componentes da tela principal */
    private void initComponents() {
        // Every component is created before any is configured, so the listeners and add calls
        // below never meet a null field.
        barraMenu = new JToolBar();
        botaoSairSistema = new JButton();
        botaoTrocarUsuario = new JButton();
        janelaPrincipal = new JPanel();
        jLbLogoTce = new JLabel();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTFCodigoUG = new JTextField();
        jTFNomeUG = new JTextField();
        jLabel2 = new JLabel();
        jTFUsuario = new JTextField();
        jLabel3 = new JLabel();
        jTFCompetencia = new JTextField();
        jLabel4 = new JLabel();
        jTFVersao = new JTextField();
        jMbMenuPrincipal = new JMenuBar();
        MenuSistema = new JMenu();
        jMIAlteracaoUsuarioUG = new JMenuItem();
        menuItemSairSistema = new JMenuItem();
        MenuInformes = new JMenu();
        jMNInformesGerais = new JMenu();
        jMIUnidadeGestora = new JMenuItem();
        MenuDados = new JMenu();
        jMIArquivosIntermediarios = new JMenuItem();
        jSeparator4 = new JSeparator();
        jMIGerarInformacoesTCE = new JMenuItem();
        jSeparator5 = new JSeparator();
        jMIValidarDados = new JMenuItem();
        jMITratamentoDados = new JMenuItem();
        jMIBackup = new JMenuItem();
        jMIManutencaoDerby = new JMenuItem();
        MenuRelatorios = new JMenu();
        jMNRelEspeciais = new JMenu();
        jMITabelasInternas = new JMenuItem();
        jMIRelPlanoContas = new JMenuItem();
        jMIRelLancamentoContabil = new JMenuItem();
        jMIRelItemLancamentoContabil = new JMenuItem();
        jMIRelCredorDevedor = new JMenuItem();
        jMIRelBalancete = new JMenuItem();
        jMIRelDetalheBalancete = new JMenuItem();
        MenuAjuda = new JMenu();
        jMISiteTCE = new JMenuItem();

        // Closing the frame only disposes it. Ending the JVM is left to sair(), which calls
        // System.exit.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("SAGRES RECON 2022 - Órgão de Controle Exemplo");
        setBackground(java.awt.Color.WHITE);
        // Images are loaded from the img folder at the classpath root; getResource returns null
        // when an image is absent.
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());
        // PAGE_AXIS stacks the children top to bottom in the order they are added: the toolbar,
        // then the central logo panel, then the status bar.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        // A non-floatable toolbar stays docked at the top of the vertical stack.
        barraMenu.setFloatable(false);
        barraMenu.setRollover(true);

        botaoSairSistema.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); //$NON-NLS-1$
        botaoSairSistema.setText("Sair do Sistema");
        // Not focusable, so clicking the button leaves keyboard focus where it was.
        botaoSairSistema.setFocusable(false);
        botaoSairSistema.setHorizontalTextPosition(SwingConstants.RIGHT);
        botaoSairSistema.setVerticalTextPosition(SwingConstants.BOTTOM);
        // This toolbar button and the Sistema menu item both end in sair(), so exiting behaves the
        // same from either place.
        botaoSairSistema.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botaoSairSistemaActionPerformed(evt);
            }
        });
        barraMenu.add(botaoSairSistema);

        botaoTrocarUsuario.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png"))); //$NON-NLS-1$
        botaoTrocarUsuario.setText("Trocar Usuário");
        botaoTrocarUsuario.setFocusable(false);
        botaoTrocarUsuario.setHorizontalTextPosition(SwingConstants.RIGHT);
        botaoTrocarUsuario.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Toolbar counterpart of jMIAlteracaoUsuarioUG: both handlers run the same close, dispose
        // and login sequence.
        botaoTrocarUsuario.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botaoTrocarUsuarioActionPerformed(evt);
            }
        });
        barraMenu.add(botaoTrocarUsuario);

        getContentPane().add(barraMenu);

        janelaPrincipal.setBackground(java.awt.Color.WHITE);
        // pack() uses this preferred 1024x800 size for the centre area before the constructor
        // maximizes the window.
        janelaPrincipal.setPreferredSize(new java.awt.Dimension(1024, 800));
        janelaPrincipal.setLayout(new GridBagLayout());

        jLbLogoTce.setIcon(new ImageIcon(getClass().getResource("/img/logoTCEPEInterno.png"))); // NOI18N
        // Default GridBagConstraints put the logo in the next cell, centred and with no fill, so
        // it stays centred in the white area as the window grows.
        janelaPrincipal.add(jLbLogoTce, new GridBagConstraints());

        // jPanel2 is added with no children and takes the next grid cell after the logo.
        janelaPrincipal.add(jPanel2, new GridBagConstraints());

        getContentPane().add(janelaPrincipal);

        // A left-aligned FlowLayout keeps the status labels and fields in one row from the left
        // edge, and wraps them when the window is too narrow.
        jPanel1.setLayout(new FlowLayout( FlowLayout.LEFT ) );

        jLabel1.setText("Unidade Gestora:");
        jPanel1.add(jLabel1);

        // setColumns only sets the preferred width in characters. The fields are read-only
        // displays that the constructor fills.
        jTFCodigoUG.setColumns(7);
        jTFCodigoUG.setEditable(false);
        jPanel1.add(jTFCodigoUG);

        jTFNomeUG.setColumns(20);
        jTFNomeUG.setEditable(false);
        jPanel1.add(jTFNomeUG);

        jLabel2.setText("Usuário:");
        jPanel1.add(jLabel2);

        jTFUsuario.setColumns(10);
        jTFUsuario.setEditable(false);
        jPanel1.add(jTFUsuario);

        jLabel3.setText("Competência:");
        jPanel1.add(jLabel3);

        jTFCompetencia.setColumns(7);
        jTFCompetencia.setEditable(false);
        jPanel1.add(jTFCompetencia);

        jLabel4.setText("Versão:");
        jPanel1.add(jLabel4);

        jTFVersao.setColumns(5);
        jTFVersao.setEditable(false);
        jTFVersao.setHorizontalAlignment(JTextField.CENTER);
        // This text lasts only until the constructor replaces it with VERSAO_SAGRES, right after
        // initComponents returns.
        jTFVersao.setText("1.0");
        jTFVersao.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTFVersaoActionPerformed(evt);
            }
        });
        jPanel1.add(jTFVersao);

        getContentPane().add(jPanel1);

        MenuSistema.setMnemonic('S');
        MenuSistema.setText("Sistema");

        jMIAlteracaoUsuarioUG.setIcon(new ImageIcon(getClass().getResource("/img/trocausuario.png"))); // NOI18N
        jMIAlteracaoUsuarioUG.setText("Trocar usuário / Unidade Gestora");
        jMIAlteracaoUsuarioUG.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIAlteracaoUsuarioUGActionPerformed(evt);
            }
        });
        MenuSistema.add(jMIAlteracaoUsuarioUG);

        menuItemSairSistema.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        menuItemSairSistema.setText("Sair do Sistema");
        menuItemSairSistema.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSairSistemaActionPerformed(evt);
            }
        });
        MenuSistema.add(menuItemSairSistema);

        jMbMenuPrincipal.add(MenuSistema);

        MenuInformes.setMnemonic('I');
        MenuInformes.setText("Informes");

        jMNInformesGerais.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png"))); // NOI18N
        jMNInformesGerais.setText("Informes Gerais");

        jMIUnidadeGestora.setIcon(new ImageIcon(getClass().getResource("/img/menuInformes.png"))); // NOI18N
        jMIUnidadeGestora.setText("Unidade Gestora");
        jMIUnidadeGestora.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIUnidadeGestoraActionPerformed(evt);
            }
        });
        jMNInformesGerais.add(jMIUnidadeGestora);

        MenuInformes.add(jMNInformesGerais);

        jMbMenuPrincipal.add(MenuInformes);

        MenuDados.setMnemonic('D');
        MenuDados.setText("Dados");

        jMIArquivosIntermediarios.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIArquivosIntermediarios.setText("Ler Arquivos Intermediários");
        jMIArquivosIntermediarios.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIArquivosIntermediariosActionPerformed(evt);
            }
        });
        MenuDados.add(jMIArquivosIntermediarios);
        // Separators put reading intermediate files, generating the export data and the remaining
        // data tools into three groups.
        MenuDados.add(jSeparator4);

        jMIGerarInformacoesTCE.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIGerarInformacoesTCE.setText("Gerar Informações para o TCE");
        jMIGerarInformacoesTCE.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIGerarInformacoesTCEActionPerformed(evt);
            }
        });
        MenuDados.add(jMIGerarInformacoesTCE);
        MenuDados.add(jSeparator5);

        jMIValidarDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIValidarDados.setText("Validar dados cadastrados");
        jMIValidarDados.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIValidarDadosActionPerformed(evt);
            }
        });
        MenuDados.add(jMIValidarDados);

        jMITratamentoDados.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMITratamentoDados.setText("Tratamento de Dados");
        jMITratamentoDados.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMITratamentoDadosActionPerformed(evt);
            }
        });
        MenuDados.add(jMITratamentoDados);

        jMIBackup.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIBackup.setText("Backup");
        jMIBackup.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIBackupActionPerformed(evt);
            }
        });
        MenuDados.add(jMIBackup);

        jMIManutencaoDerby.setIcon(new ImageIcon(getClass().getResource("/img/menuDados.png"))); // NOI18N
        jMIManutencaoDerby.setText("Manutenção (Derby)");
        jMIManutencaoDerby.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIManutencaoDerbyActionPerformed(evt);
            }
        });
        MenuDados.add(jMIManutencaoDerby);

        jMbMenuPrincipal.add(MenuDados);

        MenuRelatorios.setMnemonic('R');
        MenuRelatorios.setText("Relatórios");
        MenuRelatorios.setToolTipText("");

        jMNRelEspeciais.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMNRelEspeciais.setText("Relatórios Especiais");
        jMNRelEspeciais.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMNRelEspeciaisItemStateChanged(evt);
            }
        });

        jMITabelasInternas.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMITabelasInternas.setText("Tabelas Internas");
        jMITabelasInternas.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMITabelasInternasActionPerformed(evt);
            }
        });
        jMNRelEspeciais.add(jMITabelasInternas);

        MenuRelatorios.add(jMNRelEspeciais);

        jMIRelPlanoContas.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelPlanoContas.setText("Plano Contas");
        jMIRelPlanoContas.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelPlanoContasActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelPlanoContas);

        jMIRelLancamentoContabil.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelLancamentoContabil.setText("Lançamento Contábil");
        jMIRelLancamentoContabil.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelLancamentoContabilActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelLancamentoContabil);

        jMIRelItemLancamentoContabil.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelItemLancamentoContabil.setText("Item Lançamento Contábil");
        jMIRelItemLancamentoContabil.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelItemLancamentoContabilActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelItemLancamentoContabil);

        jMIRelCredorDevedor.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelCredorDevedor.setText("Credor/Devedor");
        jMIRelCredorDevedor.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelCredorDevedorActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelCredorDevedor);

        jMIRelBalancete.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelBalancete.setText("Balancete");
        jMIRelBalancete.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelBalanceteActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelBalancete);

        jMIRelDetalheBalancete.setIcon(new ImageIcon(getClass().getResource("/img/graficos.png"))); // NOI18N
        jMIRelDetalheBalancete.setText("Detalhe Balancete");
        jMIRelDetalheBalancete.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMIRelDetalheBalanceteActionPerformed(evt);
            }
        });
        MenuRelatorios.add(jMIRelDetalheBalancete);

        jMbMenuPrincipal.add(MenuRelatorios);

        MenuAjuda.setMnemonic('A');
        MenuAjuda.setText("Ajuda");

        jMISiteTCE.setIcon(new ImageIcon(getClass().getResource("/img/browser.png"))); // NOI18N
        jMISiteTCE.setText("Site do TCE");
        jMISiteTCE.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMISiteTCEActionPerformed(evt);
            }
        });
        MenuAjuda.add(jMISiteTCE);

        jMbMenuPrincipal.add(MenuAjuda);

        // The menu bar is set before pack(), so its height is included in the computed window
        // size.
        setJMenuBar(jMbMenuPrincipal);

        pack();
    }

    /** MétodoActionPerformed do item abrir a tela de importação */
    private void jMIArquivosIntermediariosActionPerformed(java.awt.event.ActionEvent evt) {
        // OpeImportacao.opeImportacao is a static instance. When it is non-null, the existing
        // window is shown and brought forward instead of building a second import screen.
        if (OpeImportacao.opeImportacao != null) {
            OpeImportacao.opeImportacao.setVisible(true);
            OpeImportacao.opeImportacao.getJFrame().toFront();
        } else {
            // The last argument true makes the dialog modal, so showJDialog blocks in setVisible
            // until the user closes it.
            JDialog dialog = new JDialog(this, "Importação de Dados - Sagres 2022", true);
            showJDialog(new OpeImportacao(dialog), dialog, this.getClass());
        }
    }

    /** MétodoActionPerformed do item não usado */
    private void jMNRelEspeciaisItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    /** MétodoActionPerformed do item backup */
    private void jMIBackupActionPerformed(java.awt.event.ActionEvent evt) {
        // When isBancoEmbutido() is false the configured database is not the embedded one. Only an
        // information message is shown and no dialog opens.
        if ( !Login.configDB.isBancoEmbutido() ) {
            JOptionPane.showMessageDialog( this, "O Backup do banco de dados para usuários do Sagres Folha 2022 em Sql Server\n" +
                    "é de responsabilidade do DBA da instituição onde o sistema está instalado.", "Operação não disponível...", JOptionPane.INFORMATION_MESSAGE );
        } else {
            JDialog dialog = new JDialog(this, "Backup - Sagres 2022", true);
            showJDialog(new OpeBackup(dialog), dialog, this.getClass());
        }
    }

    /** MétodoActionPerformed do item de trocar de usuário */
    private void jMIAlteracaoUsuarioUGActionPerformed(ActionEvent evt) {
        // The order matters: the shared factory is closed first, then this frame is disposed, and
        // only then a new Login window is shown and asked to connect.
        entityManagerFactory.close();
        dispose();
        Login login = new Login();
        login.setVisible(true);
        login.conecta();
    }

    /** MétodoActionPerformed do item de sair do sistema */
    private void menuItemSairSistemaActionPerformed(ActionEvent evt) {
        sair();
    }

    /** MétodoActionPerformed do item de geração do arquivo para o tce */
    private void jMIGerarInformacoesTCEActionPerformed(ActionEvent evt) {
        // Same reuse rule as the import item, using OpeExportacao.opeExportacao. The export screen
        // also receives this frame.
        if (OpeExportacao.opeExportacao != null) {
            OpeExportacao.opeExportacao.setVisible(true);
            OpeExportacao.opeExportacao.getJFrame().toFront();
        } else {
            JDialog dialog = new JDialog(this, "Exportação dos dados para o TCE - Sagres 2022", true);
            showJDialog(new OpeExportacao(dialog, this), dialog, this.getClass());
        }
    }

    /** MétodoActionPerformed do item de tratamento de dados */
    private void jMITratamentoDadosActionPerformed(ActionEvent evt) {
        // No reuse check here: each click builds a new OpeTratamentoDados, which gets this frame
        // as well as the modal dialog.
        JDialog dialog = new JDialog(this, "Tratamento de Dados - Sagres 2022", true);
        showJDialog(new OpeTratamentoDados(dialog, this),
                dialog,
                this.getClass());
    }

    /** MétodoActionPerformed do botão de sair do sistema */
    private void botaoSairSistemaActionPerformed(ActionEvent evt) {
        sair();
    }

    /**
     * Handles the toolbar Trocar Usuário button with the same steps as
     * jMIAlteracaoUsuarioUGActionPerformed: close the factory, dispose this frame, open Login and
     * call conecta.
     */
    private void botaoTrocarUsuarioActionPerformed(ActionEvent evt) {
        entityManagerFactory.close();
        dispose();
        Login login = new Login();
        login.setVisible(true);
        login.conecta();
    }

    /**
     * Opens the validation screen in a modal dialog. As with Tratamento de Dados, no existing
     * instance is reused.
     */
    private void jMIValidarDadosActionPerformed(ActionEvent evt) {
        JDialog dialog = new JDialog(this, "Validação dos dados cadastrados - Sagres 2022", true);
        showJDialog(new OpeValidacao(dialog), dialog, this.getClass());
    }

    /**
     * Opens the fixed site address in the default browser through java.awt.Desktop.
     */
    private void jMISiteTCEActionPerformed(ActionEvent evt) {
        try {
            URI uri = new URI("http://www.orgao-controle.example");
            Desktop desktop = null;
            // On platforms without Desktop support, desktop stays null and the click does nothing.
            // IO and URI errors are caught without any message to the user.
            if (Desktop.isDesktopSupported()) {
                desktop = Desktop.getDesktop();
            }
            if (desktop != null) {
                desktop.browse(uri);
            }
        } catch (IOException | URISyntaxException exception) {
        }
    }

    private void jTFVersaoActionPerformed(ActionEvent evt) {
    }

    /**
     * Same guard as Backup: only the embedded database gets the maintenance dialog, and any other
     * setup gets an information message.
     */
    private void jMIManutencaoDerbyActionPerformed(ActionEvent evt) {
        if ( !Login.configDB.isBancoEmbutido() ) {
            JOptionPane.showMessageDialog( this, "A manutenção do banco de dados para usuários do Sagres 2022 em Sql Server\n" +
                    "é de responsabilidade do DBA da instituição onde o sistema está instalado.", "Operação não disponível...", JOptionPane.INFORMATION_MESSAGE );
        } else {
            JDialog dialog = new JDialog(this, "Manutenção - Sagres 2022", true);
            showJDialog(new OpeManutencaoDerbyDB(dialog), dialog, this.getClass());
        }
    }

    /** MétodoActionPerformed do item Tabelas Internas */
    private void jMITabelasInternasActionPerformed(ActionEvent evt) {
        // This report is built from a JDBC URL and driver instead of the JPA factory. It reads
        // URL_BANCO_UG and DRIVER_BANCO from the static fields.
        try {
            Map parametros = new HashMap();
            // SUBREPORT_DIR points sub-reports at the relative folder reports/.
            parametros.put( "SUBREPORT_DIR", "reports/" );
            ExibeRelThread exibeRel = new ExibeRelThread( "relListaTabelas" );
            exibeRel.exibeRelatorioTabelas( "reports/relListaTabelas", parametros, URL_BANCO_UG, DRIVER_BANCO, "usr_tce_sagres", "SENHA_BANCO_PLACEHOLDER" );
            // start() is called only after exibeRelatorioTabelas has received the report path,
            // parameters and connection data.
            exibeRel.start();
        } catch (Exception ex) {
            // An exception from either step prints its stack trace and shows an error dialog. The
            // menu action then returns normally.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Não foi possível criar o arquivo com os dados. Verifique a exceção gerada na saída do console.", "Erro...", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the unit registration screen as a modal dialog. No existing instance is checked first.
     */
    private void jMIUnidadeGestoraActionPerformed(ActionEvent evt) {
        JDialog dialog = new JDialog(this, "Cadastro de Unidade Gestora - Sagres 2022", true);
        showJDialog(new CadCadastroGeral(dialog), dialog, this.getClass());
    }

    /** MétodoActionPerformed não usado */
    private void jMIBalanceteActionPerformed(ActionEvent evt) {
    }

    /** MétodoActionPerformed não usado */
    private void jMIDetalheBalanceteActionPerformed(ActionEvent evt) {
    }

    /** MétodoActionPerformed do item Plano Contas */
    private void jMIRelPlanoContasActionPerformed(ActionEvent evt) {
        // RelGeral.relGeral is one static window shared by every report item. If any report is
        // already open, it is brought forward, whichever report it was opened for.
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Plano Contas - 2022" );
            // These two strings go to RelGeral unchanged, together with the report name.
            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            // The value comes from the static unidadeGestora, so this needs the constructor to
            // have run.
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            // This report passes an empty query string, unlike Balancete and Detalhe Balancete,
            // which pass SQL text.
            RelGeral relGeral = new RelGeral( frame, "relPlanoContas", parametros, "", atributoAno, atributoMes );
            // showJFrame opens a non-modal window, so this returns at once and the main window
            // stays usable.
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /** MétodoActionPerformed do item Lancamento Contabil */
    private void jMIRelLancamentoContabilActionPerformed(ActionEvent evt) {
        // Same flow as the Plano Contas item, only with the report name relLancamentoContabil and
        // its own title.
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Lançamento Contábil - 2022" );
            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            RelGeral relGeral = new RelGeral( frame, "relLancamentoContabil", parametros, "", atributoAno, atributoMes );
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /** MétodoActionPerformed do item Credor/Devedor */
    private void jMIRelCredorDevedorActionPerformed(ActionEvent evt) {
        // Same flow as the Plano Contas item, only with the report name relCredorDevedor.
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Credor/Devedor - 2022" );
            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            RelGeral relGeral = new RelGeral( frame, "relCredorDevedor", parametros, "", atributoAno, atributoMes );
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /** MétodoActionPerformed do item Item Lancamento Contabil */
    private void jMIRelItemLancamentoContabilActionPerformed(ActionEvent evt) {
        // Same flow as the Plano Contas item, only with the report name relItemLancamentoContabil.
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Item Lançamento Contábil - 2022" );
            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            RelGeral relGeral = new RelGeral( frame, "relItemLancamentoContabil", parametros, "", atributoAno, atributoMes );
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /** MétodoActionPerformed do item Balancete */
    private void jMIRelBalanceteActionPerformed(ActionEvent evt) {
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Balancete - 2022" );
            // The SQL has $P{NAME} placeholders for unit, year and month. Sorting is by competence
            // month, then competence year, then reduced code, so month 1 of 2023 comes before
            // month 2 of 2022.
            String query = "SELECT UGESTORA.DE_UGESTORA AS DESCRICAO_UNIDADE," +
                    "BALANCETE.DT_MESREFERENCIA AS MES_REFERENCIA," +
                    "BALANCETE.DT_ANOREFERENCIA AS ANO_REFERENCIA," +
                    "BALANCETE.DT_MESCOMPETENCIA AS MES_COMPETENCIA," +
                    "BALANCETE.DT_ANOCOMPETENCIA AS ANO_COMPETENCIA," +
                    "BALANCETE.VL_SALDOINICIAL AS SALDO_INICIAL," +
                    "BALANCETE.VL_TOTALDEBITOS AS TOTAL_DEBITOS," +
                    "BALANCETE.VL_TOTALCREDITOS AS TOTAL_CREDITOS," +
                    "BALANCETE.VL_SALDOFINAL AS SALDO_FINAL," +
                    "PLANOCONTAS.NU_CODIGOREDUZIDOCONTA AS CODIGO_REDUZIDO " +
                    "FROM TCE.UGESTORA UGESTORA " +
                    " JOIN TCE.BALANCETE BALANCETE ON UGESTORA.ID_UGESTORA = $P{UNIDADE_GESTORA} " +
                    "INNER JOIN TCE.PLANOCONTAS PLANOCONTAS ON PLANOCONTAS.ID_PLANOCONTAS = BALANCETE.ID_PLANOCONTAS " +
                    "WHERE BALANCETE.DT_ANOREFERENCIA = $P{ANO_REFERENCIA} " +
                    " AND BALANCETE.DT_MESREFERENCIA =  $P{MES_REFERENCIA} " +
                    "ORDER BY MES_COMPETENCIA,ANO_COMPETENCIA,CODIGO_REDUZIDO";

            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            // Unlike the simpler reports, the query text goes to RelGeral along with the same
            // parameters and attribute strings.
            RelGeral relGeral = new RelGeral( frame, "relBalancete", parametros, query, atributoAno, atributoMes );
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /** MétodoActionPerformed do item Detalhe Balancete */
    private void jMIRelDetalheBalanceteActionPerformed(ActionEvent evt) {
        if ( RelGeral.relGeral != null ) {
            RelGeral.relGeral.setVisible( true );
            RelGeral.relGeral.getJFrame().toFront();
        } else {
            JFrame frame = new JFrame( "Relatório Detalhe Balancete - 2022" );
            // Detail rows also join the creditor/debtor table. The sort puts the creditor/debtor
            // code before the reduced account code within each competence month and year.
            String query = "SELECT UGESTORA.DE_UGESTORA AS DESCRICAO_UNIDADE," +
                    "DETALHEBALANCETE.VL_SALDOFINAL AS SALDO_FINAL," +
                    "DETALHEBALANCETE.VL_SALDOINICIAL AS SALDO_INICIAL," +
                    "DETALHEBALANCETE.VL_TOTALCREDITOS AS TOTAL_CREDITOS," +
                    "DETALHEBALANCETE.VL_TOTALDEBITOS AS TOTAL_DEBITOS," +
                    "DETALHEBALANCETE.DT_MESREFERENCIA AS MES_REFERENCIA," +
                    "DETALHEBALANCETE.DT_ANOREFERENCIA AS ANO_REFERENCIA," +
                    "BALANCETE.DT_MESCOMPETENCIA AS MES_COMPETENCIA," +
                    "BALANCETE.DT_ANOCOMPETENCIA AS ANO_COMPETENCIA," +
                    "PLANOCONTAS.NU_CODIGOREDUZIDOCONTA AS CODIGO_REDUZIDO," +
                    "CREDORDEVEDOR.NU_CODIGODEVEDORCREDOR AS CREDOR_DEVEDOR " +
                    "FROM TCE.UGESTORA UGESTORA " +
                    " JOIN TCE.DETALHEBALANCETE DETALHEBALANCETE ON UGESTORA.ID_UGESTORA = $P{UNIDADE_GESTORA} " +
                    "INNER JOIN TCE.BALANCETE BALANCETE ON BALANCETE.ID_BALANCETE = DETALHEBALANCETE.ID_BALANCETE " +
                    "INNER JOIN TCE.PLANOCONTAS PLANOCONTAS ON PLANOCONTAS.ID_PLANOCONTAS = BALANCETE.ID_PLANOCONTAS " +
                    "INNER JOIN TCE.CREDORDEVEDOR CREDORDEVEDOR ON CREDORDEVEDOR.ID_CODIGODEVEDORCREDOR = DETALHEBALANCETE.ID_CODIGODEVEDORCREDOR " +
                    "WHERE DETALHEBALANCETE.DT_ANOREFERENCIA = $P{ANO_REFERENCIA} " +
                    " AND DETALHEBALANCETE.DT_MESREFERENCIA =  $P{MES_REFERENCIA} " +
                    "ORDER BY MES_COMPETENCIA,ANO_COMPETENCIA,CREDOR_DEVEDOR,CODIGO_REDUZIDO";

            String atributoAno = "do.\"DT_ANOREFERENCIA\"";
            String atributoMes = "do.\"DT_MESREFERENCIA\"";
            Map parametros = new HashMap();
            parametros.put( "UNIDADE_GESTORA", unidadeGestora.getIdUnidadeGestora() );
            parametros.put( "SUBREPORT_DIR", "reports/" );
            // Same hand-off as Balancete, using the report name relDetalheBalancete and the detail
            // query.
            RelGeral relGeral = new RelGeral( frame, "relDetalheBalancete", parametros, query, atributoAno, atributoMes );
            showJFrame( relGeral, frame, this.getClass() );
        }
    }

    /**
     * Seta as configurações necessárias (conteúdo, fechamento, título, tamanho
     * e posição) para que o diálogo seja exibido
     *
     * @param jPanel objeto contendo o conteúdo que será exibido na janela
     * @param dialog objeto que representa o componente dialog da janela
     * @param classe a qual pertence o objeto
     * @return o dialog com os parâmetros definidos
     *
     */
    public static JDialog showJDialog(JPanel jPanel, JDialog dialog,
            Class<?> classe) {
        // The content is set before pack() so the size comes from jPanel. pack() runs before
        // setLocationRelativeTo(null) so the final size is what gets centred on screen.
        dialog.setContentPane(jPanel);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The version is appended to the existing title: Backup - Sagres 2022 becomes Backup -
        // Sagres 2022 v.1.1.
        dialog.setTitle(dialog.getTitle() + " v." + VERSAO_SAGRES);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // For the modal dialogs built in this class, this call blocks until the dialog closes, so
        // the return below happens after the user is done.
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * Seta as configurações necessárias (conteúdo, fechamento, título, tamanho
     * e posição) para que a janela seja exibida
     *
     * @param jPanel objeto contendo o conteúdo que será exibido na janela
     * @param frame objeto que representa o componente Frame da janela
     * @param classe a qual pertence o objeto
     * @return o frame com os parâmetros definidos
     */
    public static JFrame showJFrame(JPanel jPanel, JFrame frame, Class<?> classe) {
        // Same steps as showJDialog, but a JFrame is not modal, so setVisible below returns at
        // once.
        frame.setContentPane(jPanel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setTitle(frame.getTitle() + " v." + VERSAO_SAGRES);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // The icon is loaded through classe's resources and is set after the frame is already
        // visible.
        frame.setIconImage(new ImageIcon(classe.getResource("/img/iconeTCE.jpg")).getImage());
        return frame;
    }

    /** Método que retorna o componente de texto jTFCompetencia */
    public JTextField getJTFCompetencia() {
        // Returns the live field, so a caller can read or change the competência shown in the
        // status bar.
        return jTFCompetencia;
    }

    /**
     * Deletes from the unit database each UnidadeGestoraAdm whose number has no CodigoUGestoraAdm
     * for the logged unit. emPrinc, on Login.entityManagerFactory, is used for the lookup; em, on
     * this window's factory, supplies the list.
     */
    private void atualizaUGsAdministrativasBDPrincipal() {
        EntityManager emPrinc = Login.entityManagerFactory.createEntityManager();
        EntityManager em = entityManagerFactory.createEntityManager();
        // All UnidadeGestoraAdm rows are loaded before the loop. Deletions made through the
        // separate JDBC connection therefore do not change the list being iterated.
        List<UnidadeGestoraAdm> lista = em.createQuery("From UnidadeGestoraAdm").getResultList();

        try {
            for ( UnidadeGestoraAdm c : lista ) {
                if ( !existeCodigoUgAdm( c.getNumeroUGAdm(), emPrinc ) ) {
                    // Each removal opens its own connection through removeUGAdministrativa, so
                    // three unmatched units mean three connections and three DELETE statements.
                    removeUGAdministrativa( c.getNumeroUGAdm() );
                }
            }

            em.close();
            emPrinc.close();

        } catch (Exception e) {
            e.printStackTrace();
            em.getTransaction().rollback();
        }
    }

    /**
     * Reports whether a UnidadeGestoraAdm with this number exists. Zero rows make getSingleResult
     * throw NoResultException, which becomes false. Two or more rows throw
     * NonUniqueResultException, which is not caught here.
     */
    private boolean existeUgAdm(String numeroUGAdm, EntityManager em) {
        boolean existeUgAdm = false;
        try {
            UnidadeGestoraAdm ugAdm = ( UnidadeGestoraAdm ) em.createQuery( "From UnidadeGestoraAdm where numeroUGAdm = :numeroUGAdm" )
                    .setParameter( "numeroUGAdm", numeroUGAdm ).getSingleResult();

            existeUgAdm = true;
        } catch (NoResultException e) {
            existeUgAdm = false;
        }
        return existeUgAdm;
    }

    /**
     * Works like existeUgAdm but on CodigoUGestoraAdm, and also matches the logged unit's
     * codigoUG. A number registered only under another unit therefore counts as absent.
     */
    private boolean existeCodigoUgAdm(String numeroUGAdm, EntityManager em) {
        boolean existeUgAdm = false;
        try {
            CodigoUGestoraAdm codigoUGestoraAdm = ( CodigoUGestoraAdm ) em.createQuery( "From CodigoUGestoraAdm where numeroUGAdm = :numeroUGAdm"
                    + " and  codigoUnidadeGestora.codigoUG = :codigoUG" )
                    .setParameter( "numeroUGAdm", numeroUGAdm )
                    .setParameter( "codigoUG", unidadeGestora.getCodigoUG() ).getSingleResult();

            existeUgAdm = true;
        } catch (NoResultException e) {
            existeUgAdm = false;
        }
        return existeUgAdm;
    }

    /**
     * Makes sure VersaoBanco holds a version and moves 1.0 to 1.1 in one transaction. With an
     * empty table, a 1.0 row is persisted, changed at once to 1.1 with the description Atualização
     * do sistema., and committed. A first row already at 1.1 is committed unchanged.
     */
    private void verificaAtualizacaoBanco() {
        EntityManager em = entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        try {
            VersaoBanco versaoBanco = null;
            List lista = em.createQuery("FROM VersaoBanco").getResultList();
            if ( lista.size() > 0 ) {
                // Only the first row the query returns is considered; any further rows are
                // ignored.
                versaoBanco = ( VersaoBanco ) lista.get( 0 );
            } else {
                versaoBanco = new VersaoBanco();
                versaoBanco.setNumero( "1.0" );
                versaoBanco.setDescricao( "Instalação do Sistema." );
                em.persist( versaoBanco );
            }

            if ( versaoBanco.getNumero().equals( "1.0" ) ) {
                versaoBanco.setDescricao( "Atualização do sistema." );
                // versaoBanco is managed by em, either found by the query or just persisted, so
                // these setter calls are written at commit without a merge.
                versaoBanco.setNumero( "1.1" );
            }
        } catch (Exception e) {
            // On any exception the transaction is rolled back and the EntityManager closed before
            // returning, so the commit below is skipped.
            e.printStackTrace();
            em.getTransaction().rollback();
            em.close();
            return;
        }

        em.getTransaction().commit();
        em.close();
    }

    /**
     * Looks up a constraint of catalog TYPE 'U' on MOVIMENTOCREDORDEVEDOR in the sys tables and
     * drops it. The connection uses the user and password from Login.configDB and the
     * hibernate.connection.url and hibernate.connection.driver_class entries of its UG parameters.
     */
    private void alteracaoTabelaMovimentoCredorDevedor() {
        ResultSet rs;
        Statement stm = null;
        ManipulaBD mBD = null;
        try {
            mBD = new ManipulaBD( Login.configDB.getUsuario(), Login.configDB.getSenha(), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.url" ), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.driver_class" ) );
            rs = mBD.consulta( "SELECT c.CONSTRAINTNAME AS contraintName FROM sys.sysconstraints c JOIN sys.systables t ON c.tableid = t.tableid WHERE t.TABLENAME = 'MOVIMENTOCREDORDEVEDOR' AND c.TYPE = 'U'" );
            // Only the first constraint returned is dropped: a returned name X gives ALTER TABLE
            // TCE.MOVIMENTOCREDORDEVEDOR DROP CONSTRAINT TCE.X. With no row, nothing changes.
            if ( rs.next() ) {
                String retornoConstraint = rs.getString( "contraintName" );
                if ( retornoConstraint != null ) {
                    mBD.executeUpdate( "ALTER TABLE TCE.MOVIMENTOCREDORDEVEDOR DROP CONSTRAINT TCE." + retornoConstraint );
                }
            }
            mBD.desconecta();
        } catch (SQLException ex) {
            // SQL and other failures are logged at SEVERE and not rethrown, so the caller
            // continues.
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } catch (Exception ex) {
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } finally {
            try {
                stm.close();
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Makes sure GRUPOCONTA has the five descriptions Ativo, Passivo, Receita, Custo and Despesa,
     * inserting each one whose count is zero. A second run adds nothing.
     */
    private void verificarGrupoConta() {
        ResultSet rs;
        Statement stm = null;
        ManipulaBD mBD = null;
        try {
            mBD = new ManipulaBD( Login.configDB.getUsuario(), Login.configDB.getSenha(), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.url" ), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.driver_class" ) );
            // LIKE with no wildcard in the pattern matches the whole text, so each count is the
            // number of rows with exactly that description.
            rs = mBD.consulta( "SELECT COUNT(ID_CODIGOGRUPOCONTA) AS existeAtivo FROM TCE.GRUPOCONTA WHERE DE_DESCRICAOGRUPOCONTA like 'Ativo'" );
            if ( rs.next() ) {
                int resultado = rs.getInt( "existeAtivo" );
                // A table holding only Ativo and Receita gets Passivo, Custo and Despesa inserted,
                // three new rows in total.
                if ( resultado == 0 ) {
                    mBD.executeUpdate( "insert into tce.GRUPOCONTA(DE_DESCRICAOGRUPOCONTA)values ('Ativo')" );
                }
                // A COUNT query always returns one row, so the four later checks run whenever the
                // first result set yields its row.
                ResultSet rsAdm = mBD.consulta( "SELECT COUNT(ID_CODIGOGRUPOCONTA) AS existePassivo FROM TCE.GRUPOCONTA WHERE DE_DESCRICAOGRUPOCONTA like 'Passivo'" );
                if ( rsAdm.next() ) {
                    resultado = rsAdm.getInt( "existePassivo" );
                    if ( resultado == 0 ) {
                        mBD.executeUpdate( "insert into tce.GRUPOCONTA(DE_DESCRICAOGRUPOCONTA)values ('Passivo')" );
                    }
                }
                rsAdm = mBD.consulta( "SELECT COUNT(ID_CODIGOGRUPOCONTA) AS existeReceita FROM TCE.GRUPOCONTA WHERE DE_DESCRICAOGRUPOCONTA like 'Receita'" );
                if ( rsAdm.next() ) {
                    resultado = rsAdm.getInt( "existeReceita" );
                    if ( resultado == 0 ) {
                        mBD.executeUpdate( "insert into tce.GRUPOCONTA(DE_DESCRICAOGRUPOCONTA)values ('Receita')" );
                    }
                }
                rsAdm = mBD.consulta( "SELECT COUNT(ID_CODIGOGRUPOCONTA) AS existeCusto FROM TCE.GRUPOCONTA WHERE DE_DESCRICAOGRUPOCONTA like 'Custo'" );
                if ( rsAdm.next() ) {
                    resultado = rsAdm.getInt( "existeCusto" );
                    if ( resultado == 0 ) {
                        mBD.executeUpdate( "insert into tce.GRUPOCONTA(DE_DESCRICAOGRUPOCONTA)values ('Custo')" );
                    }
                }
                rsAdm = mBD.consulta( "SELECT COUNT(ID_CODIGOGRUPOCONTA) AS existeDespesa FROM TCE.GRUPOCONTA WHERE DE_DESCRICAOGRUPOCONTA like 'Despesa'" );
                if ( rsAdm.next() ) {
                    resultado = rsAdm.getInt( "existeDespesa" );
                    if ( resultado == 0 ) {
                        mBD.executeUpdate( "insert into tce.GRUPOCONTA(DE_DESCRICAOGRUPOCONTA)values ('Despesa')" );
                    }
                }
            }
            mBD.desconecta();
        } catch (SQLException ex) {
            // Failures are logged at SEVERE; groups already inserted before the failure stay in
            // the table.
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } catch (Exception ex) {
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } finally {
            try {
                stm.close();
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }

    /** Método utilizado para a classe pergunte ao usuário se deseja sair da aplicação */
    public void sair() {
        // The confirm dialog has no parent and is centred on screen. Answering NO or closing the
        // dialog returns without doing anything.
        if (JOptionPane.showConfirmDialog(null, "Deseja sair do sistema?", "Confirme a mensagem.", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
                ) {
            // The shared factory is closed and the frame disposed before System.exit(0) ends the
            // JVM.
            entityManagerFactory.close();
            dispose();
            System.exit( 0 );
        }
    }

    /**
     * Deletes the tce.UGestoraAdm rows whose nu_CodUGestoraAdm equals codigoUGAdm, through a new
     * ManipulaBD connection built from Login.configDB.
     */
    private void removeUGAdministrativa(String codigoUGAdm) {
        Statement stm = null;
        ManipulaBD mBD = null;
        try {
            mBD = new ManipulaBD( Login.configDB.getUsuario(), Login.configDB.getSenha(), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.url" ), ( String ) Login.configDB.getParametrosBancoUG().get( "hibernate.connection.driver_class" ) );
            // The code is bound as a parameter rather than concatenated, so its text is never
            // parsed as SQL.
            PreparedStatement pstm = mBD.getConnection().prepareStatement( "DELETE FROM tce.UGestoraAdm WHERE nu_CodUGestoraAdm = ?" );
            // stm keeps the statement so the finally block can close it.
            stm = pstm;
            pstm.setString( 1, codigoUGAdm );
            // A code that matches no row deletes nothing and raises no error.
            pstm.executeUpdate();
            mBD.desconecta();
        } catch (SQLException ex) {
            // SQL and other failures are logged at SEVERE and not rethrown to the caller.
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } catch (Exception ex) {
            Logger.getLogger( Principal.class.getName() ).log( Level.SEVERE, null, ex );
        } finally {
            try {
                stm.close();
                mBD.desconecta();
            } catch (SQLException ex) {
            } catch (Exception ex) {
            }
        }
    }

    /** Método que seta índicador para a classe VersaoBanco de exportação. */
    private void atualizaClasseExportacao() {
        // Adds a ClasseExportacao entry for VersaoBanco with indicator S only when none with that
        // class name exists. An existing entry is left untouched.
        EntityManager em = entityManagerFactory.createEntityManager();
        List lista = em.createQuery("FROM ClasseExportacao where nomeClasse = 'VersaoBanco'").getResultList();

        // The insert runs only when the query found no rows, so repeated calls add at most one
        // entry.
        if(lista.isEmpty()){
            try {
                em.getTransaction().begin();
                ClasseExportacao classeExportacao = new ClasseExportacao();

                classeExportacao.setIndicadorExportacao("S");
                classeExportacao.setNomeClasse("VersaoBanco");

                // persist followed by commit writes the new row. On an exception the stack trace
                // is printed and the transaction rolled back.
                em.persist(classeExportacao);

                em.getTransaction().commit();
                em.close();
            } catch (Exception e) {
                e.printStackTrace();
                em.getTransaction().rollback();
            }
        }
    }

    /**
     * Toolbar at the top of the content pane holding the exit and switch-user buttons.
     */
    private JToolBar barraMenu;
    private JButton botaoSairSistema;
    private JButton botaoTrocarUsuario;
    private JPanel janelaPrincipal;
    private JLabel jLbLogoTce;
    /**
     * Added to the centre panel after the logo, with no children of its own.
     */
    private JPanel jPanel2;
    /**
     * Status bar showing unit code and name, user, competência and version, all filled by the
     * constructor.
     */
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JTextField jTFCodigoUG;
    private JTextField jTFNomeUG;
    private JLabel jLabel2;
    private JTextField jTFUsuario;
    private JLabel jLabel3;
    /**
     * Also handed out to other code through getJTFCompetencia.
     */
    private JTextField jTFCompetencia;
    private JLabel jLabel4;
    /**
     * Shows VERSAO_SAGRES once the constructor has run.
     */
    private JTextField jTFVersao;
    private JMenuBar jMbMenuPrincipal;
    private JMenu MenuSistema;
    private JMenuItem jMIAlteracaoUsuarioUG;
    private JMenuItem menuItemSairSistema;
    private JMenu MenuInformes;
    private JMenu jMNInformesGerais;
    private JMenuItem jMIUnidadeGestora;
    private JMenu MenuDados;
    private JMenuItem jMIArquivosIntermediarios;
    private JSeparator jSeparator4;
    private JMenuItem jMIGerarInformacoesTCE;
    private JSeparator jSeparator5;
    private JMenuItem jMITratamentoDados;
    private JMenuItem jMIBackup;
    private JMenu MenuRelatorios;
    /**
     * Submenu of Relatórios that holds only the Tabelas Internas item.
     */
    private JMenu jMNRelEspeciais;
    private JMenuItem jMITabelasInternas;
    private JMenuItem jMIRelPlanoContas;
    private JMenuItem jMIRelLancamentoContabil;
    private JMenuItem jMIRelItemLancamentoContabil;
    private JMenuItem jMIRelCredorDevedor;
    private JMenuItem jMIRelBalancete;
    private JMenuItem jMIRelDetalheBalancete;
    private JMenu MenuAjuda;
    private JMenuItem jMISiteTCE;
    /**
     * Field order here differs from the Dados menu; the menu order comes only from the add calls
     * in initComponents.
     */
    private JMenuItem jMIManutencaoDerby;
    private JMenuItem jMIValidarDados;
}
