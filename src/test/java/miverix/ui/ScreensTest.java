/*
 * Tests the message panels and both dialogs without showing a window. Components are found by
 * walking the container tree, and buttons are pressed with doClick. MiveRixTest also uses find.
 */
package miverix.ui;

import static org.junit.Assert.*;

import miverix.Macro;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JTextField;

import org.junit.Test;

public class ScreensTest {

    /** The components of that type below c, in layout order. */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        // Depth first: each matching child is listed before the matches inside it, so the result
        // follows the containers' add order.
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Presses the first button whose text equals the given text and fails the test if there is
     * none.
     */
    static void click(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // doClick runs the action listeners on the calling thread, so the dialog's state
                // is set when it returns.
                b.doClick();
                return;
            }
        }
        fail("no button " + text);
    }

    @Test
    public void editedCallReachesOnlyTheSelectedMessage() {
        List<String> selectedGot = new ArrayList<>();
        List<String> otherGot = new ArrayList<>();
        ButtonGroup group = new ButtonGroup();
        MessageInfoPanel info = new MessageInfoPanel("n0call", "dx0dx", "fn13");
        MessagePanel selected = new MessagePanel(new Macro("<DXCALL> de <MYCALL> ur <EXCHANGE>"), group, "n0call", "dx0dx", "fn13", selectedGot::add);
        MessagePanel other = new MessagePanel(new Macro("CQ de <MYCALL>"), group, "n0call", "dx0dx", "fn13", otherGot::add);
        info.addUpdateListener(selected);
        info.addUpdateListener(other);
        // Selects the first button added to the group, which belongs to the panel called selected.
        group.getElements().nextElement().setSelected(true);

        // Field 0 is My call, the first text field added. setText fires a removal and then an
        // insertion, so only the last message received is checked.
        find(info, JTextField.class).get(0).setText("w1aw");

        assertEquals("dx0dx de w1aw ur fn13", selectedGot.get(selectedGot.size() - 1));
        // The unselected panel updates its own text but calls its listener for nothing.
        assertTrue(otherGot.isEmpty());
        assertEquals("CQ de w1aw", other.getFormattedMessage());
        assertEquals("w1aw", info.getMyCall());
    }

    @Test
    public void chooserGivesBackThePickOnlyAfterOk() {
        // The dialogs are never shown, so the modal flag does not block and the buttons can be
        // clicked at once.
        SatelliteChooserDialog ok = new SatelliteChooserDialog(null, new String[] {"AO-7", "ISS"}, "ISS", true);
        click(ok, "OK");
        assertEquals(1, ok.getUserAction());
        // The selection is still readable after OK has disposed the dialog.
        assertEquals("ISS", ok.getSelectedSatelliteName());

        SatelliteChooserDialog cancel = new SatelliteChooserDialog(null, new String[] {"AO-7", "ISS"}, "ISS", true);
        click(cancel, "Cancel");
        assertEquals(0, cancel.getUserAction());
    }

    @Test
    public void stationDialogRefusesWhatIsNotANumber() {
        StationInfoDialog d = new StationInfoDialog(null, 0, 0, 0, true);
        List<JTextField> fields = find(d, JTextField.class);
        fields.get(0).setText("45");
        // Longitude fails to parse, so the dialog stays open with userAction 0.
        fields.get(1).setText("west");
        click(d, "OK");
        assertEquals(0, d.getUserAction());

        // The latitude field still holds "45" from before.
        fields.get(1).setText("-75");
        fields.get(2).setText("120");
        click(d, "OK");
        assertEquals(1, d.getUserAction());
        assertEquals(45, d.getLat(), 0);
        assertEquals(-75, d.getLon(), 0);
        assertEquals(120, d.getAlt(), 0);
    }
}
