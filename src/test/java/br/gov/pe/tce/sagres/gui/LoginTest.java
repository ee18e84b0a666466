package br.gov.pe.tce.sagres.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.gov.pe.tce.sagres.TesteBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest extends TesteBase {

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

        principal = entrar(new Login(), "joao", "100001", "12", "2022");
        assertEquals("a mesma competência reaproveita a UG", id, Principal.unidadeGestora.getIdUnidadeGestora());
        principal.dispose();
    }

    @Test
    public void dadosInvalidosNaoAbremPrincipal() {
        assertNull(entrar(new Login(), "maria", "999999", "12", "2022"));
        assertNull(entrar(new Login(), "", "100001", "12", "2022"));
        assertNull(entrar(new Login(), "maria", "100001", "14", "2022"));
    }
}
