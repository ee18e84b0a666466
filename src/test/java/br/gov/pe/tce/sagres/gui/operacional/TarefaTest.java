/*
 * Tests the import screen OpeImportacao on a fresh database per test, logged in at 12/2022, using
 * the clean month's files from DadosImportacao. Tests read the screen's private lists and buttons
 * through privado, answer its dialogs with responder and count rows with JPQL. They cover a clean
 * import and incorporation, an interrupted read replaced by a new one, duplicates skipped when
 * asked, a month already imported, and single altered fields that must each give exactly one
 * inconsistency. sair rolls back any transaction left open on the screen's EntityManager and
 * closes its dialog.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import static br.gov.pe.tce.sagres.DadosImportacao.campo;
import static br.gov.pe.tce.sagres.DadosImportacao.importar;
import static br.gov.pe.tce.sagres.DadosImportacao.incorporar;
import static br.gov.pe.tce.sagres.DadosImportacao.mesLimpo;
import static br.gov.pe.tce.sagres.DadosImportacao.responder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.entity.v2022.ClasseImportacao;
import br.gov.pe.tce.sagres.exportacao.Validador;
import br.gov.pe.tce.sagres.gui.Principal;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TarefaTest extends TesteBase {

    private Principal principal;
    /**
     * The current test's import screen, or null; sair and umaInconsistencia check it to know
     * whether there is a screen to close.
     */
    private OpeImportacao tela;

    @Before
    public void entrar() throws Exception {
        conectar();
        principal = entrar("100001", 12, 2022);
    }

    @After
    public void sair() {
        if (tela != null) {
            // Work read but not incorporated is rolled back before the dialog is closed.
            if (tela.controller.getEntityManager().getTransaction().isActive()) {
                tela.controller.getEntityManager().getTransaction().rollback();
            }
            tela.getjDialogPai().dispose();
        }
        principal.dispose();
    }

    @Test
    public void mesLimpoEhGravadoAoIncorporar() throws Exception {
        tela = importar(mesLimpo(), false);
        assertEquals(Collections.emptyList(), lista("listaInconsistencia"));
        // After reading, the changes wait for incorporation.
        assertTrue(tela.isAlteracaoPendente());
        String sumario = "";
        for (ClasseImportacao c : (List<ClasseImportacao>) privado("listClasseImportacao")) {
            sumario += c.getNomeArquivo() + " " + c.getSituacao() + " " + c.getRegistrosLidos() + " " + c.getValor() + "; ";
        }
        // Amounts use the Brazilian currency format from real and classes without amounts show a
        // dash; items and movements add up to 280, balancete and its details to 1620.
        assertEquals("PlanoContas Lido 2 -; CredorDevedor Lido 2 -; LancamentoContabil Lido 2 -; ItemLancamentoContabil Lido 4 "
                + real(280) + "; Balancete Lido 2 " + real(1620) + "; DetalheBalancete Lido 2 " + real(1620)
                + "; MovimentoCredorDevedor Lido 4 " + real(280) + "; ", sumario);
        // With no inconsistency, Incorporar is enabled.
        assertTrue(((javax.swing.JButton) privado("jBTIncorporar")).isEnabled());

        incorporar(tela);
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        registrosDoMesLimpo(em);
        // The incorporated month must pass the exporter's Validador with no critique.
        assertEquals(Collections.emptyList(), new Validador(em, Principal.unidadeGestora).validar());
        em.close();
    }

    @Test
    public void leituraInterrompidaEhDescartadaPelaNovaLeitura() throws Exception {
        Map<String, List<String>> arquivos = mesLimpo();
        // Column 183 of the second PlanoContas line becomes 9 in this copy of the files.
        arquivos.get("PlanoContas").set(1, campo(arquivos.get("PlanoContas").get(1), 183, 183, "9"));
        tela = new OpeImportacao(new JDialog());
        ((Thread) privado("inicializaMapeamentoDireto")).join();
        // The "Não" answer given during this import leads to the interruption message checked
        // next.
        responder("Não", () -> importar(tela, arquivos));
        assertTrue(lista("listaHistorico").contains("Importação interrompida pelo usuário."));

        // "Importar Dados" de novo, respondendo "Não" à leitura: a anterior é descartada
        responder("Não", () -> {
            SwingUtilities.invokeAndWait(((JButton) privado("jBtImportarDados"))::doClick);
            return null;
        });
        // Nothing is left pending, so the partial read was discarded.
        assertFalse(tela.isAlteracaoPendente());
        // A new full read of the clean month must then leave exactly the clean counts, with
        // nothing from the altered read.
        importar(tela, mesLimpo());
        incorporar(tela);
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        registrosDoMesLimpo(em);
        em.close();
    }

    @Test
    public void duplicadoIgnoradoValeComoOGravadoParaQuemORefere() throws Exception {
        // The month is stored once and then read again with the flag set to true.
        incorporar(importar(mesLimpo(), false));
        tela = importar(mesLimpo(), true);
        assertEquals(Collections.emptyList(), lista("listaInconsistencia"));
        assertTrue(lista("listaHistorico").toString().contains("Registro duplicado ignorado no arquivo ItemLancamentoContabil"));
        // Counted through the screen's own EntityManager: still the clean counts, with nothing
        // doubled.
        registrosDoMesLimpo(tela.controller.getEntityManager());
    }

    @Test
    public void mesJaImportadoNaoEhLidoAoFecharOAviso() throws Exception {
        incorporar(importar(mesLimpo(), false));
        tela = new OpeImportacao(new JDialog());
        ((Thread) privado("inicializaMapeamentoDireto")).join();
        // o aviso "Existem dados cadastrados..." só tem "OK": é fechado pela janela; "Sim" à leitura
        responder("Sim", () -> {
            SwingUtilities.invokeAndWait(((JButton) privado("jBtImportarDados"))::doClick);
            return null;
        });
        // No read task was started.
        assertNull(privado("tarefa"));
    }

    @Test
    public void valorInvalidoEhInconsistencia() throws Exception {
        // Each case leaves 3 of the 4 movements; the second sets the date field to 31022022.
        umaInconsistencia("MovimentoCredorDevedor", 333, 348, "10,00", 3, "Valor inválido para o campo Valor lançado: '10,00'");
        umaInconsistencia("MovimentoCredorDevedor", 69, 76, "31022022", 3, "Data Movimento");
    }

    @Test
    public void chaveDiretaDesconhecidaEhInconsistencia() throws Exception {
        // The first item's code becomes 09, which is not registered, so 3 of 4 items remain.
        umaInconsistencia("ItemLancamentoContabil", 1, 2, "09", 3, "Código da empresa não cadastrado: '09'");
    }

    @Test
    public void chaveIndiretaDesconhecidaEhInconsistencia() throws Exception {
        // The first detail's columns 11 to 12 become 11 and no balancete is found for it, leaving
        // 1 of 2 details; the movement case keeps 3 of 4.
        umaInconsistencia("DetalheBalancete", 11, 12, "11", 1, "Balancete não encontrado");
        umaInconsistencia("MovimentoCredorDevedor", 17, 24, "00000009", 3, "CredorDevedor não encontrado");
    }

    @Test
    public void mensagemDeValidacaoEhInconsistencia() throws Exception {
        // Month 14 fails the entity's own validation message.
        umaInconsistencia("MovimentoCredorDevedor", 3, 4, "14", 3, "O mês de referencia é inválido.");
    }

    @Test
    public void duplicadoEhIgnoradoQuandoPedido() throws Exception {
        Map<String, List<String>> arquivos = mesLimpo();
        // The first PlanoContas line is appended again, so one account appears twice.
        arquivos.get("PlanoContas").add(arquivos.get("PlanoContas").get(0));
        tela = importar(arquivos, true);
        assertEquals(Collections.emptyList(), lista("listaInconsistencia"));
        // Still 2 accounts: the repeat was skipped and the history names it by reduced code
        // 00000001.
        assertEquals(2, contar(tela.controller.getEntityManager(), "PlanoContas"));
        assertTrue(lista("listaHistorico").toString().contains("Registro duplicado ignorado no arquivo PlanoContas: Código reduzido 00000001"));
    }

    /**
     * Importa o mês limpo com a primeira linha do arquivo alterada: uma só
     * inconsistência, e a linha não é gravada.
     */
    private void umaInconsistencia(String arquivo, int inicio, int fim, String valor, long linhas, String mensagem) throws Exception {
        Map<String, List<String>> arquivos = mesLimpo();
        arquivos.get(arquivo).set(0, campo(arquivos.get(arquivo).get(0), inicio, fim, valor));
        // On a second call within one test, the previous screen and session are closed and a new
        // database and login are made, so the second case starts clean.
        if (tela != null) {
            sair();
            entrar();
        }
        tela = importar(arquivos, false);
        List<String> inconsistencias = lista("listaInconsistencia");
        assertEquals(inconsistencias.toString(), 1, inconsistencias.size());
        assertTrue(inconsistencias.get(0), inconsistencias.get(0).startsWith("Arquivo " + arquivo + ","));
        assertTrue(inconsistencias.get(0), inconsistencias.get(0).contains(mensagem));
        // linhas is the expected row count, one below the clean count, e.g. 3 of 4 movements.
        assertEquals(linhas, contar(tela.controller.getEntityManager(), arquivo));
        // Any inconsistency keeps Incorporar disabled.
        assertFalse(((javax.swing.JButton) privado("jBTIncorporar")).isEnabled());
    }

    private void registrosDoMesLimpo(EntityManager em) {
        String[] entidades = {"PlanoContas", "CredorDevedor", "LancamentoContabil", "ItemLancamentoContabil",
            "Balancete", "DetalheBalancete", "MovimentoCredorDevedor"};
        // Row counts of the clean month, in the same order as entidades.
        long[] esperados = {2, 2, 2, 4, 2, 2, 4};
        for (int i = 0; i < entidades.length; i++) {
            assertEquals(entidades[i], esperados[i], contar(em, entidades[i]));
        }
    }

    private Object privado(String nome) throws Exception {
        return br.gov.pe.tce.sagres.DadosImportacao.privado(tela, nome);
    }

    private List<String> lista(String nome) throws Exception {
        return (List<String>) privado(nome);
    }

    /**
     * Counts every row of the entity, whatever its UG or month.
     */
    private long contar(EntityManager em, String entidade) {
        return (Long) em.createQuery("select count(e) from " + entidade + " e").getSingleResult();
    }

    /**
     * Formats as Brazilian reais, e.g. 1620 gives R$, a separator chosen by the JDK, then
     * 1.620,00.
     */
    private String real(int valor) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(new BigDecimal(valor));
    }
}
