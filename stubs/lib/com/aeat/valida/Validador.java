/*
 * Stand-in for the tax agency's NIF validation library, which no package registry serves.
 * checkNif applies the public control-character rules of the Spanish NIF (DNI), NIE and CIF.
 */
package com.aeat.valida;

public class Validador {

	private static final String LETRAS_NIF = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String LETRAS_CIF = "JABCDEFGHI";

	/**
	 * Returns 1 for a valid NIF, 2 for a valid NIE, 3 for a valid CIF and 0 for anything else.
	 */
	public int checkNif(String nif) {
		String valor = nif == null ? "" : nif.trim().toUpperCase();
		if (valor.matches("[0-9]{8}[A-Z]")) {
			return letraNif(valor.substring(0, 8)) == valor.charAt(8) ? 1 : 0;
		}
		if (valor.matches("[XYZ][0-9]{7}[A-Z]")) {
			String numero = "XYZ".indexOf(valor.charAt(0)) + valor.substring(1, 8);
			return letraNif(numero) == valor.charAt(8) ? 2 : 0;
		}
		if (valor.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
			return controlCif(valor) ? 3 : 0;
		}
		return 0;
	}

	private char letraNif(String numero) {
		return LETRAS_NIF.charAt(Integer.parseInt(numero) % 23);
	}

	private boolean controlCif(String cif) {
		int suma = 0;
		for (int i = 1; i <= 7; i++) {
			int digito = cif.charAt(i) - '0';
			if (i % 2 == 1) {
				digito *= 2;
				digito = digito / 10 + digito % 10;
			}
			suma += digito;
		}
		int control = (10 - suma % 10) % 10;
		char tipo = cif.charAt(0);
		char dado = cif.charAt(8);
		boolean esDigito = dado == (char) ('0' + control);
		boolean esLetra = dado == LETRAS_CIF.charAt(control);
		if ("NPQRSW".indexOf(tipo) != -1) {
			return esLetra;
		}
		if ("ABEH".indexOf(tipo) != -1) {
			return esDigito;
		}
		return esDigito || esLetra;
	}
}
