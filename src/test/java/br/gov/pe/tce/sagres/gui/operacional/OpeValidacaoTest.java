/*
 * Checks the validation screen on a fresh database per test, logged in at 12/2022. Tests edit
 * fixed columns of the clean month's lines with trocar; validar then imports them with no
 * inconsistency, incorporates them, runs OpeValidacao and checks how many lines the screen lists.
 * A clean month yields no critique, while the broken month must yield each of eleven rules exactly
 * once and nothing else. esperar is also used by other test classes to wait for a SwingWorker and
 * its done().
 */
package br.gov.pe.tce.sagres.gui.operacional;

import static br.gov.pe.tce.sagres.DadosImportacao.campo;
import static br.gov.pe.tce.sagres.DadosImportacao.importar;
import static br.gov.pe.tce.sagres.DadosImportacao.incorporar;
import static br.gov.pe.tce.sagres.DadosImportacao.mesLimpo;
import static br.gov.pe.tce.sagres.DadosImportacao.privado;
import static org.junit.Assert.assertEquals;

import br.gov.pe.tce.sagres.TesteBase;
import br.gov.pe.tce.sagres.gui.Principal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OpeValidacaoTest extends TesteBase {

    private Principal principal;
    /**
     * The clean month's lines per file; tests change them before validar imports them.
     */
    private Map<String, List<String>> arquivos;

    @Before
    public void entrar() throws Exception {
        conectar();
        principal = entrar("100001", 12, 2022);
        arquivos = mesLimpo();
    }

    @After
    public void sair() {
        principal.dispose();
    }

    @Test
    public void dadosLimposNaoTemCritica() throws Exception {
        // With no critique the worker returns an empty list, while the screen still lists one line
        // saying none were found.
        assertEquals(Collections.emptyList(), validar(0).get());
    }

    @Test
    public void cadaRegraQuebradaApareceUmaVez() throws Exception {
        trocar("Balancete", 0, 65, 80, "1061.00");
        trocar("Balancete", 1, 11, 12, "13");
        trocar("DetalheBalancete", 1, 11, 12, "13");
        trocar("LancamentoContabil", 0, 11, 18, "15122021");
        trocar("LancamentoContabil", 1, 19, 26, "15122021");
        trocar("LancamentoContabil", 1, 27, 27, "X");
        trocar("CredorDevedor", 0, 12, 25, "00052998224726");
        trocar("CredorDevedor", 1, 12, 25, "11222333000182");
        trocar("ItemLancamentoContabil", 0, 190, 205, "90.00");
        // detalhe e movimento do credor 2 concordam entre si, não com o balancete
        trocar("DetalheBalancete", 1, 37, 52, "30.00");
        trocar("MovimentoCredorDevedor", 2, 333, 348, "30.00");
        trocar("MovimentoCredorDevedor", 0, 69, 76, "15122021");
        trocar("MovimentoCredorDevedor", 3, 333, 348, "90.00");
        // Text fragments, one per broken rule; each must appear in exactly one critique.
        String[] regras = {"O Saldo final do balancete", "O mês de competência do balancete",
            "O ano de competência do lançamento", "O ano de geração do lançamento", "possui o tipo X",
            "CPF do Credor/Devedor", "CNPJ do Credor/Devedor", "divergentes dos valores lançados nos movimentos",
            "diverge dos valores informados em detalhe balancete", "O mês de referencia do Movimento Credor",
            "O total de débitos do Devedor 00000002"};

        // The screen must also list as many lines as there are rules.
        List<String> criticas = validar(regras.length).get();

        for (String regra : regras) {
            int vezes = 0;
            for (String critica : criticas) {
                vezes += critica.contains(regra) ? 1 : 0;
            }
            assertEquals(regra + " em " + criticas, 1, vezes);
        }
        // Besides each rule matching once, no further critique may appear.
        assertEquals(criticas.toString(), regras.length, criticas.size());
    }

    /**
     * Espera a tarefa e o seu done(), que roda depois na thread da interface e reabilita "Fechar".
     */
    static void esperar(Object tela, SwingWorker<?, ?> tarefa) throws Exception {
        // get blocks until the background work ends and rethrows its failure; done() may still be
        // waiting on the event thread.
        tarefa.get();
        // jBtFechar is private and read through privado, then polled every 20 ms.
        final JButton fechar = (JButton) privado(tela, "jBtFechar");
        final boolean[] terminou = new boolean[1];
        while (!terminou[0]) {
            Thread.sleep(20);
            // The button is read inside invokeAndWait so its state is taken on the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    terminou[0] = fechar.isEnabled();
                }
            });
        }
    }

    /**
     * The line returned by campo is written back into the shared map, so validar imports the
     * change.
     */
    private void trocar(String arquivo, int linha, int inicio, int fim, String valor) {
        List<String> linhas = arquivos.get(arquivo);
        linhas.set(linha, campo(linhas.get(linha), inicio, fim, valor));
    }

    /**
     * Importa e incorpora os arquivos e valida pela tela, conferindo o que ela lista.
     */
    private OpeValidacao.Validacao validar(int criticas) throws Exception {
        OpeImportacao importacao = importar(arquivos, false);
        // The edits must break validation only, so the import itself has to report no
        // inconsistency.
        assertEquals(Collections.emptyList(), privado(importacao, "listaInconsistencia"));
        incorporar(importacao);
        OpeValidacao tela = new OpeValidacao(new JDialog());
        OpeValidacao.Validacao validacao = tela.validar();
        esperar(tela, validacao);
        // With no critique the screen still shows one line, hence max: 0 expects 1 line, 11
        // expects 11.
        assertEquals(Math.max(criticas, 1), tela.listaCriticas.size());
        if (criticas == 0) {
            assertEquals("Nenhuma crítica foi encontrada.", tela.listaCriticas.get(0));
        }
        return validacao;
    }
}
