/*
 * Tests the data-handling screens on a fresh database per test that starts logged in at 11/2022.
 * Deleting imported data must remove only the logged month's records of the UG, the backup must
 * write a folder Derby can open as a database, and maintenance must process every table of schema
 * TCE. Each screen's SwingWorker is awaited with OpeValidacaoTest.esperar before its result and
 * lists are read.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import static br.gov.pe.tce.sagres.DadosImportacao.campo;
import static br.gov.pe.tce.sagres.DadosImportacao.importar;
import static br.gov.pe.tce.sagres.DadosImportacao.incorporar;
import static br.gov.pe.tce.sagres.DadosImportacao.mesLimpo;
import static br.gov.pe.tce.sagres.gui.operacional.OpeValidacaoTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.gui.Principal;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tratamento de dados, backup e manutenção do banco.
 */
public class OpeTratamentoDadosTest extends TesteBase {

    private Principal principal;

    @Before
    public void entrar() throws Exception {
        conectar();
        principal = entrar("100001", 11, 2022);
    }

    @After
    public void sair() {
        principal.dispose();
    }

    @Test
    public void excluirApagaSoOMesDaUG() throws Exception {
        // Month 11 is loaded first; the session then moves to 12, so there are two months to tell
        // apart.
        incorporar(importar(mesLimpo(), false));
        principal.dispose();
        principal = entrar("100001", 12, 2022);
        Map<String, List<String>> arquivos = mesLimpo();
        List<String> lancamentos = arquivos.get("LancamentoContabil");
        List<String> itens = arquivos.get("ItemLancamentoContabil");
        // The four items get launch numbers 00000010, 00000010, 00000011, 00000011 (i / 2 gives 0,
        // 0, 1, 1), matching the two launches renumbered below, so the launches of 12 differ from
        // those stored for 11.
        for (int i = 0; i < 4; i++) {
            itens.set(i, campo(itens.get(i), 3, 10, "0000001" + (i / 2)));
        }
        lancamentos.set(0, campo(lancamentos.get(0), 3, 10, "00000010"));
        lancamentos.set(1, campo(lancamentos.get(1), 3, 10, "00000011"));
        // o movimento traz o mês do arquivo: este é de 11, mas ligado ao credor e à conta de 12
        List<String> movimentos = arquivos.get("MovimentoCredorDevedor");
        movimentos.set(0, campo(movimentos.get(0), 3, 4, "11"));
        incorporar(importar(arquivos, false));

        OpeTratamentoDados tela = new OpeTratamentoDados(new JDialog(), principal);
        // The deletion runs in the background; its result is the number of rows removed.
        OpeTratamentoDados.Exclusao exclusao = tela.excluirDadosImportados();
        esperar(tela, exclusao);

        // 18 is every row of month 12, 2+2+2+4+2+2+4, the movement marked 11 included.
        assertEquals(Integer.valueOf(18), exclusao.get());
        assertTrue(tela.listaHistorico.lastElement().startsWith("Exclusão concluída: 18 registro(s)"));
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        String[] entidades = {"PlanoContas", "CredorDevedor", "LancamentoContabil", "ItemLancamentoContabil",
            "Balancete", "DetalheBalancete", "MovimentoCredorDevedor"};
        long[] doMes11 = {2, 2, 2, 4, 2, 2, 4};
        for (int i = 0; i < entidades.length; i++) {
            assertEquals(entidades[i], doMes11[i], em.createQuery("select count(o) from " + entidades[i]
                    + " o where o.mesReferencia = 11").getSingleResult());
            // A total equal to the month-11 count means nothing from month 12 is left, not even
            // the movement whose own field says 11.
            assertEquals(entidades[i], doMes11[i], em.createQuery("select count(o) from " + entidades[i] + " o").getSingleResult());
        }
        em.close();
    }

    @Test
    public void backupGravaUmBancoQueODerbyAbre() throws Exception {
        // A new empty temporary folder, so the single entry listed afterwards is the backup.
        File pasta = Files.createTempDirectory("backup").toFile();
        OpeBackup tela = new OpeBackup(new JDialog());
        tela.jTFPasta.setText(pasta.getAbsolutePath());
        esperar(tela, tela.executar());

        File[] bancos = pasta.listFiles();
        assertEquals(1, bancos.length);
        String url = "jdbc:derby:" + bancos[0].getAbsolutePath();
        // The copy is opened directly through JDBC, apart from Hibernate.
        Connection copia = DriverManager.getConnection(url);
        ResultSet rs = copia.createStatement().executeQuery("SELECT COUNT(*) FROM TCE.CODIGOUGESTORA");
        rs.next();
        // Counted in the copy, so the backup must carry rows and not only the tables.
        assertEquals(2, rs.getInt(1));
        copia.close();
        // Shutting down one Derby database ends in an SQLException, so that exception is the
        // normal outcome and is ignored.
        try {
            DriverManager.getConnection(url + ";shutdown=true");
        } catch (SQLException fechado) {
        }
    }

    @Test
    public void manutencaoComprimeTodasAsTabelasTCE() throws Exception {
        List<String> tabelas = new ArrayList<String>();
        // The table list is read on its own before maintenance, through Principal.URL_BANCO_UG.
        Connection con = DriverManager.getConnection(Principal.URL_BANCO_UG);
        // Only base tables of schema TCE, with any name.
        ResultSet rs = con.getMetaData().getTables(null, "TCE", "%", new String[]{"TABLE"});
        while (rs.next()) {
            tabelas.add(rs.getString("TABLE_NAME"));
        }
        con.close();

        OpeManutencaoDerbyDB tela = new OpeManutencaoDerbyDB(new JDialog());
        OpeManutencaoDerbyDB.Manutencao manutencao = tela.executar();
        esperar(tela, manutencao);

        // Maintenance must return exactly these tables, in the same order, and list one line per
        // table on the screen.
        assertEquals(tabelas, manutencao.get());
        // More than 15 makes sure the comparison above did not pass on an empty or short list.
        assertTrue(tabelas.size() > 15);
        assertEquals(tabelas.size(), tela.listaTabelas.size());
    }
}
