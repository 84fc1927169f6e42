/*
 * Shows the given names in a single-selection list, preselects the current one and records whether
 * OK or Cancel ended the dialog. The caller builds it, shows it and, once it closes, reads
 * getUserAction before trusting getSelectedSatelliteName. The list keeps its selection after
 * dispose, so the pick can still be read then.
 */
package miverix.ui;

/**
 * Lists the satellites, the current one selected. getUserAction() is 1 after OK, 0 after Cancel
 * or closing.
 */
public class SatelliteChooserDialog extends javax.swing.JDialog {

    /**
     * Starts at 0, so closing the window by its frame, which runs neither button handler, reads
     * the same as Cancel.
     */
    private int userAction = 0;

    public SatelliteChooserDialog(java.awt.Frame parent, String[] satelliteNames, String currentSatelliteName, boolean modal) {
        super(parent, modal);
        initComponents();
        satelliteList.setListData(satelliteNames);
        // If the name is not among the list data, nothing is selected and getSelectedSatelliteName
        // returns null. The true argument scrolls the list so the selected row is visible.
        satelliteList.setSelectedValue(currentSatelliteName, true);
        setLocationRelativeTo(parent);
    }

    public int getUserAction() {
        return userAction;
    }

    /**
     * Returns the list's selection whatever button was pressed; only getUserAction tells OK from
     * Cancel.
     */
    public String getSelectedSatelliteName() {
        return satelliteList.getSelectedValue();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        satelliteList = new javax.swing.JList<>();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing by the frame disposes the dialog without touching userAction.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Choose Satellite");

        satelliteList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Twelve rows show before the list scrolls.
        satelliteList.setVisibleRowCount(12);
        jScrollPane1.setViewportView(satelliteList);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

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

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Set to 1 even when no row is selected, so a caller can get OK together with a null name.
        userAction = 1;
        dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        userAction = 0;
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    private javax.swing.JList<String> satelliteList;
    // End of variables declaration//GEN-END:variables
}
