/*
 * Keeps three text fields and passes their values on to registered MessagePanels whenever any of
 * them changes. The constructor builds the components and sets the starting text before it
 * attaches the shared DocumentListener, so those first values reach no panel. After that, every
 * insert, removal or attribute change in any field calls fieldChanged. fieldChanged reads all
 * three fields again and calls update on the panels in the order they were added.
 */
package miverix.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The My call, DX call and Exchange fields that the macros are filled in with. Every edit hands
 * the three current values to each added MessagePanel.
 */
public class MessageInfoPanel extends javax.swing.JPanel {

    /**
     * Panels are called in the order they were added. A panel added twice gets every update twice.
     */
    private final List<MessagePanel> updateListeners = new ArrayList<>();

    public MessageInfoPanel(String mycall, String dxcall, String exchange) {
        initComponents();
        myCallTextField.setText(mycall);
        dxCallTextField.setText(dxcall);
        exchangeTextField.setText(exchange);

        // One listener serves all three documents, and all three kinds of change lead to the same
        // refresh. So a panel never learns which field changed, only the three current values.
        DocumentListener lis = new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                fieldChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fieldChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fieldChanged();
            }
        };
        // This is attached after the setText calls above; attaching it earlier would send the
        // starting values to an empty list.
        myCallTextField.getDocument().addDocumentListener(lis);
        dxCallTextField.getDocument().addDocumentListener(lis);
        exchangeTextField.getDocument().addDocumentListener(lis);
    }

    public void addUpdateListener(MessagePanel p) {
        updateListeners.add(p);
    }

    /**
     * Runs on whichever thread edits the document. A setText on a non-empty field removes and then
     * inserts, so panels are called twice, the first time with that field empty.
     */
    private void fieldChanged() {
        for (MessagePanel p : updateListeners) {
            p.update(getMyCall(), getDxCall(), getExchange());
        }
    }

    public String getMyCall() {
        return myCallTextField.getText();
    }

    public String getDxCall() {
        return dxCallTextField.getText();
    }

    public String getExchange() {
        return exchangeTextField.getText();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        myCallTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        dxCallTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        exchangeTextField = new javax.swing.JTextField();

        setMaximumSize(new java.awt.Dimension(32767, 30));
        // One row of six equal cells with 4 px between them: the label and field pairs for my
        // call, DX call and exchange.
        setLayout(new java.awt.GridLayout(1, 6, 4, 0));

        jLabel1.setText("My call:");
        add(jLabel1);
        add(myCallTextField);

        jLabel2.setText("DX call:");
        add(jLabel2);
        add(dxCallTextField);

        jLabel3.setText("Exchange:");
        add(jLabel3);
        add(exchangeTextField);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField dxCallTextField;
    private javax.swing.JTextField exchangeTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField myCallTextField;
    // End of variables declaration//GEN-END:variables
}
