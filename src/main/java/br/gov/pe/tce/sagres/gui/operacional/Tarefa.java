/*
 * Imports the intermediate text files of the current month and year, one per ClasseImportacao in
 * list order, as entity objects persisted through the controller's EntityManager without
 * committing here. For each file, importarArquivo finds the file and the entity class of the same
 * name. It passes each non-blank line to importarRegistro, which fills fields from fixed column
 * positions, validates, optionally skips duplicates and persists. Records kept in gravados, with
 * indices built lazily from them, let later files resolve references to records read earlier, so
 * the list must place referenced entities first. Swing components are updated only through noEDT.
 */
package br.gov.pe.tce.sagres.gui.operacional;

import br.gov.pe.tce.sagres.controller.ClasseImportacaoController;
import br.gov.pe.tce.sagres.entity.v2022.ClasseImportacao;
import br.gov.pe.tce.sagres.entity.v2022.MyQuery;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pe.tce.sagres.importacao.AtributoChave;
import br.gov.pe.tce.sagres.importacao.AtributoSimples;
import br.gov.pe.tce.sagres.importacao.MapeamentoDireto;
import br.gov.pe.tce.sagres.importacao.MapeamentoIndireto;
import br.gov.pe.tce.sagres.importacao.Somar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Parameter;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Lê os arquivos intermediários da competência, na ordem de importação, e
 * grava os registros válidos na transação aberta pela tela de importação.
 */
public class Tarefa extends SwingWorker<Void, Void> {

    /**
     * The entity class is loaded as this prefix plus the file name, so each ClasseImportacao file
     * name must be the simple name of a class in this package.
     */
    private static final String PACOTE_ENTIDADES = "br.gov.pe.tce.sagres.entity.v2022.";
    private Logger log;
    private ClasseImportacaoController controller;
    private OpeImportacao opeImportacao;
    private OpeImportacao.InicializaMapeamentoDireto inicializaMapeamentoDireto;
    private JCheckBox jCBIgnorarDuplicidade;
    private JCheckBox jCBImportarComPausa;
    private JButton jBTIncorporar;
    private JList jLTHistorico;
    private JList jLTInconsistencia;
    /**
     * Plain lists filled on the worker thread; atualizarListas copies them into the JLists on the
     * event thread.
     */
    private List<String> listaInconsistencia;
    private List<String> listaHistorico;
    private List<ClasseImportacao> listClasseImportacao;
    private JProgressBar jProgressBar;
    private EntityManager em;
    /**
     * Registros gravados nesta execução, por entidade, cada um com o registro
     * que o representa: ele mesmo, ou o já gravado de que é duplicado.
     */
    private Map<Class, Map<Object, Object>> gravados = new HashMap<Class, Map<Object, Object>>();
    /**
     * Índices dos registros gravados, por entidade e atributos de mapeamento.
     */
    private Map<Class, Map<List<String>, Map<List<Object>, Object>>> indices = new HashMap<Class, Map<List<String>, Map<List<Object>, Object>>>();

    public Tarefa(Logger log, ClasseImportacaoController controller, OpeImportacao opeImportacao,
            OpeImportacao.InicializaMapeamentoDireto inicializaMapeamentoDireto, JCheckBox jCBIgnorarDuplicidade,
            JCheckBox jCBImportarComPausa, JButton jBTIncorporar, JList jLTHistorico, JList jLTInconsistencia,
            List<String> listaInconsistencia, List<String> listaHistorico, List<ClasseImportacao> listClasseImportacao,
            JProgressBar jProgressBar) {
        this.log = log;
        this.controller = controller;
        this.opeImportacao = opeImportacao;
        this.inicializaMapeamentoDireto = inicializaMapeamentoDireto;
        this.jCBIgnorarDuplicidade = jCBIgnorarDuplicidade;
        this.jCBImportarComPausa = jCBImportarComPausa;
        this.jBTIncorporar = jBTIncorporar;
        this.jLTHistorico = jLTHistorico;
        this.jLTInconsistencia = jLTInconsistencia;
        this.listaInconsistencia = listaInconsistencia;
        this.listaHistorico = listaHistorico;
        this.listClasseImportacao = listClasseImportacao;
        this.jProgressBar = jProgressBar;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Starts at 0 so listeners see the run begin; 100 is set only at the very end.
        setProgress(0);
        boolean gravou = false;
        try {
            em = controller.getEntityManager();
            // With COMMIT flush mode, the duplicate-count queries run during the import do not
            // force pending persists to the database first.
            em.setFlushMode(FlushModeType.COMMIT);
            listaInconsistencia.clear();
            listaHistorico.clear();
            // Incorporar stays disabled while reading; the end of the run decides whether to
            // enable it again.
            noEDT(() -> jBTIncorporar.setEnabled(false));
            for (int i = 0; i < listClasseImportacao.size(); i++) {
                ClasseImportacao classeImportacao = listClasseImportacao.get(i);
                // Size before this file, so the check below can tell whether this file added
                // inconsistencies.
                int inconsistencias = listaInconsistencia.size();
                // The |= keeps the flag true once any file has persisted a record.
                gravou |= importarArquivo(classeImportacao);
                atualizarListas();
                // Asks only when this file added inconsistencies, pausing is ticked and the file
                // is not the last. With 5 files, a problem in the fifth ends the loop without a
                // question.
                if (listaInconsistencia.size() > inconsistencias && jCBImportarComPausa.isSelected()
                        && i < listClasseImportacao.size() - 1
                        && !continuar(classeImportacao.getNomeArquivo())) {
                    listaHistorico.add("Importação interrompida pelo usuário.");
                    break;
                }
            }
        } catch (Exception e) {
            log.error("Erro na importação dos arquivos intermediários.", e);
            listaInconsistencia.add("Erro na importação: " + e.getMessage() + ". Verifique o log do sistema.");
        }
        // Effectively final copy, so the lambda can read the flag.
        final boolean alterou = gravou;
        noEDT(() -> {
            // Incorporar is enabled only with no inconsistencies at all. A user interruption
            // always leaves at least one, since the prompt appears only after new ones.
            jBTIncorporar.setEnabled(listaInconsistencia.isEmpty());
            if (alterou) {
                // Set whenever at least one record was persisted, even when Incorporar stays
                // disabled.
                opeImportacao.setAlteracaoPendente(true);
            }
        });
        atualizarListas();
        setProgress(100);
        return null;
    }

    /**
     * Lê um arquivo intermediário e preenche a linha do sumário.
     *
     * @return true se algum registro foi gravado
     */
    private boolean importarArquivo(ClasseImportacao classeImportacao) throws Exception {
        String nomeArquivo = classeImportacao.getNomeArquivo();
        // Unit id and month are padded to two digits: unit 7, month 3, year 2022 and file
        // Balancete give 07032022Balancete.txt.
        String nome = dois(Principal.unidadeGestora.getIdUnidadeGestora()) + dois(Principal.unidadeGestora.getMesReferencia())
                + Principal.unidadeGestora.getAnoReferencia() + nomeArquivo + ".txt";
        // The path is relative to the working directory.
        File arquivo = new File("Importar" + Principal.SEPARADOR_DIRETORIO + nome);
        // A missing file is not an inconsistency. It only adds a history line and the "Não
        // encontrado" summary, so it does not block Incorporar.
        if (!arquivo.isFile()) {
            listaHistorico.add("Arquivo " + nome + " não encontrado na pasta Importar.");
            atualizarSumario(classeImportacao, "Não encontrado", 0, "-");
            return false;
        }
        listaHistorico.add("Lendo o arquivo " + nome + "...");
        noEDT(() -> jProgressBar.setString("Aguarde! Lendo o arquivo " + nome + "..."));
        // Class.forName throws when no entity of that name exists; the exception ends the whole
        // run in doInBackground.
        Class classe = Class.forName(PACOTE_ENTIDADES + nomeArquivo);
        Field campoSomar = null;
        // If several fields carry @Somar, the last one returned by getDeclaredFields is summed.
        for (Field campo : classe.getDeclaredFields()) {
            if (campo.isAnnotationPresent(Somar.class)) {
                campoSomar = campo;
                campoSomar.setAccessible(true);
            }
        }
        int lidos = 0;
        int gravadosArquivo = 0;
        // Size before this file, so erros below counts only this file's inconsistencies.
        int inconsistencias = listaInconsistencia.size();
        BigDecimal soma = BigDecimal.ZERO;
        // ISO-8859-1 maps each byte to one char, so the column positions in the annotations are
        // byte positions in the file.
        BufferedReader leitor = new BufferedReader(new InputStreamReader(new FileInputStream(arquivo), "ISO-8859-1"));
        try {
            String linha;
            while ((linha = leitor.readLine()) != null) {
                // Blank lines are neither counted as read nor imported.
                if (linha.trim().isEmpty()) {
                    continue;
                }
                lidos++;
                Object registro = importarRegistro(classe, nomeArquivo, linha);
                if (registro != null) {
                    gravadosArquivo++;
                    if (campoSomar != null) {
                        // Only persisted records are summed; rejected lines and skipped duplicates
                        // add nothing.
                        soma = soma.add((BigDecimal) campoSomar.get(registro));
                    }
                }
            }
        } finally {
            leitor.close();
        }
        int erros = listaInconsistencia.size() - inconsistencias;
        listaHistorico.add(nomeArquivo + ": " + lidos + " registro(s) lido(s), " + gravadosArquivo + " gravado(s), "
                + erros + " inconsistência(s).");
        // The value uses Brazilian currency formatting, or "-" when the entity has no @Somar
        // field.
        atualizarSumario(classeImportacao, erros > 0 ? "Inconsistente" : "Lido", lidos,
                campoSomar == null ? "-" : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(soma));
        return gravadosArquivo > 0;
    }

    /**
     * Preenche, valida e grava o registro de uma linha.
     *
     * @return o registro gravado, ou null se não foi gravado
     */
    private Object importarRegistro(Class classe, String nomeArquivo, String linha) throws Exception {
        // The entity needs an accessible no-argument constructor.
        Object registro = classe.getDeclaredConstructor().newInstance();
        // Each step runs only while erro is still null, so the first problem found is the one
        // reported.
        String erro = preencher(registro, linha);
        if (erro == null) {
            // A non-null result is treated as the validation error message.
            erro = controller.validateEntity(registro);
        }
        if (erro == null && jCBIgnorarDuplicidade.isSelected()) {
            // The entity must implement MyQuery. Its named query counts matching rows, so the
            // result is cast to Long.
            Query duplicados = ((MyQuery) registro).getNamedQuery(registro, em);
            if ((Long) duplicados.getSingleResult() > 0) {
                listaHistorico.add("Registro duplicado ignorado no arquivo " + nomeArquivo + ":" + identificador(registro, linha) + ".");
                // The duplicate is not persisted but is kept in gravados with the stored row as
                // its representative. Later records that reference it then point to the row
                // already in the database.
                gravar(classe, registro, existente(duplicados));
                // Returning null keeps the duplicate out of the saved count and the @Somar total.
                return null;
            }
        }
        if (erro == null) {
            try {
                em.persist(registro);
            } catch (PersistenceException e) {
                log.error("Erro ao gravar o registro [" + linha + "]", e);
                // The cause's message is preferred when there is one, since it usually carries the
                // database detail.
                erro = "Não foi possível gravar o registro: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            }
        }
        if (erro != null) {
            // Newlines are flattened so each inconsistency fits on one list row.
            listaInconsistencia.add("Arquivo " + nomeArquivo + "," + identificador(registro, linha) + ": "
                    + erro.trim().replace("\n", " "));
            return null;
        }
        // A newly persisted record represents itself.
        gravar(classe, registro, registro);
        return registro;
    }

    /**
     * Guarda o registro lido e o que o representa para os registros que o referem.
     */
    private void gravar(Class classe, Object registro, Object representante) {
        if (!gravados.containsKey(classe)) {
            gravados.put(classe, new LinkedHashMap<Object, Object>());
        }
        gravados.get(classe).put(registro, representante);
        // Adding a record invalidates this class's cached indices; indice rebuilds them on the
        // next lookup.
        indices.remove(classe);
    }

    /**
     * @return o registro já gravado que a consulta naoDeveExistir conta
     */
    private Object existente(Query duplicados) {
        // Turns the counting query into one that selects the row. This requires the named query
        // text to contain "count(*)" and its entity alias to be obj; the Hibernate unwrap supplies
        // that text.
        Query consulta = em.createQuery(duplicados.unwrap(org.hibernate.query.Query.class).getQueryString().replace("count(*)", "obj"));
        // Every parameter of the count query is copied by name, so both queries match the same
        // rows.
        for (Parameter<?> parametro : duplicados.getParameters()) {
            consulta.setParameter(parametro.getName(), duplicados.getParameterValue(parametro.getName()));
        }
        // setMaxResults(1) makes getSingleResult return one row even if several match.
        return consulta.setMaxResults(1).getSingleResult();
    }

    /**
     * Preenche os atributos do registro pelas anotações da importação.
     *
     * @return a inconsistência encontrada, ou null
     */
    private String preencher(Object registro, String linha) throws Exception {
        // @AtributoChave fields grouped by the class they point to, in declaration order; the
        // second pass uses them.
        Map<Class, List<Field>> chaves = new LinkedHashMap<Class, List<Field>>();
        Field[] campos = registro.getClass().getDeclaredFields();
        for (Field campo : campos) {
            // First pass: every annotated field is filled from the line; indirect references wait
            // for the second pass.
            campo.setAccessible(true);
            AtributoSimples simples = campo.getAnnotation(AtributoSimples.class);
            MapeamentoDireto direto = campo.getAnnotation(MapeamentoDireto.class);
            AtributoChave chave = campo.getAnnotation(AtributoChave.class);
            // Of the fields without these annotations, only mesReferencia and anoReferencia are
            // set, from the unit; the rest keep the values the constructor gave them.
            if (simples == null && direto == null && chave == null) {
                if (campo.getName().equals("mesReferencia")) {
                    campo.set(registro, Principal.unidadeGestora.getMesReferencia());
                } else if (campo.getName().equals("anoReferencia")) {
                    campo.set(registro, Principal.unidadeGestora.getAnoReferencia());
                }
                continue;
            }
            // Positions are 1-based and inclusive: inicio 5 and fim 10 give substring(4, 10), six
            // characters.
            int inicio = simples != null ? simples.inicio() : direto != null ? direto.inicio() : chave.inicio();
            int fim = simples != null ? simples.fim() : direto != null ? direto.fim() : chave.fim();
            String nomeCampo = simples != null ? simples.nomeCampo() : direto != null ? direto.nomeCampo() : chave.nomeCampo();
            // A line shorter than the field's last position is rejected as incomplete instead of
            // being cut.
            if (linha.length() < fim) {
                return "Registro incompleto: o campo " + nomeCampo + " ocupa as posições " + inicio + " a " + fim
                        + " e a linha tem " + linha.length() + ".";
            }
            String texto = linha.substring(inicio - 1, fim).trim();
            Object valor;
            try {
                // Direct mappings convert the text to the mapping's parameter type, because it is
                // a lookup key rather than the field's value.
                valor = converter(texto, direto != null ? direto.typeParametroMapeamento() : campo.getType());
            } catch (Exception e) {
                return "Valor inválido para o campo " + nomeCampo + ": '" + texto + "'.";
            }
            if (direto != null) {
                // The converted key is replaced by the entity registered for it under the target
                // class; a missing key is reported as not registered.
                valor = inicializaMapeamentoDireto.getMatriz().get(direto.classeAlvo()).get(valor);
                if (valor == null) {
                    return nomeCampo + " não cadastrado: '" + texto + "'.";
                }
            }
            if (chave != null) {
                // The key field is remembered under the class it identifies, and its own value is
                // still stored below.
                if (!chaves.containsKey(chave.classeAlvo())) {
                    chaves.put(chave.classeAlvo(), new ArrayList<Field>());
                }
                chaves.get(chave.classeAlvo()).add(campo);
            }
            campo.set(registro, valor);
        }
        // Second pass, run once every key field is set, so field declaration order does not
        // matter.
        for (Field campo : campos) {
            if (campo.isAnnotationPresent(MapeamentoIndireto.class)) {
                List<String> atributos = new ArrayList<String>();
                List<Object> valores = new ArrayList<Object>();
                String nomes = "";
                // The mapping attribute names and the record's values, in key-field order, form
                // the lookup. Two key fields holding 101 and "A" give the key [101, A].
                for (Field chave : chaves.get(campo.getType())) {
                    atributos.add(chave.getAnnotation(AtributoChave.class).mapeamento());
                    valores.add(chave.get(registro));
                    nomes += (nomes.isEmpty() ? "" : ", ") + chave.getAnnotation(AtributoChave.class).nomeCampo();
                }
                // The lookup searches only records read in this run, or the stored rows standing
                // for skipped duplicates; it does not query the database.
                Object alvo = indice(campo.getType(), atributos).get(valores);
                if (alvo == null) {
                    return campo.getType().getSimpleName() + " não encontrado entre os registros importados ("
                            + nomes + ": " + valores + ").";
                }
                // The field receives the representative, which for a skipped duplicate is the row
                // already stored.
                campo.set(registro, alvo);
            }
        }
        return null;
    }

    /**
     * @return os registros gravados da classe, indexados pelos valores dos atributos
     */
    private Map<List<Object>, Object> indice(Class classe, List<String> atributos) throws Exception {
        // Cached per class and per list of attribute names, and rebuilt after gravar clears the
        // class's cache.
        if (!indices.containsKey(classe)) {
            indices.put(classe, new HashMap<List<String>, Map<List<Object>, Object>>());
        }
        Map<List<Object>, Object> indice = indices.get(classe).get(atributos);
        if (indice == null) {
            indice = new HashMap<List<Object>, Object>();
            List<Field> campos = new ArrayList<Field>();
            for (String atributo : atributos) {
                // getDeclaredField finds only fields declared directly on the class, not inherited
                // ones.
                Field campo = classe.getDeclaredField(atributo);
                campo.setAccessible(true);
                campos.add(campo);
            }
            // When nothing of the class was read yet, the index is empty and every lookup returns
            // null.
            Map<Object, Object> registros = gravados.containsKey(classe) ? gravados.get(classe) : new HashMap<Object, Object>();
            for (Map.Entry<Object, Object> registro : registros.entrySet()) {
                List<Object> valores = new ArrayList<Object>();
                for (Field campo : campos) {
                    // Values are read from the record as imported, but the entry maps to its
                    // representative, so a duplicate's file values lead to the stored row.
                    valores.add(campo.get(registro.getKey()));
                }
                // Records with equal values collide, and the one inserted into gravados last wins.
                indice.put(valores, registro.getValue());
            }
            indices.get(classe).put(atributos, indice);
        }
        return indice;
    }

    /**
     * Converte o texto lido para o tipo do atributo; texto vazio é null.
     */
    private Object converter(String texto, Class tipo) throws Exception {
        // Empty text becomes null for any type.
        if (texto.isEmpty()) {
            return null;
        } else if (tipo == Short.class) {
            return Short.valueOf(texto);
        } else if (tipo == Integer.class) {
            return Integer.valueOf(texto);
        } else if (tipo == Long.class) {
            return Long.valueOf(texto);
        } else if (tipo == BigDecimal.class) {
            return new BigDecimal(texto);
        } else if (tipo == Date.class) {
            // Parsing is strict and ddMMyyyy: "05032022" is 5 March 2022, and "31022022" is
            // rejected.
            SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyy");
            formato.setLenient(false);
            // parse would accept a valid prefix and ignore the rest, so exactly eight digits are
            // required first.
            if (!texto.matches("\\d{8}")) {
                throw new IllegalArgumentException(texto);
            }
            return formato.parse(texto);
        }
        // Any other type, such as String, receives the trimmed text.
        return texto;
    }

    private String identificador(Object registro, String linha) throws Exception {
        // The entity must declare a public montaIdentificadorRegistro(String) that builds the
        // record's identification from the line.
        return (String) registro.getClass().getMethod("montaIdentificadorRegistro", String.class).invoke(registro, linha);
    }

    private boolean continuar(String nomeArquivo) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        final int[] resposta = new int[1];
        // Shown on the event thread while the worker waits in invokeAndWait until the user
        // answers.
        noEDT(() -> resposta[0] = JOptionPane.showOptionDialog(opeImportacao,
                "Foram encontradas inconsistências no arquivo " + nomeArquivo + ".\nDeseja continuar a importação?",
                "Inconsistências encontradas...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[]{"Sim", "Não"}, "Sim"));
        // "Sim" is index 0. Closing the dialog gives -1, which stops the import.
        return resposta[0] == 0;
    }

    private void atualizarSumario(ClasseImportacao classeImportacao, String situacao, int registros, String valor) throws Exception {
        noEDT(() -> {
            classeImportacao.setSituacao(situacao);
            classeImportacao.setRegistrosLidos(registros);
            classeImportacao.setValor(valor);
        });
    }

    private void atualizarListas() throws Exception {
        // Snapshots are taken on the worker thread, so the event thread receives fixed arrays and
        // not lists that are still changing.
        final Object[] historico = listaHistorico.toArray();
        final Object[] inconsistencias = listaInconsistencia.toArray();
        noEDT(() -> {
            jLTHistorico.setListData(historico);
            jLTInconsistencia.setListData(inconsistencias);
        });
    }

    private void noEDT(Runnable acao) throws Exception {
        // Runs inline on the event thread, because invokeAndWait called from that thread throws an
        // Error.
        if (SwingUtilities.isEventDispatchThread()) {
            acao.run();
        } else {
            // Blocks the worker until the action finishes. An exception thrown by the action comes
            // back wrapped in an InvocationTargetException.
            SwingUtilities.invokeAndWait(acao);
        }
    }

    private String dois(Number numero) {
        // Pads to two digits: 7 gives "07" and 12 gives "12".
        return numero.intValue() > 9 ? "" + numero : "0" + numero;
    }
}
