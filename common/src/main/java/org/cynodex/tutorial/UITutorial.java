/*
 * Shows step-by-step tutorial overlays on Codename One forms from items registered per form name.
 * When a form is shown, a page-view count kept in Storage selects the unseen items whose viewing
 * threshold has been reached. Each item gets a glass pane that dims everything except its target
 * component and paints a text bubble, with an arrow unless the item is CENTRED. A pointer press
 * clears the pane and shows the next item, and once the list is used up the listener is removed
 * and the components the tutorial disabled are enabled again after a short delay. Static fields
 * (form, sm, onTap, alreadyDisabled, titleDisabled) carry the state of the current run between
 * these calls.
 */
package org.cynodex.tutorial;

import com.codename1.io.Log;
import com.codename1.io.Storage;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.UITimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import userclasses.StateMachine;

public class UITutorial {
    /**
     * Maps a form name to its ordered items; registering the same name again replaces the earlier
     * list.
     */
    private static Map<String, List<TutorialItem>> tutorials = new HashMap<String, List<TutorialItem>>();
    /**
     * Set by showTutorialForForm before any overlay runs; the overlay looks targets up in this
     * form and in the parameter c, which are the same form on that path.
     */
    static Form form;
    static StateMachine sm;
    static String textComponetUIID;
    public static String getTextComponetUIID() {
        return textComponetUIID;
    }
    public static void setTextComponetUIID(String textComponetUIID) {
        UITutorial.textComponetUIID = textComponetUIID;
    }
    /**
     * The stored count starts at 1 and is raised after each showing, so an item with viewing 3
     * first appears on the third show; for example, a stored 2 offers items with viewing up to 2,
     * then writes 3. Forms with no registered tutorial leave Storage untouched.
     */
    public static void showTutorialForForm(StateMachine sm, Form form) {
        if (form != null) {
            String formName = form.getName();
            if (tutorialExsistFor(formName)) {
                UITutorial.sm = sm;
                UITutorial.form = form;
                Integer pageView = (Integer) Storage.getInstance().readObject("PAGE_VIEW_" + formName);
                if (pageView == null) {
                    pageView = 1;
                }
                showTutorial(formName, pageView);
                Storage.getInstance().writeObject("PAGE_VIEW_" + formName, pageView + 1);
            }
        }
    }
    /**
     * Sets each registered form's count back to 1 and clears every item's seen flag.
     */
    public static void resetTutorial() {
        for (String name : tutorials.keySet()) {
            resetTutorialPage(name);
        }
    }
    private static void resetTutorialPage(final String name) {
        Storage.getInstance().writeObject("PAGE_VIEW_" + name, 1);
        for (TutorialItem item : tutorials.get(name)) {
            // Null, not false, is written; hasBeenSeen reads both as unseen.
            item.setHasBeenSeen(name, null);
        }
    }
    public static void registerTutorial(String formName, ArrayList<TutorialItem> items) {
        tutorials.put(formName, items);
    }
    private static boolean tutorialExsistFor(String formName) {
        return tutorials.containsKey(formName);
    }
    /**
     * onTap is cleared so the first overlay of this run creates a listener bound to this run's
     * item list and form.
     */
    private static void showTutorial(String formName, int pageView) {
        onTap = null;
        List<TutorialItem> tutorialItems = getTutorialItems(formName, pageView);
        showTutorialForForm(tutorialItems, formName);
    }
    /**
     * Builds a new list, so removals made while stepping through overlays leave the registered
     * list intact; registration order is kept. Example: items with viewing 1, 2 and 3 on page view
     * 2 give the first two, minus any already seen.
     */
    private static List<TutorialItem> getTutorialItems(String formName, int pageView) {
        List<TutorialItem> result = new ArrayList<TutorialItem>();
        if (tutorialExsistFor(formName)) {
            for (TutorialItem item : tutorials.get(formName)) {
                if (!item.hasBeenSeen(formName) && item.viewing <= pageView) {
                    result.add(item);
                }
            }
        }
        return result;
    }
    static Set<Component> titleDisabled;
    private static void showTutorialForForm(List<TutorialItem> items, String formName) {
        showTutorialOverlay(items, form, formName);
    }
    static Set<Component> alreadyDisabled;
    static boolean showArrow = true;
    /**
     * The arrow font size is this value times a third of the pixels in one millimetre, using
     * integer division; for instance, at 12 pixels per millimetre, 20 gives 20 * 4 = 80 pixels.
     */
    public static int ARROW_SIZE = 20;
    /**
     * Does nothing while a glass pane is set, so the tap handler clears it before calling back in.
     * Each call takes the head item; an item whose target is missing or invisible is skipped by
     * recursing, and an empty list ends the run.
     */
    private static void showTutorialOverlay(List<TutorialItem> items, final Form c, final String formName) {
        if (c.getGlassPane() == null) {
            if (items.isEmpty()) {
                returnToForm(c);
            } else {
                TutorialItem item = items.remove(0);
                if (item == null) {
                    Log.p("item null");
                    returnToForm(c);
                } else {
                    Component toHighlight = null;
                    if (item.highlight != null) {
                        // "Toolbar" names the form's toolbar; other names are looked up by name in
                        // the form, and a null highlight leaves no target, so the item is skipped.
                        if (item.highlight.equals("Toolbar")) {
                            toHighlight = form.getToolbar();
                        } else {
                            toHighlight = sm.findByName(item.highlight, form);
                        }
                    }
                    final Component target = toHighlight;
                    // A skipped item is not marked seen, so it is offered again on a later
                    // showing.
                    if (target != null && target.isVisible()) {
                        final TextArea bubble = new TextArea(item.text, 10, 30);
                        bubble.setGrowByContent(false);
                        // A null UIID falls back to the "Label" style.
                        bubble.setUIID(textComponetUIID != null ? textComponetUIID : "Label");
                        bubble.setFocusable(false);
                        bubble.setEditable(false);
                        bubble.getUnselectedStyle().setAlignment(Component.CENTER);
                        // The bubble is not added to the form; the painter paints it directly, so
                        // its width and height are set by hand here.
                        Container bubbleHolder = new Container(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
                        bubbleHolder.setWidth(Display.getInstance().getDisplayWidth());
                        bubbleHolder.setHeight(Display.getInstance().getDisplayHeight());
                        bubbleHolder.addComponent(BorderLayout.CENTER, bubble);
                        bubble.setWidth(Display.getInstance().getDisplayWidth());
                        bubble.setHeight(target.getHeight());

                        Image arrowTemp = null;
                        if (showArrow) {
                            // CENTRED items get no arrow. ABOVE uses the downward glyph, every
                            // other position the upward one.
                            if (item.position != TutorialItem.Position.CENTRED) {
                                char arrowImg = FontImage.MATERIAL_ARROW_UPWARD;
                                if (item.position == TutorialItem.Position.ABOVE) {
                                    arrowImg = FontImage.MATERIAL_ARROW_DOWNWARD;
                                }
                                Style s = UIManager.getInstance().getComponentStyle("Label");
                                int pixelH = Display.getInstance().convertToPixels(1, false) / 3;

                                int size = UITutorial.ARROW_SIZE * pixelH;
                                arrowTemp = FontImage.create("" + arrowImg, s,
                                    FontImage.getMaterialDesignFont().derive(size, 0));
                            }
                        }
                        final Image arrow = arrowTemp;
                        // The painter is called again whenever the form repaints and reads the
                        // target's current position each time, so the clear area follows
                        // scrolling.
                        c.setGlassPane(new Painter() {
                            @Override
                            public void paint(Graphics g, Rectangle rect) {
                                 g.setAlpha(190);
                                 g.setColor(0x000000);

                                 final int x = target.getAbsoluteX();
                                 final int y = target.getAbsoluteY();
                                 final int w = target.getWidth();
                                 final int h = target.getHeight();
                                 
                                 // Top band, bottom band, then strips left and right of the target
                                 // leave its bounds undimmed. Example: target at 100,200 sized
                                 // 80x40 on a form 480 wide leaves the rectangle 100..180 by
                                 // 200..240 clear.
                                 g.fillRect(0, 0, c.getWidth(), y);
                                 g.fillRect(0, y + h, c.getWidth(), (c.getHeight() - (y + h)));
                                 g.fillRect(0, y, x, h);
                                 g.fillRect(x + w, y, (c.getWidth() - (x + w)), h);
                                
                                 // The bubble was given the display width above, so this is 0
                                 // unless its width changes.
                                 int tx = Display.getInstance().getDisplayWidth() / 2 - bubble.getWidth() / 2;
                                 int offest = 0;
                                 int arrowOffset = 0;
                                 // ABOVE stacks the bubble, then the arrow, then the target top;
                                 // BELOW puts arrow then bubble under the target; CENTRED leaves
                                 // ty at the target's top edge. Example: y=200, h=40, arrow 30,
                                 // bubble 40 gives ty 130 for ABOVE and 270 for BELOW.
                                 if (item.position == TutorialItem.Position.ABOVE) {
                                     offest = -bubble.getHeight();
                                     if (showArrow && arrow != null) {
                                         arrowOffset = -arrow.getHeight();
                                     }
                                 }
                                 if (item.position == TutorialItem.Position.BELOW) {
                                     offest = h;
                                     if (showArrow && arrow != null) {
                                         arrowOffset = arrow.getHeight();
                                     }
                                 }
                                 int ty = y + offest + arrowOffset;
                                 // The translation is undone right after painting so the arrow is
                                 // drawn in form coordinates.
                                 g.translate(tx, ty);
                                 g.setAlpha(255);
                                 g.setColor(0xffffff);
                                 bubble.paintComponent(g);
                                 g.translate(-tx, -ty);
                                
                                 // The arrow is centred horizontally on the target and drawn just
                                 // above or just below it; CENTRED items have no arrow image, so
                                 // nothing is drawn.
                                 if (showArrow && arrow != null) {
                                     int offset;
                                     if (item.position == TutorialItem.Position.ABOVE) {
                                         offset = -arrow.getHeight();
                                     }
                                     else {
                                         offset = h;
                                     }
                                
                                     g.drawImage(arrow, (w / 2) + x - (arrow.getWidth() / 2), y + offset);
                                 }
                             }
                        });
                        if (target != null) {
                            c.scrollComponentToVisible(target);
                        }
                        // The listener is built once per run; for later items the same instance is
                        // removed before being added again, so it is never registered twice.
                        if (onTap == null) {
                            onTap = new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    // The coordinates are only logged; a press anywhere advances
                                    // the tutorial.
                                    int x = evt.getX();
                                    int y = evt.getY();
                                    Log.p("tutorial UI pointer pressed: " + x + "," + y);
                                    // The pane is cleared first, since showTutorialOverlay returns
                                    // at once while one is set.
                                    c.setGlassPane(null);
                                    showTutorialOverlay(items, c, formName);
                                }
                            };
                        } else {
                            c.removePointerPressedListener(onTap);
                        }
                        c.addPointerPressedListener(onTap);

                        // Disabling a container disables its children too, so the title area,
                        // which the form holds, is gone through first.
                        Set<Component> disabledTitle = disableEverything(c.getTitleArea());
                        Set<Component> disabled = disableEverything(c);
                        // Only the first overlay sees what the app itself had disabled; later
                        // ones find everything disabled by the tutorial.
                        if (alreadyDisabled == null) {
                            alreadyDisabled = disabled;
                            titleDisabled = disabledTitle;
                        }

                        // The item is marked seen only once its overlay is actually set up.
                        c.revalidate();
                        item.setHasBeenSeen(formName, true);
                    } else {
                        // With no usable target, the next item is tried, or the run ends if none
                        // remain.
                        if (items.isEmpty()) {
                            returnToForm(c);
                        } else {
                            showTutorialOverlay(items, c, formName);
                        }
                    }
                }
            }
        }
    }
    /**
     * Clearing alreadyDisabled lets the next run record afresh what the app had disabled.
     */
    private static void returnToForm(final Form c) {
        c.removePointerPressedListener(onTap);
        // What the tutorial disabled is enabled again, and nothing when no overlay was shown.
        final Set<Component> formDisabled = alreadyDisabled;
        final Set<Component> titleAreaDisabled = titleDisabled;
        alreadyDisabled = null;

        // Runs once, 250 ms later, tied to form c.
        UITimer timer = new UITimer(new Runnable() {

            @Override
            public void run() {
                // Null when no overlay was shown in this run, so nothing is re-enabled.
                if (formDisabled != null) {
                    enableEverything(c, formDisabled);
                    enableEverything(c.getTitleArea(), titleAreaDisabled);
                }
                c.revalidate();
            }
        });
        timer.schedule(250, false, c);
    }
    /**
     * Returns the components that were already disabled before the call. Newly disabled ones get
     * their unselected style as disabled style, so they look unchanged under the overlay.
     * Subclasses of Container are disabled as a whole but not walked into.
     */
    private static Set<Component> disableEverything(Container c) {
        Set<Component> result = new HashSet<Component>();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component com = c.getComponentAt(i);
            // Only plain Container instances are walked into, and before they are disabled,
            // since that disables their children too.
            if (com.getClass() == Container.class) {
                result.addAll(disableEverything((Container) com));
            }
            if (com.isEnabled()) {
                com.setEnabled(false);
                com.setDisabledStyle(com.getUnselectedStyle());
            } else {
                // Components that were already disabled are collected, so enableEverything
                // leaves them disabled.
                result.add(com);
            }
        }
        return result;
    }
    /**
     * A null set enables every component visited.
     */
    private static void enableEverything(Container c, Set<Component> alreadyDisabled) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component com = c.getComponentAt(i);
            // Enabling a container enables its children too, so those that were already
            // disabled are disabled again here.
            com.setEnabled(alreadyDisabled == null || !alreadyDisabled.contains(com));
            if (com.getClass() == Container.class) {
                enableEverything((Container) com, alreadyDisabled);
            }
        }
    }
    /**
     * The pointer listener of the current run, shared between showTutorialOverlay and
     * returnToForm.
     */
    private static ActionListener onTap;
    /**
     * highlight serves both as the target's name and as part of the Storage key, so two items on
     * one form with the same highlight share a seen flag.
     */
    public static class TutorialItem {
        /**
         * The minimum page-view count at which the item is offered.
         */
        public int viewing = 1;
        public Position position = Position.CENTRED;
        public String highlight, text;
        public TutorialItem(String highlight, String text) {
            this.highlight = highlight;
            this.text = text;
        }
        public TutorialItem(String highlight, String text, Position p) {
            this.highlight = highlight;
            this.text = text;
            this.position = p;
        }
        public TutorialItem(String highlight, String text, Position p, int showOnPageView) {
            this.highlight = highlight;
            this.text = text;
            this.position = p;
            viewing = showOnPageView;
        }
        /**
         * A missing key reads as false.
         */
        public boolean hasBeenSeen(String formName) {
            Boolean value = (Boolean) Storage.getInstance().readObject("PAGE_" + formName + "_ITEM_" + highlight + "_VIEWED");
            return value == null ? false : value;
        }
        public void setHasBeenSeen(String formName, Boolean value) {
            // The Storage cache is flushed after every write.
            Storage.getInstance().writeObject("PAGE_" + formName + "_ITEM_" + highlight + "_VIEWED", value);
            Storage.getInstance().flushStorageCache();
        }

        /**
         * CENTRED places the bubble from the target's top edge and draws no arrow.
         */
        public enum Position {
            CENTRED, ABOVE, BELOW
        };
    }
}
