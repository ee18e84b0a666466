/*
 * Starts the application with a small login frame and opens the database access. main shows the
 * frame and then calls conecta, which reads the configuration file, checks over plain JDBC whether
 * the TCE tables exist, and builds the shared EntityManagerFactory. It asks Hibernate to create
 * the schema when they are missing. When the user presses Entrar, the input is checked and the
 * unit code is looked up. The UnidadeGestora row for the chosen month and year is then found or
 * created, and the factory, that row and the user name are passed to Principal.
 */
package br.gov.pe.tce.sagres.gui;

import br.gov.pe.tce.sagres.controller.CodigoUGestoraController;
import br.gov.pe.tce.sagres.entity.v2022.CodigoUGestora;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pi.tce.sagres.utils.ConfigDB;
import br.gov.pi.tce.sagres.utils.ManipulaBD;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Início do sistema: identifica o usuário, a unidade gestora e a competência
 * e abre a janela principal.
 */
public class Login extends JFrame {

    /**
     * Arquivo com a configuração de acesso ao banco de dados.
     */
    public static final String ARQUIVO_CONFIGURACAO = "configDB.properties";
    /**
     * Configuração de acesso ao banco da unidade gestora.
     */
    public static ConfigDB configDB;
    /**
     * Objeto que gerencia o acesso a conexão com o banco de dados
     */
    public static EntityManagerFactory entityManagerFactory;

    private Logger log = Logger.getLogger(Login.class);

    /** Criar a tela de <code>login</code> */
    public Login() {
        initComponents();
    }

    /** Método que inicializa os componentes da tela de login */
    private void initComponents() {
        // The columns given to the text fields only size them for pack(); they do not limit what
        // can be typed.
        jTFUsuario = new JTextField(15);
        jTFCodigoUG = new JTextField(10);
        jTFMes = new JTextField(3);
        jTFAno = new JTextField("2022", 5);
        jBtEntrar = new JButton("Entrar");
        jBtSair = new JButton("Sair");
        jLbMensagem = new JLabel(" ");
        jLbMensagem.setForeground(Color.RED);

        // Closing this frame only disposes it, so the process ends only through Sair or through
        // the windows opened later.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("SAGRES RECON 2022 - Login");
        setIconImage(new ImageIcon(getClass().getResource("/img/iconeTCE.jpg")).getImage());

        // Rows 0 to 3 hold the label and field pairs, row 4 the buttons and row 5 the message
        // label, which spans both columns.
        JPanel painel = new JPanel(new GridBagLayout());
        adicionaCampo(painel, 0, "Usuário:", jTFUsuario);
        adicionaCampo(painel, 1, "Código da Unidade Gestora:", jTFCodigoUG);
        adicionaCampo(painel, 2, "Mês da competência (1 a 13):", jTFMes);
        adicionaCampo(painel, 3, "Ano da competência:", jTFAno);

        JPanel botoes = new JPanel();
        botoes.add(jBtEntrar);
        botoes.add(jBtSair);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        painel.add(botoes, gbc);
        gbc.gridy = 5;
        painel.add(jLbMensagem, gbc);

        jBtEntrar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtEntrarActionPerformed(evt);
            }
        });
        jBtSair.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
                System.exit(0);
            }
        });
        // Pressing Enter in any field acts like clicking Entrar.
        getRootPane().setDefaultButton(jBtEntrar);

        setContentPane(painel);
        // pack() must come first, because setLocationRelativeTo(null) centres the frame using its
        // size.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * gridx is left as RELATIVE, so the label and then the field fall into consecutive columns of
     * row linha. The label is right-aligned and the field left-aligned, so all the pairs meet at
     * the same vertical line.
     */
    private void adicionaCampo(JPanel painel, int linha, String rotulo, JTextField campo) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = linha;
        gbc.insets = new Insets(4, 8, 4, 8);
        gbc.anchor = GridBagConstraints.EAST;
        painel.add(new JLabel(rotulo), gbc);
        gbc.anchor = GridBagConstraints.WEST;
        painel.add(campo, gbc);
    }

    /**
     * Lê a configuração e cria o acesso ao banco. Na primeira execução (banco
     * sem as tabelas do TCE) o esquema é criado e carregado com o import.sql.
     */
    public void conecta() {
        try {
            // The configuration is read only once; later calls reuse the static instance.
            if (configDB == null) {
                configDB = new ConfigDB(new File(ARQUIVO_CONFIGURACAO));
            }
            // The same map is used for the JDBC URL and driver here and for the JPA properties
            // below, so the hbm2ddl entry added to it reaches the factory.
            Map parametros = configDB.getParametrosBancoUG();
            Principal.URL_BANCO_UG = (String) parametros.get("hibernate.connection.url");
            Principal.DRIVER_BANCO = (String) parametros.get("hibernate.connection.driver_class");

            ManipulaBD mBD = new ManipulaBD(configDB.getUsuario(), configDB.getSenha(), Principal.URL_BANCO_UG, Principal.DRIVER_BANCO);
            // getTables(...).next() is true only if the metadata lists a TCE.CODIGOUGESTORA table.
            // Its presence stands for a database that already has the schema.
            boolean bancoCriado = mBD.getConnection().getMetaData().getTables(null, "TCE", "CODIGOUGESTORA", null).next();
            // The probe connection is closed before JPA opens its own connections.
            mBD.desconecta();
            if (!bancoCriado) {
                // With create-only, Hibernate builds the schema when the factory is created and
                // does not change an existing one.
                parametros.put("hibernate.hbm2ddl.auto", "create-only");
            }
            entityManagerFactory = Persistence.createEntityManagerFactory("SagresPU", parametros);
        } catch (Exception e) {
            // On any failure the static factory is not replaced, so it stays null on a first run.
            // Entrar then stops with the no-connection message.
            log.error("Erro ao conectar ao banco de dados.", e);
            JOptionPane.showMessageDialog(this, "Não foi possível conectar ao banco de dados.\n" + e.getMessage(), "Erro...", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Confere os dados informados e abre a janela principal */
    private void jBtEntrarActionPerformed(ActionEvent evt) {
        // The checks run in order: user name, numeric month and year, month range, open factory,
        // and registered unit code. The first one that fails writes its message and stops.
        String usuario = jTFUsuario.getText().trim();
        String codigoUG = jTFCodigoUG.getText().trim();
        short mes;
        short ano;
        if (usuario.isEmpty()) {
            jLbMensagem.setText("Informe o nome do usuário.");
            return;
        }
        try {
            // parseShort rejects empty text, non-digits and values outside -32768..32767, all
            // reported with the same message.
            mes = Short.parseShort(jTFMes.getText().trim());
            ano = Short.parseShort(jTFAno.getText().trim());
        } catch (NumberFormatException e) {
            jLbMensagem.setText("Informe o mês e o ano da competência com números.");
            return;
        }
        // Month 13 is accepted along with 1 to 12.
        if (mes < 1 || mes > 13) {
            jLbMensagem.setText("O mês da competência deve estar entre 1 e 13.");
            return;
        }

        if (entityManagerFactory == null || !entityManagerFactory.isOpen()) {
            jLbMensagem.setText("Sem conexão com o banco de dados.");
            return;
        }

        // One EntityManager is used per attempt. The finally block closes it on every path,
        // including the return for an unknown code.
        EntityManager em = entityManagerFactory.createEntityManager();
        try {
            CodigoUGestoraController controller = new CodigoUGestoraController(em);
            controller.carregaCodigoUGestora(codigoUG);
            CodigoUGestora codigoUGestora = controller.getCodigoUGestora();
            if (codigoUGestora == null) {
                jLbMensagem.setText("Código de unidade gestora não cadastrado: " + codigoUG);
                return;
            }

            // The lookup and the possible insert share one transaction, so the new UnidadeGestora
            // is written by the commit below.
            em.getTransaction().begin();
            List<UnidadeGestora> lista = em.createNamedQuery("UnidadeGestora.competencia")
                    .setParameter("codigoUG", codigoUGestora.getCodigoUG())
                    .setParameter("mes", mes)
                    .setParameter("ano", ano).getResultList();
            UnidadeGestora ug;
            // When no row exists for code, month and year, one is created from the registered
            // code's data. When several exist, the first returned is used.
            if (lista.isEmpty()) {
                ug = new UnidadeGestora();
                ug.setCodigoUG(codigoUGestora.getCodigoUG());
                ug.setDescricao(codigoUGestora.getDescricao());
                ug.setMesReferencia(mes);
                ug.setAnoReferencia(ano);
                em.persist(ug);
            } else {
                ug = lista.get(0);
            }
            em.getTransaction().commit();

            // Principal receives the factory rather than this EntityManager, which is closed right
            // after.
            Principal principal = new Principal(entityManagerFactory, ug, usuario);
            principal.setVisible(true);
            dispose();
        } finally {
            em.close();
        }
    }

    /** Inicia o sistema pela tela de login */
    public static void main(String[] args) {
        // The frame is built and shown on the event thread. conecta runs there too, after
        // setVisible, so the window appears before the connection is tried.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                Login login = new Login();
                login.setVisible(true);
                login.conecta();
            }
        });
    }

    private JTextField jTFUsuario;
    private JTextField jTFCodigoUG;
    private JTextField jTFMes;
    private JTextField jTFAno;
    private JButton jBtEntrar;
    private JButton jBtSair;
    private JLabel jLbMensagem;
}
