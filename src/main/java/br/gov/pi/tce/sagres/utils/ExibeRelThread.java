package br.gov.pi.tce.sagres.utils;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;

/**
 * Compila o relatório (arquivo .jrxml), preenche-o a partir de uma conexão
 * JDBC ou de uma fonte de dados e o mostra no visualizador, fora da thread da
 * interface.
 */
public class ExibeRelThread extends Thread {

    private Logger log = Logger.getLogger(ExibeRelThread.class);
    private String arquivo;
    private Map parametros;
    private String query;
    private Connection conexao;
    private JRDataSource fonteDados;
    private boolean exibir = true;
    private JProgressBar barra;

    public ExibeRelThread(String nome) {
        super(nome);
    }

    /**
     * Relatório preenchido pela sua consulta SQL, numa conexão aberta aqui.
     *
     * @param arquivo caminho do relatório sem a extensão .jrxml
     */
    public void exibeRelatorioTabelas(String arquivo, Map parametros, String url, String driver, String usuario, String senha) throws ClassNotFoundException, SQLException {
        this.arquivo = arquivo;
        this.parametros = parametros;
        conexao = new ManipulaBD(usuario, senha, url, driver).getConnection();
    }

    /**
     * Relatório preenchido por uma fonte de dados.
     *
     * @param exibir true para abrir o visualizador depois de preencher
     */
    public void exibeRelatorioSemConexao(JRDataSource fonteDados, String arquivo, Map parametros, boolean exibir) {
        this.fonteDados = fonteDados;
        this.arquivo = arquivo;
        this.parametros = parametros;
        this.exibir = exibir;
    }

    /**
     * @param query consulta que substitui a do relatório, se não for vazia
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Inicia a thread mostrando a barra em movimento enquanto trabalha.
     */
    public void start(JProgressBar barra) {
        this.barra = barra;
        barra.setIndeterminate(true);
        barra.setString("Aguarde! Gerando o relatório...");
        start();
    }

    /**
     * Compila e preenche o relatório.
     */
    public JasperPrint preencher() throws JRException {
        JasperDesign design = JRXmlLoader.load(arquivo + ".jrxml");
        if (query != null && !query.trim().isEmpty()) {
            JRDesignQuery consulta = new JRDesignQuery();
            consulta.setText(query);
            design.setQuery(consulta);
        }
        JasperReport relatorio = JasperCompileManager.compileReport(design);
        if (conexao != null) {
            return JasperFillManager.fillReport(relatorio, parametros, conexao);
        }
        return JasperFillManager.fillReport(relatorio, parametros, fonteDados);
    }

    @Override
    public void run() {
        try {
            JasperPrint print = preencher();
            if (exibir) {
                JasperViewer visualizador = new JasperViewer(print, false);
                visualizador.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                visualizador.setVisible(true);
            }
        } catch (Exception e) {
            log.error("Erro ao gerar o relatório " + arquivo, e);
            JOptionPane.showMessageDialog(null, "Não foi possível gerar o relatório.\n" + e.getMessage(), "Erro...", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (conexao != null) {
                    conexao.close();
                }
            } catch (SQLException e) {
                log.error("Erro ao fechar a conexão", e);
            }
            if (barra != null) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        barra.setIndeterminate(false);
                        barra.setString("");
                    }
                });
            }
        }
    }
}
