package br.gov.pi.tce.sagres.utils;

/**
 * Rotinas comuns: dígitos verificadores de CPF e CNPJ.
 */
public class Utils {

    public static boolean isCPFValido(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        return cpf.endsWith("" + digito(cpf.substring(0, 9), 11) + digito(cpf.substring(0, 10), 12));
    }

    public static boolean isCNPJValido(String cnpj) {
        if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.chars().distinct().count() == 1) {
            return false;
        }
        return cnpj.endsWith("" + digito(cnpj.substring(0, 12), 9) + digito(cnpj.substring(0, 13), 9));
    }

    /**
     * Dígito verificador módulo 11. Os pesos vão de 2 até <code>pesoMaximo</code>,
     * da direita para a esquerda, recomeçando em 2 (CNPJ usa 9; no CPF não recomeçam).
     */
    private static int digito(String numero, int pesoMaximo) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == pesoMaximo ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
