/*
 * Checks that the main window opens with its widgets filled and that closing it saves state which
 * a new window restores. The test works on settings.ini in the working directory. Before each test
 * any existing file is moved into target; afterwards the file the test wrote is deleted and the
 * kept one is moved back.
 */
package miverix;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import miverix.ui.ScreensTest;

public class MiveRixTest {

    private final File settings = new File("settings.ini");
    private final File kept = new File("target/settings.ini.kept");

    @Before
    public void keepSettings() throws Exception {
        if (settings.exists()) {
            // REPLACE_EXISTING keeps a file already at the kept path from making the move fail.
            Files.move(settings.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void restoreSettings() throws Exception {
        // Deletes whatever the test wrote, even if no settings file existed before.
        Files.deleteIfExists(settings.toPath());
        if (kept.exists()) {
            Files.move(kept.toPath(), settings.toPath());
        }
    }

    @Test
    public void startsFilledAndRestoresWhatClosingSaved() {
        MiveRix first = new MiveRix();
        assertEquals(3, ScreensTest.find(first, JRadioButton.class).size());
        // Index 3 must be the Audio Device menu; reordering the menu bar breaks this check.
        JMenu audio = first.getJMenuBar().getMenu(3);
        assertEquals("Audio Device", audio.getText());
        assertTrue(audio.getItemCount() > 2);

        for (JTextField f : ScreensTest.find(first, JTextField.class)) {
            if (f.getText().equals("n0call")) {
                f.setText("w1aw");
            }
        }
        // Calls windowClosing on every listener directly in place of a real close, which is what
        // writes settings.ini.
        for (WindowListener l : first.getWindowListeners()) {
            l.windowClosing(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
        }
        first.dispose();

        MiveRix second = new MiveRix();
        List<JRadioButton> macros = ScreensTest.find(second, JRadioButton.class);
        // The first macro after a restart shows the edited call and is still the selected one.
        assertEquals("CQ CQ CQ de w1aw w1aw k", macros.get(0).getText());
        assertTrue(macros.get(0).isSelected());
        second.dispose();
    }
}
