/*
 * Writes a whole string to a file, replacing any earlier content.
 */
package br.gov.pe.tce.sagres.importacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Arquivo texto gravado pelo sistema (ex.: hash da exportação).
 */
public class ArquivoTexto {

    private File arquivo;

    public ArquivoTexto(File arquivo) {
        this.arquivo = arquivo;
    }

    public void gravar(String texto) throws IOException {
        // Characters outside ISO-8859-1 cannot be encoded and are replaced by the writer. The
        // finally block closes the writer even when the write fails.
        Writer writer = new OutputStreamWriter(new FileOutputStream(arquivo), "ISO-8859-1");
        try {
            writer.write(texto);
        } finally {
            writer.close();
        }
    }
}
