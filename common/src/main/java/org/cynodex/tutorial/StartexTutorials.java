/*
 * Registers the app's screen tutorials with UITutorial. It first sets the shared arrow size and
 * text style, then builds one list of TutorialItems per screen and registers it under a key. Each
 * item pairs a component name on that screen with its hint text and a position for the hint
 * relative to that component. setupTutorials is the only public entry point and runs all four
 * setups in turn.
 */
package org.cynodex.tutorial;

import com.codename1.ui.Display;

import java.util.ArrayList;

public class StartexTutorials {
  public static void setupTutorials() {
    // convertToPixels(1, false) gives the pixel count of one millimetre; integer division by 3 and
    // multiplying by 10 makes the arrow about 3.3 mm, e.g. 12 px/mm gives 4 and a 40 px arrow,
    // while 10 px/mm gives 3 and 30 px.
    int pixelH = Display.getInstance().convertToPixels(1, false) / 3;
    UITutorial.ARROW_SIZE = pixelH*10;
    // Set before any tutorial is registered, alongside ARROW_SIZE, as settings shared by all of
    // them.
    UITutorial.setTextComponetUIID("TutorialText");

    setupMyCardsPageTutorial();
    setupOrdersPageTutorial();
    setupOrderPageTutorial();
    setupEditCoffeePageTutorial();
  }

  private static void setupMyCardsPageTutorial() {
    // Items are added in the order given here, and the whole list is handed to registerTutorial
    // under the screen's key.
    ArrayList<UITutorial.TutorialItem> items = new ArrayList<UITutorial.TutorialItem>();
    items.add(new UITutorial.TutorialItem("Cards", "As you stamp rewards your cards will appear here",
        UITutorial.TutorialItem.Position.CENTRED));
    items.add(new UITutorial.TutorialItem("ScanButton", "Press here to scan a QR code",
        UITutorial.TutorialItem.Position.ABOVE));
    items.add(new UITutorial.TutorialItem("OrderButton", "Press here to see the orders screen",
        UITutorial.TutorialItem.Position.ABOVE));
    items.add(new UITutorial.TutorialItem("Toolbar", "Tap the menu to see more options",
        UITutorial.TutorialItem.Position.BELOW));
    items.add(new UITutorial.TutorialItem("Tabs", "Once you have some full cards they will be split into" +
        " to tabs.\nTap the titles above to switch between them",
        UITutorial.TutorialItem.Position.CENTRED));
    UITutorial.registerTutorial("MyCards", items);
  }

  private static void setupOrdersPageTutorial() {
    ArrayList<UITutorial.TutorialItem> items = new ArrayList<UITutorial.TutorialItem>();
    items.add(new UITutorial.TutorialItem("SavedOrders", "Orders you have in progress will appear here",
        UITutorial.TutorialItem.Position.CENTRED));
    items.add(new UITutorial.TutorialItem("NewOrderButton", "Press here to Start a new Order",
        UITutorial.TutorialItem.Position.ABOVE));
    UITutorial.registerTutorial("Orders", items);
  }

  private static void setupOrderPageTutorial() {
    ArrayList<UITutorial.TutorialItem> items = new ArrayList<UITutorial.TutorialItem>();
    items.add(new UITutorial.TutorialItem("coffees", "As you add coffees they will appear here",
        UITutorial.TutorialItem.Position.CENTRED));
    items.add(new UITutorial.TutorialItem("AddCoffee", "Press here to add a new coffee to the order",
        UITutorial.TutorialItem.Position.ABOVE));
    // The last three items carry an extra argument of 2, which the first two items on this screen
    // omit.
    items.add(new UITutorial.TutorialItem("PlaceOrder", "Press here to Place the order...",
        UITutorial.TutorialItem.Position.ABOVE, 2));
    items.add(new UITutorial.TutorialItem("SaveButton", "...or press here to save the order into your favourites for later",
        UITutorial.TutorialItem.Position.ABOVE, 2));
    items.add(new UITutorial.TutorialItem("Back", "You can press the back button to cancel",
        UITutorial.TutorialItem.Position.BELOW, 2));
    UITutorial.registerTutorial("Order", items);
  }

  private static void setupEditCoffeePageTutorial() {
    ArrayList<UITutorial.TutorialItem> items = new ArrayList<UITutorial.TutorialItem>();
    items.add(new UITutorial.TutorialItem("OptionsContainer", "Pick the options for the coffee you want here",
        UITutorial.TutorialItem.Position.CENTRED));
    items.add(new UITutorial.TutorialItem("Container1", "Then either add or cancel here",
        UITutorial.TutorialItem.Position.ABOVE));
    UITutorial.registerTutorial("EditCoffee", items);
  }
}
