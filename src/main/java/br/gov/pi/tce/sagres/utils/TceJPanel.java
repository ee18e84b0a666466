package br.gov.pi.tce.sagres.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Painel base das telas: guarda a competência, a janela que o contém, o
 * controller com a transação da tela e o indicador de alteração pendente.
 */
public class TceJPanel extends JPanel {

    private short mesReferencia;
    private short anoReferencia;
    private JDialog jDialogPai;
    private JFrame jFramePai;
    private ControllerTCE controller;
    private boolean alteracaoPendente;

    public TceJPanel(short mesReferencia, short anoReferencia) {
        this.mesReferencia = mesReferencia;
        this.anoReferencia = anoReferencia;
    }

    public JDialog getjDialogPai() {
        return jDialogPai;
    }

    public void setjDialogPai(JDialog jDialogPai, ControllerTCE controller) {
        this.jDialogPai = jDialogPai;
        this.controller = controller;
    }

    public JFrame getJFramePai() {
        return jFramePai;
    }

    public void setJFramePai(JFrame jFramePai, ControllerTCE controller) {
        this.jFramePai = jFramePai;
        this.controller = controller;
    }

    public boolean isAlteracaoPendente() {
        return alteracaoPendente;
    }

    public void setAlteracaoPendente(boolean alteracaoPendente) {
        this.alteracaoPendente = alteracaoPendente;
    }

    /**
     * @return true se não há alteração pendente ou se o usuário confirma descartá-la.
     */
    public boolean cancelarOperacao() {
        if (!alteracaoPendente) {
            return true;
        }
        return JOptionPane.showConfirmDialog(this,
                "Existem alterações que não foram gravadas (competência " + mesReferencia + "/" + anoReferencia + ").\nDeseja descartá-las?",
                "Confirme a mensagem.", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Ao fechar a janela, desfaz a transação ativa do controller da tela.
     */
    public void addListenerWindowClosing() {
        Window janela = jFramePai != null ? jFramePai : jDialogPai;
        if (janela == null || controller == null) {
            return;
        }
        janela.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                if (controller.getEntityManager().getTransaction().isActive()) {
                    controller.getEntityManager().getTransaction().rollback();
                }
            }
        });
    }
}
