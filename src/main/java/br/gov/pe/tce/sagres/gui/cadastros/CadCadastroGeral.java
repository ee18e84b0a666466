/*
 * Swing panel that edits the general record of the logged-in unit for its current reference month
 * and year. The constructor first opens a transaction on the controller's entity manager. It then
 * loads the matching record, or creates a new one, and builds the form with bindings to that
 * record. Finally it hands the dialog and the controller to the TceJPanel base. The code and name
 * fields are only copied from the record, while the CNPJ field flows both ways, and any change on
 * the screen side marks the panel as having pending changes. Salvar validates and saves through
 * the controller, and Fechar rolls back a still-open transaction before disposing the dialog.
 */
package br.gov.pe.tce.sagres.gui.cadastros;

import br.gov.pe.tce.sagres.controller.CadastroGeralController;
import br.gov.pe.tce.sagres.entity.v2022.CadastroGeral;
import br.gov.pe.tce.sagres.gui.Principal;
import br.gov.pi.tce.sagres.utils.TceJPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * Cadastro geral (informes gerais) da unidade gestora na competência.
 */
public class CadCadastroGeral extends TceJPanel {

    /**
     * Each panel has one controller. Loading, binding, saving and closing all share its entity
     * manager, transaction, current record and binding group.
     */
    CadastroGeralController controller = new CadastroGeralController();
    private Logger log = Logger.getLogger(CadCadastroGeral.class);
    private JLabel jLbCodigoUG;
    private JLabel jLbNomeUG;
    private JLabel jLbCompetencia;
    private JLabel jLbCnpj;
    JTextField jTFCodigoUG;
    JTextField jTFNomeUG;
    private JTextField jTFCompetencia;
    JTextField jTFCnpj;
    private JTextArea jTAMensagem;
    private JButton jBtSalvar;
    private JButton jBtFechar;

    public CadCadastroGeral(JDialog pai) {
        // Month and year come from the static Principal.unidadeGestora. That value and both of its
        // fields must be set before the panel is built, otherwise a NullPointerException is thrown
        // here.
        super(Principal.unidadeGestora.getMesReferencia().shortValue(), Principal.unidadeGestora.getAnoReferencia().shortValue());

        // The transaction begins before the record is loaded, so the fetched or new record is
        // handled inside it. Fechar rolls it back if it is still active.
        controller.getEntityManager().getTransaction().begin();
        carregarCadastroGeral();

        // Must run after carregarCadastroGeral, because the bindings read the record that the load
        // places on the controller.
        initComponents();

        super.setjDialogPai(pai, controller);

        addListenerWindowClosing();
    }

    /**
     * Carrega o cadastro da unidade gestora na competência atual, ou começa um novo.
     */
    private void carregarCadastroGeral() {
        // Filters on the unit key as well as the month and year, so only the record of the current
        // reference period can be found.
        Query query = controller.getEntityManager().createQuery("select c from CadastroGeral c where c.unidadeGestora.idUnidadeGestora = :ug"
                + " and c.mesReferencia = :mes and c.anoReferencia = :ano");
        query.setParameter("ug", Principal.unidadeGestora.getIdUnidadeGestora());
        query.setParameter("mes", Principal.unidadeGestora.getMesReferencia());
        query.setParameter("ano", Principal.unidadeGestora.getAnoReferencia());
        try {
            // When no row matches, the catch below starts a blank record. Any other exception is
            // not caught here and leaves the constructor.
            controller.setCadastroGeral(controller.atualizarObjeto(query));
        } catch (NoResultException e) {
            controller.setCadastroGeral(new CadastroGeral());
            // initialize is called only for a newly created record, and only after that record is
            // set on the controller.
            controller.initialize();
        }
    }

    /**
     * Componentes no formulário.
     */
    private void initComponents() {
        jLbCodigoUG = new JLabel("Unidade Gestora:");
        jLbNomeUG = new JLabel("Nome:");
        jLbCompetencia = new JLabel("Competência:");
        jLbCnpj = new JLabel("CNPJ:");
        jTFCodigoUG = new JTextField(10);
        jTFNomeUG = new JTextField(40);
        jTFCompetencia = new JTextField(7);
        jTFCnpj = new JTextField(14);
        jTAMensagem = new JTextArea(2, 40);
        jBtSalvar = new JButton();
        jBtFechar = new JButton();

        jTFCodigoUG.setEditable(false);
        jTFNomeUG.setEditable(false);
        jTFCompetencia.setEditable(false);
        // The two Shorts are joined without padding, so month 3 shows as "3/" and not "03/".
        jTFCompetencia.setText(Principal.unidadeGestora.getMesReferencia() + "/" + Principal.unidadeGestora.getAnoReferencia());
        jTFCnpj.setToolTipText("CNPJ da unidade gestora, somente números.");

        jTAMensagem.setEditable(false);
        jTAMensagem.setOpaque(false);

        CadastroGeral cadastroGeral = controller.getCadastroGeral();
        // READ bindings copy the unit's code and name from the record into fields that cannot be
        // edited. Nothing flows back from these fields to the record.
        controller.getBindingGroup().addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, cadastroGeral, ELProperty.create("${unidadeGestora.codigoUG}"), jTFCodigoUG, BeanProperty.create("text")));
        controller.getBindingGroup().addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, cadastroGeral, ELProperty.create("${unidadeGestora.descricao}"), jTFNomeUG, BeanProperty.create("text")));
        // READ_WRITE binding, so text typed into the CNPJ field is written into the record's cnpj
        // property.
        controller.getBindingGroup().addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, cadastroGeral, ELProperty.create("${cnpj}"), jTFCnpj, BeanProperty.create("text")));
        // Any change on the screen side of any binding in the group sets the pending-changes flag.
        // salvar clears the flag only after a successful save.
        controller.getBindingGroup().addBindingListener(new AbstractBindingListener() {

            @Override
            public void targetChanged(Binding binding, PropertyStateEvent event) {
                setAlteracaoPendente(true);
            }
        });
        // bind is called after every binding and the listener are added, so the first copy from
        // the record fills all the fields.
        controller.getBindingGroup().bind();

        FormListener formListener = new FormListener();

        jBtSalvar.setIcon(new ImageIcon(getClass().getResource("/img/incorporar.png"))); // NOI18N
        jBtSalvar.setMnemonic(KeyEvent.VK_F2);
        jBtSalvar.setText("Salvar");
        jBtSalvar.addActionListener(formListener);

        jBtFechar.setIcon(new ImageIcon(getClass().getResource("/img/sair.png"))); // NOI18N
        jBtFechar.setMnemonic(KeyEvent.VK_F4);
        jBtFechar.setText("<html>Fechar - <u>F4</u></html>");
        jBtFechar.addActionListener(formListener);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(jLbCodigoUG)
                                .addComponent(jLbNomeUG)
                                .addComponent(jLbCompetencia)
                                .addComponent(jLbCnpj))
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jTFCodigoUG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTFNomeUG)
                                .addComponent(jTFCompetencia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTFCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addComponent(jTAMensagem)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jBtSalvar)
                        .addComponent(jBtFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLbCodigoUG).addComponent(jTFCodigoUG))
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLbNomeUG).addComponent(jTFNomeUG))
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLbCompetencia).addComponent(jTFCompetencia))
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLbCnpj).addComponent(jTFCnpj))
                .addComponent(jTAMensagem)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jBtSalvar).addComponent(jBtFechar)));
    }

    /**
     * A single instance serves both buttons and routes each event by its source. Events from any
     * other source are ignored.
     */
    private class FormListener implements java.awt.event.ActionListener {

        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == jBtSalvar) {
                salvar();
            } else if (evt.getSource() == jBtFechar) {
                jBtFecharActionPerformed();
            }
        }
    }

    /**
     * Grava o cadastro se não houver mensagem de validação.
     *
     * @return a mensagem mostrada na tela
     */
    String salvar() {
        // A null message means validation passed. Any other text is shown as is, and the save is
        // skipped.
        String mensagem = controller.validateEntity();
        // Red is set first as the default colour, so only a successful save turns the text blue.
        jTAMensagem.setForeground(Color.RED);
        if (mensagem == null) {
            try {
                controller.salvar();
                // The flag is cleared only when controller.salvar returns normally. A failed save
                // leaves the flag set.
                setAlteracaoPendente(false);
                mensagem = "Dados gravados com sucesso.";
                jTAMensagem.setForeground(Color.BLUE);
            } catch (Exception e) {
                log.error("Erro ao gravar o cadastro geral.", e);
                // If the exception has no message, the text ends in ": null".
                mensagem = "Não foi possível gravar os dados: " + e.getMessage();
            }
        }
        // Only the displayed text is trimmed; the method returns the untrimmed message.
        jTAMensagem.setText(mensagem.trim());
        return mensagem;
    }

    /**
     * Fecha a janela, desfazendo a transação ativa.
     */
    private void jBtFecharActionPerformed() {
        // The base class decides whether closing goes ahead. If it returns false, the dialog stays
        // open and the transaction is left untouched.
        if (super.cancelarOperacao()) {
            // The isActive check prevents the IllegalStateException that rollback throws when no
            // transaction is active.
            if (controller.getEntityManager().getTransaction().isActive()) {
                controller.getEntityManager().getTransaction().rollback();
            }
            super.getjDialogPai().dispose();
        }
    }
}
