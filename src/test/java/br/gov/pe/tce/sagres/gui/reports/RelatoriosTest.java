/*
 * Exercises report generation end to end against data imported once for the whole class. Setup
 * connects, logs in as "100001" for 12/2022 to get the main window, and imports a month of data.
 * Menu-driven tests click a leaf item found recursively in that window's menu bar, then fill the
 * resulting report through RelGeral and close it. Other tests drive ExibeRelThread directly. Every
 * check reads the filled JasperPrint back as text, counting rows from its "Total de registros: "
 * footer.
 */
package br.gov.pe.tce.sagres.gui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pe.tce.sagres.DadosImportacao;
import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.utilssagres.RelatorioExportacao;
import br.gov.pi.tce.sagres.utils.ExibeRelThread;
import br.gov.pi.tce.sagres.utils.objdatasource.ColecaoDataSource;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RelatoriosTest extends TesteBase {

    /**
     * Shared by all tests; set in iniciar before any test runs and disposed in terminar after the
     * last.
     */
    private static Principal principal;

    @BeforeClass
    public static void iniciar() throws Exception {
        conectar();
        principal = entrar("100001", 12, 2022);
        // The import runs once here, so every test sees the same records.
        DadosImportacao.incorporar(DadosImportacao.importar(DadosImportacao.mesLimpo(), false));
    }

    @AfterClass
    public static void terminar() {
        principal.dispose();
    }

    @Test
    public void cadaRelatorioDoMenuTemUmaLinhaPorRegistroDoMes() throws Exception {
        String[] itens = {"Plano Contas", "Lançamento Contábil", "Item Lançamento Contábil", "Credor/Devedor", "Balancete", "Detalhe Balancete"};
        // Expected counts match itens by index; only the item-journal report expects 4 rows, the
        // rest expect 2.
        int[] linhas = {2, 2, 4, 2, 2, 2};
        for (int i = 0; i < itens.length; i++) {
            JasperPrint print = preencher(itens[i], "12");
            assertEquals(itens[i], linhas[i], registros(print));
            // Confirms that the month typed in preencher and the year chosen at login both reach
            // the report header.
            assertTrue(itens[i], textos(print).contains("Competência: 12/2022"));
        }
    }

    @Test
    public void outroMesNaoTemRegistros() throws Exception {
        // Typing month 11 instead of 12 must leave the footer count at zero.
        assertEquals(0, registros(preencher("Plano Contas", "11")));
        assertEquals(0, registros(preencher("Balancete", "11")));
    }

    @Test
    public void tabelasInternasMostramAsSementes() throws Exception {
        ExibeRelThread exibeRel = new ExibeRelThread("relListaTabelas");
        exibeRel.exibeRelatorioTabelas("reports/relListaTabelas", new HashMap(), Principal.URL_BANCO_UG, Principal.DRIVER_BANCO, "usr_tce_sagres", "SENHA_BANCO_PLACEHOLDER");
        // Expects 11 rows in total, written as the sum 2 + 5 + 4.
        assertEquals(2 + 5 + 4, registros(exibeRel.preencher()));
    }

    @Test
    public void processamentoListaCadaLinha() throws Exception {
        Map parametros = new HashMap();
        parametros.put("UGESTORA", "UG Teste");
        parametros.put("COMPETENCIA", "12/2022");
        ExibeRelThread exibeRel = new ExibeRelThread("relProcessamentoExp");
        // The rows come from two in-memory objects rather than a database query, so the footer
        // must read 2.
        exibeRel.exibeRelatorioSemConexao(new ColecaoDataSource(Arrays.asList(new RelatorioExportacao("um"), new RelatorioExportacao("dois"))),
                "reports/relProcessamentoExp", parametros, true);
        JasperPrint print = exibeRel.preencher();
        assertEquals(2, registros(print));
        assertTrue(textos(print).contains("Unidade Gestora: UG Teste"));
    }

    /**
     * Abre o relatório pelo menu Relatórios e o preenche como "Visualizar", no mês informado.
     */
    private static JasperPrint preencher(String item, String mes) throws Exception {
        // If no item matches, procurar returns null and this call throws NullPointerException;
        // RelGeral.relGeral is read only after the click.
        procurar(principal.getJMenuBar(), item).doClick();
        RelGeral rel = RelGeral.relGeral;
        try {
            rel.jTFMes.setText(mes);
            return rel.preparar().preencher();
        } finally {
            // Runs even when filling throws, so the report is closed before the next call opens
            // another one.
            rel.fechar();
        }
    }

    /**
     * Depth-first search returning the first non-menu item whose text matches exactly, or null
     * when none does.
     */
    private static JMenuItem procurar(Container container, String texto) {
        // A JMenu's items are reached through getMenuComponents, not getComponents.
        Component[] componentes = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component c : componentes) {
            // Submenus are skipped as matches so that a submenu sharing a label never shadows the
            // leaf item; they are still searched below.
            if (c instanceof JMenuItem && !(c instanceof JMenu) && texto.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            if (c instanceof Container) {
                JMenuItem item = procurar((Container) c, texto);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    private static String textos(JasperPrint print) {
        StringBuilder s = new StringBuilder();
        for (JRPrintPage pagina : print.getPages()) {
            for (JRPrintElement e : pagina.getElements()) {
                if (e instanceof JRPrintText) {
                    // The newline after each text element lets registros cut the count at the next
                    // line break.
                    s.append(((JRPrintText) e).getFullText()).append('\n');
                }
            }
        }
        return s.toString();
    }

    private static int registros(JasperPrint print) {
        String s = textos(print);
        // For a page text containing "Total de registros: 4\n", i points just past the label, so
        // the substring is "4" and the result is 4.
        int i = s.indexOf("Total de registros: ") + "Total de registros: ".length();
        return Integer.parseInt(s.substring(i, s.indexOf('\n', i)));
    }
}
