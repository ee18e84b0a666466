/*
 * Builds a plain zip from a set of files with java.util.zip, one entry per file under its bare
 * name, and can then copy an existing zip into a password-protected one with zip4j. criarZip
 * leaves its stream in the shared field after finishing, so fecharZip must be called to release
 * the destination file. addPasswordAndClose opens no shared state: it re-reads each entry of the
 * source zip, writes it encrypted into the destination, then deletes the source.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Compactação dos arquivos da exportação.
 */
public class Zipper {

    /**
     * Stays open from criarZip until fecharZip and is null when no zip is open.
     */
    private ZipOutputStream zipOutputStream;

    /**
     * Grava no zip <code>destino</code> os arquivos informados (os nulos são ignorados).
     * O zip fica completo no disco; {@link #fecharZip()} libera o arquivo.
     */
    public void criarZip(File destino, File[] arquivos) throws ZipException, IOException {
        criarZip(destino, Arrays.asList(arquivos));
    }

    public void criarZip(File destino, List<File> arquivos) throws ZipException, IOException {
        // Closes any stream left by an earlier call before the field is replaced.
        fecharZip();
        zipOutputStream = new ZipOutputStream(new FileOutputStream(destino));
        for (File arquivo : arquivos) {
            if (arquivo == null) {
                continue;
            }
            // The entry keeps only the file name, so two files with the same name from different
            // folders make ZipOutputStream throw ZipException for a duplicate entry.
            zipOutputStream.putNextEntry(new ZipEntry(arquivo.getName()));
            InputStream in = new FileInputStream(arquivo);
            try {
                in.transferTo(zipOutputStream);
            } finally {
                in.close();
            }
            zipOutputStream.closeEntry();
        }
        // Writes the central directory so the zip is complete on disk while the stream remains
        // open.
        zipOutputStream.finish();
    }

    public void fecharZip() throws IOException {
        if (zipOutputStream != null) {
            zipOutputStream.close();
            zipOutputStream = null;
        }
    }

    /**
     * Copia o conteúdo do zip <code>origem</code> para o zip <code>destino</code>,
     * protegido pela senha, e apaga a origem.
     */
    public void addPasswordAndClose(String destino, String origem, String senha) throws ZipException, IOException {
        File arquivoDestino = new File(destino);
        // Removing the old file first makes zip4j start a new archive instead of adding to one.
        arquivoDestino.delete();
        net.lingala.zip4j.ZipFile zipProtegido = new net.lingala.zip4j.ZipFile(arquivoDestino, senha.toCharArray());
        ZipFile zipOrigem = new ZipFile(origem);
        try {
            Enumeration<? extends ZipEntry> entradas = zipOrigem.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                ZipParameters parametros = new ZipParameters();
                parametros.setEncryptFiles(true);
                parametros.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                parametros.setFileNameInZip(entrada.getName());
                InputStream in = zipOrigem.getInputStream(entrada);
                try {
                    zipProtegido.addStream(in, parametros);
                } finally {
                    in.close();
                }
            }
        } finally {
            zipOrigem.close();
            zipProtegido.close();
        }
        // Reached only when every entry was copied; if any copy throws, the source zip is kept.
        new File(origem).delete();
    }
}
