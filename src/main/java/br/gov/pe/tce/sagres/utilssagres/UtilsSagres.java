/*
 * Small static helpers: CNPJ validation, and extracting the month or year from a date.
 */
package br.gov.pe.tce.sagres.utilssagres;

import br.gov.pi.tce.sagres.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Rotinas comuns do Sagres.
 */
public class UtilsSagres {

    /**
     * Simply delegates to Utils.isCNPJValido, so the validation rules live there.
     */
    public static boolean isCNPJValido(String cnpj) {
        return Utils.isCNPJValido(cnpj);
    }

    /**
     * @return o mês da data, começando em zero (janeiro = 0).
     */
    public static int retornaMes(Date data) {
        // Calendar.getInstance uses the default time zone, so a date near midnight at a month
        // boundary can fall in a different month than in UTC.
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        return calendario.get(Calendar.MONTH);
    }

    /**
     * The year is also read in the default time zone.
     */
    public static int retornaAno(Date data) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        return calendario.get(Calendar.YEAR);
    }
}
