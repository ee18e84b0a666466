/*
 * Gives plain JDBC access outside JPA. The constructor loads the driver and opens one connection.
 * consulta and executeUpdate run SQL text on that connection, and desconecta closes it; nothing
 * else here does.
 */
package br.gov.pi.tce.sagres.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Acesso JDBC direto ao banco, fora do JPA.
 */
public class ManipulaBD {

    private Connection connection;

    public ManipulaBD(String usuario, String senha, String url, String driver) throws ClassNotFoundException, SQLException {
        // Loading the driver class lets DriverManager find a driver for the URL; an unknown class
        // name throws ClassNotFoundException.
        Class.forName(driver);
        connection = DriverManager.getConnection(url, usuario, senha);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * @return o resultado da consulta; fechá-lo fecha também o seu Statement
     */
    public ResultSet consulta(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        // The Statement closes itself once the returned ResultSet is closed, so callers only need
        // to close the ResultSet.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    public int executeUpdate(String sql) throws SQLException {
        // try-with-resources closes the Statement even when executeUpdate throws.
        try (Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    /**
     * Calling this twice, or after the connection has been closed, does nothing.
     */
    public void desconecta() throws SQLException {
        if (connection != null && !connection.isClosed()) {
            connection.close();
        }
    }
}
