/*
 * Checks the general registration screen against a fresh database per test. A valid CNPJ is saved
 * and shown again when the screen is reopened, together with the logged-in UG's code and name,
 * while an invalid one is refused without writing a row. cadastros counts CadastroGeral rows
 * through its own EntityManager from Principal's factory.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import static org.junit.Assert.assertEquals;

import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.gui.Principal;

import javax.persistence.EntityManager;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CadCadastroGeralTest extends TesteBase {

    private Principal principal;

    /**
     * A new database for every test, so the row counts start at zero.
     */
    @Before
    public void entrar() throws Exception {
        conectar();
        principal = entrar("100001", 12, 2022);
    }

    @After
    public void sair() {
        principal.dispose();
    }

    @Test
    public void cnpjSalvoEUGAparecemAoReabrir() {
        CadCadastroGeral tela = new CadCadastroGeral(new JDialog());
        mostraUGLogada(tela);
        tela.jTFCnpj.setText("11222333000181");
        assertEquals("Dados gravados com sucesso.", tela.salvar());

        // A new screen loads from the database, which shows that the CNPJ was stored and not just
        // kept in the field.
        tela = new CadCadastroGeral(new JDialog());
        assertEquals("11222333000181", tela.jTFCnpj.getText());
        mostraUGLogada(tela);
        // Saving once leaves exactly one row.
        assertEquals(1, cadastros());
    }

    @Test
    public void cnpjInvalidoEhRecusadoEVazioPassa() {
        CadCadastroGeral tela = new CadCadastroGeral(new JDialog());
        // Same digits as the valid number except that the last check digit goes from 1 to 2, so
        // validation refuses it.
        tela.jTFCnpj.setText("11222333000182");
        // The message ends with a newline and no row is written.
        assertEquals("O CNPJ informado é inválido.\n", tela.salvar());
        assertEquals(0, cadastros());

        // An empty CNPJ is accepted and saved, giving the first row.
        tela.jTFCnpj.setText("");
        assertEquals("Dados gravados com sucesso.", tela.salvar());
        assertEquals(1, cadastros());
    }

    private void mostraUGLogada(CadCadastroGeral tela) {
        assertEquals("100001", tela.jTFCodigoUG.getText());
        assertEquals("Prefeitura Municipal Exemplo", tela.jTFNomeUG.getText());
    }

    private long cadastros() {
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        long n = (Long) em.createQuery("select count(c) from CadastroGeral c").getSingleResult();
        em.close();
        return n;
    }
}
