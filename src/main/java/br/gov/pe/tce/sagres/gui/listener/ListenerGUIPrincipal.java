package br.gov.pe.tce.sagres.gui.listener;

import br.gov.pe.tce.sagres.gui.Principal;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Ao fechar a janela principal, pergunta se o usuário deseja sair do sistema.
 */
public class ListenerGUIPrincipal extends WindowAdapter {

    private Principal principal;

    public ListenerGUIPrincipal(Principal principal) {
        this.principal = principal;
        principal.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        principal.sair();
    }
}
