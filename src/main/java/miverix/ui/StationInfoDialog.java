/*
 * Edits three numbers shown with their starting values and hands them back as doubles only after
 * all three parse. The lat, lon and alt fields are set only inside the OK handler, not in the
 * constructor, so until a successful OK the getters return 0 rather than the values passed in. A
 * caller shows the dialog, checks getUserAction for 1 and only then reads the getters. A failed
 * parse writes into errorLabel and returns without disposing, so the user can correct the field
 * and press OK again.
 */
package miverix.ui;

/**
 * Edits the station position: latitude and longitude in degrees, altitude in metres.
 * getUserAction() is 1 after OK, 0 after Cancel or closing. OK with a field that is not a number
 * says so and keeps the dialog open.
 */
public class StationInfoDialog extends javax.swing.JDialog {

    /**
     * 0 by default, so closing by the frame counts as Cancel.
     */
    private int userAction = 0;
    /**
     * These three are written only by okButtonActionPerformed; the constructor's arguments go only
     * into the text fields.
     */
    private double lat;
    private double lon;
    private double alt;

    public StationInfoDialog(java.awt.Frame parent, double lat, double lon, double alt, boolean modal) {
        super(parent, modal);
        initComponents();
        // The empty-string concatenation uses Double.toString: 45 shows as "45.0" and 0.0001 as
        // "1.0E-4", both of which parseDouble reads back.
        latTextField.setText("" + lat);
        lonTextField.setText("" + lon);
        altTextField.setText("" + alt);
        setLocationRelativeTo(parent);
    }

    public int getUserAction() {
        return userAction;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getAlt() {
        return alt;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fieldPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        latTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        lonTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        altTextField = new javax.swing.JTextField();
        errorLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Station Information");

        fieldPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 0, 8));
        // Four rows of two cells: the three label and field pairs, then the error label, with the
        // fourth row's second cell left empty.
        fieldPanel.setLayout(new java.awt.GridLayout(4, 2, 4, 4));

        jLabel1.setText("Latitude (deg):");
        fieldPanel.add(jLabel1);

        // Only this field gets a column count, but grid cells are all one size, so the other two
        // fields get the same width.
        latTextField.setColumns(12);
        fieldPanel.add(latTextField);

        jLabel2.setText("Longitude (deg):");
        fieldPanel.add(jLabel2);
        fieldPanel.add(lonTextField);

        jLabel3.setText("Altitude (m):");
        fieldPanel.add(jLabel3);
        fieldPanel.add(altTextField);

        errorLabel.setForeground(new java.awt.Color(204, 0, 0));
        // Starts empty, so its row takes no visible space until an error is shown.
        fieldPanel.add(errorLabel);

        getContentPane().add(fieldPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Parses in order lat, lon, alt, each trimmed. Leading and trailing spaces are accepted, and
     * so are parseDouble forms such as "NaN" or "-1e3"; no range is checked.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // With "45" here and "west" in the longitude field, lat already becomes 45 before the
            // exception, but userAction stays 0.
            lat = Double.parseDouble(latTextField.getText().trim());
            lon = Double.parseDouble(lonTextField.getText().trim());
            alt = Double.parseDouble(altTextField.getText().trim());
        } catch (NumberFormatException ex) {
            // Nothing ever clears this text; a later successful OK disposes the dialog with the
            // message still set.
            errorLabel.setText("Not a number");
            return;
        }
        // Recorded before dispose so the result is in place by the time a modal show returns to
        // the caller.
        userAction = 1;
        dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        userAction = 0;
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField altTextField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JPanel fieldPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField latTextField;
    private javax.swing.JTextField lonTextField;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
