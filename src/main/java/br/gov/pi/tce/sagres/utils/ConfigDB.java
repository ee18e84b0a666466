/*
 * Loads one properties file at construction and answers questions from it: whether the driver is
 * embedded Derby, the user and password, and the hibernate.connection.* subset.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuração de acesso ao banco da unidade gestora, lida de um arquivo de
 * propriedades com as chaves <code>hibernate.connection.*</code>.
 */
public class ConfigDB {

    public static final String DRIVER_DERBY_EMBUTIDO = "org.apache.derby.jdbc.EmbeddedDriver";

    private Properties propriedades = new Properties();

    /**
     * Properties.load(InputStream) reads the file as ISO-8859-1. The stream is closed even when
     * loading fails.
     */
    public ConfigDB(File arquivo) throws IOException {
        InputStream in = new FileInputStream(arquivo);
        try {
            propriedades.load(in);
        } finally {
            in.close();
        }
    }

    public boolean isBancoEmbutido() {
        // Exact string match, so a missing driver_class key gives false.
        return DRIVER_DERBY_EMBUTIDO.equals(propriedades.getProperty("hibernate.connection.driver_class"));
    }

    public String getUsuario() {
        // Returns null when the key is absent; the same holds for getSenha.
        return propriedades.getProperty("hibernate.connection.username");
    }

    public String getSenha() {
        return propriedades.getProperty("hibernate.connection.password");
    }

    /**
     * @return as propriedades <code>hibernate.connection.*</code>, para criar o EntityManagerFactory.
     */
    public Map getParametrosBancoUG() {
        // A new map is built on each call, so callers can change it without affecting the loaded
        // properties.
        Map parametros = new HashMap();
        for (String chave : propriedades.stringPropertyNames()) {
            // Only keys with this prefix are kept: for example "hibernate.connection.url" is
            // included, while "hibernate.dialect" is left out.
            if (chave.startsWith("hibernate.connection.")) {
                parametros.put(chave, propriedades.getProperty(chave));
            }
        }
        return parametros;
    }
}
