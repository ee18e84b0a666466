/*
 * Provides test helpers that build fixed-width intermediate files for one month of the logged-in
 * unit (Principal.unidadeGestora). The helpers write those files into Importar/, drive the
 * OpeImportacao screen through its private fields and commit its transaction. mesLimpo gives
 * editable lines, campo changes a field in a line, importar runs the import task synchronously,
 * and responder answers dialogs that the task opens. Principal.unidadeGestora must be set before
 * mesLimpo or importar is called.
 */
package br.gov.pe.tce.sagres;

import br.gov.pe.tce.sagres.controller.ClasseImportacaoController;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.gui.operacional.OpeImportacao;
import br.gov.pe.tce.sagres.gui.operacional.Tarefa;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Arquivos intermediários de teste: um mês limpo (que o Validador aceita sem
 * crítica) da UG logada, e a importação deles pela tela sem diálogos.
 */
public class DadosImportacao {

    /**
     * @return as linhas (mutáveis) dos 7 arquivos, por nome de arquivo (nome simples da entidade)
     */
    public static Map<String, List<String>> mesLimpo() {
        UnidadeGestora ug = Principal.unidadeGestora;
        // m is the month with two digits, for example 3 becomes "03".
        String m = dois(ug.getMesReferencia()), a = "" + ug.getAnoReferencia();
        // Dates use day 15 of the reference month. Month 13 falls back to December, so month 13 of
        // 2022 gives "15122022" and month 3 gives "15032022".
        String d = "15" + (ug.getMesReferencia() > 12 ? "12" : m) + a;
        // LinkedHashMap keeps the files in the order they are put, which is the order they are
        // written later.
        Map<String, List<String>> arquivos = new LinkedHashMap<String, List<String>>();
        arquivos.put("PlanoContas", linhas(new int[]{2, 8, 20, 150, 1, 1, 1},
                "01", "00000001", "1.1.1.01", "Caixa", "D", "A", "1",
                "01", "00000002", "2.1.1.01", "Fornecedores", "C", "A", "2"));
        arquivos.put("CredorDevedor", linhas(new int[]{2, 8, 1, 14, 150},
                "01", "00000001", "1", "00052998224725", "José da Silva",
                "01", "00000002", "2", "11222333000181", "Comércio Exemplo Ltda"));
        arquivos.put("LancamentoContabil", linhas(new int[]{2, 8, 8, 8, 1},
                "01", "00000001", d, d, "N",
                "01", "00000002", d, d, "E"));
        // Debit items add up to 140.00 (100.00 + 40.00), and so do credit items.
        arquivos.put("ItemLancamentoContabil", linhas(new int[]{2, 8, 8, 20, 1, 150, 16},
                "01", "00000001", "00000001", "1", "D", "Compra a prazo", "100.00",
                "01", "00000001", "00000002", "2", "C", "Compra a prazo", "100.00",
                "01", "00000002", "00000002", "1", "D", "Pagamento", "40.00",
                "01", "00000002", "00000001", "2", "C", "Pagamento", "40.00"));
        arquivos.put("Balancete", linhas(new int[]{2, 8, 2, 4, 16, 16, 16, 16},
                "01", "00000001", m, a, "1000.00", "100.00", "40.00", "1060.00",
                "01", "00000002", m, a, "500.00", "40.00", "100.00", "560.00"));
        arquivos.put("DetalheBalancete", linhas(new int[]{2, 8, 2, 8, 16, 16, 16, 16},
                "01", "00000001", m, "00000001", "1000.00", "100.00", "40.00", "1060.00",
                "01", "00000002", m, "00000002", "500.00", "40.00", "100.00", "560.00"));
        arquivos.put("MovimentoCredorDevedor", linhas(new int[]{2, 2, 4, 8, 8, 44, 8, 1, 255, 16},
                "01", m, a, "00000001", "00000001", "NF 1", d, "D", "Compra", "100.00",
                "01", m, a, "00000001", "00000001", "NF 2", d, "C", "Pagamento", "40.00",
                "01", m, a, "00000002", "00000002", "NF 3", d, "D", "Pagamento", "40.00",
                "01", m, a, "00000002", "00000002", "NF 4", d, "C", "Compra", "100.00"));
        // Each list comes from linhas as an ArrayList, so tests can change lines in place before
        // importing.
        return arquivos;
    }

    /**
     * Troca as posições <code>inicio</code> a <code>fim</code> (a primeira é 1)
     * pelo valor, alinhado à esquerda e completado com espaços.
     */
    public static String campo(String linha, int inicio, int fim, String valor) {
        // A line shorter than fim is first padded with spaces, so positions past its end can be
        // written.
        StringBuilder s = new StringBuilder(linha);
        while (s.length() < fim) {
            s.append(' ');
        }
        // For "ABCDE" with inicio 2, fim 3 and valor "X", the positions 1..3 (zero-based) are
        // replaced by "X " and the result is "AX DE".
        return s.replace(inicio - 1, fim, alinhar(valor, fim - inicio + 1)).toString();
    }

    /**
     * Abre a tela de importação, sem pausa, e lê os arquivos.
     */
    public static OpeImportacao importar(Map<String, List<String>> arquivos, boolean ignorarDuplicados) throws Exception {
        // The screen's private mapping thread is joined so that the import starts only after it
        // ends. Pause is turned off so that the task does not stop between files.
        OpeImportacao tela = new OpeImportacao(new JDialog());
        ((Thread) privado(tela, "inicializaMapeamentoDireto")).join();
        ((JCheckBox) privado(tela, "jCBImportarComPausa")).setSelected(false);
        ((JCheckBox) privado(tela, "jCBIgnorarDuplicidade")).setSelected(ignorarDuplicados);
        return importar(tela, arquivos);
    }

    /**
     * Grava os arquivos em Importar/ e executa a Tarefa da tela nesta thread.
     * Os arquivos gravados são apagados.
     */
    public static OpeImportacao importar(OpeImportacao tela, Map<String, List<String>> arquivos) throws Exception {
        UnidadeGestora ug = Principal.unidadeGestora;
        // The file prefix is unit id, month and year. For id 5, month 3 and year 2022 it is
        // "05032022", so the file becomes Importar/05032022PlanoContas.txt.
        String prefixo = dois(ug.getIdUnidadeGestora()) + dois(ug.getMesReferencia()) + ug.getAnoReferencia();
        File pasta = new File("Importar");
        // mkdirs is true only when the folder was created here, and only then is it removed at the
        // end.
        boolean criou = pasta.mkdirs();
        List<File> gravados = new ArrayList<File>();
        try {
            for (Map.Entry<String, List<String>> arquivo : arquivos.entrySet()) {
                File f = new File(pasta, prefixo + arquivo.getKey() + ".txt");
                // Each file is recorded before it is written, so a file left half-written by a
                // failed write is still deleted.
                gravados.add(f);
                // ISO-8859-1 is used for writing, so accented names such as "José" become single
                // bytes.
                Files.write(f.toPath(), arquivo.getValue(), StandardCharsets.ISO_8859_1);
            }
            // The order must match the parameters of Tarefa's constructor. The null entry stands
            // for the screen itself, and the other entries are read from its private fields of
            // those names.
            String[] nomes = {"log", "controller", null, "inicializaMapeamentoDireto", "jCBIgnorarDuplicidade",
                "jCBImportarComPausa", "jBTIncorporar", "jLTHistorico", "jLTInconsistencia", "listaInconsistencia",
                "listaHistorico", "listClasseImportacao", "jProgressBar1"};
            Object[] argumentos = new Object[nomes.length];
            for (int i = 0; i < nomes.length; i++) {
                argumentos[i] = nomes[i] == null ? tela : privado(tela, nomes[i]);
            }
            Tarefa tarefa = (Tarefa) Tarefa.class.getConstructors()[0].newInstance(argumentos);
            // run() executes the task on the calling thread. get() then gives back its outcome, so
            // an error from the task reaches the test.
            tarefa.run();
            tarefa.get();
            return tela;
        } finally {
            for (File f : gravados) {
                f.delete();
            }
            // File.delete on a folder works only when it is empty, which is why the files are
            // deleted first.
            if (criou) {
                pasta.delete();
            }
        }
    }

    /**
     * Executa a ação respondendo com <code>resposta</code> cada diálogo de opções que ela abrir;
     * o diálogo sem essa opção é fechado pela janela.
     */
    public static <T> T responder(String resposta, Callable<T> acao) throws Exception {
        // Every 100 ms, on the event thread, the Timer checks each visible JDialog whose content
        // holds a JOptionPane. A dialog whose options contain the answer gets that value. Any
        // other dialog, such as a YES_NO confirm, whose options are null, gets a closing event.
        Timer timer = new Timer(100, e -> {
            for (Window janela : Window.getWindows()) {
                if (janela.isShowing() && janela instanceof JDialog
                        && ((JDialog) janela).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane painel = (JOptionPane) ((JDialog) janela).getContentPane().getComponent(0);
                    if (painel.getOptions() != null && Arrays.asList(painel.getOptions()).contains(resposta)) {
                        painel.setValue(resposta);
                    } else {
                        janela.dispatchEvent(new WindowEvent(janela, WindowEvent.WINDOW_CLOSING));
                    }
                }
            }
        });
        timer.start();
        try {
            return acao.call();
        } finally {
            // The timer is stopped even when the action throws, so it cannot answer dialogs in
            // later tests.
            timer.stop();
        }
    }

    /**
     * O que "Incorporar" faz, sem a mensagem: commit da transação da tela.
     */
    public static void incorporar(OpeImportacao tela) throws Exception {
        EntityManager em = ((ClasseImportacaoController) privado(tela, "controller")).getEntityManager();
        // The commit writes everything the import put in the screen's transaction.
        em.getTransaction().commit();
        em.setFlushMode(FlushModeType.AUTO);
        // With no pending change, cancelarOperacao returns true without asking.
        tela.setAlteracaoPendente(false);
    }

    /**
     * @return o valor do campo (privado) <code>nome</code> do objeto
     */
    public static Object privado(Object objeto, String nome) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass raises NoSuchFieldException.
        Field campo = objeto.getClass().getDeclaredField(nome);
        campo.setAccessible(true);
        return campo.get(objeto);
    }

    private static List<String> linhas(int[] larguras, String... valores) {
        List<String> linhas = new ArrayList<String>();
        // Values are read in groups of larguras.length, one group per line. For PlanoContas, 14
        // values and 7 widths give 2 lines.
        for (int i = 0; i < valores.length; i += larguras.length) {
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < larguras.length; j++) {
                s.append(alinhar(valores[i + j], larguras[j]));
            }
            linhas.add(s.toString());
        }
        return linhas;
    }

    private static String alinhar(String valor, int tamanho) {
        // "%-N.Ns" pads on the right and cuts to N characters, so "D" at width 3 becomes "D  " and
        // "Caixa" at width 3 becomes "Cai".
        return String.format("%-" + tamanho + "." + tamanho + "s", valor);
    }

    /**
     * Adds a leading zero only to values up to 9, so 7 becomes "07" and 12 stays "12".
     */
    private static String dois(Number n) {
        return n.intValue() > 9 ? "" + n : "0" + n;
    }
}
