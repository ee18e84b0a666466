/*
 * Exercises the export of a clean month for UG 100001 at 12/2022, both through the OpeExportacao
 * screen and directly through Exportacao. Before each test the clean month is imported and
 * incorporated into a fresh database, and its text files are written into Importar as intermediate
 * files. After each test those files, the package and any folder the test created are deleted. The
 * checks open the password-protected zip with zip4j, compare the MD5 in hash.txt with
 * arquivos.zip, count and inspect the XML and intermediate entries and the screen's per-class
 * table, and check that invalid launch types stop the export with critiques.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import static br.gov.pe.tce.sagres.DadosImportacao.importar;
import static br.gov.pe.tce.sagres.DadosImportacao.incorporar;
import static br.gov.pe.tce.sagres.DadosImportacao.mesLimpo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.entity.v2022.ClasseExportacao;
import br.gov.pe.tce.sagres.exportacao.Exportacao;
import br.gov.pe.tce.sagres.gui.Principal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OpeExportacaoTest extends TesteBase {

    private Principal principal;
    /**
     * The package the export is expected to write for the logged UG and competence, inside
     * Exportar in the working directory.
     */
    private File pacote = new File("Exportar", "100001122022RC.zip");
    private File importar = new File("Importar");
    /**
     * criouExportar is decided when the test object is built, before any test makes Exportar, so
     * sair removes that folder only if it was absent at the start; criouImportar is set in entrar.
     */
    private boolean criouImportar, criouExportar = !pacote.getParentFile().exists();
    /**
     * The intermediate files written by entrar, kept so sair can delete them.
     */
    private File[] intermediarios;

    @Before
    public void entrar() throws Exception {
        conectar();
        principal = entrar("100001", 12, 2022);
        // The clean month's lines keyed by file name; they are imported into the database and also
        // written to disk below.
        Map<String, List<String>> arquivos = mesLimpo();
        incorporar(importar(arquivos, false));
        // mkdirs returns false when Importar already exists, so a folder that was already there is
        // not removed later.
        criouImportar = importar.mkdirs();
        intermediarios = new File[arquivos.size()];
        int i = 0;
        for (Map.Entry<String, List<String>> arquivo : arquivos.entrySet()) {
            // Each name is 01122022, then the file key, then .txt; e.g. key PlanoContas gives
            // 01122022PlanoContas.txt.
            intermediarios[i] = new File(importar, "01122022" + arquivo.getKey() + ".txt");
            // Written as ISO-8859-1, the same charset used to read zip contents back in conteudo.
            Files.write(intermediarios[i++].toPath(), arquivo.getValue(), StandardCharsets.ISO_8859_1);
        }
    }

    @After
    public void sair() {
        for (File f : intermediarios) {
            f.delete();
        }
        // delete on a missing file only returns false, so this also works when a test made no
        // package.
        pacote.delete();
        if (criouImportar) {
            importar.delete();
        }
        if (criouExportar) {
            // File.delete does not remove a folder that still holds files, so Exportar goes only
            // once it is empty.
            pacote.getParentFile().delete();
        }
        principal.dispose();
    }

    @Test
    public void geraPacoteProtegidoComXmlHashEIntermediarios() throws Exception {
        OpeExportacao tela = gerar();

        // The outer zip is encrypted with the password constant from Exportacao.
        ZipFile zip = new ZipFile(pacote, Exportacao.SENHA_ZIP_EXPORTACAO.toCharArray());
        byte[] arquivos = zip.getInputStream(zip.getFileHeader("arquivos.zip")).readAllBytes();
        String hash = new String(zip.getInputStream(zip.getFileHeader("hash.txt")).readAllBytes(), "ISO-8859-1");
        // hash.txt holds the MD5 of arquivos.zip as 32 lowercase hex digits; %032x keeps leading
        // zeros that BigInteger would drop.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(arquivos))), hash);
        assertEquals(7, conteudo(zip.getInputStream(zip.getFileHeader("intermediarios.zip")).readAllBytes()).size());

        Map<String, String> xml = conteudo(arquivos);
        // Nine XML files are expected; the key set is the failure message, so a mismatch shows
        // which files were written.
        assertEquals(xml.keySet().toString(), 9, xml.size());
        for (String x : xml.values()) {
            // Any of these words in an XML fails the test with that XML as the message; (?s) lets
            // the dots match across line breaks.
            assertFalse(x, x.matches("(?s).*(hibernate|proxy|changeSupport).*"));
        }
        String itens = xml.get("ItemLancamentoContabil1.xml");
        // Splitting on the opening tag gives one more piece than there are tags, so four items
        // give five pieces.
        assertEquals(4, itens.split("<ItemLancamentoContabil>").length - 1);
        // The literal newline and four spaces fix the layout: codigoReduzidoConta must follow
        // numeroLancamento directly.
        assertTrue(itens, itens.contains("<numeroLancamento>00000002</numeroLancamento>\n    <codigoReduzidoConta>2<"));
        assertTrue(itens, itens.contains("<numero>1</numero>"));
        assertTrue(xml.get("LancamentoContabil1.xml").contains("<numero>1</numero>"));
        assertTrue(xml.get("MovimentoCredorDevedor1.xml").contains("<codigoCredorDevedor>00000002<"));
        Map<String, String> tabela = new HashMap<String, String>();
        for (ClasseExportacao c : tela.listClasseExportacao) {
            tabela.put(c.getNomeClasse(), c.getSituacao() + " " + c.getRegistrosLidos() + " " + c.getValor());
        }
        // Balancete must show OK, 2 records and 1.620,00 in reais; the regex dot between R$ and
        // the amount matches whatever separator the currency format uses.
        assertTrue(tabela.toString(), tabela.get("Balancete").matches("OK 2 R\\$.1\\.620,00"));
        // No CadastroGeral row exists in this database, so it shows 0 records and a dash for the
        // value.
        assertEquals("OK 0 -   ", tabela.get("CadastroGeral"));
    }

    @Test
    public void processarSemBarraGeraPacoteComOsXml() throws Exception {
        // Exportacao is called without the screen here, so the folder must be created first.
        pacote.getParentFile().mkdirs();
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        // Called directly, with no progress bar; the XML then sit in a single inner entry named
        // arquivo.
        new Exportacao(em, pacote.getParentFile().getAbsoluteFile(), Principal.unidadeGestora).processar();
        em.close();

        ZipFile zip = new ZipFile(pacote, Exportacao.SENHA_ZIP_EXPORTACAO.toCharArray());
        Map<String, String> xml = conteudo(zip.getInputStream(zip.getFileHeader("arquivo")).readAllBytes());
        assertEquals(xml.keySet().toString(), 9, xml.size());
        assertTrue(xml.get("PlanoContas1.xml").contains("<codigoReduzido>2</codigoReduzido>"));
    }

    @Test
    public void criticasParamAExportacao() throws Exception {
        EntityManager em = Principal.entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        // Every LancamentoContabil gets type X; the clean month has two launches, so two critiques
        // are expected.
        em.createQuery("update LancamentoContabil set tipo = 'X'").executeUpdate();
        em.getTransaction().commit();
        em.close();

        OpeExportacao tela = gerar();

        // When critiques are found, no package is written.
        assertFalse(pacote.exists());
        assertTrue(tela.listaLog.toString(), tela.listaLog.get(0).startsWith("Foram encontradas 2 crítica(s)"));
        assertTrue(tela.listaLog.get(1).contains("possui o tipo X"));
        // The class table is not filled, so the first class has no status.
        assertNull(tela.listClasseExportacao.get(0).getSituacao());
    }

    /**
     * Clica "Gerar" e espera o fim, quando o done() reabilita o botão.
     */
    private OpeExportacao gerar() throws Exception {
        final OpeExportacao tela = new OpeExportacao(new JDialog(), principal);
        // get returns when the background work ends and rethrows its failure; the button is then
        // polled every 20 ms on the event thread.
        tela.gerar().get();
        final boolean[] terminou = new boolean[1];
        while (!terminou[0]) {
            Thread.sleep(20);
            // invokeAndWait runs the read on the event thread, after any done() already queued
            // there.
            SwingUtilities.invokeAndWait(() -> terminou[0] = tela.jBtGerar.isEnabled());
        }
        return tela;
    }

    /**
     * Reads an in-memory zip into a map from entry name to text decoded as ISO-8859-1; a repeated
     * entry name keeps the last contents.
     */
    private static Map<String, String> conteudo(byte[] zip) throws Exception {
        Map<String, String> arquivos = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // readAllBytes on a ZipInputStream stops at the end of the current entry, so each entry is
        // read separately.
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            arquivos.put(e.getName(), new String(in.readAllBytes(), "ISO-8859-1"));
        }
        return arquivos;
    }
}
