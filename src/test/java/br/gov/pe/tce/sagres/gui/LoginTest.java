/*
 * Drives the login window end to end against one in-memory database shared by the whole class. A
 * known UG code opens Principal with the UG and competence set, while an unknown code, an empty
 * user or month 14 opens nothing. A database that cannot be reached leaves a message on the login,
 * and "Trocar Usuário" closes Principal and its factory and shows a login that connects again. The
 * test that swaps Login's static configDB and entityManagerFactory puts them back in finally, so
 * the other tests keep the shared connection.
 */
package br.gov.pe.tce.sagres.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.DadosImportacao;
import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pi.tce.sagres.utils.ConfigDB;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest extends TesteBase {

    /**
     * One database for the whole class, created once before any test, so each test can see UGs
     * left by the others.
     */
    @BeforeClass
    public static void iniciar() throws Exception {
        conectar();
    }

    @Test
    public void codigoCadastradoAbrePrincipalComUGECompetencia() {
        Principal principal = entrar(new Login(), "maria", "100001", "12", "2022");
        assertNotNull(principal);
        assertEquals("100001", Principal.unidadeGestora.getCodigoUG());
        assertEquals("12/2022", principal.getJTFCompetencia().getText());
        Integer id = Principal.unidadeGestora.getIdUnidadeGestora();
        principal.dispose();

        // A second login for the same UG and competence, by another user, must find the UG row
        // made by the first one instead of creating another, so the ids match.
        principal = entrar(new Login(), "joao", "100001", "12", "2022");
        assertEquals("a mesma competência reaproveita a UG", id, Principal.unidadeGestora.getIdUnidadeGestora());
        principal.dispose();
    }

    @Test
    public void dadosInvalidosNaoAbremPrincipal() {
        // Each case changes one input: an unknown UG code, an empty user, and month 14, which lies
        // outside 1 to 12.
        assertNull(entrar(new Login(), "maria", "999999", "12", "2022"));
        assertNull(entrar(new Login(), "", "100001", "12", "2022"));
        assertNull(entrar(new Login(), "maria", "100001", "14", "2022"));
    }

    @Test
    public void semBancoEntrarAvisaENaoAbrePrincipal() throws Exception {
        ConfigDB configuracao = Login.configDB;
        EntityManagerFactory fabrica = Login.entityManagerFactory;
        File arquivo = File.createTempFile("configDB", ".properties");
        arquivo.deleteOnExit();
        // Without ;create=true this names an in-memory database that does not exist, so connecting
        // fails.
        Files.write(arquivo.toPath(), ("hibernate.connection.driver_class=org.apache.derby.jdbc.EmbeddedDriver\n"
                + "hibernate.connection.url=jdbc:derby:memory:naoExiste\n").getBytes());
        try {
            Login.configDB = new ConfigDB(arquivo);
            // The factory is cleared so that no connection from earlier tests is left in place for
            // this Login.
            Login.entityManagerFactory = null;
            Login login = new Login();
            // responder is given the answer "OK" and the work to run; the lambda returns null only
            // to fit the callable form.
            DadosImportacao.responder("OK", () -> {
                login.conecta();
                return null;
            });
            assertNull(entrar(login, "maria", "100001", "12", "2022"));
            // The refusal reason is read from the private label jLbMensagem through privado.
            assertTrue(((JLabel) DadosImportacao.privado(login, "jLbMensagem")).getText().startsWith("Sem conexão"));
            login.dispose();
        } finally {
            // Restored even when an assertion fails, so the remaining tests keep the shared
            // database.
            Login.configDB = configuracao;
            Login.entityManagerFactory = fabrica;
        }
    }

    @Test
    public void trocarUsuarioVoltaAoLoginQueConectaDeNovo() {
        Principal principal = entrar(new Login(), "maria", "100001", "12", "2022");
        // The factory in use before the switch, kept so the test can check afterwards that it was
        // closed.
        EntityManagerFactory fabrica = Login.entityManagerFactory;
        clicar(principal.getContentPane(), "Trocar Usuário");
        assertFalse(principal.isDisplayable());
        assertFalse(fabrica.isOpen());

        Login login = null;
        // The visible Login is the one the switch opened; if several are visible, the last one
        // found is used.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Login && frame.isVisible()) {
                login = (Login) frame;
            }
        }
        // The new Login has already connected, so an open factory is in place before the next
        // login.
        assertTrue(Login.entityManagerFactory.isOpen());
        principal = entrar(login, "joao", "100002", "1", "2022");
        assertEquals("100002", Principal.unidadeGestora.getCodigoUG());
        principal.dispose();
    }

    /**
     * Clicks every button with exactly this text anywhere in the tree; a matching button is not
     * searched inside.
     */
    private static void clicar(Container container, String texto) {
        for (Component componente : container.getComponents()) {
            if (componente instanceof AbstractButton && texto.equals(((AbstractButton) componente).getText())) {
                ((AbstractButton) componente).doClick();
            } else if (componente instanceof Container) {
                clicar((Container) componente, texto);
            }
        }
    }
}
