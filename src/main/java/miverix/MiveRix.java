/*
 * Runs the main window of a satellite PSK31 uplink tool: at startup it reads settings.ini, the tle
 * directory and the macros file, builds the audio device menu and starts an
 * OrekitSatelliteEventSource for the chosen satellite and station. Each position update arrives
 * through SatelliteUpdateEventOccured, which fills the satellite and uplink labels, caches the
 * event and forwards it to the Psk31Transmitter when one exists. The transmitter is created
 * lazily, on the first TX press or when an audio device is picked, and is replaced whole when the
 * device changes. The Keyboard Chat tab queues typed characters, the Messages tab loops the
 * selected macro text, and each character the transmitter reports as sent is echoed in a read-only
 * strip. Settings are written back to settings.ini when the window closes or File > Exit is used.
 */
package miverix;

import miverix.dsp.ITxListener;
import miverix.dsp.Psk31Transmitter;
import miverix.event.IMessageChangedListener;
import miverix.event.ISatelliteEventSink;
import miverix.event.ISatelliteEventSource;
import miverix.event.OrekitSatelliteEventSource;
import miverix.event.SatelliteUpdateEvent;
import miverix.ui.MessageInfoPanel;
import miverix.ui.MessagePanel;
import miverix.ui.SatelliteChooserDialog;
import miverix.ui.StationInfoDialog;
import miverix.util.AudioConfiguration;
import miverix.util.MacroParser;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.orekit.errors.OrekitException;

public class MiveRix extends javax.swing.JFrame implements ISatelliteEventSink, ITxListener, IMessageChangedListener {

    /**
     * Formats the uplink in MHz with three decimals, e.g. 437000000 Hz divided by 1e6 shows as
     * 437.000.
     */
    private static final DecimalFormat mhzFormat = new DecimalFormat("##0.000");
    /**
     * Used for azimuth, elevation, Doppler shift and Doppler rate; two decimals, e.g. -3.456 shows
     * as -3.46.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    /**
     * Rounds audio frequencies to whole hertz, e.g. 1999.6 shows as 2000.
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("#####0");
    /**
     * Menu text for the default output; because device items are identified by their text, this
     * string is also what is stored as the last used device and passed to
     * AudioConfiguration.getSourceDataLine when that item is chosen.
     */
    private static final String DEFAULT_AUDIO_DEVICE_NAME = "System default audio";
    /**
     * Both paths are relative to the working directory, so the program has to be started from the
     * folder holding the tle directory and doppler.sqf.
     */
    private final File tleDir = new File("tle");
    private final File sqfFile = new File("doppler.sqf");
    //Doppler tracking data source
    private ISatelliteEventSource propagator;
    /**
     * Left null only when the tle directory is unreadable, and in that case the process exits
     * before the field is used.
     */
    private SatelliteDirectory satelliteDirectory;
    /**
     * Set from settings at startup, then replaced by loadSelectedSatellite only after a new
     * propagator has started; SatelliteUpdateEventOccured looks up the uplink frequency by this
     * name on every event.
     */
    private String currentSatelliteName;
    /**
     * Null until the user presses a TX button or picks an audio device; every use below is guarded
     * by a null check.
     */
    private Psk31Transmitter tx;
    /**
     * Latitude and longitude are held in radians; the station dialog and settings file use degrees
     * and convert at each crossing.
     */
    double stationLon = 0;
    double stationLat = 0;
    double stationAlt = 0;
    /**
     * Audio centre frequency in hertz handed to each new Psk31Transmitter; it is loaded and saved,
     * but nothing in this window changes it.
     */
    double dopplerCenter = 2000;
    private JCheckBoxMenuItem systemDefaultCheckBoxMenuItem;
    /**
     * Null means no device has been chosen yet; a transmitter created from a TX button is then
     * requested with a null device name.
     */
    private String lastUsedAudioDeviceName = null;
    /**
     * Most recent position update, replayed into a newly created transmitter so it does not have
     * to wait for the next event.
     */
    private SatelliteUpdateEvent lastEvt;
    /**
     * Defaults kept when settings.ini is absent or lacks these keys; they seed the macro panels
     * built in addMacroButtons.
     */
    private String mycall = "n0call";
    private String dxcall = "dx0dx";
    private String exchange = "fn13";
    /**
     * Created in addMacroButtons; once it exists, saveSettings takes the call signs and exchange
     * from it instead of the fields above.
     */
    private MessageInfoPanel messageInfoPanel;

    public MiveRix() {

        // The order matters: settings must be loaded before the macros (call signs) and the audio
        // menu (last device), the mixer list must be found before the menu is built, and the
        // directory loaded before a satellite is chosen.
        try {
            //Initialize all swing components
            initComponents();
            //Load parameters
            loadSettings();
            //Load the database of satellites
            loadSatelliteDirectory();
            addMacroButtons();
            //Get info about what audio output devices are available
            AudioConfiguration.findAudioConfigurations();
            //Populate the audio device menu
            setupAudioCheckBoxes();
            //Choose a satellite and start orekit doppler tracking
            loadSelectedSatellite(currentSatelliteName);


        } catch (IllegalArgumentException ex) {
            // A malformed number in settings.ini raises NumberFormatException, a kind of
            // IllegalArgumentException, so every later step is skipped and the window opens
            // without macros, audio menu or tracking.
            Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    }

    private void setupAudioCheckBoxes() {

        // Inside the anonymous listener, this would refer to the listener itself, so the frame is
        // captured here to register with the transmitter.
        final ITxListener txListener = this;
        // One listener serves every device item and takes the device name from the clicked item's
        // text.
        ActionListener lis = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {


                JCheckBoxMenuItem source = (JCheckBoxMenuItem) ae.getSource();

                System.out.println("Audio output changed to " + source.getText());
                try {
                    //Create a transmitter on the chosen device, then replace the old one
                    Psk31Transmitter newTx = getPsk31Tx(source.getText());
                    if (newTx != null) {
                        if (tx != null) {
                            // The old transmitter is stopped and its audio thread ended before the
                            // reference is dropped, and it is unregistered so its characters no
                            // longer reach the echo strip.
                            tx.stopTx();
                            tx.stopAudioThread();
                        }
                        if (tx != null) {
                            tx.removeListener(txListener);
                        }
                        tx = newTx;
                        tx.addListener(txListener);
                        //Save the current selection for next run
                        lastUsedAudioDeviceName = source.getText();
                        System.out.println(lastUsedAudioDeviceName);
                    }
                } catch (LineUnavailableException ex) {
                    Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        };


        //The system defaults button
        systemDefaultCheckBoxMenuItem = new JCheckBoxMenuItem(DEFAULT_AUDIO_DEVICE_NAME);
        // setSelected fires no action event, so restoring the saved choice only marks the item; no
        // transmitter is opened until a TX button is pressed or an item is clicked.
        systemDefaultCheckBoxMenuItem.setSelected(DEFAULT_AUDIO_DEVICE_NAME.equals(lastUsedAudioDeviceName));
        // The shared button group keeps at most one device item checked.
        audioButtonGroup.add(systemDefaultCheckBoxMenuItem);
        AudioDeviceMenu.add(systemDefaultCheckBoxMenuItem);
        systemDefaultCheckBoxMenuItem.addActionListener(lis);

        // This separator divides the default item from the mixer names; the menu already begins
        // with the separator added in initComponents.
        AudioDeviceMenu.add(new JSeparator());

        //The rest of the buttons
        for (String s : AudioConfiguration.getMixerNames()) {
            JCheckBoxMenuItem cb = new JCheckBoxMenuItem(s);
            cb.setSelected(s.equals(lastUsedAudioDeviceName));
            audioButtonGroup.add(cb);
            cb.addActionListener(lis);
            AudioDeviceMenu.add(cb);
        }
    }

    private void loadSatelliteDirectory() {
        //The tle directory must be readable
        if (!tleDir.canRead()) {

            satelliteDirectory = null;

            System.out.println("Program cannot read tle directory at " + tleDir.getAbsolutePath()
                    + ". Make sure directory"
                    + "exists and that you run this program with sufficient"
                    + "privilage to read this file.");

            //Without tle data the program cannot work, so exit.
            System.exit(1);

        } else {

            // The sqf file is handed over together with the TLE folder; how each is read is up to
            // SatelliteDirectory.
            satelliteDirectory = new SatelliteDirectory(tleDir, sqfFile);
        }

        //Attempt to load satellite directory
        try {
            // A read failure is only logged, so startup carries on with whatever the directory
            // holds and later lookups may find no satellite.
            satelliteDirectory.loadSatellites();
        } catch (IOException ex) {
            Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void loadSelectedSatellite(String name) {

        // An unknown name yields null and nothing changes: the running propagator keeps going and
        // the current name is kept.
        Satellite sat = satelliteDirectory.getSatellite(name);

        if (sat != null) {
            try {
                // The old source is stopped and unregistered first so its events cannot overwrite
                // the labels or steer the transmitter after the switch.
                if (propagator != null) {
                    propagator.stop();
                    propagator.removeEventListener(this);
                }

                // Station latitude and longitude go in as radians and the uplink frequency comes
                // from the satellite record; station coordinates are read only here, so a location
                // edit takes effect only through this rebuild.
                propagator = new OrekitSatelliteEventSource(sat, stationLat, stationLon, stationAlt, sat.getUpLinkHz(), 1);
                propagator.addEventListener(this);
                propagator.start();
                // Set only after a successful start; if an OrekitException is thrown, the old name
                // stays but the old source has already been stopped, so no tracking runs until
                // another load succeeds.
                currentSatelliteName = name;
            } catch (OrekitException ex) {
                Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    private Psk31Transmitter getPsk31Tx(String audioDeviceName) throws LineUnavailableException {

        // 48 kHz, 16-bit, mono, signed, big-endian PCM; the same format goes to the line lookup
        // and to the transmitter so both agree on the sample layout.
        AudioFormat format = new AudioFormat(48000f, 16, 1, true, true);
        SourceDataLine line = AudioConfiguration.getSourceDataLine(audioDeviceName, format);
        // A line that cannot be opened throws LineUnavailableException to the caller, and no
        // transmitter is made.
        line.open(); // finish the setup
        return new Psk31Transmitter(line, format, dopplerCenter);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        audioButtonGroup = new javax.swing.ButtonGroup();
        macroButtonGroup = new javax.swing.ButtonGroup();
        topPanel = new javax.swing.JPanel();
        satInfoPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        satNameLabel = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        azLabel = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        elLabel = new javax.swing.JLabel();
        infoPanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        uplinkFreqLabel = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        dopplerLabel = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        ddfLabel = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        centerAfFreqLabel = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        currentAfFreqLabel = new javax.swing.JLabel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        messagePanel = new javax.swing.JPanel();
        macroPanel = new javax.swing.JPanel();
        messageTxToggleButton = new javax.swing.JToggleButton();
        txPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txTextArea = new javax.swing.JTextArea();
        keyboardTxToggleButton = new javax.swing.JToggleButton();
        clearBufferButton = new javax.swing.JButton();
        echoTextField = new javax.swing.JTextField();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();
        stationMenu = new javax.swing.JMenu();
        stationMenuItem = new javax.swing.JMenuItem();
        satelliteMenu = new javax.swing.JMenu();
        chooseSatelliteMenuItem = new javax.swing.JMenuItem();
        AudioDeviceMenu = new javax.swing.JMenu();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenu1 = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // EXIT_ON_CLOSE ends the process only after window listeners have run, which lets
        // formWindowClosing save settings first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("MiveRix");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        satInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Satellite Info"));
        // Three rows of caption and value: name, azimuth and elevation.
        satInfoPanel.setLayout(new java.awt.GridLayout(3, 2, 2, 0));

        jLabel1.setText("Sat:");
        jLabel1.setToolTipText("Satellite being tracked");
        satInfoPanel.add(jLabel1);

        satNameLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        satNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        satNameLabel.setText("--");
        satNameLabel.setToolTipText("Satellite being tracked");
        satInfoPanel.add(satNameLabel);

        jLabel3.setText("AZ:");
        jLabel3.setToolTipText("Satellite azimuth at station");
        satInfoPanel.add(jLabel3);

        azLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        azLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        azLabel.setText("--");
        azLabel.setToolTipText("Satellite azimuth at station");
        satInfoPanel.add(azLabel);

        jLabel5.setText("EL:");
        jLabel5.setToolTipText("Satellite elevation at station");
        satInfoPanel.add(jLabel5);

        elLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        elLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        elLabel.setText("--");
        elLabel.setToolTipText("Satellite elevation at station");
        satInfoPanel.add(elLabel);

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Uplink"));
        infoPanel.setToolTipText("");
        // Five caption and value rows, filled in by SatelliteUpdateEventOccured.
        infoPanel.setLayout(new java.awt.GridLayout(5, 2));

        jLabel4.setText("Uplink Freq:");
        infoPanel.add(jLabel4);

        uplinkFreqLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        uplinkFreqLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        uplinkFreqLabel.setText("--");
        infoPanel.add(uplinkFreqLabel);

        jLabel7.setText("Doppler Adj.:");
        jLabel7.setToolTipText("Absolute Doppler shift adjustment in Hz");
        infoPanel.add(jLabel7);

        dopplerLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        dopplerLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        dopplerLabel.setText("--");
        dopplerLabel.setToolTipText("Absolute Doppler shift adjustment in Hz");
        infoPanel.add(dopplerLabel);

        jLabel9.setText("Doppler Adj. Rate:");
        jLabel9.setToolTipText("Change in Doppler shift of uplink(Hz/s)");
        infoPanel.add(jLabel9);

        ddfLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        ddfLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        ddfLabel.setText("--");
        ddfLabel.setToolTipText("Change in Doppler shift of uplink(Hz/s)");
        infoPanel.add(ddfLabel);

        jLabel2.setText("Center AF Freq.:");
        jLabel2.setToolTipText("Audio frequency of carrier without Doppler correction");
        infoPanel.add(jLabel2);

        centerAfFreqLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        centerAfFreqLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        centerAfFreqLabel.setText("--");
        centerAfFreqLabel.setToolTipText("Audio frequency of carrier without Doppler correction");
        infoPanel.add(centerAfFreqLabel);

        jLabel6.setText("Current AF Freq.:");
        jLabel6.setToolTipText("Current TX audio frequency, corrected for uplink Doppler (Hz)");
        infoPanel.add(jLabel6);

        currentAfFreqLabel.setFont(new java.awt.Font("Courier New", 0, 11));
        currentAfFreqLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        currentAfFreqLabel.setText("--");
        currentAfFreqLabel.setToolTipText("Current TX audio frequency, corrected for uplink Doppler (Hz)");
        infoPanel.add(currentAfFreqLabel);

        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addComponent(satInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 219, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(satInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                .addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        // Macro panels stack top to bottom, with the message info panel added first by
        // addMacroButtons.
        macroPanel.setLayout(new javax.swing.BoxLayout(macroPanel, javax.swing.BoxLayout.PAGE_AXIS));

        messageTxToggleButton.setText("TX");
        messageTxToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                messageTxToggleButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout messagePanelLayout = new javax.swing.GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(messagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(messagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(macroPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, messagePanelLayout.createSequentialGroup()
                        .addGap(0, 521, Short.MAX_VALUE)
                        .addComponent(messageTxToggleButton, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(messagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(macroPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageTxToggleButton)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Messages", messagePanel);

        txTextArea.setColumns(20);
        txTextArea.setLineWrap(true);
        txTextArea.setRows(5);
        txTextArea.setWrapStyleWord(true);
        // keyTyped delivers the typed character itself, which txTextAreaKeyTyped queues for
        // sending.
        txTextArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                txTextAreaKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(txTextArea);

        keyboardTxToggleButton.setText("TX");
        keyboardTxToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyboardTxToggleButtonActionPerformed(evt);
            }
        });

        clearBufferButton.setText("Clear Buffer");
        clearBufferButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearBufferButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout txPanelLayout = new javax.swing.GroupLayout(txPanel);
        txPanel.setLayout(txPanelLayout);
        txPanelLayout.setHorizontalGroup(
            txPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(txPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(txPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, txPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(clearBufferButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(keyboardTxToggleButton, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        txPanelLayout.setVerticalGroup(
            txPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(txPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(txPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(keyboardTxToggleButton)
                    .addComponent(clearBufferButton))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Keyboard Chat", txPanel);

        // Read-only strip filled by TxCharacterSent.
        echoTextField.setEditable(false);
        echoTextField.setBackground(new java.awt.Color(204, 204, 204));
        echoTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);

        fileMenu.setText("File");

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        stationMenu.setText("Station");

        stationMenuItem.setText("Edit station information...");
        stationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stationMenuItemActionPerformed(evt);
            }
        });
        stationMenu.add(stationMenuItem);

        menuBar.add(stationMenu);

        satelliteMenu.setText("Satellite");

        chooseSatelliteMenuItem.setText("Choose Satellite...");
        chooseSatelliteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseSatelliteMenuItemActionPerformed(evt);
            }
        });
        satelliteMenu.add(chooseSatelliteMenuItem);

        menuBar.add(satelliteMenu);

        AudioDeviceMenu.setText("Audio Device");
        // setupAudioCheckBoxes appends the device items after this separator.
        AudioDeviceMenu.add(jSeparator1);

        menuBar.add(AudioDeviceMenu);

        jMenu1.setText("Help");

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(aboutMenuItem);

        menuBar.add(jMenu1);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1)
                    .addComponent(topPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(echoTextField))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(topPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(echoTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(35, 35, 35)
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );

        jTabbedPane1.getAccessibleContext().setAccessibleName("tab2");
        jTabbedPane1.getAccessibleContext().setAccessibleDescription("");

        // Sizes the frame from the preferred sizes laid out above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void keyboardTxToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Only one TX mode is shown as active; a running macro loop is stopped further down.
        if (messageTxToggleButton.isSelected()) {
            messageTxToggleButton.setSelected(false);
        }
        //If no tx has been started yet, do so.
        if (tx == null) {
            try {
                // With no device clicked yet this is the saved name or null; on failure the error
                // is logged, tx stays null and the block below is skipped.
                tx = getPsk31Tx(lastUsedAudioDeviceName);
                tx.addListener(this);
                //If we have gotten at least one location update already
                if (lastEvt != null) {
                    // Gives the new transmitter the last position update immediately rather than
                    // at the next event.
                    tx.SatelliteUpdateEventOccured(lastEvt);
                }
            } catch (LineUnavailableException ex) {
                Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (tx != null) {
            if (keyboardTxToggleButton.isSelected()) {
                //If it's already looping, stop and clear the buffer
                if (tx.isLoop()) {
                    tx.setLoop(false);
                    tx.clearBuffer();
                }
                tx.startTx();
            } else {
                tx.stopTx();
            }
        }
    }

    /**
     * Keystrokes are queued only once a transmitter exists. Text typed earlier shows in the area
     * but is never sent. Backspace drops the last queued character, Enter (newline) is sent as a
     * carriage return, and Escape stops transmission.
     */
    private void txTextAreaKeyTyped(java.awt.event.KeyEvent evt) {
        if (tx != null) {
            // The key char can be compared with the VK_ constants because Backspace, Enter and
            // Escape type the characters 8, 10 and 27, which equal those constants.
            int k = evt.getKeyChar();
            System.out.println(k);
            if (k == KeyEvent.VK_BACK_SPACE) {
                //backspace
                tx.removeChar();
            } else if (k == KeyEvent.VK_ENTER) {
                tx.putChar('\r');
            } else if (k == KeyEvent.VK_ESCAPE) {
                //escape key
                tx.stopTx();
            } else {
                tx.putChar(evt.getKeyChar());
            }
        }
    }

    private void chooseSatelliteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {

        // The user's choice is read as soon as setVisible returns.
        SatelliteChooserDialog d = new SatelliteChooserDialog(this, satelliteDirectory.getSatelliteNames(), currentSatelliteName, true);
        d.setVisible(true);

        // Any result other than 1 counts as a cancel and leaves tracking as it was.
        if (d.getUserAction() == 1) {
            String s = d.getSelectedSatelliteName();
            System.out.println("User selected satellite: " + s);
            loadSelectedSatellite(s);
        } else {
            System.out.println("User cancelled satellite selection");
        }
    }

    private void clearBufferButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (tx != null) {
            tx.clearBuffer();
        }
        // The text area is emptied together with the queue so the screen and the pending text are
        // cleared at once.
        txTextArea.setText("");
    }

    private void stationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {

        // The dialog works in degrees, so the stored radians are converted going in and coming
        // back, e.g. 0.7854 rad shows as 45.0.
        StationInfoDialog d = new StationInfoDialog(this,
                Math.toDegrees(stationLat),
                Math.toDegrees(stationLon),
                stationAlt, true);
        d.setVisible(true);

        if (d.getUserAction() == 1) {
            stationAlt = d.getAlt();
            stationLat = Math.toRadians(d.getLat());
            stationLon = Math.toRadians(d.getLon());
            System.out.println("new groudstation location: " + stationLat + " " + stationLon + " " + stationAlt);
            // Reloading the same satellite rebuilds the propagator, since station coordinates are
            // read only when a source is created.
            loadSelectedSatellite(currentSatelliteName);
        } else {
            System.out.println("User cancelled edit groudstation");
        }
    }

    /**
     * Saves the settings as closing the window does, then ends the program.
     */
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // System.exit does not trigger windowClosing, so settings are saved explicitly here.
        saveSettings();
        System.exit(0);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Runs before the frame's EXIT_ON_CLOSE takes effect, so settings reach disk before the
        // process ends.
        saveSettings();
    }
    /**
     * Shows a dialog containing application metadata when a user clicks
     * Help->About in the Menu Bar
     *
     * @param evt The JMenuItem action event that generated this handler
     */
    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Version 0.20\nJane Example, N0CALL",
                "About MiveRix", JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Turn on or off the auto-looping transmission of a macro when the TX
     * button on the Messages tab is pressed.
     *
     * @param evt the JToggleButton action event that generated this handler
     */
    private void messageTxToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Only one TX mode is shown as active at a time.
        if (keyboardTxToggleButton.isSelected()) {
            keyboardTxToggleButton.setSelected(false);
        }

        //If no tx has been started yet, do so.
        if (tx == null) {
            try {
                // Same lazy creation as the keyboard path; on failure tx stays null and pressing
                // the toggle sends nothing.
                tx = getPsk31Tx(lastUsedAudioDeviceName);
                tx.addListener(this);
                //If we have gotten at least one location update already
                if (lastEvt != null) {
                    tx.SatelliteUpdateEventOccured(lastEvt);
                }
            } catch (LineUnavailableException ex) {
                Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (tx != null) {
            if (messageTxToggleButton.isSelected()) {
                //Clear the buffer and start looping
                tx.clearBuffer();
                tx.startTx();
                tx.setLoop(true);
                //Now get the current selection
                Component[] comps = macroPanel.getComponents();
                String message = null;
                for (Component c : comps) {
                    if (c instanceof MessagePanel) {
                        MessagePanel p = (MessagePanel) c;
                        if (p.isSelected()) {
                            message = p.getFormattedMessage();
                            break;
                        }
                    }
                }
                // With no panel selected nothing is loaded, although looping has already been
                // switched on.
                if (message != null) {
                    //If the message doesn't have a space at the end, add one.
                    if (!message.endsWith(" ")) {
                        // The trailing space separates repetitions, e.g. "ABC" loops as "ABC ABC "
                        // rather than "ABCABC".
                        message = message + " ";
                    }
                    tx.putLoopMessage(message);
                }
            } else {
                tx.stopTx();
            }
        }
    }

    /**
     * The "" + prefix turns numbers and null into text, so a null device name is written as the
     * text null and read back as that string. If a bad setting stopped startup, an unset satellite
     * name is left out and the call signs and exchange are taken from their fields.
     */
    private void saveSettings() {
        Properties p = new Properties();
        // Angles are written in degrees, e.g. 0.7854 rad is saved as about 45.0, which
        // loadSettings converts back to radians.
        p.put("stationLat", "" + Math.toDegrees(stationLat));
        p.put("stationLon", "" + Math.toDegrees(stationLon));
        p.put("stationAlt", "" + stationAlt);
        p.put("dopplerCenter", "" + dopplerCenter);
        // Properties does not accept null values, so the satellite name is stored only when set.
        if (currentSatelliteName != null) {
            p.put("currentSatelliteName", currentSatelliteName);
        }
        p.put("lastUsedAudioDeviceName", "" + lastUsedAudioDeviceName);
        p.put("mycall", "" + (messageInfoPanel == null ? mycall : messageInfoPanel.getMyCall()));
        p.put("dxcall", "" + (messageInfoPanel == null ? dxcall : messageInfoPanel.getDxCall()));
        p.put("exchange", "" + (messageInfoPanel == null ? exchange : messageInfoPanel.getExchange()));


        // Written to the working directory, the same relative path that loadSettings reads.
        try (FileOutputStream out = new FileOutputStream("settings.ini")) {
            p.store(out, "");
        } catch (IOException ex) {
            // A write failure is only printed, so this session's settings are not kept.
            ex.printStackTrace();
        }
    }

    private void loadSettings() {
        try {
            Properties p = new Properties();

            File settingsFile = new File("settings.ini");
            // With no file present, the call signs and audio device keep their field initializers.
            if (settingsFile.exists()) {
                try (FileInputStream in = new FileInputStream("settings.ini")) {
                    p.load(in);
                }

                // Each number is parsed with Double.valueOf; text that is not a number throws
                // NumberFormatException, which is caught by the constructor, not here. Angles are
                // read as degrees, e.g. 45 becomes 0.7854 rad.
                stationLat = Math.toRadians(Double.valueOf((String) p.getOrDefault("stationLat", "0.0")));
                stationLon = Math.toRadians(Double.valueOf((String) p.getOrDefault("stationLon", "0.0")));
                stationAlt = Double.valueOf((String) p.getOrDefault("stationAlt", "0.0"));
                currentSatelliteName = (String) p.getOrDefault("currentSatelliteName", "NO-84");
                dopplerCenter = Double.valueOf((String) p.getOrDefault("dopplerCenter", "2000.0"));
                // A missing key leaves the device name null, so no menu item is preselected.
                lastUsedAudioDeviceName = (String) p.getOrDefault("lastUsedAudioDeviceName", null);
                mycall = (String) p.getOrDefault("mycall", "n0call");
                dxcall = (String) p.getOrDefault("dxcall", "dx0dx");
                exchange = (String) p.getOrDefault("exchange", "fn13");
            } else {
                //If no settings file is present, use these as defaults
                stationLat = 0.0;
                stationLon = 0.0;
                stationAlt = 0.0;
                currentSatelliteName = "NO-84";
                dopplerCenter = 2000.0;
            }
        } catch (IOException ex) {
            // Parsing starts only after a full load, so a read failure leaves every field at its
            // previous value.
            Logger.getLogger(MiveRix.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * This creates the macro buttons that the user can press in order if they
     * want to send a common message format.
     *
     * The macro buttons and text are read from a file called "macros".
     */
    private void addMacroButtons() {
        // Built from the loaded call signs and exchange, which is why loadSettings must run first.
        messageInfoPanel = new MessageInfoPanel(mycall, dxcall, exchange);

        //add the panel for mycall, dxcall, exchange at the top
        macroPanel.add(messageInfoPanel);

        // The file is named macros in the working directory; what happens if it is missing is up
        // to MacroParser.
        MacroParser mp = new MacroParser(new File("macros"));
        mp.loadMacros();
        Map<String, Macro> macroMap = mp.getMacroMap();
        // Panels appear in the map's key iteration order.
        for (String s : macroMap.keySet()) {
            Macro m = macroMap.get(s);

            // Every panel joins the shared macro button group and is given this frame, which
            // implements IMessageChangedListener and reacts in messageChanged.
            MessagePanel p = new MessagePanel(m, macroButtonGroup, mycall, dxcall, exchange, this);


            // Registering each panel with the info panel is what links the call sign and exchange
            // fields to every macro.
            messageInfoPanel.addUpdateListener(p);
            macroPanel.add(p);
        }

        //Makes sure the first button remains selected
        //if no other button takes priority
        if (macroButtonGroup.getButtonCount() > 0) {
            // ButtonGroup keeps buttons in the order they were added, so this selects the first
            // one, giving the message TX button a macro to send.
            macroButtonGroup.getElements().nextElement().setSelected(true);
        }
    }

    @Override
    public void SatelliteUpdateEventOccured(SatelliteUpdateEvent evt) {
        // Cached so a transmitter created later can be primed at once.
        lastEvt = evt;

        satNameLabel.setText(evt.getName());
        elLabel.setText(decimalFormat.format(evt.getEl()));
        azLabel.setText(decimalFormat.format(evt.getAz()));
        dopplerLabel.setText(decimalFormat.format(evt.getDopplerShift()) + "   Hz");
        ddfLabel.setText(decimalFormat.format(evt.getDopplerRate()) + " Hz/s");
        // The uplink frequency is fetched by the current name on every event and divided by 1e6
        // for display in MHz.
        uplinkFreqLabel.setText(mhzFormat.format(satelliteDirectory.getSatellite(currentSatelliteName).getUpLinkHz() / 1e6) + "  MHz");

        if (tx != null) {
            // Forwarded before the frequency labels are read so they show the transmitter's values
            // after this update.
            tx.SatelliteUpdateEventOccured(evt);
            centerAfFreqLabel.setText(integerFormat.format(tx.getCenterFrequency()) + "   Hz");
            currentAfFreqLabel.setText(integerFormat.format(tx.getInstantaneousFrequency()) + "   Hz");
        } else {
            // Dashes show that no transmitter exists yet to report frequencies.
            centerAfFreqLabel.setText("    --    ");
            currentAfFreqLabel.setText("    --    ");
        }
    }

    @Override
    public void TxCharacterSent(Character c) {
        String s = echoTextField.getText();

        //only keep max 200 characters
        if (s.length() > 200) {
            s = s.substring(s.length() - 200);
        }
        //If it is not the endline character
        if (c != '\n' && c != '\r') {
            echoTextField.setText(s + c);
        } else {
            // Line endings show as a space so the single-line echo keeps words apart.
            echoTextField.setText(s + " ");
        }
        // Moving the caret to the end keeps the newest characters in view.
        echoTextField.setCaretPosition(echoTextField.getText().length());
    }

    public static void main(String[] args) throws OrekitException {
        // Set Nimbus as the look and feel                
        try {
            // Nimbus is used only if installed; otherwise the default look and feel stays, and any
            // failure is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MiveRix.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MiveRix.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MiveRix.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MiveRix.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {

                MiveRix pskFrame = new MiveRix();
                pskFrame.setVisible(true);


            }
        });
    }

    @Override
    public void messageChanged(String message) {
        //If we are looping the macro message, you can edit the callsign/exchange
        //and it will keep looping, without having to KEY again
        if (tx != null && messageTxToggleButton.isSelected()) {
            // Same sequence as the message TX button: clear, start, loop, then load the padded
            // text.
            tx.clearBuffer();
            tx.startTx();
            tx.setLoop(true);
            if (!message.endsWith(" ")) {
                message = message + " ";
            }
            tx.putLoopMessage(message);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenu AudioDeviceMenu;
    private javax.swing.JMenuItem aboutMenuItem;
    /**
     * Holds every device item so only one is checked at a time.
     */
    private javax.swing.ButtonGroup audioButtonGroup;
    private javax.swing.JLabel azLabel;
    private javax.swing.JLabel centerAfFreqLabel;
    private javax.swing.JMenuItem chooseSatelliteMenuItem;
    private javax.swing.JButton clearBufferButton;
    private javax.swing.JLabel currentAfFreqLabel;
    private javax.swing.JLabel ddfLabel;
    private javax.swing.JLabel dopplerLabel;
    private javax.swing.JTextField echoTextField;
    private javax.swing.JLabel elLabel;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JToggleButton keyboardTxToggleButton;
    /**
     * Shared by all macro panels so only one macro is selected at a time.
     */
    private javax.swing.ButtonGroup macroButtonGroup;
    private javax.swing.JPanel macroPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JToggleButton messageTxToggleButton;
    private javax.swing.JPanel satInfoPanel;
    private javax.swing.JLabel satNameLabel;
    private javax.swing.JMenu satelliteMenu;
    private javax.swing.JMenu stationMenu;
    private javax.swing.JMenuItem stationMenuItem;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel txPanel;
    private javax.swing.JTextArea txTextArea;
    private javax.swing.JLabel uplinkFreqLabel;
    // End of variables declaration//GEN-END:variables

}
