/*
 * Gives the GUI tests a fresh database and a scripted login. conectar writes a temporary Hibernate
 * properties file that points at a uniquely named in-memory Derby database, puts it in Login's
 * static configDB and connects. entrar then fills the login window's text fields in the order they
 * are found, presses the default button and looks for a displayable Principal frame. Subclasses
 * call conectar before entrar.
 */
package br.gov.pe.tce.sagres;

import br.gov.pe.tce.sagres.gui.Login;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.ConfigDB;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Base dos testes: cada classe de teste usa um banco Derby novo em memória,
 * criado por Login.conecta() como na primeira execução do sistema.
 */
public abstract class TesteBase {

    /**
     * Counts the databases made in this JVM; together with System.nanoTime it gives each database
     * its own name, so no test class sees rows left by another.
     */
    private static int bancos;

    protected static void conectar() throws Exception {
        File arquivo = File.createTempFile("configDB", ".properties");
        arquivo.deleteOnExit();
        FileWriter writer = new FileWriter(arquivo);
        // The URL ends with ;create=true so Derby creates the in-memory database on the first
        // connection; the password is left empty.
        writer.write("hibernate.connection.driver_class=org.apache.derby.jdbc.EmbeddedDriver\n"
                + "hibernate.connection.url=jdbc:derby:memory:sagresTeste" + (++bancos) + System.nanoTime() + ";create=true\n"
                + "hibernate.connection.username=usr_tce_sagres\nhibernate.connection.password=\n");
        writer.close();
        // configDB is a static field, so this setting reaches the Login created next and stays in
        // place for later tests.
        Login.configDB = new ConfigDB(arquivo);
        new Login().conecta();
    }

    /**
     * Preenche a tela de login e clica em "Entrar".
     *
     * @return a janela principal aberta, ou null se o login foi recusado
     */
    protected static Principal entrar(Login login, String usuario, String codigoUG, String mes, String ano) {
        // Fields are gathered depth-first in container order; the four setText calls assume the
        // first four are user, UG code, month and year, in that order.
        List<JTextField> campos = new ArrayList<JTextField>();
        procurarCampos(login.getContentPane(), campos);
        campos.get(0).setText(usuario);
        campos.get(1).setText(codigoUG);
        campos.get(2).setText(mes);
        campos.get(3).setText(ano);
        // doClick runs the button's listeners on this thread, so the login has finished when the
        // frame search below starts.
        login.getRootPane().getDefaultButton().doClick();
        // Frames disposed by earlier tests are skipped by isDisplayable; if no live Principal
        // exists, the login counts as refused and null is returned.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Principal && frame.isDisplayable()) {
                return (Principal) frame;
            }
        }
        return null;
    }

    /**
     * Shortcut with user "teste" and the numbers turned into text, e.g. ("100001", 12, 2022) fills
     * "12" and "2022".
     */
    protected static Principal entrar(String codigoUG, int mes, int ano) {
        return entrar(new Login(), "teste", codigoUG, "" + mes, "" + ano);
    }

    /**
     * Recurses into every nested Container but not into a JTextField itself, so fields are listed
     * in the order a depth-first walk meets them.
     */
    private static void procurarCampos(Container container, List<JTextField> campos) {
        for (Component componente : container.getComponents()) {
            if (componente instanceof JTextField) {
                campos.add((JTextField) componente);
            } else if (componente instanceof Container) {
                procurarCampos((Container) componente, campos);
            }
        }
    }
}
