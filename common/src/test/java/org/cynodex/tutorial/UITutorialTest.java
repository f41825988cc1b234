/*
 * Checks that the tutorial overlay disables a form's components while it shows. Once its only item
 * is dismissed, only the components that were enabled before come back on, and a form whose
 * tutorial was already seen gets no overlay again. UI work runs on the EDT through
 * callSeriallyAndWait, and the checks run on the test thread.
 */
package org.cynodex.tutorial;

import com.codename1.ui.Button;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.BorderLayout;

import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

/** The tutorial overlay on a form of its own, driven from the test thread. */
public class UITutorialTest {

    @Test
    public void whatTheAppDisabledStaysDisabledAfterTheTutorial() throws Exception {
        Display.init(null);
        Form f = new Form("Tutorial");
        Button off = new Button("Off");
        Button on = new Button("On");
        Button menuOff = new Button("Menu");
        Display.getInstance().callSeriallyAndWait(() -> {
            f.setName("UITutorialTest");
            f.setToolbar(new Toolbar());
            f.getToolbar().add(BorderLayout.EAST, menuOff);
            menuOff.setEnabled(false);
            off.setEnabled(false);
            f.add(off).add(on);
            f.show();
            ArrayList<UITutorial.TutorialItem> items = new ArrayList<>();
            items.add(new UITutorial.TutorialItem("Toolbar", "The menu", UITutorial.TutorialItem.Position.BELOW));
            UITutorial.registerTutorial("UITutorialTest", items);
            // Resets the tutorial so that this form's tutorial counts as unseen and the overlay
            // shows on this run.
            UITutorial.resetTutorial();
            UITutorial.showTutorialForForm(null, f);
        });
        assertNotNull("the overlay shows", f.getGlassPane());
        // While the overlay shows, even the enabled button and the toolbar title are disabled.
        assertFalse(on.isEnabled() || f.getToolbar().getTitleComponent().isEnabled());
        // the tap that closes the last overlay
        Display.getInstance().callSeriallyAndWait(() -> f.pointerPressed(5, 5));
        // Re-enabling may come after the tap's call returns, so this polls for up to five seconds.
        waitUntilEnabled(on);
        assertTrue(f.getToolbar().getTitleComponent().isEnabled());
        // What was disabled before the tutorial, both in the form and in the toolbar, stays
        // disabled.
        assertFalse(off.isEnabled() || menuOff.isEnabled());

        // later visits have nothing left to show
        Display.getInstance().callSeriallyAndWait(() -> {
            on.setEnabled(false);
            UITutorial.showTutorialForForm(null, f);
        });
        // After one second, the test takes a missing glass pane to mean that no overlay was shown.
        Thread.sleep(1000);
        assertNull(f.getGlassPane());
        assertFalse(on.isEnabled());
    }

    private static void waitUntilEnabled(Button b) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !b.isEnabled(); Thread.sleep(50)) {
            assertTrue("enabled again", System.currentTimeMillis() < end);
        }
    }
}
