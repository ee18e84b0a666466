/*
 * Exports the entity tables flagged in ClasseExportacao as XML files for one management unit and
 * reference month and year, then packs them into a password-protected zip. The constructor loads
 * the flagged table list and opens a new transaction on the shared EntityManager. processar then
 * runs exportarView per table, which pages rows with listaObjetos in blocks of
 * TAMANHO_BLOCO_PROCESSAMENTO, serializes each block with the shared XStream and writes numbered
 * files through gravarArquivoXml. The XML files are zipped, an MD5 hash file is written for that
 * zip, and both go into dados.zip, which Zipper turns into the final protected archive.
 * User-facing messages accumulate in listaLog, while errors go to the log4j logger.
 */
package br.gov.pe.tce.sagres.exportacao;

import br.gov.pe.tce.sagres.entity.v2022.ClasseExportacao;
import br.gov.pe.tce.sagres.entity.v2022.Empresa;
import br.gov.pe.tce.sagres.entity.v2022.EmpresaView;
import br.gov.pe.tce.sagres.entity.v2022.EntityTCE;
import br.gov.pe.tce.sagres.entity.v2022.ItemLancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2022.ItemLancamentoContabilView;
import br.gov.pe.tce.sagres.entity.v2022.PlanoContas;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pe.tce.sagres.importacao.ArquivoTexto;
import br.gov.pe.tce.sagres.importacao.AtributoChave;
import br.gov.pe.tce.sagres.importacao.MapeamentoIndireto;
import br.gov.pe.tce.sagres.importacao.Somar;
import br.gov.pi.tce.sagres.utils.OperadorRC4;
import br.gov.pi.tce.sagres.utils.Zipper;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;

import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NoResultException;
import javax.persistence.Transient;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

/**
 * Classe de Exportacao dos dados.
 */
public class Exportacao {

    /**
     * Tamanho do bloco de Processamento objetos
     */
    public static final int TAMANHO_BLOCO_PROCESSAMENTO = 3500;

    /**
     * Shared by every query in the class; the constructor and listaObjetos(Class) roll back any
     * active transaction before beginning a new one, and the paged listaObjetos clears the
     * persistence context before each block.
     */
    private EntityManager entityManager;
    private File diretorioExportacao;
    private List<String> listaLog;
    private List<ClasseExportacao> listaTabelas;
    /**
     * One instance serves all tables, so aliases and omitted fields registered while exporting one
     * class stay in effect for every later table in the same run.
     */
    private XStream xStream;
    private UnidadeGestora unidadeGestora;
    /**
     * Separator appended to the export directory path whenever a file inside it is named.
     */
    private final String SEPARADOR_DIRETORIO = System.getProperty("file.separator");
    /**
     * Password passed to Zipper.addPasswordAndClose when the final archive is produced.
     */
    public static final String SENHA_ZIP_EXPORTACAO = "<SENHA_ZIP_EXPORTACAO>";
    private Logger log;

    /**
     * The export directory must already exist, because the XML, hash and zip files are created
     * directly inside it.
     */
    public Exportacao(EntityManager em, File diretorioExportacao, UnidadeGestora unidadeGestora) {
        log = Logger.getLogger(Exportacao.class);
        xStream = new XStream();
        this.entityManager = em;
        this.diretorioExportacao = diretorioExportacao;
        listaLog = new ArrayList();
        // The list is fixed at construction; setListaTabelas can replace it before processar is
        // called.
        listaTabelas = getClassesExportacao();
        this.unidadeGestora = unidadeGestora;
        // Any transaction left open on the shared EntityManager is rolled back, discarding its
        // pending changes, so the export reads inside a fresh one.
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        entityManager.getTransaction().begin();
    }

    /**
     * Exporta as tabelas e gera o arquivo compactado protegido por senha.
     *
     * @throws java.lang.Exception
     */
    public void processar() throws Exception {
        // Tables are exported in list order; exportarView writes each table's XML blocks and
        // records status, row count and summed value on the ClasseExportacao.
        for (ClasseExportacao c : getListaTabelas()) {
            System.out.print(c.getNomeClasse());

            log("   ");
            log("Gerando arquivo " + c.getNomeClasse() + ".xml");
            exportarView(c);
        }
        // The filter accepts every name ending in .xml, so any XML file already sitting in the
        // export directory is zipped along with the ones just written.
        List<File> arquivos = Arrays.asList(recuperarArquivos());

        // apagarArquivo is true, so compacta deletes the XML files once the zip is written.
        File arquivoCompactado = compactar(arquivos, "arquivo", true);
        // The hash is taken over the finished zip bytes, so it has to follow compactar.
        File arquivoHash = geraHash(arquivoCompactado, "hash.txt");
        Zipper zip = new Zipper();
        // dados.zip is an intermediate bundle that addPasswordAndClose reads back by path to
        // produce the protected file.
        File dados = new File(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + "dados.zip");
        File[] files = {arquivoCompactado, arquivoHash};
        try {
            zip.criarZip(dados, files);
            zip.fecharZip();

            // Final name is codigoUG, two-digit month and year plus RC.zip; for code 123, month 3
            // and year 2022 it is 123032022RC.zip, while month 12 is used as is.
            zip.addPasswordAndClose(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + unidadeGestora.getCodigoUG() + (unidadeGestora.getMesReferencia().shortValue() > 9 ? unidadeGestora.getMesReferencia() : "0" + unidadeGestora.getMesReferencia()) + unidadeGestora.getAnoReferencia() + "RC.zip",
                    dados.getAbsolutePath(),
                    Exportacao.SENHA_ZIP_EXPORTACAO);
        } catch (ZipException ex) {
            // The reason is only recorded in listaLog; the rethrown Exception has an empty
            // message, so callers read getListaLog to show it.
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            throw new Exception("");
        } catch (IOException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            throw new Exception("");
        }
        // Reached only when the archive was written; an exception above skips these deletions and
        // the temporary files remain.
        arquivoHash.delete();
        arquivoCompactado.delete();
    }

    /**
     * Exporta as tabelas informando o andamento na barra de progresso e
     * inclui os arquivos intermediarios da importacao no arquivo gerado.
     *
     * @param jPBWait
     * @throws java.lang.Exception
     */
    public void processar(JProgressBar jPBWait) throws Exception {

        /**
         * utilizado para permitir exportacao de empresa p/ empresa view
         */
        xStream.alias(Empresa.class.getSimpleName(), EmpresaView.class);

        // The Empresa alias registered just before the loop makes EmpresaView objects serialize
        // under the Empresa element name.
        for (ClasseExportacao c : getListaTabelas()) {

            System.out.print("Exportando dados <<" + c.getNomeClasse());
            // Each table name is shown on the bar before its export starts, since exportarView
            // runs on the calling thread.
            jPBWait.setString("Exportando dados <<" + c.getNomeClasse() + ">>");
            jPBWait.repaint();
            log("   ");
            log("Gerando arquivo " + c.getNomeClasse() + ".xml");
            exportarView(c);
        }

        List<File> arquivos = Arrays.asList(recuperarArquivos());

        // Unlike the other processar, the inner zip here is named arquivos.zip.
        File arquivoCompactado = compactar(arquivos, "arquivos.zip", true);

        // Text files from the matching import directory are bundled so the original imported data
        // travels with the export.
        List<File> arquivosIntermediarios = Arrays.asList(recuperarArquivosIntemediarios(unidadeGestora));

        // apagarArquivo is false, so the import source files are kept after zipping.
        File arquivoCompactadoIntermediario = compactar(arquivosIntermediarios, "intermediarios.zip", false);

        // The hash covers only arquivos.zip, not the intermediate bundle.
        File arquivoHash = geraHash(arquivoCompactado, "hash.txt");

        Zipper zip = new Zipper();
        File dados = new File(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + "dados.zip");
        // The protected archive holds three entries: exported data, its hash and the intermediate
        // files.
        File[] files = {arquivoCompactado, arquivoHash, arquivoCompactadoIntermediario};

        try {
            zip.criarZip(dados, files);
            zip.fecharZip();

            zip.addPasswordAndClose(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + unidadeGestora.getCodigoUG() + (unidadeGestora.getMesReferencia().shortValue() > 9 ? unidadeGestora.getMesReferencia() : "0" + unidadeGestora.getMesReferencia()) + unidadeGestora.getAnoReferencia() + "RC.zip",
                    dados.getAbsolutePath(),
                    Exportacao.SENHA_ZIP_EXPORTACAO);

        } catch (ZipException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            throw new Exception("");
        } catch (IOException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            throw new Exception("");
        }

        // All three temporary files are removed once the final archive exists.
        arquivoHash.delete();
        arquivoCompactado.delete();
        arquivoCompactadoIntermediario.delete();
    }

    /**
     * Writes one serialized block to ClassName + sequencial + .xml and returns that file;
     * sequencial starts at 1 for each table.
     */
    private File gravarArquivoXml(ClasseExportacao classeExportacao, String xml, int sequencial) throws IOException {
        try {
            // The first block of a table clears every older XML file whose name starts with the
            // class name, so files from an earlier run are not zipped again.
            if (sequencial == 1) {
                removeArquivos(classeExportacao.getNomeClasse());
            }

            // For example, the second block of Balancete becomes Balancete2.xml.
            File file = new File(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + classeExportacao.getNomeClasse() + sequencial + ".xml");
            // A new file receives the XML as ISO-8859-1 bytes; an existing one is appended through
            // FileWriter, which uses the platform default charset.
            if (!file.exists()) {
                try (FileOutputStream fs = new FileOutputStream(file)) {
                    byte[] arquivo = xml.getBytes("ISO-8859-1");
                    fs.write(arquivo);
                    fs.flush();
                }
            } else {
                try (BufferedWriter out = new BufferedWriter(new FileWriter(file, true))) {
                    out.write(xml);
                }
            }
            return file;
        } catch (IOException ex) {
            log.error("Erro ao abrir arquivo " + classeExportacao.getNomeClasse() + ".xml", ex);
            throw ex;
        }
    }

    /**
     * Delegates to compacta inside the export directory; on failure it logs to listaLog, deletes
     * the source files when apagarArquivo is set, and rethrows the original exception.
     */
    private File compactar(List<File> arquivos, String nomeArquivo, boolean apagarArquivo) throws IOException {
        try {
            // ZipException extends IOException, so its catch below has to come before the
            // IOException catch.
            return compacta(arquivos, nomeArquivo, apagarArquivo, diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO);
        } catch (ZipException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("  ");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            if (apagarArquivo) {
                apagarArquivos(arquivos);
            }
            throw ex;
        } catch (IOException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("  ");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            if (apagarArquivo) {
                apagarArquivos(arquivos);
            }
            throw ex;
        }
    }

    /**
     * Reads the whole zip into memory, computes its MD5 digest and writes the hex text to
     * nomeArquivo in the export directory, returning that file.
     */
    private File geraHash(File arquivoZip, String nomeArquivo) throws IOException {
        MessageDigest md5;
        try {
            File saida = new File(diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO + nomeArquivo);
            // The whole file is loaded as one byte array, so memory use grows with the size of the
            // zip.
            byte[] arq = OperadorRC4.getBytesFromFile(arquivoZip);
            md5 = MessageDigest.getInstance("MD5");
            byte[] resultado = md5.digest(arq);
            String hash = converteMd5(resultado);
            ArquivoTexto arqTexto = new ArquivoTexto(saida);
            arqTexto.gravar(hash);

            return saida;
        } catch (NoSuchAlgorithmException ex) {
            return null;
        } catch (IOException ex) {
            log("  ");
            log("N\u00c3\u00a3o foi poss\u00c3\u00advel gerar o arquivo Hash com os dados da exporta\u00c3\u00a7\u00c3\u00a3o.");
            log("Verifique se o sistema possui permiss\u00c3\u00a3o de escrita na pasta de Exporta\u00c3\u00a7\u00c3\u00a3o.");
            throw ex;
        }
    }

    /**
     * Turns digest bytes into lowercase hex, two characters per byte, so a 16-byte MD5 yields 32
     * characters.
     */
    private String converteMd5(byte[] codigo) {
        String hexDigits = "0123456789abcdef";
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 0; i < codigo.length; i++) {
            // Masking maps the signed byte to 0..255; byte -1 becomes 255, giving f then f, and 10
            // gives 0 then a.
            int j = codigo[i] & 0xFF;
            sbuffer.append(hexDigits.charAt(j / 16));
            sbuffer.append(hexDigits.charAt(j % 16));
        }
        return String.valueOf(sbuffer);
    }

    /**
     * Creates path + nomeArquivo containing the given files and returns it.
     */
    private File compacta(List<File> arquivos, String nomeArquivo, boolean apagarArquivo, String path) throws ZipException, IOException {
        Zipper zip = new Zipper();
        File arquivoCompactado = new File(path + nomeArquivo);
        zip.criarZip(arquivoCompactado, arquivos);
        // Deletion happens only after criarZip returns, so a failed zip leaves the sources for
        // compactar to handle.
        if (apagarArquivo) {
            apagarArquivos(arquivos);
        }
        return arquivoCompactado;
    }

    /**
     * The result of delete is ignored; files that cannot be removed stay silently.
     */
    private void apagarArquivos(List<File> arquivos) {
        for (File f : arquivos) {
            f.delete();
        }
    }

    /**
     * Resolves the entity class by name in the v2022 package, registers its alias and omitted
     * fields, pages it out to XML, then records status, count and summed value on
     * classeExportacao.
     */
    private void exportarView(ClasseExportacao classeExportacao) throws IOException {
        try {
            Class classe;
            // ItemLancamentoContabil is exported through its View class; every other table uses
            // the class with the same name.
            if (classeExportacao.getNomeClasse().equals(ItemLancamentoContabil.class.getSimpleName())) {
                classe = Class.forName("br.gov.pe.tce.sagres.entity.v2022." + ItemLancamentoContabilView.class.getSimpleName());
            } else {
                classe = Class.forName("br.gov.pe.tce.sagres.entity.v2022." + classeExportacao.getNomeClasse());
            }
            System.out.println("inicializando XStream: " + classe.getName().replace("View", ""));
            // Stripping View makes the XML element name match the base entity, e.g.
            // ItemLancamentoContabilView writes as ItemLancamentoContabil.
            xStream.alias(classe.getSimpleName().replace("View", ""), classe);
            System.out.println("omiteAtributosDesnecessarios: " + classe.getName().replace("View", ""));
            omiteAtributosDesnecessarios(xStream, classe);

            // Paging starts at row 0 and sequence 0, so the first file written is numbered 1.
            int numeroRegistros = exportarXMLView(classe, classeExportacao, 0, 0);

            if (numeroRegistros == 0) {
                log("    >>Arquivo " + classeExportacao.getNomeClasse() + " sem registros.");
            } else {
                log("    >>Arquivo " + classeExportacao.getNomeClasse() + " gerado com " + numeroRegistros + " registros.");
            }

            classeExportacao.setSituacao("OK");
            classeExportacao.setRegistrosLidos(numeroRegistros);
            // The sum is computed on the exported class, which for ItemLancamentoContabil is the
            // View class.
            classeExportacao.setValor(getValor(classe));

            if (numeroRegistros == 0) {
                classeExportacao.setInformacoes("Nada a Informar");
            } else {
                classeExportacao.setInformacoes("");
            }

        } catch (ClassNotFoundException ex) {
            // An unknown class name is logged and the method returns, leaving that table's status
            // unset while the loop in processar continues.
            log.error("Erro na classe: " + this.getClass().getName() + " ao processar a classe " + classeExportacao.getNomeClasse(), ex);
        } catch (Exception e) {
            // The try body throws only IOException and unchecked exceptions, so Java's precise
            // rethrow lets this compile under the throws IOException clause.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches blocks ordered by id and writes each non-empty block as the next numbered file until
     * an empty block comes back, returning the total row count.
     */
    private int exportarXMLView(Class classe, ClasseExportacao classeExportacao, int inicio, int sequencial) throws IOException {
        List<Object> listaObjetos = listaObjetos(classe, inicio, TAMANHO_BLOCO_PROCESSAMENTO);

        System.out.println("inicializarTransientesTransiente: " + classe.getName());
        inicializarTransientes(classe, listaObjetos);

        // With 8000 rows and blocks of 3500: 3500 written as file 1, then 7000, then 8000 after
        // file 3; the fourth fetch at offset 10500 is empty and 8000 is returned.
        int numeroRegistros = listaObjetos.size();   // soma numeros de registros incrementalmente
        // An empty first block skips the loop, so a table with no rows writes no file and returns
        // 0.
        while (!listaObjetos.isEmpty()) {
            String xml = xStream.toXML(listaObjetos);
            sequencial++;

            gravarArquivoXml(classeExportacao, xml, sequencial);

            // Offsets advance by the block size; the order by id in the paged query keeps blocks
            // from overlapping or skipping rows.
            inicio += TAMANHO_BLOCO_PROCESSAMENTO;
            listaObjetos = listaObjetos(classe, inicio, TAMANHO_BLOCO_PROCESSAMENTO);

            inicializarTransientes(classe, listaObjetos);
            numeroRegistros += listaObjetos.size();   // soma numeros de registros incrementalmente
        }
        return numeroRegistros;
    }

    /**
     * Loads every row with fetch joins in one query, splits the list in memory into blocks of
     * TAMANHO_BLOCO_PROCESSAMENTO, and returns the files written; failures are printed and the
     * files written so far are returned.
     */
    private List<File> exportarClasse(ClasseExportacao classeExportacao) {
        List<File> output = new ArrayList();
        try {
            Class classe = Class.forName("br.gov.pe.tce.sagres.entity.v2022." + classeExportacao.getNomeClasse());
            // Unlike exportarXMLView, the whole result set is held in memory at once.
            List<Object> listaObjetos = listaObjetos(classe);

            if (listaObjetos == null || listaObjetos.size() == 0) {
                log("    >>Arquivo " + classeExportacao.getNomeClasse() + " sem registros.");
            } else {
                log("    >>Arquivo " + classeExportacao.getNomeClasse() + " gerado com " + listaObjetos.size() + " registros.");
            }

            try {

                System.out.println("inicializarTransientesTransiente: " + classe.getName());
                inicializarTransientes(classe, listaObjetos);
                xStream.alias(classe.getSimpleName(), classe);
                System.out.println("omiteAtributosDesnecessarios: " + classe.getName());
                omiteAtributosDesnecessarios(xStream, classe);
                String xml = "";
                int sequencial = 0;
                List<Object> listaObjetosAuxiliar = new ArrayList();
                // Exactly 3500 rows take the else branch and produce one file; 7001 rows produce
                // files of 3500, 3500 and 1.
                if (listaObjetos.size() > TAMANHO_BLOCO_PROCESSAMENTO) {
                    int n = 0;
                    for (Object o : listaObjetos) {
                        n++;
                        listaObjetosAuxiliar.add(o);
                        // A full block is written as soon as its count reaches a multiple of the
                        // block size, and the buffer is reused.
                        if ((n % TAMANHO_BLOCO_PROCESSAMENTO) == 0) {
                            xml = xStream.toXML(listaObjetosAuxiliar);
                            sequencial++;
                            output.add(gravarArquivoXml(classeExportacao, xml, sequencial));
                            listaObjetosAuxiliar.clear();
                        }
                    }
                    // Writes the leftover rows that did not fill a last block.
                    if (listaObjetosAuxiliar.size() > 0) {
                        xml = xStream.toXML(listaObjetosAuxiliar);
                        sequencial++;
                        output.add(gravarArquivoXml(classeExportacao, xml, sequencial));
                        listaObjetosAuxiliar.clear();
                    }
                } else {
                    // Also runs for an empty list, so a table with no rows still gets a file
                    // holding an empty list.
                    xml = xStream.toXML(listaObjetos);
                    sequencial++;
                    output.add(gravarArquivoXml(classeExportacao, xml, sequencial));
                }

                classeExportacao.setSituacao("OK");
                classeExportacao.setRegistrosLidos(listaObjetos.size());
                classeExportacao.setValor(getValor(classe));
                if (listaObjetos.size() == 0) {
                    classeExportacao.setInformacoes("Nada a Informar");
                } else {
                    classeExportacao.setInformacoes("");
                }
            } catch (Exception e) {
                // Errors while serializing are printed without updating classeExportacao, and the
                // files written so far are returned.
                e.printStackTrace();
            }
            return output;
        } catch (ClassNotFoundException ex) {
            log.error("Erro na classe: " + this.getClass().getName() + " ao processar a classe " + classeExportacao.getNomeClasse(), ex);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return output;
        }
    }

    /**
     * True only when the class itself declares anoReferencia; getDeclaredField does not look at
     * superclasses.
     */
    private boolean temMesAno(Class classe) {
        try {
            // The field's presence decides whether queries filter by the unit's reference year and
            // month.
            classe.getDeclaredField("anoReferencia");
            return true;
        } catch (NoSuchFieldException n) {
            return false;
        }
    }

    /*Soma o campo anotado com @Somar e devolve o total formatado em reais*/
    private String getValor(Class classe) {
        // The first field carrying @Somar, in declaration order, names the column to sum.
        String campoValor = "";
        for (Field f : classe.getDeclaredFields()) {
            if (f.getAnnotation(Somar.class) != null) {
                campoValor = f.getName();
                break;
            }
        }
        // Classes without a @Somar field report the placeholder text instead of an amount.
        if (campoValor.equals("")) {
            return "-   ";
        }

        BigDecimal valor = BigDecimal.ZERO;
        try {
            // The year and month values are concatenated straight into the JPQL text.
            if (temMesAno(classe)) {
                valor = (BigDecimal) entityManager.createQuery("select sum(" + campoValor + ") From " + classe.getSimpleName() + " where anoReferencia = " + unidadeGestora.getAnoReferencia() + " and mesReferencia = " + unidadeGestora.getMesReferencia()).getSingleResult();
            } else {
                valor = (BigDecimal) entityManager.createQuery("select sum(" + campoValor + ") From " + classe.getSimpleName()).getSingleResult();
            }
        } catch (NoResultException e) {
        }
        // SUM over no rows yields null, reported as a zero amount.
        if (valor == null) {
            return "R$ 0,00";
        }

        // Formats in Brazilian real style with comma decimals, e.g. 1234.5 as 1.234,50 with the R$
        // symbol.
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
    }

    private String montaCarregamentoEager(Class classe) {
        String saida = "";
        for (Field f : classe.getDeclaredFields()) {

            if (f.isAnnotationPresent(ManyToOne.class)) {
                JoinColumn m = f.getAnnotation(JoinColumn.class);
                // Expects each @ManyToOne field to also carry @JoinColumn; a nullable column uses
                // a left join so rows with no reference are kept.
                if (m.nullable()) {
                    saida += " left join fetch e." + f.getName() + " ";
                } else {
                    saida += " inner join fetch e." + f.getName() + " ";
                }
            }
        }
        return saida;
    }

    /**
     * Returns every row of the class, filtered by the unit's year and month when temMesAno holds,
     * with eager joins from montaCarregamentoEager.
     */
    private List<Object> listaObjetos(Class classe
    ) {
        // Any open transaction is rolled back before the query, so pending changes on the shared
        // EntityManager are discarded.
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        entityManager.getTransaction().begin();
        if (temMesAno(classe)) {
            return entityManager.createQuery("From " + classe.getSimpleName() + " e " + montaCarregamentoEager(classe) + " where e.anoReferencia = " + unidadeGestora.getAnoReferencia() + " and e.mesReferencia = " + unidadeGestora.getMesReferencia()).getResultList();
        } else {
            return entityManager.createQuery("From " + classe.getSimpleName() + " e " + montaCarregamentoEager(classe)).getResultList();
        }

    }

    /**
     * The third argument is a row count passed to setMaxResults, not an end offset.
     */
    private List<Object> listaObjetos(Class classe, int inicio, int fim) {
        // Clearing detaches entities loaded for the previous block so they are no longer held by
        // the persistence context.
        entityManager.clear();
        if (temMesAno(classe)) {
            return entityManager.createQuery("From " + classe.getSimpleName() + " e  where e.anoReferencia = " + unidadeGestora.getAnoReferencia() + " and e.mesReferencia = " + unidadeGestora.getMesReferencia() + " order by e.id").setFirstResult(inicio).setMaxResults(fim).getResultList();
        } else {
            return entityManager.createQuery("From " + classe.getSimpleName() + " e order by e.id").setFirstResult(inicio).setMaxResults(fim).getResultList();
        }
    }

    public List<ClasseExportacao> getListaTabelas() {
        return listaTabelas;
    }

    public void setListaTabelas(List<ClasseExportacao> lista) {
        this.listaTabelas = lista;
    }

    /**
     * processar rethrows failures with an empty message, so this list is where callers find the
     * reason.
     */
    public List<String> getListaLog() {
        return listaLog;
    }

    public void setListaLog(List<String> listaLog) {
        this.listaLog = listaLog;
    }

    /**
     * Only tables flagged with S in indicadorExportacao are exported.
     */
    private List<ClasseExportacao> getClassesExportacao() {
        List<ClasseExportacao> lista = entityManager.createQuery("From ClasseExportacao where indicadorExportacao = 'S'").getResultList();
        return lista;
    }

    /**
     * The parameter shadows the logger field, so messages go into listaLog and not to log4j.
     */
    private void log(String log) {
        listaLog.add(log);
    }

    /**
     * Tells XStream which fields to skip for the class and, recursively, for fields typed as other
     * v2022 entities, so nested objects are trimmed too.
     */
    private void omiteAtributosDesnecessarios(XStream xStream, Class classe
    ) throws ClassNotFoundException {

        // changeSupport, serialVersionUID and PlanoContas.planoContasPai are dropped on every
        // call, whatever the class.
        xStream.omitField(EntityTCE.class, "changeSupport");
        xStream.omitField(classe, "serialVersionUID");

        xStream.omitField(PlanoContas.class, "planoContasPai");

        for (Field f : classe.getDeclaredFields()) {
            if (f.getName().equals("cpfOrdenador")) {
                System.out.print("cpfOrdenador");
            }

            // Collection fields and @ManyToOne fields also marked @MapeamentoIndireto are left out
            // of the XML.
            if (f.getType().equals(List.class) || (f.getAnnotation(ManyToOne.class) != null && f.getAnnotation(MapeamentoIndireto.class) != null)) {
                xStream.omitField(classe, f.getName());
            } else if (f.getType().getName().startsWith("br.gov.pe.tce.sagres.entity.v2022.") && !f.getType().equals(classe)) {
                // A field whose type is the class itself is not descended into, which stops direct
                // self-recursion.
                omiteAtributosDesnecessarios(xStream, f.getType());
            }
        }
    }

    /**
     * Calls the public no-argument inicializaTransientes on each loaded object before
     * serialization, so values it sets are present in the XML.
     */
    private void inicializarTransientes(Class classe, List<Object> listaObjetos
    ) {
        Method method;
        try {
            // getMethod also finds inherited public methods; a class without one is left
            // untouched.
            method = classe.getMethod("inicializaTransientes");
        } catch (NoSuchMethodException ex) {
            return;
        } catch (SecurityException ex) {
            return;
        }
        // A failure on one object is printed and the loop continues with the next.
        for (Object o : listaObjetos) {
            try {
                method.invoke(o);

            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /*
    Rotina que gerencia a recursião de inicialização dos campos transiente que estão definidos com a anotação AtributoChave
    */
    private void tratarEntidadesTransientesAtributoChave(Class classe, Object o) {
        // For each @Transient @AtributoChave field that names a target class, finds fields typed
        // as that class, initializes them, and recurses with the target class when its key
        // transients are still empty.
        Class classeAlvo;
        for (Field campo : classe.getDeclaredFields()) {
            classeAlvo = null;
            AtributoChave anotacaoCampo;
            anotacaoCampo = obterAnotacaoTransienteAtributoChave(campo);
            if (anotacaoCampo != null) {
                classeAlvo = anotacaoCampo.classeAlvo();
                // void.class in classeAlvo means no target, so the field is skipped.
                if (!classeAlvo.equals(void.class)) {
                    for (Field campotransiente : classe.getDeclaredFields()) {
                        // Type.toString yields class plus the full name, so removing that prefix
                        // allows comparison with getName.
                        if (campotransiente.getType().toString().replace("class ", "").equals(classeAlvo.getName())) {
                            // inicializaEntidadeTransiente returns true on success or on any
                            // error, so recursion happens only when some key transient stayed
                            // null.
                            if (!inicializaEntidadeTransiente(classe, classeAlvo, o, campotransiente)) {
                                tratarEntidadesTransientesAtributoChave(classeAlvo, campotransiente);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    Rotina para obter campo anotado com @Transient e @AtributoChave
    */
    private AtributoChave obterAnotacaoTransienteAtributoChave(Field campo) {
        // Returns the @AtributoChave annotation only when the field also carries @Transient;
        // otherwise null.
        AtributoChave anotacaoCampo = null;
        if (campo.isAnnotationPresent(Transient.class) && campo.isAnnotationPresent(AtributoChave.class)) {
            try {
                anotacaoCampo = campo.getAnnotation(AtributoChave.class);
            } catch (Exception ex) {
                // Se der excecao de @AtributoChave nao da nada, o nada e retornado
                System.out.print(ex.getMessage());
            }
        }
        return anotacaoCampo;
    }

    /*
        Se o retorno for True, os campos estao alimentados.
        Se o retorno for False, os campos nao estao alimentados.
     */
    private boolean camposTransientesAtributoChaveEstaoAlimentados(Class classe, Object o) {
        // Checks every @Transient @AtributoChave field through its getter; any null value makes
        // the result false.
        boolean camposTransientesEstaoAlimentados = true;
        Annotation anotacao;

        for (Field campo : classe.getDeclaredFields()) {
            anotacao = obterAnotacaoTransienteAtributoChave(campo);
            if (anotacao != null) {
                try {
                    // The getter name capitalizes the first letter, e.g. credor becomes getCredor.
                    Method metodoGetClasse = classe.getMethod("get" + campo.getName().substring(0, 1).toUpperCase() + campo.getName().substring(1));
                    Object objetoGet = metodoGetClasse.invoke(o);
                    camposTransientesEstaoAlimentados = camposTransientesEstaoAlimentados && (objetoGet != null);
                } catch (NoSuchMethodException ex) {
                    camposTransientesEstaoAlimentados = true;
                } catch (SecurityException ex) {
                    camposTransientesEstaoAlimentados = true;
                } catch (IllegalAccessException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (IllegalArgumentException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (InvocationTargetException ex) {
                    camposTransientesEstaoAlimentados = false;
                } catch (Exception ex) {
                    camposTransientesEstaoAlimentados = false;
                }
            }
        }

        return camposTransientesEstaoAlimentados;
    }

    /**
     * Reads the field through its getter, runs the target's inicializaTransientes on that value,
     * and reports whether the target's key transients are filled.
     */
    private boolean inicializaEntidadeTransiente(Class classe, Class classeAlvo, Object o, Field campo) {
        Object objetoClasseAlvo;
        try {
            Method metodoGetClasse = classe.getMethod("get" + campo.getName().substring(0, 1).toUpperCase() + campo.getName().substring(1));
            objetoClasseAlvo = metodoGetClasse.invoke(o);

            // The method is looked up on classeAlvo, so the value must be an instance of that
            // class.
            Method metodoIniTransientesClasseAlvo = classeAlvo.getMethod("inicializaTransientes");
            metodoIniTransientesClasseAlvo.invoke(objetoClasseAlvo);
            return camposTransientesAtributoChaveEstaoAlimentados(classeAlvo, objetoClasseAlvo);
        } catch (NoSuchMethodException ex) {
            // Every failure returns true, which the caller treats as filled and does not recurse.
            return true;
        } catch (SecurityException ex) {
            return true;
        } catch (IllegalAccessException ex) {
            return true;
        } catch (IllegalArgumentException ex) {
            return true;
        } catch (InvocationTargetException ex) {
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Apaga todas as versoes antigas dos arquivos em xml
     *
     * @param nomeClasse - classe que sera deletada as versoes antigas
     */
    private void removeArquivos(String nomeClasse) {
        // Only files directly in the export directory are checked; subdirectories are not
        // searched.
        String path = diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO;
        File directory = new File(path);
        // Matches names starting with nomeClasse and ending in .xml, e.g. Balancete1.xml for
        // Balancete.
        FilenameFilter filter = new FileListFilter(nomeClasse, "xml");

        File[] oldFiles = directory.listFiles(filter);

        for (File oldFile : oldFiles) {
            oldFile.delete();
        }
    }

    /**
     * Recupera os arquivos xml do diretorio de exportacao em um array
     *
     * @return File[]
     */
    private File[] recuperarArquivos() {
        // Returns the .xml files currently in the export directory, in the order listFiles gives
        // them.
        String path = diretorioExportacao.getAbsolutePath() + SEPARADOR_DIRETORIO;
        File directory = new File(path);
        // A null name disables the prefix test, so only the extension decides.
        FilenameFilter filter = new FileListFilter(null, "xml");

        File[] files = directory.listFiles(filter);

        return files;
    }

    /**
     * Returns the seven intermediate import text files for the unit and period, one array slot per
     * name below; slots whose file does not exist stay null.
     */
    private File[] recuperarArquivosIntemediarios(UnidadeGestora unidadeGestora) {
        String[] arquivosIntermediarios = {"PlanoContas", "MovimentoCredorDevedor", "LancamentoContabil", "ItemLancamentoContabil", "DetalheBalancete", "CredorDevedor", "Balancete"};
        // The import directory is the export path with every Exportar replaced by Importar.
        String diretorioImportacao = diretorioExportacao.getAbsolutePath().replace("Exportar", "Importar");
        // Prefix is a two-digit unit id, two-digit month and year; id 7, month 11, year 2022 gives
        // 07112022, so the first file looked up is 07112022PlanoContas.txt.
        String nomeArquivoExportacao = (unidadeGestora.getIdUnidadeGestora() > 9 ? String.valueOf(unidadeGestora.getIdUnidadeGestora())
                : "0" + String.valueOf(unidadeGestora.getIdUnidadeGestora())) + (unidadeGestora.getMesReferencia().shortValue() > 9 ? unidadeGestora.getMesReferencia() : "0" + unidadeGestora.getMesReferencia()) + unidadeGestora.getAnoReferencia();

        String path = diretorioImportacao + SEPARADOR_DIRETORIO;

        File[] files = new File[arquivosIntermediarios.length];

        // Index i in the result always matches index i in arquivosIntermediarios.
        for (int i = 0; i < arquivosIntermediarios.length; i++) {
            File directory = new File(path + nomeArquivoExportacao + arquivosIntermediarios[i] + ".txt");

            if (directory.isFile()) {
                files[i] = directory;
            }
        }

        return files;
    }

    /**
     * Filename filter combining an optional prefix and an optional extension; a null value turns
     * off that test.
     */
    class FileListFilter implements FilenameFilter {

        private String name;
        private String extension;

        public FileListFilter(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }

        /**
         * Both tests must pass; with name Balancete and extension xml, Balancete1.xml is accepted
         * and Balancete1.txt is rejected.
         */
        @Override
        public boolean accept(File directory, String filename) {
            boolean fileOK = true;
            // The char plus String concatenation produces a dotted suffix such as .xml.
            if (name != null) {
                fileOK &= filename.startsWith(name);
            }
            if (extension != null) {
                fileOK &= filename.endsWith('.' + extension);
            }
            return fileOK;
        }
    }
}
