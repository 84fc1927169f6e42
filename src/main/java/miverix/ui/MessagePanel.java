package miverix.ui;

import miverix.Macro;
import miverix.event.IMessageChangedListener;

import javax.swing.ButtonGroup;

/**
 * One macro as a radio button, showing the macro's text with the call signs and exchange filled in.
 */
public class MessagePanel extends javax.swing.JPanel {

    private final Macro macro;
    private final IMessageChangedListener listener;
    private String mycall;
    private String dxcall;
    private String exchange;

    /**
     * The button joins the group, so at most one message is selected at a time.
     */
    public MessagePanel(Macro m, ButtonGroup group, String mycall, String dxcall, String exchange, IMessageChangedListener listener) {
        this.macro = m;
        this.listener = listener;
        initComponents();
        group.add(messageRadioButton);
        // Runs after initComponents, because update needs the button. A new button is not
        // selected, so this sets the text and never calls the listener.
        update(mycall, dxcall, exchange);
    }

    /**
     * Takes new values from the MessageInfoPanel. If this message is selected, the listener gets
     * the new text at once, so a looping macro changes without keying again.
     */
    public void update(String mycall, String dxcall, String exchange) {
        this.mycall = mycall;
        this.dxcall = dxcall;
        this.exchange = exchange;
        messageRadioButton.setText(getFormattedMessage());
        if (isSelected()) {
            listener.messageChanged(getFormattedMessage());
        }
    }

    public String getFormattedMessage() {
        // Each placeholder is replaced wherever it occurs. None of the three values may be null,
        // or replace throws NullPointerException.
        return macro.getText().replace("<MYCALL>", mycall).replace("<DXCALL>", dxcall).replace("<EXCHANGE>", exchange);
    }

    public boolean isSelected() {
        return messageRadioButton.isSelected();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageRadioButton = new javax.swing.JRadioButton();

        // The maximum height of 30 keeps each message one line high. The width is left open.
        setMaximumSize(new java.awt.Dimension(32767, 30));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        add(messageRadioButton);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton messageRadioButton;
    // End of variables declaration//GEN-END:variables
}
