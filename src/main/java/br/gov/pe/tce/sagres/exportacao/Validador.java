/*
 * Validates one reference period (year and month) of a management unit's accounting data and
 * collects readable criticism messages in Portuguese. validar runs a fixed sequence of checks.
 * Each check builds an HQL query from the unit's year and month, then either hands each loaded
 * entity to a controller or compares balances itself against earlier months or against detail
 * rows. The entity manager and the unit are set once in the constructor and shared by every check.
 * Long result loops clear the persistence context every 1000 rows.
 */
package br.gov.pe.tce.sagres.exportacao;

import br.gov.pe.tce.sagres.controller.BalanceteController;
import br.gov.pe.tce.sagres.controller.CredorDevedorController;
import br.gov.pe.tce.sagres.controller.ItemLancamentoContabilController;
import br.gov.pe.tce.sagres.controller.MovimentoCredorDevedorController;
import br.gov.pe.tce.sagres.controller.PlanoContasController;
import br.gov.pe.tce.sagres.entity.v2022.Balancete;
import br.gov.pe.tce.sagres.entity.v2022.CredorDevedor;
import br.gov.pe.tce.sagres.entity.v2022.DetalheBalancete;
import br.gov.pe.tce.sagres.entity.v2022.LancamentoContabil;
import br.gov.pe.tce.sagres.entity.v2022.MovimentoCredorDevedor;
import br.gov.pe.tce.sagres.entity.v2022.PlanoContas;
import br.gov.pe.tce.sagres.entity.v2022.UnidadeGestora;
import br.gov.pe.tce.sagres.utilssagres.UtilsSagres;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Holds one entity manager and one unit for its whole life, so validating another period needs a
 * new instance.
 */
public class Validador {

	/**
	 * Shared by all checks, both for running queries and for clearing the persistence context
	 * during long loops.
	 */
	private EntityManager em;

	/**
	 * Supplies the anoReferencia and mesReferencia that every check concatenates into its HQL
	 * filter.
	 */
	private UnidadeGestora ugPadrao;

	/**
	 * Rejects a null entity manager or unit with IllegalArgumentException. The fields are assigned
	 * before the checks, but an exception leaves the caller with no instance.
	 */
	public Validador(EntityManager em, UnidadeGestora ug) {
		this.em = em;
		this.ugPadrao = ug;
		if (em == null) {
			throw new IllegalArgumentException("O EntityManager não pode ser nulo.");
		}
		if (ug == null) {
			throw new IllegalArgumentException("A unidade gestora não pode ser nula.");
		}
	}

	/**
	 * Runs the checks in this fixed order and returns their messages concatenated in the same
	 * order. An empty list means no check produced a message. An exception from any check
	 * propagates and discards the messages gathered so far.
	 */
	public List<String> validar() {
		List<String> listaCriticas = new ArrayList<>();
		List<String> listaCriticasTemp;

		listaCriticasTemp = vl_001_validarPlanoContas();
		// Progress marker on standard output, printed after the check returns whether or not it
		// found problems.
		System.out.println("vl_001_validarPlanoContas-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_002_validarBalancete();
		System.out.println("vl_002_validarBalancete-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_003_validarLancamentoContabil();
		System.out.println("vl_003_validarLancamentoContabil-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_004_validarCredorDevedor();
		System.out.println("vl_004_validarCredorDevedor-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_005_validarBalanceteDaCompetenciaAtual();
		System.out.println("vl_005_validarBalanceteDaCompetenciaAtual-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}


		listaCriticasTemp = vl_007_validarLancamentoCompetenciaAtual();
		System.out.println("vl_007_validarItemLancamentoContabil-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_008_validarBalancete();
		System.out.println("vl_008_validarBalancete-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		listaCriticasTemp = vl_010_validarDetalheBalanceteDaCompetenciaAtual();
		System.out.println("vl_010_validarDetalheBalanceteDaCompetenciaAtual-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}
		
		listaCriticasTemp = vl_011_validarMovimentoCredorDevedor();
		System.out.println("vl_011_validarMovimentoCredorDevedor-Ok");
		if (!listaCriticasTemp.isEmpty()) {
			listaCriticas.addAll(listaCriticasTemp);
		}

		return listaCriticas;
	}

	/**
	 * Valida o Plano de Contas
	 * 
	 * @see PlanoContasController.validacaoPlanoContas
	 */
	private List<String> vl_001_validarPlanoContas() {
		List<String> listaCriticas = new ArrayList<>();
		PlanoContasController controller = new PlanoContasController();
		// Loads every chart-of-accounts row of the period and passes each row, together with the
		// entity manager, to the controller, appending whatever messages it returns.
		List<PlanoContas> resultados = em.createQuery("From PlanoContas where anoReferencia = "
				+ ugPadrao.getAnoReferencia() + " and mesReferencia = " + ugPadrao.getMesReferencia()).getResultList();
		int posicao = 0;
		for (PlanoContas planoContas : resultados) {
			posicao++;
			// Every 1000th row the persistence context is cleared. This detaches all entities
			// loaded so far, so the context does not grow with the whole result. The same pattern
			// repeats in the other loops.
			if (posicao % 1000 == 0) {
				em.clear();
			}
			listaCriticas.addAll(controller.validacaoPlanoContas(planoContas,em));
		}
		return listaCriticas;
	}

	/**
	 * Conferencia do Valor da Compentencia & Ano competencia)
	 */
	private List<String> vl_002_validarBalancete() {
		List<String> listaCriticas = new ArrayList<>();
		// The query already selects only rows whose competence year or month is null or differs
		// from the reference. The Java checks below only decide which message to produce, and one
		// row can yield both a year message and a month message.
		String sql = "From Balancete obj where obj.anoReferencia = " + ugPadrao.getAnoReferencia().toString()
				+ " and obj.mesReferencia = " + ugPadrao.getMesReferencia().toString()
				+ " and ((obj.anoCompetencia is null or obj.anoCompetencia <> obj.anoReferencia) or (obj.mesCompetencia is null or obj.mesCompetencia <> obj.mesReferencia)) ";

		List<Balancete> resultados = em.createQuery(sql).getResultList();
		int posicao = 0;
		for (Balancete balancete : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			if (balancete != null) {

				// Year: a null value produces the empty message. Otherwise any difference from the
				// reference year produces the mismatch message.
				if (balancete.getAnoCompetencia() == null || balancete.getAnoCompetencia().equals("")) {
					listaCriticas.add(new StringBuffer("O ano de competência do balancete (")
							.append(balancete.toString()).append(") está vazio.").toString());
				} else if (!balancete.getAnoCompetencia().equals(balancete.getAnoReferencia())) {
					listaCriticas.add(new StringBuffer("O ano de competência do balancete (")
							.append(balancete.toString()).append(") e diferente do ano de referência.").toString());
				}

				// Month: a null value produces the empty message. Otherwise only a competence
				// month above the reference month is reported.
				if (balancete.getMesCompetencia() == null || balancete.getMesCompetencia().equals("")) {
					listaCriticas.add(new StringBuffer("O mês de competência do balancete (")
							.append(balancete.toString()).append(") está vazio.").toString());
				} else {
					// Example: reference 5 with competence 3 is selected by the query but yields
					// no month message, while competence 6 does.
					if (balancete.getMesCompetencia().shortValue() > balancete.getMesReferencia().shortValue()) {
						listaCriticas.add(new StringBuffer("O mês de competência do balancete  (")
								.append(balancete.toString()).append(") e maior que o de referência.").toString());
					}
				}
			}
		}
		return listaCriticas;
	}

	/**
	 * Faz a validação do lançamento contábil
	 */
	private List<String> vl_003_validarLancamentoContabil() {
		List<String> listaCriticas = new ArrayList<>();

		// The HQL selects only entries whose competence year or generation year differs from the
		// reference year, or whose tipo is neither N nor E. Every returned entry therefore has at
		// least one of these problems, and one entry can produce up to three messages.
		String sql = "From LancamentoContabil obj where obj.anoReferencia = " + ugPadrao.getAnoReferencia().toString()
				+ " and obj.mesReferencia = " + ugPadrao.getMesReferencia().toString()
				+ " and ((year(obj.dataCompetencia) <> obj.anoReferencia) or (year(obj.dataGeracao) <> obj.anoReferencia) or (obj.tipo not in ('N', 'E')))";

		List<LancamentoContabil> resultados = em.createQuery(sql).getResultList();
		int posicao = 0;
		for (LancamentoContabil lancamentoContabil : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			if (lancamentoContabil != null) {
				// Date.getYear counts from 1900, so 1900 is added before comparing with the
				// reference year. For example, a stored 121 becomes 2021.
				if ((lancamentoContabil.getDataCompetencia().getYear() + 1900) != lancamentoContabil.getAnoReferencia()
						.shortValue()) {
					listaCriticas.add(
							new StringBuffer("O ano de competência do lançamento contábil (").append(lancamentoContabil.toString())
									.append(") e diferente do ano de referência.").toString());
				}

				// A generation year that differs from the reference is reported only when
				// verificarAnoGeracao returns true.
				if ((lancamentoContabil.getDataGeracao().getYear() + 1900) != lancamentoContabil.getAnoReferencia()
						.shortValue()) {
					if (verificarAnoGeracao(lancamentoContabil.getDataCompetencia(),
							lancamentoContabil.getDataGeracao())) {
						listaCriticas.add(
								new StringBuffer("O ano de geração do lançamento contábil (").append(lancamentoContabil.toString())
										.append(") e diferente do ano de referência.").toString());
					}
				}

				// Any tipo other than the strings N and E is quoted in the message.
				if (!lancamentoContabil.getTipo().equals("N") && !lancamentoContabil.getTipo().equals("E")) {
					listaCriticas.add(new StringBuffer("O lançamento contábil (").append(lancamentoContabil.toString())
							.append(") possui o tipo ").append(lancamentoContabil.getTipo()).append(" que não e válido.").toString());
				}
			}
		}
		return listaCriticas;
	}

	/*
	 * Regra de exceção do vl_003: um lançamento com competência em dezembro
	 * (mês 11, base zero) gerado nos meses 0 a 2 do ano seguinte não tem o ano
	 * de geração criticado.
	 */
	private boolean verificarAnoGeracao(Date dataCompetencia, Date dataGeracao) {
		// Splits both dates into month and year through UtilsSagres, then applies the exception
		// described above.
		int mesCompetenciaLancamento = UtilsSagres.retornaMes(dataCompetencia);
		int anoCompetenciaLancamento = UtilsSagres.retornaAno(dataCompetencia);
		int mesGeracao = UtilsSagres.retornaMes(dataGeracao);
		int anoGeracao = UtilsSagres.retornaAno(dataGeracao);

		// Example: competence month 11 of 2021 with generation month 1 of 2022 passes both tests,
		// so the method returns false and no message is produced. Generation month 3 of 2022, or
		// competence month 10, returns true.
		if (mesCompetenciaLancamento == 11 && (anoCompetenciaLancamento + 1) == anoGeracao) {
			if ((mesGeracao == 0 || mesGeracao == 1 || mesGeracao == 2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Valida o Credor(Devedor)
	 * 
	 * @see CredorDevedorController.validacaoCredorDevedor
	 */
	private List<String> vl_004_validarCredorDevedor() {
		List<String> listaCriticas = new ArrayList<>();
		CredorDevedorController controller = new CredorDevedorController();
		// Same load-and-delegate pattern as vl_001, except the controller receives only the
		// entity.
		List<CredorDevedor> resultados = em.createQuery("From CredorDevedor where anoReferencia = "
				+ ugPadrao.getAnoReferencia() + " and mesReferencia = " + ugPadrao.getMesReferencia()).getResultList();
		int posicao = 0;
		for (CredorDevedor credorDevedor : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			listaCriticas.addAll(controller.validacaoCredorDevedor(credorDevedor));
		}
		return listaCriticas;
	}

	/**
	 * Informação do Balancete verificar conta que foi informada em saldo
	 * inicial.Regras: toda conta que inicia o balancete deve ter o saldo final
	 * no balancete do mês anterior.
	 */
	private List<String> vl_005_validarBalanceteDaCompetenciaAtual() {
		List<String> listaCriticas = new ArrayList<>();
		// Skipped entirely when mesReferencia is 1 or less, so the first month of the year
		// produces no messages here.
		if (ugPadrao.getMesReferencia().shortValue() > 1) {
			String sql = "From Balancete obj where obj.anoReferencia = " + ugPadrao.getAnoReferencia().toString()
					+ " and obj.mesReferencia = " + ugPadrao.getMesReferencia().toString();
			List<Balancete> resultados = em.createQuery(sql).getResultList();
			int posicao = 0;
			for (Balancete balancete : resultados) {
				posicao++;
				if (posicao % 1000 == 0) {
					em.clear();
				}
				if (balancete != null) {

					// Offset from the reference month to the month being compared. It is 1
					// normally, so month 5 compares with month 4. Month 13 uses 2, so it compares
					// with month 11.
					int subtracao = 1;
					if (ugPadrao.getMesReferencia().intValue() == 13) {
						subtracao = 2;
						/**
						 * esse tratamento e para quando o mes e 13 então ele
						 * deve fazer a subtração em relação a dezembro, tem
						 * que fazer pois ele compara o saldo ano anterior(13)
						 * com saldo inicial(Dezembro), pois só existe 12
						 * entradas no balancete
						 */
					}

					// Looks up the same company and the same reduced account code in the earlier
					// month of the same reference year.
					String sqlAnt = "From Balancete obj " + " where obj.anoReferencia = "
							+ ugPadrao.getAnoReferencia().toString() + " and obj.mesReferencia = "
							+ (ugPadrao.getMesReferencia().intValue() - subtracao) + " and obj.empresa.id = "
							+ balancete.getEmpresa().getId() + " and obj.planoContas.codigoReduzido = "
							+ balancete.getPlanoContas().getCodigoReduzido();
					List<Balancete> resultadosAnt = em.createQuery(sqlAnt).getResultList();
					// Every matching earlier row is compared, and each mismatch adds one message.
					// No earlier row at all adds no message.
					for (Balancete balanceteAnt : resultadosAnt) {
						if (balanceteAnt != null) {
							// The message quotes the earlier row and the current row's competence
							// month.
							if (!balancete.getSaldoInicial().equals(balanceteAnt.getSaldoFinal())) {
								listaCriticas.add(new StringBuffer("O saldo final da conta ")
										.append(balanceteAnt.toString())
										.append(", não é igual ao saldo inicial da mesma conta, informado no mês ")
										.append(balancete.getMesCompetencia()).append(
												". Verifique se todos os balancetes do exercício estão atualizados.")
										.toString());
							}
						}
					}
				}
			}
		}
		return listaCriticas;
	}

	/**
	 * Faz a validação do balancete conforme mês de referência(mês de
	 * competência) Analisar o saldo final da conta
	 */
	private List<String> vl_006_validarBalanceteCompetenciaAnterior() {
		List<String> listaCriticas = new ArrayList<>();
		// Selects balances of the period whose competence is an earlier month of the same year.
		// For each one it walks forward month by month through
		// validarBalancetesCompetenciaAnterior.
		List<Balancete> resultados = em.createQuery("From Balancete where anoReferencia = "
				+ ugPadrao.getAnoReferencia() + " and mesReferencia = " + ugPadrao.getMesReferencia()
				+ " and mesCompetencia < " + ugPadrao.getMesReferencia() + " and anoCompetencia = "
				+ ugPadrao.getAnoReferencia()).getResultList();
		int posicao = 0;
		for (Balancete balancete : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			listaCriticas.addAll(validarBalancetesCompetenciaAnterior(balancete.getEmpresa().getId(),
							balancete.getPlanoContas().getCodigoReduzido().toString(),
							balancete.getMesCompetencia()));

		}
		return listaCriticas;
	}

	private List<String> validarBalancetesCompetenciaAnterior(Short pIdEmpresa, String pCodigoReduzido,
			Short pMesCompetencia) {
		List<String> listaCriticas = new ArrayList<>();

		// Recursion stops once the competence month reaches the reference month. With competence 2
		// and reference 5, it compares 2 with 3, 3 with 4 and 4 with 5, then returns.
		if (pMesCompetencia.shortValue() < ugPadrao.getMesReferencia().shortValue()) {
			Balancete balancete;
			Balancete balanceteSeguinte;
			List<Balancete> resultadosBalancete;
			List<Balancete> resultadosBalanceteSeguinte;

			// Ordering by mesReferencia descending makes get(0) pick the most recently reported
			// version of that competence month. At least one row must match, because get(0) on an
			// empty list throws IndexOutOfBoundsException.
			String sql = "From Balancete where anoReferencia = " + ugPadrao.getAnoReferencia() + " and mesCompetencia = "
					+ pMesCompetencia + " and planoContas.codigoReduzido = '" + pCodigoReduzido + "' and empresa.id = "
					+ pIdEmpresa + " order by mesReferencia desc";

			resultadosBalancete = em.createQuery(sql).getResultList();
			balancete = resultadosBalancete.get(0);

			// The same lookup for the following competence month, whose opening balance must equal
			// the closing balance found above.
			sql = "From Balancete where anoReferencia = " + ugPadrao.getAnoReferencia() + " and mesCompetencia = "
					+ proximoMes(pMesCompetencia) + " and planoContas.codigoReduzido = '" + pCodigoReduzido
					+ "' and empresa.id = " + pIdEmpresa + " order by mesReferencia desc";

			resultadosBalanceteSeguinte = em.createQuery(sql).getResultList();
			balanceteSeguinte = resultadosBalanceteSeguinte.get(0);

			if (!balancete.getSaldoFinal().equals(balanceteSeguinte.getSaldoInicial())) {
				listaCriticas.add(new StringBuffer("O saldo da conta ").append(balancete.toString())
						.append(", do balancete do mês de competência ").append(balancete.getMesCompetencia())
						.append(" não é igual ao informado anteriormente, acrescido dos lançamentos deste mês referente a competências anteriores.\n Verificar se os balancetes estão atualizados.").toString());
			}
			// Messages from later months are appended after this month's message.
			listaCriticas.addAll(
					validarBalancetesCompetenciaAnterior(pIdEmpresa, pCodigoReduzido, proximoMes(pMesCompetencia)));
		}
		return listaCriticas;
	}

	/**
	 * Faz a validação de itens do lançamento contábil
	 * 
	 * @see ItemLancamentoContabilController.validacaoItemLancamentoContabil
	 */
	private List<String> vl_007_validarLancamentoCompetenciaAtual() {
		List<String> listaCriticas = new ArrayList<>();
		ItemLancamentoContabilController controller = new ItemLancamentoContabilController();
		// Selects balances of the period whose account has tipo A and hands each one to the item
		// controller, appending the messages it returns.
		List<Balancete> resultados = em
				.createQuery(new StringBuilder().append("From Balancete where anoReferencia = ")
						.append(ugPadrao.getAnoReferencia()).append(" and mesReferencia = ")
						.append(ugPadrao.getMesReferencia()).append(" and planoContas.tipo = ").append("'")
						.append("A").append("'").toString())
				.getResultList();
		int posicao = 0;
		for (Balancete balancete : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
			}
			listaCriticas.addAll(controller.validacaoItemLancamentoContabil(balancete));
		}
		return listaCriticas;
	}

	/**
	 * Verifica se o total de crédito e débito está correto
	 * 
	 * @see BalanceteController.validarBalancete
	 */
	private List<String> vl_008_validarBalancete() {
		List<String> listaCriticas = new ArrayList<>();
		// Same tipo A selection as vl_007. The balance controller checks each row's debit and
		// credit totals.
		List<Balancete> resultados = em
				.createQuery(new StringBuilder().append("From Balancete where anoReferencia = ")
						.append(ugPadrao.getAnoReferencia()).append(" and mesReferencia = ")
						.append(ugPadrao.getMesReferencia()).append(" and planoContas.tipo = ").append("'")
						.append("A").append("'").toString())
						.getResultList();
		BalanceteController controladorBalancete = new BalanceteController();
		int posicao = 0;
		for (Balancete balancete : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			listaCriticas.addAll(controladorBalancete.validarBalancete(balancete));
		}
		return listaCriticas;
	}

	/**
	 * Verifica se a soma do detalhe balancete está batendo com o balancete.
	 * Divisão da compentencia anterior.
	 * 
	 * @see vl_010_validarDetalheBalanceteDaCompetenciaAtual
	 */
	private List<String> vl_009_validarDetalheBalanceteCompetenciaAnterior() {
		List<String> listaCriticas = new ArrayList<>();
		// Same selection as vl_006, narrowed to tipo A accounts. It walks
		// validarDetalheBalancetesCompetenciaAnterior, which compares detail sums with each
		// month's balance.
		List<Balancete> resultados = em
				.createQuery(new StringBuilder().append("From Balancete where anoReferencia = ")
						.append(ugPadrao.getAnoReferencia()).append(" and mesReferencia = ")
						.append(ugPadrao.getMesReferencia()).append(" and planoContas.tipo = ").append("'")
						.append("A").append("'").append(" and mesCompetencia < ").append(ugPadrao.getMesReferencia())
						.append(" and anoCompetencia = ").append(ugPadrao.getAnoReferencia()).toString())
				.getResultList();
		int posicao = 0;
		for (Balancete balancete : resultados) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			listaCriticas
					.addAll(validarDetalheBalancetesCompetenciaAnterior(balancete.getEmpresa().getId(),
							balancete.getPlanoContas().getCodigoReduzido().toString(),
							balancete.getMesCompetencia()));
		}
		return listaCriticas;
	}

	private List<String> validarDetalheBalancetesCompetenciaAnterior(Short pIdEmpresa, String pCodigoReduzido,
			Short pMesCompetencia) {
		List<String> listaCriticas = new ArrayList<>();
		// Stops when the month reaches the reference month. The recursion into the next month
		// comes first, so messages come out from the latest competence month back to the earliest.
		if (pMesCompetencia.shortValue() < ugPadrao.getMesReferencia().shortValue()) {
			Balancete balancete;
			List<Balancete> resultadosBalancete;

			listaCriticas.addAll(validarDetalheBalancetesCompetenciaAnterior(pIdEmpresa, pCodigoReduzido,
					proximoMes(pMesCompetencia)));

			// Takes the most recent version of the month through the descending order and get(0),
			// with the same non-empty requirement as validarBalancetesCompetenciaAnterior.
			resultadosBalancete = em.createQuery("From Balancete where anoReferencia = "
					+ ugPadrao.getAnoReferencia() + " and mesCompetencia = " + pMesCompetencia
					+ " and planoContas.codigoReduzido = '" + pCodigoReduzido + "' and empresa.id = " + pIdEmpresa
					+ " order by mesReferencia desc").getResultList();
			balancete = resultadosBalancete.get(0);

			// Totals start at zero, so a balance without detail rows is compared against zero
			// debit and zero credit.
			BigDecimal totalDebito = BigDecimal.ZERO;
			BigDecimal totalCredito = BigDecimal.ZERO;

			List<DetalheBalancete> resultadosDetalheBalancete = em.createQuery(
					"From DetalheBalancete where balancete.id = " + balancete.getId()).getResultList();
			for (DetalheBalancete detalheBalancete : resultadosDetalheBalancete) {
				totalDebito = totalDebito.add(detalheBalancete.getTotalDebitos());
				totalCredito = totalCredito.add(detalheBalancete.getTotalCreditos());
			}

			// compareTo ignores BigDecimal scale, so 10.0 and 10.00 match. A difference in either
			// total produces one message.
			if (totalDebito.compareTo(balancete.getTotalDebito()) != 0 || totalCredito.compareTo(balancete.getTotalCredito()) != 0) {
				listaCriticas.add(new StringBuffer("O crédito/débito da conta ").append(balancete.toString())
						.append(", do balancete do mês de competência ").append(balancete.getMesCompetencia())
						.append(", diverge dos valores informados em detalhe balancete.")
						.append("\nVerificar se detalhe balancete está conciliada e se balancete está atualizado.")
						.toString());
			}
		}
		return listaCriticas;
	}

	/**
	 * Informação do DetalheBalancete por conta, verificar conta que foi
	 * informada em saldo inicial. Regras: toda conta que inicia o detalhe
	 * balancete, deve ter o saldo final no detalhe balancete do mês anterior.
	 */
	private List<String> vl_010_validarDetalheBalanceteDaCompetenciaAtual() {
		List<String> listaCriticas = new ArrayList<>();
		// Skipped when mesReferencia is 1 or less, as in vl_005.
		if (ugPadrao.getMesReferencia().shortValue() > 1) {
			String sql = "From Balancete obj where obj.anoReferencia = " + ugPadrao.getAnoReferencia().toString()
					+ " and obj.mesReferencia = " + ugPadrao.getMesReferencia().toString();
			List<Balancete> resultadosBalancete = em.createQuery(sql).getResultList();
			// Computed once for all rows, with the same offsets as vl_005: month 5 compares with
			// 4, and month 13 compares with 11.
			int subtracao = 1;
			if (ugPadrao.getMesReferencia().intValue() == 13) {
				subtracao = 2;
				/**
				 * esse tratamento e para quando o mes e 13 então ele deve fazer
				 * a subtração em relação a dezembro, tem que fazer pois ele
				 * compara o saldo ano anterior(13) com saldo inicial(Dezembro),
				 * pois só existe 12 entradas no balancete
				 */
			}
			for (Balancete balancete : resultadosBalancete) {
				// Runs one detail query per balance, and then one earlier-month query per detail
				// row.
				List<DetalheBalancete> resultadosDetalheBalancete = em.createQuery(
						"From DetalheBalancete where balancete.id = " + balancete.getId()).getResultList();
				for (DetalheBalancete detalheBalancete : resultadosDetalheBalancete) {
					// The earlier detail is matched on company, reduced account code and the same
					// credor/devedor id, so each detail is compared only with its own counterpart.
					String sqlAnt = "From DetalheBalancete obj " + " where obj.anoReferencia = "
							+ ugPadrao.getAnoReferencia().toString() + " and obj.mesReferencia = "
							+ (ugPadrao.getMesReferencia().intValue() - subtracao) + " and obj.empresa.id = "
							+ balancete.getEmpresa().getId() + " and obj.balancete.planoContas.codigoReduzido = "
							+ balancete.getPlanoContas().getCodigoReduzido()
							+ " and obj.credorDevedor.id = "
							+ detalheBalancete.getCredorDevedor().getId();
					List<DetalheBalancete> resultadosAnt = em.createQuery(sqlAnt).getResultList();
					for (DetalheBalancete detalheBalanceteAnterior : resultadosAnt) {
						if (detalheBalanceteAnterior != null) {
							// The message names the earlier detail's balance and the competence
							// month of the current detail's balance.
							if (!detalheBalancete.getSaldoInicial().equals(detalheBalanceteAnterior.getSaldoFinal())) {
								listaCriticas.add(new StringBuffer("O saldo final da conta ")
										.append(detalheBalanceteAnterior.getBalancete().toString())
										.append(", não é igual ao saldo inicial da mesma conta, informado no mês ")
										.append(detalheBalancete.getBalancete().getMesCompetencia()).append(
												". Verifique se todos os detalhesbalancetes do exercício estão atualizados.")
										.toString());
							}
						}
					}
				}
			}
		}
		return listaCriticas;
	}
	
	
	/**
	 * Valida o MovimentoCredorDevedor
	 * 
	 * @see MovimentoCredorDevedorController.validacaoMovimentoCredorDevedor
	 */
	private List<String> vl_011_validarMovimentoCredorDevedor() {
		List<String> listaCriticas = new ArrayList<>();
		MovimentoCredorDevedorController controller = new MovimentoCredorDevedorController();
		// Loads every credor/devedor movement of the period and validates each one through the
		// controller, then runs one cross-check over all the credores/devedores seen.
		String sql = "From MovimentoCredorDevedor obj where obj.anoReferencia = "
				+ ugPadrao.getAnoReferencia().toString()+" and obj.mesReferencia = "
				+ ugPadrao.getMesReferencia().toString();
		List<MovimentoCredorDevedor> resultadosMovimentoCredorDevedor = em.createQuery(sql).getResultList();
		// The LinkedHashSet keeps each credor/devedor id once, in first-seen order, however many
		// movements refer to it.
		Set<Long>idsCredorDevedor = new LinkedHashSet<>();
		int posicao = 0;
		for (MovimentoCredorDevedor movimentoCredorDevedor : resultadosMovimentoCredorDevedor) {
			posicao++;
			if (posicao % 1000 == 0) {
				em.clear();
			}
			idsCredorDevedor.add(movimentoCredorDevedor.getCredorDevedor().getId());
			listaCriticas.addAll(controller.validacaoMovimentoCredorDevedor(movimentoCredorDevedor));
		}
		
		// Runs once after the loop, passing the collected ids with the period's month and year
		// converted to short.
		listaCriticas.addAll(controller.validarCredorDevedorDetalheBalancete(idsCredorDevedor,ugPadrao.getMesReferencia().shortValue(),ugPadrao.getAnoReferencia().shortValue()));
		
		return listaCriticas;
	}

	/**
	 * Método auxiliar para acrescentar em 1 o mês
	 * 
	 * @param mes mês atual
	 * @return mês seguinte
	 */
	private Short proximoMes(Short mes) {
		// No wrap-around: 12 becomes 13. The sum is cast back to short.
		return (short) (mes + 1);

	}

}
